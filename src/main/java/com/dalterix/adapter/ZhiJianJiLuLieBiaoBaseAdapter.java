/*
 * Shows each record of mList as a row with two text fields taken from its first two entries; the
 * third entry is not read here. The list is held by reference, so callers change mList and then
 * call notifyDataSetChanged.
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

/**
 * Inspection record list adapter: every mList element is a record [timemark, xingming, id], with
 * no paging footer (see ZhiJianJiLuFenYeLieBiaoBaseAdapter for the paged one).
 */
public class ZhiJianJiLuLieBiaoBaseAdapter extends BaseAdapter{

	private Context mContext;
	private List<List<String>> mList;

	public ZhiJianJiLuLieBiaoBaseAdapter(Context mContext,List<List<String>> mList){
		super();
		this.mContext =mContext;
		this.mList = mList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row view rather than reusing convertView.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_zhijianjiluliebiao, null);
		TextView text1 = (TextView) itemView.findViewById(R.id.item_zhijianjiluliebiao_text1);
		TextView text2 = (TextView) itemView.findViewById(R.id.item_zhijianjiluliebiao_text2);
		// A record with fewer than two entries throws here, so every inner list needs at least two
		// strings.
		text1.setText(mList.get(position).get(0));
		text2.setText(mList.get(position).get(1));
		return itemView;
	}

}
