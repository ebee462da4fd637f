/*
 * Shows one row per string in dataArr, and every row uses the same zuoyechaxun icon beside its
 * text. A fresh row layout is inflated for each call.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

public class ZuoYeChaXunBaseAdapter extends BaseAdapter {

	private Context mContext;
	private String[] dataArr;

	public ZuoYeChaXunBaseAdapter(Context mContext, String[] dataArr) {
		super();
		this.mContext = mContext;
		this.dataArr = dataArr;
	}

	@Override
	public int getCount() {
		// An empty array gives an empty list, and a null array throws NullPointerException.
		return dataArr.length;
	}

	@Override
	public Object getItem(int position) {
		return dataArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every row is inflated anew and nothing carries over from a
		// recycled row.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list, null);
		ImageView imageV = (ImageView) itemView.findViewById(R.id.item_fabuview_list_imageview);
		TextView textV = (TextView) itemView.findViewById(R.id.item_fabuview_list_textView);
		imageV.setImageResource(R.drawable.zuoyechaxun);
		textV.setText(dataArr[position]);
		return itemView;
	}

}
