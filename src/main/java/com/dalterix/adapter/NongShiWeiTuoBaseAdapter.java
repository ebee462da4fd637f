/*
 * Fills a publish-option grid with one cell per string in dataArr, each showing the same icon
 * above its label.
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

/**
 * 发布列表GridView
 */
public class NongShiWeiTuoBaseAdapter extends BaseAdapter
{
	private Context mContext;
	private String[] dataArr;
	
	public NongShiWeiTuoBaseAdapter(Context mContext,String[] dataArr)
	{ 
		this.mContext = mContext;
		this.dataArr = dataArr;
	}
	
	@Override
	public int getCount() 
	{
		return dataArr.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return dataArr[position];
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		// Each call inflates a new cell and ignores the recycled view.
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_fabuview_list, null);
		ImageView imageV = (ImageView)view1.findViewById(R.id.item_fabuview_list_imageview);
		TextView textV = (TextView)view1.findViewById(R.id.item_fabuview_list_textView);
		
		// The icon is fixed, so the cells differ only by their text.
		imageV.setImageResource(R.drawable.nongshiweituo);
		textV.setText(dataArr[position]);
		
		return view1;
	}

}
