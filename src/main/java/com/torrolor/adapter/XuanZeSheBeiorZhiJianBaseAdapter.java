/*
 * Lists strings as selectable rows and shows a marker image only on the row whose position equals
 * the clickNum given at construction. No method here changes clickNum, so the marked row stays
 * fixed for the adapter's life.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class XuanZeSheBeiorZhiJianBaseAdapter extends BaseAdapter {

	private Context context;
	private List<String> listData;
	private int clickNum;

	public XuanZeSheBeiorZhiJianBaseAdapter(Context context,List<String> listData,int clickNum) {
		this.context = context;
		this.listData = listData;
		this.clickNum = clickNum;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View vv, ViewGroup parent) {
		ViewHodler viewH;
		if (vv == null) {
			viewH = new ViewHodler();
			vv = LayoutInflater.from(context).inflate(
					R.layout.item_xuanzeshebeiorzhijian, null);
			viewH.textView = (TextView) vv
					.findViewById(R.id.item_xuanzeshebeiorzhijian_textView);
			viewH.imageV = (ImageView) vv
					.findViewById(R.id.item_xuanzeshebeiorzhijian_imagev);
			vv.setTag(viewH);
		} else {
			viewH = (ViewHodler) vv.getTag();
		}
		viewH.textView.setText(listData.get(position));
		// Visibility is set in both branches because rows are recycled, and a reused view may
		// still show the marker from an earlier row. A clickNum outside the list, such as -1,
		// hides the marker on every row.
		if (position == clickNum) {		
			viewH.imageV.setVisibility(View.VISIBLE);
		}else {
			viewH.imageV.setVisibility(View.GONE);
		}
		return vv;
	}

	class ViewHodler {
		TextView textView;
		ImageView imageV;
	}
}
