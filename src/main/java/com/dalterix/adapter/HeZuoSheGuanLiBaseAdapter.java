/*
 * Shows a menu of labels with icons, pairing dataArr[i] with the drawable resource id imageArr[i].
 * Each call inflates a fresh row.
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

public class HeZuoSheGuanLiBaseAdapter extends BaseAdapter {
	private Context mContext; 
	private String[] dataArr ;
	/**
	 * Runs parallel to dataArr and needs at least as many entries, because getCount uses only the
	 * length of dataArr.
	 */
	private int[] imageArr;

	public HeZuoSheGuanLiBaseAdapter(Context mContext, String[] dataArr,int[] imageArr) {
		this.mContext = mContext;
		this.dataArr = dataArr;
		this.imageArr = imageArr;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view =   LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list,
				 null);
		ImageView imageV = (ImageView) view.findViewById(R.id.item_fabuview_list_imageview);
		TextView textV = (TextView) view.findViewById(R.id.item_fabuview_list_textView);
		imageV.setImageResource(imageArr[position]);
		textV.setText(dataArr[position]);
		return view;
	}

}
