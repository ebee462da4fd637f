/*
 * Lists job types for manual inspection. Each row shows the full name plus a badge with its first
 * character, and colorList supplies the badge background at the same position.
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
 * 人工质检选择作业类型列表
 */
public class RenGongZhiJianXuanZeZuoYeLeiXingBaseAdapter extends BaseAdapter
{
	private Context mContext;
	private List<String> dataList;
	/**
	 * These are drawable or color resource ids, used with setBackgroundResource. The list must be
	 * at least as long as dataList.
	 */
	private List<Integer> colorList;
	
	public RenGongZhiJianXuanZeZuoYeLeiXingBaseAdapter(Context mContext,List<String> dataList,List<Integer> colorList)
	{
		this.mContext = mContext;
		this.dataList = dataList;
		this.colorList = colorList;
	}
	
	@Override
	public int getCount() 
	{
		return dataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		// A new row is inflated on every call and the recycled view is not reused.
		View view1 = LayoutInflater.from(mContext).inflate(R.layout.item_rengongzhijianxuanzezuoyeleixing_list, null);
		TextView biaoText = (TextView)view1.findViewById(R.id.item_rengongzhijianxuanzezuoyeleixing_biaotext);
		TextView wenziText = (TextView)view1.findViewById(R.id.item_rengongzhijianxuanzezuoyeleixing_wenzitext);
		
		String wenzi = dataList.get(position);
		wenziText.setText(wenzi);
		// For example, "小麦收割" gives the badge "小". An empty name throws
		// StringIndexOutOfBoundsException.
		biaoText.setText(wenzi.substring(0, 1));
		biaoText.setBackgroundResource(colorList.get(position));
		
		return view1;
	}

}
