/*
 * Renders order rows with two action buttons whose labels, visibility and click reports depend on
 * the status string in entry 1. The right button reports the position together with the matched
 * status to youceDDClick. The left button always reports only the position to quxiaoDDClick. Each
 * call inflates a new row, so visibility changes made for one status never leak into another row.
 */
package com.dalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.List;

public class HeZuoSheDingDanBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<List<String>> dataList;
	private HeZuoSheDingDanListener mListener;

	public HeZuoSheDingDanBaseAdapter(Context mContext,
			List<List<String>> dataList, HeZuoSheDingDanListener mListener) {
		this.mContext = mContext;
		this.dataList = dataList;
		this.mListener = mListener;
	}

	/**
	 * Callback for the two row buttons. The status string lets the receiver choose the action for
	 * the right button without reading the row again.
	 */
	public interface HeZuoSheDingDanListener {
		void youceDDClick(int position, String ddztStr);

		void quxiaoDDClick(int position);
	}

	// dataList.get(position):
	// [0]订单编号
	// [1]订单状态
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
	public View getView(final int position, View arg1, ViewGroup arg2) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.item_hezuoshedingdan, null);
		TextView textV1 = (TextView) view
				.findViewById(R.id.item_nongjiguanliwxby_text1);
		TextView textV2 = (TextView) view
				.findViewById(R.id.item_nongjiguanliwxby_text2);
		TextView textV3 = (TextView) view
				.findViewById(R.id.item_nongjiguanliwxby_text3);
		TextView textV4 = (TextView) view
				.findViewById(R.id.item_nongjiguanliwxby_text4);
		TextView textV5 = (TextView) view
				.findViewById(R.id.item_nongjiguanliwxby_text5);
		TextView textV6 = (TextView) view
				.findViewById(R.id.item_nongjiguanliwxby_text6);

		View zsview = view.findViewById(R.id.item_nongjiguanliwxby_view);
		Button qxButton = (Button) view
				.findViewById(R.id.item_nongjiguanliwxby_qxbutton);
		Button wxwcButton = (Button) view
				.findViewById(R.id.item_nongjiguanliwxby_wxwcbutton);
		View xian = view.findViewById(R.id.item_nongjiguanliwxby_xiaxian);
		LinearLayout linear = (LinearLayout) view
				.findViewById(R.id.item_nongjiguanliwxby_buttonlinear);

		// Each row needs at least six entries. Entries 0 to 5 fill six labels, entry 0 gets the
		// "订单编号:" prefix, and entry 1 is also the status tested below.
		textV1.setText("订单编号:" + dataList.get(position).get(0));
		textV2.setText(dataList.get(position).get(1));
		textV3.setText(dataList.get(position).get(2));
		textV4.setText(dataList.get(position).get(3));
		textV5.setText(dataList.get(position).get(4));
		textV6.setText(dataList.get(position).get(5));
		// The status sets both button labels. A status that matches none of these strings keeps
		// the layout's default labels and gives the right button no click listener.
		if (dataList.get(position).get(1).equals("草稿")) {
			qxButton.setText("取消订单");
			wxwcButton.setText("立即发布");
			wxwcButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mListener.youceDDClick(position, "草稿");
				}
			});
		} else if (dataList.get(position).get(1).equals("待接受")) {
			qxButton.setText("取消订单");
			wxwcButton.setText("待接单");
			wxwcButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mListener.youceDDClick(position, "待接受");
				}
			});
		} else if (dataList.get(position).get(1).equals("待分配")) {
			qxButton.setText("取消订单");
			wxwcButton.setText("分配机手");
			wxwcButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mListener.youceDDClick(position, "待分配");
				}
			});
		} else if (dataList.get(position).get(1).equals("未开始")) {
			// The left button's text changes for this status and the next one, but its click still
			// goes to quxiaoDDClick with only the position.
			qxButton.setText("增加机手");
			wxwcButton.setText("开始作业");
			wxwcButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mListener.youceDDClick(position, "未开始");
				}
			});
		} else if (dataList.get(position).get(1).equals("进行中")) {
			qxButton.setText("增加机手");
			wxwcButton.setText("结束作业");
			wxwcButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mListener.youceDDClick(position, "进行中");
				}
			});
		} else if (dataList.get(position).get(1).equals("待评价")) {
			// For "待评价" and "已取消" the left button is removed and zsview is shown, which leaves
			// only the right button usable.
			zsview.setVisibility(View.VISIBLE);
			qxButton.setVisibility(View.GONE);
			wxwcButton.setText("去评价");
			wxwcButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mListener.youceDDClick(position, "待评价");
				}
			});
		} else if (dataList.get(position).get(1).equals("已完成")) {
			// A finished order hides the divider and the whole button bar, so neither button can
			// be tapped.
			xian.setVisibility(View.GONE);
			linear.setVisibility(View.GONE);
		} else if (dataList.get(position).get(1).equals("已取消")) {
			zsview.setVisibility(View.VISIBLE);
			qxButton.setVisibility(View.GONE);
			wxwcButton.setText("一键恢复");
			wxwcButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mListener.youceDDClick(position, "已取消");
				}
			});
		}

		// This listener is attached after the status branches and for every status, including
		// those where the button is hidden.
		qxButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mListener.quxiaoDDClick(position);
			}
		});

		return view;
	}
}
