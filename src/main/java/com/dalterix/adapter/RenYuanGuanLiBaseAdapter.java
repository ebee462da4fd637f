/*
 * Renders a person list from rows of strings, where every row except the last is a person and the
 * last row is a paging footer. getView picks the layout by position: earlier rows inflate a person
 * item with an avatar and two text lines, and the final row inflates a load-more item whose label
 * depends on that row's first column. Callers must append the footer row after the person rows and
 * keep it last.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class RenYuanGuanLiBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<List<String>> dataList;
	
	public RenYuanGuanLiBaseAdapter(Context mContext,List<List<String>> dataList){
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
		if(position != dataList.size()-1){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_renyuanguanli, null);
			ImageView imageV = (ImageView) itemView.findViewById(R.id.item_wodeview_zhanghaolist_imageview);
			TextView textV1 = (TextView) itemView.findViewById(R.id.item_wodeview_zhanghaolist_textView1);
			TextView textV2 = (TextView) itemView.findViewById(R.id.item_wodeview_zhanghaolist_textView2);
			
			
			String xb = null;
			// Column 2 equal to "0" picks the girl drawable and the label "女"; any other value
			// picks the boy drawable and "男". A row with fewer than three columns throws here.
			if(dataList.get(position).get(2).equals("0")){
				imageV.setImageResource(R.drawable.girl);
				xb = "女";
			}else{
				imageV.setImageResource(R.drawable.boy);
				xb = "男";
			}
			// Column 1 comes first, then column 8 and the gender label in parentheses; for example
			// column 1 "A" and column 8 "B" with column 2 "0" give "A(B 女)". Person rows therefore
			// need at least nine columns.
			textV1.setText(dataList.get(position).get(1)+"("+dataList.get(position).get(8)+" "+xb+")");
			textV2.setText(dataList.get(position).get(0));
		}else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
			TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
			// A footer whose column 0 is "有" shows the tap-to-load-more label; any other value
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
