/*
 * Draws a fixed menu list from fabuviewArr. Positions 0 and 3 become blank spacer rows. Every
 * other position shows its string with the icon at the same index of imaArr, so the two arrays
 * must line up position by position.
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

public class ZhangShangKeTangLieBiaoBaseAdapter extends BaseAdapter {
	private Context mContext;
	private String[] fabuviewArr;
	/**
	 * The indexes of this array match row positions. Entries 0 and 3 hold 0 because those
	 * positions are spacers and getView never reads them. With seven entries, a fabuviewArr longer
	 * than seven throws ArrayIndexOutOfBoundsException at position 7.
	 */
	private Integer[] imaArr = { 0, R.drawable.baoyang, R.drawable.xiugaimima, 0, R.drawable.kaoshi, R.drawable.jiaoyu,
			R.drawable.renyuanguanli };

	public ZhangShangKeTangLieBiaoBaseAdapter(Context mContext, String[] fabuviewArr) {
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
		//第0和第3项为空白占位行
		if (position == 0 || position==3) {
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_kong, null);
		} else {
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list, null);
			TextView textV = (TextView) itemView.findViewById(R.id.item_fabuview_list_textView);
			ImageView imageV = (ImageView) itemView.findViewById(R.id.item_fabuview_list_imageview);
			textV.setText(fabuviewArr[position]);
			// Position 1 gets R.drawable.baoyang, position 4 gets R.drawable.kaoshi, and so on, so
			// reordering the strings also needs this array reordered.
			imageV.setImageResource(imaArr[position]);
		}
		return itemView;
	}

}
