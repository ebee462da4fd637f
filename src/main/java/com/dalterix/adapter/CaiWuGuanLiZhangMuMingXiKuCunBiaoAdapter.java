package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

/**
 * One text row per entry of dataList.
 */
public class CaiWuGuanLiZhangMuMingXiKuCunBiaoAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> dataList;

	public CaiWuGuanLiZhangMuMingXiKuCunBiaoAdapter(Context mContext, List<String> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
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
		View item = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list, null);
		TextView textV = (TextView) item.findViewById(R.id.item_fabuview_list_textView);
		textV.setText(dataList.get(position));
		return item;
	}
}
