/*
 * Lists farm-task assignments where the last element of dataList is a paging footer, not a task.
 * Each task entry holds job type, publisher, executor and time at indices 0 to 3. The footer's
 * first string decides whether the user is invited to load more.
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

public class NongShiAnPaiBaseAdapter extends BaseAdapter
{
	private Context mContext;
	private List<List<String>> dataList;
	
	public NongShiAnPaiBaseAdapter(Context mContext,List<List<String>> dataList)
	{
		this.mContext = mContext;
		this.dataList =dataList;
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
		View view1;
		// The final position always gets the footer layout. For example, a list of 4 whose last
		// entry is ["有"] shows 3 task rows and then "点击加载更多". An empty list has a count of 0, so
		// this method is never called.
		if (position != dataList.size()-1) 
		{
			view1 = LayoutInflater.from(mContext).inflate(R.layout.item_nongshianpai, null);
			TextView textLeiBie = (TextView)view1.findViewById(R.id.item_nongshianpai_textshouhuo);
			TextView textFaBuRen = (TextView)view1.findViewById(R.id.item_nongshianpai_textfbr);
			TextView textZhiXingRen = (TextView)view1.findViewById(R.id.item_nongshianpai_textzxr);
			TextView textFaBuTime = (TextView)view1.findViewById(R.id.item_nongshianpai_textfqt);
			
			textLeiBie.setText(dataList.get(position).get(0)+"(作业类型)");
			// The publisher and executor sit in separate TextViews, and the arrow suffix reads
			// publisher -> executor.
			textFaBuRen.setText(dataList.get(position).get(1)+" ->");
			textZhiXingRen.setText(dataList.get(position).get(2));
			textFaBuTime.setText(dataList.get(position).get(3));
		}else 
		{
			view1 = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
			TextView tt = (TextView)view1.findViewById(R.id.item_fenyejiazai_text);
			// Only the exact string "有" offers more. Any other value shows "全部加载完成".
			if (dataList.get(position).get(0).equals("有")) 
			{
				tt.setText("点击加载更多");
			}else 
			{
				tt.setText("全部加载完成");
			}
			
		}
		return view1;
	}

}
