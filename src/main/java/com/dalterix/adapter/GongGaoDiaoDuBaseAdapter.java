/*
 * Lists entries from a list of string lists whose final element is a paging footer rather than a
 * data row. Every other row fills four labels from entries 0 to 3. The footer shows "点击加载更多" when
 * its first entry is "有" and "全部加载完成" otherwise.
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

public class GongGaoDiaoDuBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<List<String>> dataList;

	public GongGaoDiaoDuBaseAdapter(Context mContext,
			List<List<String>> dataList) {
		this.mContext = mContext;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view = null;
		// The last position is always treated as the footer, so the caller must append it. A list
		// of size 1 shows only the footer, and every earlier row needs at least four entries.
		if (!(position == dataList.size() - 1)) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_gonggaodiaodu, null);
			TextView text_fsr = (TextView) view
					.findViewById(R.id.item_gonggaodiaodu_ren);
			TextView text_time = (TextView) view
					.findViewById(R.id.item_gonggaodiaodu_time);
			TextView text_title = (TextView) view
					.findViewById(R.id.item_gonggaodiaodu_title);
			TextView text_conent = (TextView) view
					.findViewById(R.id.item_gonggaodiaodu_conent);
			text_fsr.setText(dataList.get(position).get(0));
			text_time.setText(dataList.get(position).get(1));
			text_title.setText(dataList.get(position).get(2));
			text_conent.setText(dataList.get(position).get(3));
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_fenyejiazai, null);
			 TextView tt=(TextView)
			 view.findViewById(R.id.item_fenyejiazai_text);
			 // Only the footer's first entry is read. Any value other than "有", including a
			 // different spelling, shows the all-loaded text.
			 if (dataList.get(position).get(0).equals("有")) {
					tt.setText("点击加载更多");
				}else{
					tt.setText("全部加载完成");
				}
		}

		return view;
	}

}
