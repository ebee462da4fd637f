/*
 * Lists records from a list of string lists whose last element is a paging footer. Earlier rows
 * show entries 0 and 1 joined by a space in the first label and entry 9 in the second. The footer
 * text depends on whether its first entry equals "有".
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

public class HanCeGaiZaoZhiJianLieBiaoBaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<List<String>> dataArr;

	public HanCeGaiZaoZhiJianLieBiaoBaseAdapter(Context mContext,
			List<List<String>> dataArr) {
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
	public View getView(int position, View arg1, ViewGroup arg2) {
		View view = null;
		// The final position is always rendered as the footer, so a list holding only the footer
		// shows just that row.
		if (position != dataArr.size() - 1) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_hancegaizaozhijianliebiao, null);
			TextView textV1 = (TextView) view.findViewById(R.id.item_hancegaizaozhijian_text1);
			TextView textV2 = (TextView) view.findViewById(R.id.item_hancegaizaozhijian_text2);
			textV1.setText(dataArr.get(position).get(0) + " " + dataArr.get(position).get(1));
			// Rows before the footer need at least ten entries because index 9 is read here. For
			// the entries "A", "B", …, "J", the labels read "A B" and "J".
			textV2.setText(dataArr.get(position).get(9));
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_fenyejiazai, null);
			 TextView tt=(TextView)
			 view.findViewById(R.id.item_fenyejiazai_text);
			 if (dataArr.get(position).get(0).equals("有")) {
					tt.setText("点击加载更多");
				}else{
					tt.setText("全部加载完成");
				}
		}
		return view;
	}

}
