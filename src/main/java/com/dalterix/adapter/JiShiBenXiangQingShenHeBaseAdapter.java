/*
 * Lists ledger entries under a single "记账" title row, each with a delete icon. Position 0 is
 * always the title, and entry i is shown at position i+1. Tapping an entry's icon passes its list
 * index to MyJiZhangShenHeListener.shenheshanchuFun.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class JiShiBenXiangQingShenHeBaseAdapter extends BaseAdapter {

	private Context mContext;

	private List<List<String>> jizhangList;

	private MyJiZhangShenHeListener mListener;

	public JiShiBenXiangQingShenHeBaseAdapter(Context context,
			List<List<String>> jizhangList, MyJiZhangShenHeListener mListen) {
		super();
		this.mContext = context;
		this.jizhangList = jizhangList;
		this.mListener = mListen;
	}

	@Override
	public int getCount() {
		// The extra row is the title, so an empty jizhangList still shows the title alone.
		return jizhangList.size() + 1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call because the title and entry rows use different
		// layouts.
		View itemView = null;
		if (position == 0) {
			itemView = LayoutInflater.from(mContext).inflate(
					R.layout.item_jishibenxiangqing_biaoti, null);
			TextView textViewBiaoTi = (TextView) itemView
					.findViewById(R.id.item_jishibenxiangqing_biaoti_textview);
			textViewBiaoTi.setText("记账");
		} else {
			itemView = LayoutInflater.from(mContext).inflate(
					R.layout.item_jishibenxiangqing_jizhangshenhe, null);
			final TextView textjzkemu = (TextView) itemView
					.findViewById(R.id.item_jishibenxiangqing_jizhangkemu);
			final TextView textjzjine = (TextView) itemView
					.findViewById(R.id.item_jishibenxiangqing_jizhangjineshuliang);
			final ImageView shanchuImage = (ImageView) itemView
					.findViewById(R.id.item_jishibenxiangqing_jizhangshenheimageview);
			// Each entry must hold at least two strings; the first and second fill the two text
			// views.
			textjzkemu.setText(jizhangList.get(position - 1).get(0));
			textjzjine.setText(jizhangList.get(position - 1).get(1));
			shanchuImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Subtracts the title row so the callback receives the index into jizhangList,
					// e.g. position 1 gives 0.
					mListener.shenheshanchuFun(position-1);
				}
			});
		}

		return itemView;
	}

	public interface MyJiZhangShenHeListener {
		void shenheshanchuFun(int position);
	}

}
