/*
 * Each city or county string fills one simple_list_item_1 row. The adapter keeps the given list
 * object itself.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 调度指挥市县列表adapter
 */
public class DiaoDuZhiHuiShiXianListAdapyer extends ArrayAdapter<String> {

	public DiaoDuZhiHuiShiXianListAdapyer(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
