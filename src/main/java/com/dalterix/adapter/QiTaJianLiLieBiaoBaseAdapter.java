/*
 * Shows two parallel string lists as two-column rows, pairing dataList1 and dataList2 at the same
 * position.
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
 * 首页View第二段基本列表
 */
public class QiTaJianLiLieBiaoBaseAdapter extends BaseAdapter
{
	private Context mContext;
	private List<String> dataList1;
	private List<String> dataList2;
	
	public QiTaJianLiLieBiaoBaseAdapter(Context mContext,List<String> dataList1,List<String> dataList2)
	{
		this.mContext = mContext;
		this.dataList1 = dataList1;
		this.dataList2 = dataList2;
	}
	
	@Override
	public int getCount() 
	{
		// The count comes from dataList1 alone, so dataList2 must be at least as long, or
		// get(position) below throws.
		return dataList1.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dataList1.get(position);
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
		// A new row is inflated and its two TextViews are cached in the tag. Recycled rows take
		// the holder back and overwrite both texts.
		if (view == null) 
		{
			viewH = new ViewHodler();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_shouyeview_dierduan, null);
			viewH.textV1 = (TextView)view.findViewById(R.id.item_shouyeview_dierduan_text1);
			viewH.textV2 = (TextView)view.findViewById(R.id.item_shouyeview_dierduan_text2);
			view.setTag(viewH);
		}else 
		{
			viewH = (ViewHodler)view.getTag();
		}
		viewH.textV1.setText(dataList1.get(position));
		viewH.textV2.setText(dataList2.get(position));
		return view;
	}
	
	/**
	 * Holds the two TextViews of a recycled row.
	 */
	class ViewHodler
	{
		TextView textV1;
		TextView textV2;
	}

}
