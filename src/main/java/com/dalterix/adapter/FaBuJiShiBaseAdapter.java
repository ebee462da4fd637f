/*
 * Shows an attachment list that starts with one header row. Position 0 is a title row labelled
 * "附件", and each later position p shows the name at dataList[p-1] with the bitmap at picList[p-1].
 * Tapping an image passes that data index to the listener. Each call inflates a new row.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class FaBuJiShiBaseAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> dataList;
	/**
	 * Runs parallel to dataList and needs an entry for every name, because row p reads index p-1
	 * from both lists.
	 */
	private List<Bitmap> picList;
	private MyFaBuJiShiListener mListener;

	public FaBuJiShiBaseAdapter(Context mContext, List<String> dataList,
			List<Bitmap> picList, MyFaBuJiShiListener mListener) {
		this.mContext = mContext;
		this.dataList = dataList;
		this.picList = picList;
		this.mListener = mListener;
	}

	public interface MyFaBuJiShiListener {
		void chakanphotoFun(int positon);
		
	}

	@Override
	public int getCount() {
		// An empty list gives zero rows, so the header never appears alone. Otherwise one extra
		// row holds the header, so 3 names give 4 rows.
		if (dataList.size() == 0) {
			return 0;
		} else {
			return dataList.size() + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		View view = null;
		if (position == 0) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_jishibenxiangqing_biaoti, null);
			TextView textV = (TextView) view
					.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
			textV.setText("附件");
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_jishibenxiangqing_fujian, null);
			TextView textfjname	= (TextView) view.findViewById(R.id.item_jishibenxiangiqng_fujiantextview);
			ImageView imagefj = (ImageView) view.findViewById(R.id.item_jishibenxiangiqng_fujianimageview);
			textfjname.setText(dataList.get(position-1));
			imagefj.setImageBitmap(picList.get(position-1));
			imagefj.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View vv) {
					// The position is final so the click handler can capture it. Subtracting one
					// maps the row back to the data index, so row 2 reports 1.
					mListener.chakanphotoFun(position-1);
				}
			});
		}
		return view;
	}

}
