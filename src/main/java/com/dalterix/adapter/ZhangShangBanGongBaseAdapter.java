/*
 * Builds a list view with one row per string in dataArr, and every row shows the same fixed icon
 * beside its string. getView inflates a fresh row on each call, fills it from the array at that
 * position, and hides the row's marker text. bzList is kept as a field, and row building reads
 * only dataArr.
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

import java.util.List;

public class ZhangShangBanGongBaseAdapter extends BaseAdapter{
	private Context mContext;
	private String[] dataArr;
	private List<String> bzList;
	
	public ZhangShangBanGongBaseAdapter(Context mContext, String[] dataArr,List<String> bzList) {
		super();
		this.mContext = mContext;
		this.dataArr = dataArr;
		this.bzList = bzList;
	}

	@Override
	public int getCount() {
		// The row count is the array length, so an empty array gives an empty list and a null
		// array throws NullPointerException here.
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
		// A new row is inflated on every call and convertView is never reused, so no row keeps
		// state from an earlier position.
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_zhangshangbangong_list, null);
		ImageView imageV = (ImageView) itemView.findViewById(R.id.item_zhangshangbangong_list_imageview);
		TextView textV = (TextView) itemView.findViewById(R.id.item_zhangshangbangong_list_textView);
		
		TextView textVBiaoZhi = (TextView) itemView.findViewById(R.id.item_zhangshangbangong_list_biaozhitext);
		// The marker text is hidden in every row whatever the position, so bzList has no effect on
		// what is drawn.
		textVBiaoZhi.setVisibility(View.GONE);
		
		imageV.setImageResource(R.drawable.zhangshangbangong);
		textV.setText(dataArr[position]);
		return itemView;
	}

}
