package com.torrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

/**
 * 调度指挥市县列表adapter
 */
public class DiaoDuZhiHuiShiXianListAdapyer extends BaseAdapter {

	private Context context;
	private List<String> lists;

	public DiaoDuZhiHuiShiXianListAdapyer(Context context, List<String> lists) {
		super();
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_nongjilist, null);
		}
		TextView textView = (TextView) view.findViewById(R.id.item_nongjilist_textView);
		textView.setText(lists.get(position));
		return view;
	}
}
