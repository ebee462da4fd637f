/*
 * Builds a menu from a string array in which positions 1 and 6 are blank spacer rows. Every other
 * position shows its string with the icon at the same index in imaArr. Each call inflates a new
 * view.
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

public class FaBuViewBaseAdapter extends BaseAdapter {
	private Context mContext;
	private String[] fabuviewArr;
	/**
	 * Indexed by the same positions as fabuviewArr, so fabuviewArr can have at most 8 items. The
	 * zero entries sit at the spacer positions 1 and 6 and are never read.
	 */
	private Integer[] imaArr = new Integer[] { R.drawable.fabunonghuo_xin, 0,
			R.drawable.nongjigoumai_xin, R.drawable.ershounongji_xin,
			R.drawable.nongzigongxu_xin, R.drawable.nongchanpin_xin, 0,
			R.drawable.zhaopinjishou_xin,};
	

	public FaBuViewBaseAdapter(Context mContext, String[] fabuviewArr) {
		this.mContext = mContext;
		this.fabuviewArr = fabuviewArr;
	}

	@Override
	public int getCount() {
		return fabuviewArr.length;
	}

	@Override
	public Object getItem(int position) {
		return fabuviewArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view = null;
		// Spacer rows use a separate layout and get no text or icon.
		if (position==1||position==6) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_fabuview_kong, null);
			
		}else{
		view = LayoutInflater.from(mContext).inflate(
				R.layout.item_fabuview_list, null);
		TextView textV = (TextView) view
				.findViewById(R.id.item_fabuview_list_textView);
		ImageView imageV = (ImageView) view
				.findViewById(R.id.item_fabuview_list_imageview);
		textV.setText(fabuviewArr[position]);
		imageV.setImageResource(imaArr[position]);
		}

		return view;
	}
}
