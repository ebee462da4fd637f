/*
 * Each string becomes one row of the platform layout simple_list_item_1, using ArrayAdapter's
 * default text binding.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 全部农机界面adapter:每行一个地区/合作社/农机名称
 */
public class AllNongJiOneBaseAdapter extends ArrayAdapter<String> {

	public AllNongJiOneBaseAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
