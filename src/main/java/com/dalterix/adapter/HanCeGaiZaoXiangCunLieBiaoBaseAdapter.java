/*
 * Binds a list of names to plain simple_list_item_1 text rows, one row per string, in list order.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 乡镇、村名列表（一行一个名称，点击由各页面处理）
 */
public class HanCeGaiZaoXiangCunLieBiaoBaseAdapter extends ArrayAdapter<String> {

	public HanCeGaiZaoXiangCunLieBiaoBaseAdapter(Context context, List<String> list) {
		super(context, android.R.layout.simple_list_item_1, list);
	}
}
