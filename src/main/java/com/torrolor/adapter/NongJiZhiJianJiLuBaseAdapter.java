/*
 * Binds two parallel string lists to two-text rows, one row per entry of zjfList, and reuses
 * recycled rows through a holder stored as the view tag.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class NongJiZhiJianJiLuBaseAdapter extends BaseAdapter {

	/**
	 * 作业质检类adapter
	 */

		private Context context;
		private List<String> zjfList,zjtimeList;
		/**
		 * zjtimeList must be at least as long as zjfList, since getView reads both at the same
		 * position.
		 */
		public NongJiZhiJianJiLuBaseAdapter(Context context,
				List<String> zjfList,List<String> zjtimeList) {
			super();
			this.context = context;
			this.zjfList=zjfList;
			this.zjtimeList=zjtimeList;
		}

		@Override
		public int getCount() {
			return zjfList.size();
		}

		@Override
		public Object getItem(int position) {
			return zjfList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler viewH;
			// A fresh row is inflated and its holder saved as the tag only when no recycled view
			// exists; otherwise the cached holder avoids repeated findViewById lookups.
			if(convertView==null){
				viewH=new  ViewHodler();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_nongjizhijianjilu, null);

				viewH.textView1=(TextView) convertView.findViewById(R.id.item_nongjizhijianjilu_textView1);
				viewH.textView2=(TextView) convertView.findViewById(R.id.item_nongjizhijianjilu_textView2);

				convertView.setTag(viewH);
			}else{
				viewH=(ViewHodler) convertView.getTag();
			}
			viewH.textView1.setText(zjfList.get(position));
			viewH.textView2.setText(zjtimeList.get(position));
			return convertView;
		}

		class ViewHodler{

			TextView textView1,textView2;
		}


	}
