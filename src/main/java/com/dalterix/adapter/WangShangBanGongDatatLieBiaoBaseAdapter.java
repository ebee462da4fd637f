/*
 * Shows rows of two strings followed by a paging footer as the last row. Every row before the last
 * fills two text fields from columns 0 and 1, and the last row inflates the load-more item. The
 * caller keeps the footer row at the end, so getCount includes it.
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

/** 数据列表 */
public class WangShangBanGongDatatLieBiaoBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<List<String>> dataList;
	
	public WangShangBanGongDatatLieBiaoBaseAdapter(Context mContext,List<List<String>> dataList){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// Index size-1 is always the footer. Data rows need at least two columns, while the footer
		// needs only column 0.
		if(position != dataList.size()-1){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_shouyeview_dierduan, null);
			TextView text1 = (TextView) itemView.findViewById(R.id.item_shouyeview_dierduan_text1);
			TextView text2 = (TextView) itemView.findViewById(R.id.item_shouyeview_dierduan_text2);
			
			text1.setText(dataList.get(position).get(0));
	        text2.setText(dataList.get(position).get(1));
		}else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
			TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
			// A footer whose column 0 equals "有" shows the tap-to-load-more label; any other value
			// shows the all-loaded label.
			if(dataList.get(position).get(0).equals("有")){
				tt.setText("点击加载更多");
			}else{
				tt.setText("全部加载完成");
			}
		}
		return itemView;
	}
}
