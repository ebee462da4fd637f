/*
 * Shows each option string as one simple_list_item_1 row and overrides nothing from ArrayAdapter.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 底部蒙板选项列表adapter
 */
public class BottomListViewBaseAdapter extends ArrayAdapter<String> {

	public BottomListViewBaseAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
