/*
 * Displays each string of the list as one simple_list_item_1 text row, in the order the list holds
 * them.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per entry of dataList.
 */
public class XiTongSheZhiBaseAdapter extends ArrayAdapter<String> {

	public XiTongSheZhiBaseAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
