/*
 * Turns two parallel string lists into two-line items: getCount and getItem follow only the first
 * list, while getView reads both at the same position. The second list must be at least as long as
 * the first, or getView throws at the missing index.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class ShouYeViewBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> shouyeBTList;
	private List<String> shouyeFBTList;
	
	public ShouYeViewBaseAdapter(Context mContext,List<String> shouyeBTList,List<String> shouyeFBTList){
		this.mContext = mContext;
		this.shouyeBTList = shouyeBTList;
		this.shouyeFBTList = shouyeFBTList;
	}

	@Override
	public int getCount() {
		return shouyeBTList.size();
	}

	@Override
	public Object getItem(int position) {
		return shouyeBTList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_shouyexinwen_new, null);
		TextView text1 = (TextView) itemView.findViewById(R.id.item_shouyexinwen_new_text1);
		TextView text2 = (TextView) itemView.findViewById(R.id.item_shouyexinwen_new_text2);
		
		// The first list fills text1 and is what getItem returns; the second list only fills
		// text2.
		text1.setText(shouyeBTList.get(position));
		text2.setText(shouyeFBTList.get(position));
		
		return itemView;
	}
}
