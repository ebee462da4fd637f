/*
 * Renders a string array as rows that all share one fixed icon, reusing the icon-and-label row
 * layout. The count and items come straight from the array, and each call inflates a fresh row.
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

public class CaiWuGuanLiBaseAdapter extends BaseAdapter {
	
	private Context mContext ;
	private String[] dataArr ;
	
	public CaiWuGuanLiBaseAdapter(Context mContext,String[] dataArr) {
		super();
		this.mContext = mContext;
		this.dataArr = dataArr ;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = null ;
		item = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list, null) ;
		ImageView imageV = (ImageView) item.findViewById(R.id.item_fabuview_list_imageview) ;
		TextView textV = (TextView) item.findViewById(R.id.item_fabuview_list_textView) ;
		// The icon is the same for every row, so only the text changes with position.
		imageV.setImageResource(R.drawable.caiwuguanli);
		textV.setText(dataArr[position]);
		return item;
	}

}
