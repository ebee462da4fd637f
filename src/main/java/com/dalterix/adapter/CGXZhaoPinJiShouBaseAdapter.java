/*
 * Binds a paged list of recruitment listings into rows, where each listing is a list of string
 * fields. The final entry is a paging footer. Listing rows show fields 0 and 6 as they are, and
 * fields 2, 4 and 3 behind fixed label prefixes. The footer's text depends only on its first
 * field. Every call inflates a new row, and convertView is not reused.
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

public class CGXZhaoPinJiShouBaseAdapter extends BaseAdapter {

	private Context mContext ;
	private List<List<String>> dataList ;
	
	public CGXZhaoPinJiShouBaseAdapter(Context mContext,List<List<String>> dataList) {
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
		// Every position but the last is a listing, so with three entries, rows 0 and 1 are
		// listings and row 2 is the footer. Listing entries need at least seven fields, since
		// index 6 is read.
		if(position != dataList.size()-1){
			item = LayoutInflater.from(mContext).inflate(R.layout.item_cgx_zhaopinjishou, null) ;
			TextView text_name = (TextView) item.findViewById(R.id.item_cgx_zhaopinjishou_name) ;
			TextView text_fabutime = (TextView) item.findViewById(R.id.item_cgx_zhaopinjishou_fabutime) ;
			TextView text_baochou = (TextView) item.findViewById(R.id.item_cgx_zhaopinjishou_baochou) ;
			TextView text_zyqy = (TextView) item.findViewById(R.id.item_cgx_zhaopinjishou_zyqy) ;
			TextView text_clms = (TextView) item.findViewById(R.id.item_cgx_zhaopinjishou_clms) ;
			text_name.setText(dataList.get(position).get(0));
			text_fabutime.setText(dataList.get(position).get(6));
			// The prefix labels field 2 as a per-day rate. Field 4 and field 3 follow under their
			// own prefixes, in that order on screen.
			text_baochou.setText("报酬(天):"+dataList.get(position).get(2));
			text_zyqy.setText("作业区域:"+dataList.get(position).get(4));
			text_clms.setText("车辆描述:"+dataList.get(position).get(3));
		}else {
			item = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null) ;
			TextView tt = (TextView)item.findViewById(R.id.item_fenyejiazai_text);
			// The footer's field 0 equal to "有" shows the load-more prompt, and anything else
			// shows the all-loaded text.
			if(dataList.get(position).get(0).equals("有")){
				tt.setText("点击加载更多");
			}else{
				tt.setText("全部加载完成");
			}
			
		}
		return item;
	}

}
