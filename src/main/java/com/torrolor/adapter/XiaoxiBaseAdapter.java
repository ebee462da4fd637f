/*
 * Shows one row per map with a title, a badge and, for the first three rows only, a fixed icon.
 * Each map must hold "title" and "badge" keys, because a missing key makes toString throw
 * NullPointerException.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.other.BadgeView;

import java.util.List;
import java.util.Map;

public class XiaoxiBaseAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> lists;

	public XiaoxiBaseAdapter(Context context, List<Map<String, Object>> lists) {
		this.lists = lists;
		this.context = context;
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated on every call and the passed view is not reused, so the badge
		// background set below never carries over to another row.
		ViewHodler viewH = new ViewHodler();
		View view_ad = LayoutInflater.from(context).inflate(
				R.layout.item_xiaoxilist, null);
		viewH.imageView = (ImageView) view_ad
				.findViewById(R.id.item_xiaoxi_image);
		viewH.titleText = (TextView) view_ad
				.findViewById(R.id.item_xiaoxi_titleText);
		viewH.badgeView = (BadgeView) view_ad
				.findViewById(R.id.item_xiaoxi_badgeview);
		viewH.titleText.setText(lists.get(position).get("title").toString());		
		String badge = lists.get(position).get("badge").toString();
		// The badge is compared as text. A value of "0" gets the clear background and no text, and
		// any other value is shown as it is.
		if(badge.equals("0")){
			viewH.badgeView.setBackgroundResource(R.color.badgeclear);
		}else {
			viewH.badgeView.setText(badge);
		}
		// Positions past 2 keep whatever image the layout sets.
		switch (position) {
		case 0:
			viewH.imageView.setImageResource(R.drawable.gonggao2);
			break;
		case 1:
			viewH.imageView.setImageResource(R.drawable.baojing2);
			break;
		case 2:
			viewH.imageView.setImageResource(R.drawable.diaodu2);
			break;
		default:
			break;
		}
		return view_ad;
	}

	class ViewHodler {
		private ImageView imageView;
		private TextView titleText;
		private BadgeView badgeView;		
	}

}
