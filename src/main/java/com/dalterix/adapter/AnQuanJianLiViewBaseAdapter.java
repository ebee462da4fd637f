/*
 * Builds list rows from a label array and a parallel array of drawable ids. Positions 0 and 3 show
 * an empty spacer layout, and every other position shows an icon with its label. The row count
 * follows the label array, so the image array must reach at least as far as the last non-spacer
 * position.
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

public class AnQuanJianLiViewBaseAdapter extends BaseAdapter {

	private Context mContext;
	private String[] fabuviewArr;
	private Integer[] imaArr;
	
	public AnQuanJianLiViewBaseAdapter(Context mContext, String[] fabuviewArr,Integer[] imaArr) {
		super();
		this.mContext = mContext;
		this.fabuviewArr = fabuviewArr;
		this.imaArr = imaArr;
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
		
		View item = null ;
		// Positions 0 and 3 never read either array, so entries at those indexes are not shown.
		// convertView is ignored, and every call inflates a new row.
		if (position == 0 || position == 3) {
			item = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_kong, null);
		}else{
			item = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list, null);
			TextView textV = (TextView) item.findViewById(R.id.item_fabuview_list_textView);
			ImageView imageV = (ImageView) item.findViewById(R.id.item_fabuview_list_imageview);
			textV.setText(fabuviewArr[position]);
			imageV.setImageResource(imaArr[position]);
		}
		return item;
	}

}
