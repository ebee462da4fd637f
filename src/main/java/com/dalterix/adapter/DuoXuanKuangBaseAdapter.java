/*
 * Binds a list of strings to rows that each hold a text label and a check box; the box state comes
 * from the Boolean at the same index in a parallel list. getView reuses a recycled row when one is
 * passed in and keeps the label and box in a ViewHolder stored as the view's tag, so the lookups
 * by id happen only once per inflated row.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class DuoXuanKuangBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> dataList;
	/**
	 * Must have at least as many entries as dataList. Nothing here writes to it, so taps on a box
	 * are not recorded in this list.
	 */
	private List<Boolean> clickLsit;

	public DuoXuanKuangBaseAdapter(Context mContext, List<String> dataList,
			List<Boolean> clickLsit) {
		this.mContext = mContext;
		this.dataList = dataList;
		this.clickLsit = clickLsit;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view = null;
		ViewHolder viewH;
		if (arg1 == null) {
			viewH=new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_duoxuanitem, null);
			viewH.textView=(TextView) view.findViewById(R.id.item_duoxuanitem_textview);
			viewH.checkbox=(CheckBox) view.findViewById(R.id.item_duoxuanitem_checkbox);
			view.setTag(viewH);
		} else {
			view = arg1;
			viewH=(ViewHolder) view.getTag();
		}
		viewH.textView.setText(dataList.get(position));
		// This is set on every bind, including recycled rows, so a box checked for an earlier
		// position does not carry over to a new one.
		viewH.checkbox.setChecked(clickLsit.get(position));
		return view;
	}
	
	class ViewHolder
	{
		TextView textView;
		CheckBox checkbox;
	}

}
