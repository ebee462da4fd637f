/*
 * Binds a paged list of ledger detail entries into rows, where each entry is a list of string
 * fields. The final entry is a paging footer. Each detail row copies fields 0 to 4 into five text
 * views in order, with no prefixes. The footer shows a load-more or all-loaded message based on
 * its first field. A new row is inflated on every call.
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

public class CaiWuGuanLiZhangMuMingXiFirstActivityAdapter extends BaseAdapter {

	private Context mContext ;
	private List<List<String>> dataList ;
	
	public CaiWuGuanLiZhangMuMingXiFirstActivityAdapter(Context mContext,List<List<String>> dataList) {
		super();
		this.mContext = mContext;
		this.dataList = dataList ;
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
	
		View item = null ;
		// The last position is always the footer. A list holding only the footer shows just that
		// row, and detail entries need at least five fields.
		if(position != dataList.size()-1){
			item = LayoutInflater.from(mContext).inflate(R.layout.item_zhangmumingxifirsview, null) ;
			TextView sjTextV = (TextView)item.findViewById(R.id.item_zhangmumingxifirstview_timeText) ;
			TextView jbrTextV = (TextView)item.findViewById(R.id.item_zhangmumingxifirstview_jbrText) ;
			TextView lbTextV = (TextView)item.findViewById(R.id.item_zhangmumingxifirstview_lbText) ;
			TextView zjTextV = (TextView)item.findViewById(R.id.item_zhangmumingxifirstview_zjText) ;
			TextView jsTextV = (TextView)item.findViewById(R.id.item_zhangmumingxifirstview_jsText) ;
			// The field order must match the view order: index 0 goes to the time view and indexes
			// 1 to 4 go to the next four views.
			sjTextV.setText(dataList.get(position).get(0));
			jbrTextV.setText(dataList.get(position).get(1));
			lbTextV.setText(dataList.get(position).get(2));
			zjTextV.setText(dataList.get(position).get(3));
			jsTextV.setText(dataList.get(position).get(4));
		}else {
			item = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null) ;
			TextView tt = (TextView)item.findViewById(R.id.item_fenyejiazai_text);
			// "有" means further pages exist, and the footer then invites a tap to load them. Any
			// other value marks the end of the data.
			if(dataList.get(position).get(0).equals("有")){
				tt.setText("点击加载更多");
			}else{
				tt.setText("全部加载完成");
			}
			
		}
		return item;
	}

}
