/*
 * Lists entries with an upload button per row, whose state comes from a parallel flag list. Button
 * clicks are reported to the caller-supplied listener by row position.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class ZhiChiWuQuHuanCunAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mList;
	private List<String> biaoZhiList;
	/**
	 * Receives the position of the row whose button was clicked; the adapter does nothing else on
	 * click.
	 */
	private MyZhiChiHuanCunClickListener mListener;

	public ZhiChiWuQuHuanCunAdapter(Context mContext, List<String> mList,
			List<String> biaoZhiList, MyZhiChiHuanCunClickListener mListener) {
		this.mContext = mContext;
		this.mList = mList;
		this.biaoZhiList = biaoZhiList;
		this.mListener = mListener;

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
	public View getView(final int position, View view, ViewGroup parent) {
		// A fresh row is inflated on each call, so a button disabled for one row never leaks into
		// another.
		View view_ad = LayoutInflater.from(mContext).inflate(
				R.layout.item_zhichiwuquhuancun, null);
		ImageView view1 = (ImageView) view_ad
				.findViewById(R.id.item_zhichiwuquhuancun_image);
		Button button1 = (Button) view_ad
				.findViewById(R.id.item_zhichiwuquhuancun_button);
		TextView textV = (TextView) view_ad
				.findViewById(R.id.item_zhichiwuquhuancun_textview);
		
		// Flags are compared as strings: "1" marks a finished upload and disables the button, and
		// "2" offers a retry. Any other value keeps the layout's button as it is. biaoZhiList must
		// be at least as long as mList.
		if (biaoZhiList.get(position).equals("1")) {
			button1.setText("上传成功");
			button1.setBackgroundColor(Color.GRAY);
			// Disabled rather than made unclickable, because setOnClickListener below makes the
			// button clickable again.
			button1.setEnabled(false);
		} else if (biaoZhiList.get(position).equals("2")) {
			button1.setText("重新上传");
			button1.setBackgroundResource(R.drawable.button_selector3);
		}
		textV.setText(mList.get(position));
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.myclickupload(position);
			}
		});
		return view_ad;
	}

	public interface MyZhiChiHuanCunClickListener {
		public void myclickupload(int position);
	}
}
