package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 乡镇、村名列表（一行一个名称，点击由各页面处理）
 */
public class HanCeGaiZaoXiangCunLieBiaoBaseAdapter extends BaseAdapter
{
	private Context mContext;
	private List<String> dataList;

	public HanCeGaiZaoXiangCunLieBiaoBaseAdapter(Context mContext,List<String> dataList)
	{
		this.mContext = mContext;
		this.dataList = dataList;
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
		View view1 = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, null);
		TextView nameText = (TextView)view1.findViewById(android.R.id.text1);
		nameText.setText(dataList.get(position));
		return view1;
	}

}
