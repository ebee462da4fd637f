/*
 * Pages a message list into screen-sized chunks, with a footer row that loads the next chunk. The
 * constructor copies the first chunk of listdatas into adapter_lists and appends the shared empty
 * map as a footer marker. getView renders data rows from listdatas at the same position, which
 * works because adapter_lists is always a prefix of listdatas plus that marker. Clicking the
 * footer removes the marker, appends up to cycle_num more entries, re-adds the marker and calls
 * notifyDataSetChanged.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.db.myConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoxiNextBaseAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> listdatas;
	private List<Map<String, Object>> adapter_lists;
	private Map<String, Object> map = new HashMap<String, Object>();
	private int cycle_num = 0;
	private int screenHei = 0;
	/**
	 * Row height in pixels, used only to estimate how many rows fit on the screen.
	 */
	private int cellHei = 45;

	public XiaoxiNextBaseAdapter(Context context,
			List<Map<String, Object>> listdatas) {
		this.context = context;

		this.listdatas = listdatas;
		screenHei = getScreenHeight(context);
		// Example: a 1920-pixel screen gives 1920 / 45 = 42 rows per page.
		cycle_num = screenHei / cellHei;
		adapter_lists = new ArrayList<Map<String, Object>>();
		// With 100 entries and 42 per page, the list starts as 42 rows plus the footer. With 43 or
		// fewer entries every entry is added, so the footer starts in its finished or empty state.
		if (listdatas.size() > cycle_num + 1) {
			for (int i = 0; i < cycle_num; i++) {
				adapter_lists.add(listdatas.get(i));
			}
			adapter_lists.add(map);
		} else {
			adapter_lists.addAll(listdatas);
			adapter_lists.add(map);
		}
	}

	@Override
	public int getCount() {
		return adapter_lists.size();
	}

	@Override
	public Object getItem(int position) {
		return adapter_lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewH = new ViewHodler();
		View view_ad;
		// The last position is always the footer, so it gets a different layout and only the
		// button field of the holder is set.
		if (position != adapter_lists.size() - 1) {
			view_ad = LayoutInflater.from(context).inflate(
					R.layout.item_xiaoxi_nextlist, null);
			viewH.textView_time = (TextView) view_ad
					.findViewById(R.id.item_xiaoxi_nextlist_textTime);
			viewH.textView_contect = (TextView) view_ad
					.findViewById(R.id.item_xiaoxi_nextlist_textContext);
			viewH.image_badge = (ImageView) view_ad
					.findViewById(R.id.item_xiaoxi_nextlist_imageBadge);
		} else {
			view_ad = LayoutInflater.from(context).inflate(
					R.layout.item_ceshiend, null);
			viewH.button = (Button) view_ad
					.findViewById(R.id.item_ceshiend_button);
		}
		if (position != adapter_lists.size() - 1) {
			viewH.textView_time.setText(listdatas.get(position).get("xiaoxi_time").toString());
			viewH.textView_contect.setText(listdatas.get(position)
					.get("xiaoxi_contect").toString());
			// State is compared as an Integer; a value other than RECV_UNREAD or RECV_READED leaves
			// the badge as the layout sets it.
			if(listdatas.get(position).get("state").equals(myConst.RECV_READED)){
				viewH.image_badge.setVisibility(View.GONE);		
			}else if (listdatas.get(position).get("state").equals(myConst.RECV_UNREAD)) {
				viewH.image_badge.setVisibility(View.VISIBLE);
			}
		} else {		
			// A size of 1 means only the footer is present, that is, listdatas is empty.
			if (adapter_lists.size() == 1) {
				viewH.button.setText("还没接收到数据哦");
				viewH.button.setClickable(false);
			} else {
				if (adapter_lists.size() - 1 == listdatas.size()) {
					viewH.button.setText("已加载完成");
					viewH.button.setClickable(false);
				} else if (adapter_lists.size() - 1 < listdatas.size()) {
					viewH.button.setText("点击加载更多数据");
					viewH.button.setClickable(true);
					viewH.button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							adapter_lists.remove(map);
							int num = adapter_lists.size();
							// Continuing the example, the first click finds 42 loaded and 58 left
							// and adds 42 to reach 84. The next click adds the remaining 16 to
							// reach 100, after which the footer shows the finished label.
							int chanum = listdatas.size() - adapter_lists.size();
							if (chanum < cycle_num) {
								for (int j = 0; j < chanum; j++) {
									adapter_lists.add(listdatas.get(num + j));
								}
							} else {
								for (int j = 0; j < cycle_num; j++) {
									adapter_lists.add(listdatas.get(num + j));
								}
							}
							adapter_lists.add(map);
							notifyDataSetChanged();
						}
					});
				}
			}
		}
		return view_ad;
	}

	class ViewHodler {
		TextView textView_time;
		TextView textView_contect;
		ImageView image_badge;
		Button button;
	}

	/**
	 * Returns the default display's height in pixels.
	 */
	public static int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getHeight();
	}

}
