/*
 * Draws a fixed menu list from fabuviewArr in which position 2 is a blank spacer row. Every other
 * position shows its string with the icon from imaArr at the same index. The two arrays are
 * therefore matched by position.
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

public class ZhouBianLieBiaoViewBaseAdapter extends BaseAdapter {
	private Context mContext;
	private String[] fabuviewArr;
	/**
	 * There are six icons, and index 2 holds 0 because the spacer row never reads it. Any string
	 * beyond the sixth throws ArrayIndexOutOfBoundsException at position 6.
	 */
	private Integer[] imaArr = { R.drawable.ygl_hzs, R.drawable.ygl_wxd, 0, R.drawable.ygl_jyz, R.drawable.ygl_yh, R.drawable.ygl_ct };

	public ZhouBianLieBiaoViewBaseAdapter(Context mContext, String[] fabuviewArr) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// The spacer ignores the string at index 2, but that string still counts toward getCount.
		if (position == 2) {
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_kong, null);
		} else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list, null);
			TextView textV = (TextView) itemView.findViewById(R.id.item_fabuview_list_textView);
			ImageView imageV = (ImageView) itemView.findViewById(R.id.item_fabuview_list_imageview);
			textV.setText(fabuviewArr[position]);
			// Position 0 gets R.drawable.ygl_hzs and position 3 gets R.drawable.ygl_jyz, so
			// inserting a string means shifting this array too.
			imageV.setImageResource(imaArr[position]);
		}
		return itemView;
	}

}
