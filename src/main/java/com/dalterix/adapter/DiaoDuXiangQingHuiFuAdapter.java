/*
 * Lists rows of two strings, each row taken from one inner list of hfDataList: index 0 goes to
 * hfText and index 1 to timeText. Inner lists shorter than two make getView throw
 * IndexOutOfBoundsException. Rows are recycled through the ViewHodler kept as the view's tag.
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

public class DiaoDuXiangQingHuiFuAdapter extends BaseAdapter
{
	private Context mContext;
	private List<List<String>> hfDataList;

	public DiaoDuXiangQingHuiFuAdapter(Context mContext, List<List<String>> hfDataList)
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHodler viewH;
		// Inflation and the two view lookups run only for a new row. Recycled rows get their
		// holder back from the tag, so each row this adapter returns carries a ViewHodler tag.
		if (convertView == null)
		{
			viewH = new ViewHodler();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_diaoduxiangqinghuifuxinxi, null);
			viewH.hfText = (TextView) convertView.findViewById(R.id.item_diaoduxiangqinghuifuxinxi_hftext);
			viewH.timeText = (TextView) convertView.findViewById(R.id.item_diaoduxiangqinghuifuxinxi_timetext);
			convertView.setTag(viewH);
		}
		else
		{
			viewH = (ViewHodler) convertView.getTag();
		}

		// Text is set on every call, recycled rows included, so a reused row never keeps its old
		// values.
		viewH.hfText.setText(hfDataList.get(position).get(0));
		viewH.timeText.setText(hfDataList.get(position).get(1));

		return convertView;
	}

	class ViewHodler
	{
		TextView hfText;
		TextView timeText;
	}
}
