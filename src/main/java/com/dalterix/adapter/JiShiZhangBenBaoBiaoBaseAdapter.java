/*
 * Shows one report row per entry of dataList, each with a name line and a line combining amount,
 * quantity and unit price. Rows are recycled through a holder kept in the view's tag, so each row
 * is inflated once and only its texts are reset.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class JiShiZhangBenBaoBiaoBaseAdapter extends BaseAdapter {

	private Context mContext;
	private List<List<String>> dataList;// 每项依次为名称、金额、数量、单价

	public JiShiZhangBenBaoBiaoBaseAdapter(Context mContext, List<List<String>> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewH;
		// A new row gets its holder stored as a tag; a recycled row gets its text views back from
		// that tag without calling findViewById again.
		if (convertView == null) {
			viewH = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expandablelistview_zu, null);
			viewH.nameText = (TextView) convertView.findViewById(R.id.item_expandablelistview_zu_textview);
			viewH.xinxiText = (TextView) convertView.findViewById(R.id.item_expandablelistview_zu_data);
			convertView.setTag(viewH);
		} else {
			viewH = (ViewHodler) convertView.getTag();
		}
		viewH.nameText.setText(dataList.get(position).get(0));
		// Each entry needs at least four strings, or get(3) throws; the values are joined
		// unchanged, so entry [name, 10, 2, 5] shows "金额:10 数量:2 单价:5".
		viewH.xinxiText.setText("金额:"+dataList.get(position).get(1)+" 数量:"+dataList.get(position).get(2)+" 单价:"+dataList.get(position).get(3));
		return convertView;
	}

	class ViewHodler {
		TextView nameText;
		TextView xinxiText;
	}

}
