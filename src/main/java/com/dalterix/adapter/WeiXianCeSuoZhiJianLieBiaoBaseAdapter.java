/*
 * Lists inspection records, each a row of strings, followed by one paging footer row that must
 * stay last. Record rows show columns 0 to 3, with fixed Chinese prefixes on columns 1 and 2. The
 * last position renders the load-more footer.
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

public class WeiXianCeSuoZhiJianLieBiaoBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<List<String>> dataArr;
	
	public WeiXianCeSuoZhiJianLieBiaoBaseAdapter(Context mContext,List<List<String>> dataArr){
		this.mContext = mContext;
		this.dataArr = dataArr;
	}

	@Override
	public int getCount() {
		return dataArr.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView;
		// Index size-1 always takes the footer branch. A list holding only the footer row shows
		// just the load-more item.
		if(position != dataArr.size()-1){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_weixiancesuozhijianliebiao, null);
			TextView textV1 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text1);
			TextView textV2 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text2);
			TextView textV3 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text3);
			TextView textV4 = (TextView) itemView.findViewById(R.id.item_weixiancesuozhijian_text4);
			
			textV1.setText(dataArr.get(position).get(0));
			// Columns 1 and 2 get the "打点号: " and "用户编号: " prefixes, and columns 0 and 3 are shown
			// as they are. Each record therefore needs at least four columns.
			textV2.setText("打点号: "+dataArr.get(position).get(1));
			textV3.setText("用户编号: "+dataArr.get(position).get(2));
			textV4.setText(dataArr.get(position).get(3));
		}else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
			TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
			// A footer whose column 0 equals "有" shows the tap-to-load-more label; any other value
			// shows the all-loaded label.
			if(dataArr.get(position).get(0).equals("有")){
				tt.setText("点击加载更多");
			}else{
				tt.setText("全部加载完成");
			}
		}
		return itemView;
	}
}
