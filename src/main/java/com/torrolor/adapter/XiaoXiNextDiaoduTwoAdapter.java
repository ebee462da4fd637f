/*
 * Each reply string becomes one simple_list_item_1 row, in list order, with no custom row view.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 调度详情的回复列表adapter
 */
public class XiaoXiNextDiaoduTwoAdapter extends ArrayAdapter<String> {

	public XiaoXiNextDiaoduTwoAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
