/*
 * Shows a paged list of orders, each row holding six text fields and two buttons, with a footer as
 * the last entry. Button clicks are passed to the ZhaoNongHuoHuoListener given to the constructor,
 * together with the row's position. The caller must put the footer entry last in dataList. The
 * footer's first string decides whether the footer shows a "load more" prompt or an "all loaded"
 * message.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class ZhaoNongHuoBaseAdapter extends BaseAdapter{
	private Context mContext;
	private List<List<String>> dataList;
	/**
	 * This listener is called only from button click handlers and never during getView. A null
	 * listener therefore fails only when a button is pressed.
	 */
	private ZhaoNongHuoHuoListener mListener;
	
	public ZhaoNongHuoBaseAdapter(Context mContext,List<List<String>> dataList,ZhaoNongHuoHuoListener mListener){
		super();
		this.mContext = mContext;
		this.dataList = dataList;
		this.mListener = mListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView;
		//如果position不等于数组的最后一个长度
		if(position!=dataList.size()-1){
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_hezuoshedingdan, null);
			TextView textView1 = (TextView) itemView.findViewById(R.id.item_nongjiguanliwxby_text1);
			TextView textView2 = (TextView) itemView.findViewById(R.id.item_nongjiguanliwxby_text2);
			TextView textView3 = (TextView) itemView.findViewById(R.id.item_nongjiguanliwxby_text3);
			TextView textView4 = (TextView) itemView.findViewById(R.id.item_nongjiguanliwxby_text4);
			TextView textView5 = (TextView) itemView.findViewById(R.id.item_nongjiguanliwxby_text5);
			TextView textView6 = (TextView) itemView.findViewById(R.id.item_nongjiguanliwxby_text6);
			Button qxBu = (Button) itemView.findViewById(R.id.item_nongjiguanliwxby_qxbutton);
			Button jdBu = (Button) itemView.findViewById(R.id.item_nongjiguanliwxby_wxwcbutton);
			
			// Each order entry must hold at least six strings, indexes 0 to 5, or a get throws
			// IndexOutOfBoundsException. Only the first string gets the "订单编号:" label prefixed.
			textView1.setText("订单编号:"+dataList.get(position).get(0));
			textView2.setText(dataList.get(position).get(1));
			textView3.setText(dataList.get(position).get(2));
			textView4.setText(dataList.get(position).get(3));
			textView5.setText(dataList.get(position).get(4));
			textView6.setText(dataList.get(position).get(5));
			
			qxBu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// qxBu reports quxiaodingdanClick with this row's position. The listener must
					// map that position back to dataList itself.
					mListener.quxiaodingdanClick(position);
				}
			});
			jdBu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// jdBu reports jiedanClick with the same position. The footer has no buttons,
					// so the footer position never reaches the listener.
					mListener.jiedanClick(position);
				}
			});
		}
		//等于数组的最后一个
		else{
			itemView = LayoutInflater.from(mContext).inflate(R.layout.item_fenyejiazai, null);
			TextView tt = (TextView) itemView.findViewById(R.id.item_fenyejiazai_text);
			// Only the exact string "有" shows the load-more prompt, and a null first element
			// throws NullPointerException.
			if(dataList.get(position).get(0).equals("有")){
				tt.setText("点击加载更多");
			}else{
				tt.setText("全部加载完成");
			}
		}
		return itemView;
	}
	
	/**
	 * Implemented by the screen that owns the adapter. Both methods receive adapter positions that
	 * index dataList directly.
	 */
	public interface ZhaoNongHuoHuoListener{
		public void quxiaodingdanClick(int position);
		public void jiedanClick(int position);
	}

}
