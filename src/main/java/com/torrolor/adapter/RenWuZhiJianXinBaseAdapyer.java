/*
 * Shows task rows from a list of string lists: every item except the last is a task, and the last
 * is a paging footer. Task rows read fixed indexes 0 to 14 of their inner list. Tapping the
 * coordinate text opens WeiZhiJianDiTuXinActivity with plot, acreage, module and vehicle extras.
 * Tapping the position text opens WenZiWeiZhiActivity with lat and lng, and the third text calls
 * the supplied MyRenWuClickListener with the row position. The footer's first entry decides which
 * status text it shows.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.shengnongji.xinzhijian.WeiZhiJianDiTuXinActivity;
import com.torrolor.shengnongji.xinzhijian.WenZiWeiZhiActivity;

import java.util.List;

public class RenWuZhiJianXinBaseAdapyer extends BaseAdapter{
	private Context mContext;
	/**
	 * Each inner list is one task's string fields by fixed index. The final inner list only needs
	 * index 0, as the footer flag.
	 */
	private List<List<String>> mList;
	private MyRenWuClickListener mListener;
	public RenWuZhiJianXinBaseAdapyer(Context context,List<List<String>> list,MyRenWuClickListener lister){
		this.mContext = context;
		this.mList = list;
		mListener = lister;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// The last position always renders the footer, so a one-item list shows only the footer.
		if(position!=mList.size()-1){
			view = LayoutInflater.from(mContext).inflate(R.layout.item_renwuzhijianxin, null);
			TextView text1 = (TextView) view.findViewById(R.id.item_renwuliebiao_text1);
			TextView text2 = (TextView) view.findViewById(R.id.item_renwuliebiao_text2);
			TextView text3 = (TextView) view.findViewById(R.id.item_renwuliebiao_text3);
			TextView text4 = (TextView) view.findViewById(R.id.item_renwuliebiao_text4);
			TextView textdk = (TextView) view.findViewById(R.id.item_renwuliebiao_textdikuai);
			TextView textdianshu = (TextView) view.findViewById(R.id.item_renwuliebiao_textdianshu);
			TextView textren = (TextView) view.findViewById(R.id.item_renwuliebiao_textren);
			TextView texttime = (TextView) view.findViewById(R.id.item_renwuliebiao_texttime);
			TextView textWZ = (TextView) view.findViewById(R.id.item_renwuliebiao_textweizhi);
			TextView textYZX = (TextView) view.findViewById(R.id.item_renwuliebiao_textyzzxin);
			TextView textZuoYeTime = (TextView) view.findViewById(R.id.item_renwuliebiao_zuoyetime);
			TextView textDiState = (TextView) view.findViewById(R.id.item_renwuliebiao_dabiaostate);
			// Index 4 is the plot number, 10 the point count, 5 the dispatcher, 6 the dispatch
			// time, 0 the acreage, 3 the depth, 11 the work time and 13 the status.
			textdk.setText(mList.get(position).get(4)+"号地");
			textdianshu.setText(mList.get(position).get(10));
			textren.setText("调度人:"+mList.get(position).get(5));
			texttime.setText("调度时间:"+mList.get(position).get(6));
			text1.setText("作业亩数(亩):"+mList.get(position).get(0));
			text4.setText("作业深度(厘米):"+mList.get(position).get(3));
			// Indexes 1 and 12 are joined with a space on the operator line.
			text2.setText("作业机手:"+mList.get(position).get(1)+" "+mList.get(position).get(12));
			text3.setText("纬度/经度:"+mList.get(position).get(2));
			textZuoYeTime.setText("作业时间:"+mList.get(position).get(11));
			textDiState.setText("达标状态:"+mList.get(position).get(13));
			// Passes index 9 as "dkid", 0 as "zjms", 10 as "mokuai" and 14 as "vhcid", and marks
			// the caller with "biaozhi" set to "renwu".
			text3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent2=new Intent(mContext,WeiZhiJianDiTuXinActivity.class);
					intent2.putExtra("dkid", mList.get(position).get(9));
					intent2.putExtra("zjms", mList.get(position).get(0));
					intent2.putExtra("biaozhi", "renwu");
					intent2.putExtra("mokuai", mList.get(position).get(10));
					intent2.putExtra("vhcid", mList.get(position).get(14));
					mContext.startActivity(intent2);
				}
			});
			textWZ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent ii_weizhi = new Intent(mContext, WenZiWeiZhiActivity.class);
					// Indexes 7 and 8 carry the latitude and longitude as strings.
					ii_weizhi.putExtra("lat", mList.get(position).get(7));
					ii_weizhi.putExtra("lng", mList.get(position).get(8));
					mContext.startActivity(ii_weizhi);
				}
			});
			textYZX.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hands only the position back, and the listener decides what to do with it.
					mListener.yidongditu(position);
				}
			});
		}else{
			view = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai,null);
			TextView text = (TextView) view.findViewById(R.id.item_fenyejiazai_text);
			// "有" shows the load-more prompt, "无" shows that everything is loaded, and any other
			// value shows that there are no tasks.
			if(mList.get(position).get(0).equals("有")){
				text.setText("点击加载更多");
			}else if(mList.get(position).get(0).equals("无")){
				text.setText("全部加载完成");				
			}else{
				text.setText("暂无任务");
			}
		}
		return view;
	}
	/**
	 * Implemented by the owner of the list to react when a row's third text is tapped.
	 */
	public interface MyRenWuClickListener {
		public void yidongditu(int position);
	}
}
