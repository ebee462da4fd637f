/*
 * Binds three parallel string lists to list rows, one row per entry of the title list. Each row
 * shows a type label, a title and a badge text taken from the same index. Rows are recycled
 * through a holder kept in the view's tag, so the view lookups run only once per inflated row.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.other.BadgeView;

import java.util.List;

public class XiaoxiBaojingBaseAdapter extends BaseAdapter {
	private Context context;
	private List<String> lists;
	private List<String> typeLists;
	private List<String> list_badges;

	public XiaoxiBaojingBaseAdapter(Context context, List<String> lists_db,
			List<String> list_badges_db,List<String> typeLists_db) {
		this.list_badges = list_badges_db;
		this.context = context;
		this.lists = lists_db;
		this.typeLists = typeLists_db;
	}

	@Override
	public int getCount() {
		// The row count comes from the title list alone. The type and badge lists must hold at
		// least as many entries, or getView throws IndexOutOfBoundsException.
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewH;
		if (convertView == null) {
			viewH = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_xiaoxi_baojinglist, null);
			viewH.typeTextView = (TextView) convertView.findViewById(R.id.item_xiaoxi_baojing_titleText);
			viewH.titleTextView = (TextView) convertView.findViewById(R.id.item_xiaoxi_baojing_titleText2);
			viewH.badgeview = (BadgeView) convertView.findViewById(R.id.item_xiaoxi_baojing_badgeview);
			// Storing the holder lets a recycled convertView skip the findViewById calls in the
			// else branch.
			convertView.setTag(viewH);
		} else {
			viewH = (ViewHodler) convertView.getTag();
		}
		
		 viewH.typeTextView.setText(typeLists.get(position));
		viewH.titleTextView.setText(lists.get(position));
	
		viewH.badgeview.setText(list_badges.get(position));

		return convertView;
	}

	class ViewHodler {
		TextView typeTextView;
		TextView titleTextView;
		BadgeView badgeview;
	}

}
