/*
 * Shows a paged record list in which each entry except the last shows the first two strings of its
 * inner list. The final entry of mList is a footer marker. Its first string chooses between a
 * "load more" prompt and an "all loaded" message. The caller has to add that marker after the real
 * records.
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

public class ZhiJianJiLuFenYeLieBiaoBaseAdapter extends BaseAdapter{

	private Context mContext;
	private List<List<String>> mList;
	
	public ZhiJianJiLuFenYeLieBiaoBaseAdapter(Context mContext,List<List<String>> mList){
		super();
		this.mContext =mContext;
		this.mList = mList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		//如果不为数组的最后一个则显示
		if(position!=mList.size()-1){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_zhijianjiluliebiao, null);
			TextView text1 = (TextView) itemView.findViewById(R.id.item_zhijianjiluliebiao_text1);
			TextView text2 = (TextView) itemView.findViewById(R.id.item_zhijianjiluliebiao_text2);
			// Record entries need at least two strings, or get(1) throws
			// IndexOutOfBoundsException.
			text1.setText(mList.get(position).get(0));
			text2.setText(mList.get(position).get(1));
		}
		//等于数组的最后一个
		else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
			TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
			// Only the exact string "有" means more pages remain. Anything else is treated as fully
			// loaded, and a null first element throws NullPointerException.
			if(mList.get(position).get(0).equals("有")){
				tt.setText("点击加载更多");
			}else{
				tt.setText("全部加载完成");
			}
		}
		
		return itemView;
	}

}
