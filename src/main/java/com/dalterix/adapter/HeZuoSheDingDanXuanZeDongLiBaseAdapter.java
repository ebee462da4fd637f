/*
 * Shows a list of strings in which each row's image is visible only when the flag at the same
 * index in bzList is true; otherwise the image is removed from the layout. Each call inflates a
 * fresh row, so the flags alone decide the image.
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

public class HeZuoSheDingDanXuanZeDongLiBaseAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<String> dataArr;
	/**
	 * Must be at least as long as dataArr. Nothing here changes it, and new flags show only when
	 * the list redraws.
	 */
	private List<Boolean> bzList;

	public HeZuoSheDingDanXuanZeDongLiBaseAdapter(Context mContext,List<String> dataArr,List<Boolean> bzList ) {
		this.mContext = mContext;
		this.dataArr = dataArr;
		this.bzList = bzList;
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_xuanzekemu_list, null);
		ImageView imageV =(ImageView) view
				.findViewById(R.id.item_fabuview_list_imageview);
		TextView textV =(TextView) view
				.findViewById(R.id.item_fabuview_list_textView);
		if (bzList.get(position)) {
			imageV.setVisibility(View.VISIBLE);
		}else{
			imageV.setVisibility(View.GONE);
		}
		textV.setText(dataArr.get(position));
		return view;
	}
}
