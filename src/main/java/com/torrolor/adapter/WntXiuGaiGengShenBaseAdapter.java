/*
 * Each history depth string is shown unchanged as one simple_list_item_1 row, in list order.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 修改耕深界面历史深度数据列表adapter
 */
public class WntXiuGaiGengShenBaseAdapter extends ArrayAdapter<String> {

	public WntXiuGaiGengShenBaseAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
