/*
 * Lists repair records, each an inner list of strings, and routes each row's two button taps back
 * to the caller through a listener. The caller owns dataList and the listener. getView reads only
 * entries 0 and 1 of a record, so each inner list needs at least two strings.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

/**
 * Repair record rows: [0] subject name, [1] repair time. The two buttons report
 * (position, 1) for 取消 and (position, 2) for 维修完成.
 */
public class NongJiGuanLiWXBYBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<List<String>> dataList;
	/**
	 * Must be non-null, because both button taps call it without a check.
	 */
	private NongJiGuanLiWXBYListener mListener;

	public NongJiGuanLiWXBYBaseAdapter(Context mContext, List<List<String>> dataList, NongJiGuanLiWXBYListener mListener) {
		this.mContext = mContext;
		this.dataList = dataList;
		this.mListener = mListener;
	}

	public interface NongJiGuanLiWXBYListener {
		void clickButton(int position, int which);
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
		// A fresh row is inflated on every call, so each row's two click listeners hold the
		// position that row was built for.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_nongjiguanliwxby, null);
		TextView textV1 = (TextView) view.findViewById(R.id.item_nongjiguanliwxby_text1);
		TextView textV2 = (TextView) view.findViewById(R.id.item_nongjiguanliwxby_text2);
		Button qxButton = (Button) view.findViewById(R.id.item_nongjiguanliwxby_qxbutton);
		Button wxwcButton = (Button) view.findViewById(R.id.item_nongjiguanliwxby_wxwcbutton);
		textV1.setText(dataList.get(position).get(0));
		textV2.setText(dataList.get(position).get(1));
		qxButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position reported is the index into dataList at the time this row was built,
				// not a record id.
				mListener.clickButton(position, 1);
			}
		});
		wxwcButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.clickButton(position, 2);
			}
		});
		return view;
	}
}
