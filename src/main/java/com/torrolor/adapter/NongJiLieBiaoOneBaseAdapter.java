/*
 * Backs its rows with the caller's list object itself, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 单列文字列表adapter: one text row per string, no paging footer.
 */
public class NongJiLieBiaoOneBaseAdapter extends ArrayAdapter<String> {

	public NongJiLieBiaoOneBaseAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
