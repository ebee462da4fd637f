/*
 * Shows a paged list in which every entry except the last is a content row, and the last entry is
 * a footer. A content row shows the first two strings of its inner list. The footer reads the
 * first string of its inner list and shows either a "load more" prompt or an "all loaded" message.
 * The caller must append that footer entry as the final element of dataList, so a list of size 1
 * shows only the footer.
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

public class ZhangShangBnaGongZSDJTBaseAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<List<String>> dataList;
	
	public ZhangShangBnaGongZSDJTBaseAdapter(Context mContext,List<List<String>> dataList) {
		super();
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
		View itemView ;
		//如果position不等于数组的最后一个长度
		if(position!=dataList.size()-1){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_zsbg_zhishidajiangtang, null);
			TextView textBT = (TextView) itemView.findViewById(R.id.item_zsbg_tongzhi_biaoti);
			TextView textFBT = (TextView) itemView.findViewById(R.id.item_zsbg_tongzhi_textfqt);
			// Each content entry needs at least two strings, because get(1) throws
			// IndexOutOfBoundsException on a shorter inner list.
			textBT.setText(dataList.get(position).get(0));
			textFBT.setText(dataList.get(position).get(1));
		}
		//等于数组的最后一个
		else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
			TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
			// Only the exact string "有" shows the load-more prompt. Any other value shows the
			// completed message, and a null first element throws NullPointerException.
			if(dataList.get(position).get(0).equals("有")){
				tt.setText("点击加载更多");
			}else{
				tt.setText("全部加载完成");
			}
		}
		
		return itemView;
	}

}
