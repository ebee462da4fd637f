/*
 * Binds a paged list of farm-produce listings into rows, where each listing is a list of string
 * fields. The final entry is a paging footer. Listing rows show fields 0, 6, 3, 5 and 4, and the
 * last three get label prefixes. The footer reads only its first field. Every call inflates a new
 * view.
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

public class CGXNongChanPinBaseAdapter extends BaseAdapter {

	private Context mContext ;
	private List<List<String>> dataList ;
	
	public CGXNongChanPinBaseAdapter(Context mContext,List<List<String>> dataList) {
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
		// The last position is always treated as the footer, so dataList must end with a footer
		// entry that has a field 0. Every listing row needs at least seven fields, because index 6
		// is read.
		if(position != dataList.size()-1){
			item = LayoutInflater.from(mContext).inflate(R.layout.item_cgx_nongchanpin, null) ;
			TextView text_name = (TextView) item.findViewById(R.id.item_cgx_nongchanpin_name) ;
			TextView text_fabutime = (TextView) item.findViewById(R.id.item_cgx_nongchanpin_fabutime) ;
			TextView text_spxx = (TextView) item.findViewById(R.id.item_cgx_nongchanpin_spxx) ;
			TextView text_jywz = (TextView) item.findViewById(R.id.item_cgx_nongchanpin_jywz) ;
			TextView zysmText = (TextView) item.findViewById(R.id.item_cgx_nongchanpin_zysm);
			// Field 0 fills the name view and field 6 the publish-time view, both without a
			// prefix.
			text_name.setText(dataList.get(position).get(0));
			text_fabutime.setText(dataList.get(position).get(6));
			text_spxx.setText("商品信息:"+dataList.get(position).get(3));
			text_jywz.setText("交易位置:"+dataList.get(position).get(5));
			zysmText.setText("主要说明:"+dataList.get(position).get(4));
		}else {
			item = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null) ;
			TextView tt = (TextView)item.findViewById(R.id.item_fenyejiazai_text);
			// "有" in the footer's first field means more pages can be loaded. Any other value
			// shows the finished message.
			if(dataList.get(position).get(0).equals("有")){
				tt.setText("点击加载更多");
			}else{
				tt.setText("全部加载完成");
			}
			
		}
		return item;
	}

}
