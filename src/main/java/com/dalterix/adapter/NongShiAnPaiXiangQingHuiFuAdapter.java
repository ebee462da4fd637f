/*
 * Shows the replies to a farm-task detail, one row per inner list. Index 0 is the reply text, and
 * indices 1 and 2 are joined with a space into the time line. Rows are recycled through a tag-held
 * holder.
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

public class NongShiAnPaiXiangQingHuiFuAdapter extends BaseAdapter
{
	private Context mContext;
	private List<List<String>> hfDataList;
	
	public NongShiAnPaiXiangQingHuiFuAdapter(Context mContext,List<List<String>> hfDataList)
	{
		this.mContext = mContext;
		this.hfDataList = hfDataList;
	}
	
	@Override
	public int getCount() 
	{
		return hfDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return hfDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		ViewHodler viewH = null;
		// A null view means a new row, so it is inflated once and its TextViews are cached in the
		// tag. A recycled row reuses that holder, and both fields are overwritten below.
		if (view == null) 
		{
			viewH = new ViewHodler();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_diaoduxiangqinghuifuxinxi, null);
			viewH.hfText = (TextView)view.findViewById(R.id.item_diaoduxiangqinghuifuxinxi_hftext);
			viewH.timeText = (TextView)view.findViewById(R.id.item_diaoduxiangqinghuifuxinxi_timetext);
			view.setTag(viewH);
		}else 
		{
			viewH = (ViewHodler)view.getTag();
		}
		viewH.hfText.setText(hfDataList.get(position).get(0));
		// Each inner list needs at least three entries, or get(2) throws
		// IndexOutOfBoundsException.
		viewH.timeText.setText(hfDataList.get(position).get(1)+" "+hfDataList.get(position).get(2));
		
		return view;
	}
	
	/**
	 * ViewHodler caches the two TextViews so that recycled rows skip findViewById.
	 */
	class ViewHodler
	{
		TextView hfText;
		TextView timeText;
	}

}
