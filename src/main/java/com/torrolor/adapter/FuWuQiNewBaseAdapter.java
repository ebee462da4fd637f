/*
 * Rows are the server names in list order, shown through simple_list_item_1, so a tapped position
 * indexes that same list.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 服务器列表:每行一个服务器名
 */
public class FuWuQiNewBaseAdapter extends ArrayAdapter<String> {

	public FuWuQiNewBaseAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
