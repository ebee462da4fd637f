/*
 * Shows a string list in pages sized to the screen, with a footer row that loads the next page
 * into adapter_list on click and refreshes the list. adapter_list always ends with the sentinel
 * "end", which getView renders as the footer button. All other positions are data rows whose
 * layout depends on jibie, and for "hezuoshe" and "nongjishou" a status label from bzList is
 * added.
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
import android.widget.TextView;

import com.example.dalterix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 农机界面adapter
 */
public class NongjiBaseAdapter extends BaseAdapter {

	private Context context;
	private List<String> lists, adapter_list,bzList,vidList,sbcsList;
	private String jibie;
	/**
	 * cellHei is divided into the screen height in pixels to get cycle_num, the page size: a
	 * 1920-pixel screen gives 1920/45 = 42 rows.
	 */
	private int cycle_num=0,screenHei=0,cellHei=45;
	

	public NongjiBaseAdapter(Context context, List<String> lists, String jibie,List<String> bzList,List<String> vidList,List<String> sbcsList) {
		super();
		this.context = context;
		this.lists = lists;
		this.jibie = jibie;
		this.bzList=bzList;
		this.vidList=vidList;
		this.sbcsList=sbcsList;
		//每屏显示的条数
		screenHei=getScreenHeight(context);
		cycle_num=screenHei/cellHei;
		//处理数据返回
		adapter_list=new ArrayList<String>();
		// A list longer than one page plus one is cut to its first page; otherwise everything is
		// shown. With cycle_num 42, 43 items all appear, but 44 items show only 42 plus the
		// footer.
		if(lists.size()>cycle_num+1){
			for (int i = 0; i < cycle_num; i++) {
				adapter_list.add(lists.get(i));
			}
			adapter_list.add("end");
		}else{
			adapter_list.addAll(lists);
			adapter_list.add("end");
		}
	}

	/**
	 * Leaves bzList null, so this constructor only works when jibie is neither "hezuoshe" nor
	 * "nongjishou".
	 */
	public NongjiBaseAdapter(Context context, List<String> lists, String jibie) {
		super();
		this.context = context;
		this.lists = lists;
		this.jibie = jibie;
		//每屏显示的条数
		screenHei=getScreenHeight(context);
		cycle_num=screenHei/cellHei;
		//处理数据返回
		adapter_list=new ArrayList<String>();
		if(lists.size()>cycle_num+1){
			for (int i = 0; i < cycle_num; i++) {
				adapter_list.add(lists.get(i));
			}
			adapter_list.add("end");
		}else{
			adapter_list.addAll(lists);
			adapter_list.add("end");
		}
	}

	@Override
	public int getCount() {
		return adapter_list.size();// 返回个数
	}

	@Override
	public Object getItem(int position) {
		return adapter_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TextView textView = null,textBZ=null;
		Button button = null;

		View view1 = null;
		// A fresh row is inflated on every call and the holder is never stored as a tag, so
		// recycled views go unused.
		ViewHodler viewH = new ViewHodler();

		if (!jibie.equals("hezuoshe") && !jibie.equals("nongjishou")) {
			if (position != adapter_list.size() - 1) {
				view1 = LayoutInflater.from(context).inflate(
						R.layout.item_nongjilist, null);
				textView = (TextView) view1
						.findViewById(R.id.item_nongjilist_textView);
				viewH.textView = textView;
			} else {
				view1 = LayoutInflater.from(context).inflate(
						R.layout.item_ceshiend, null);
				button = (Button) view1.findViewById(R.id.item_ceshiend_button);
				viewH.button = button;
			}

		} else {// 合作社和农机手
			if (position != adapter_list.size() - 1) {
				view1 = LayoutInflater.from(context).inflate(
						R.layout.item_nongjilistche, null);
				textView = (TextView) view1
						.findViewById(R.id.item_nongjilistche_textView);
				viewH.textView = textView;
				//标识
				textBZ=(TextView) view1
						.findViewById(R.id.item_nongjilistche_biaozhi);
				viewH.textBZ=textBZ;
				
				// bzList is read by position, so it must be at least as long as the loaded rows;
				// "0" marks an unchecked item, and any other value a checked one.
				if(bzList.get(position).equals("0")){
					textBZ.setText("未质检");
					textBZ.setTextColor(context.getResources().getColor(R.color.person_grey_6));
				}else{
					textBZ.setText("已质检");
					textBZ.setTextColor(context.getResources().getColor(R.color.marker_hongse));
				}
				
			} else {
				view1 = LayoutInflater.from(context).inflate(
						R.layout.item_ceshiend, null);
				button = (Button) view1.findViewById(R.id.item_ceshiend_button);
				viewH.button = button;
			}
		}

		//设置监听事件
		if (position != adapter_list.size() - 1) {
			// 不是最后一个按钮
			textView.setText(adapter_list.get(position));
		} else {
			// 最后一个按钮
			if ((adapter_list.size() - 1) == lists.size()) {
				// Loaded data rows (size minus the sentinel) equal the full list here; an empty
				// list gives 0 == 0 and also shows the finished text.
				button.setText("已加载完成");
				button.setClickable(false);
			} else if ((adapter_list.size() - 1) < lists.size()) {
				button.setText("点击加载更多数据");
				button.setClickable(true);
				//button监听事件
				viewH.button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) {
						
						// The next page is at most cycle_num items: with 100 items and 42 per
						// page, clicks grow the data rows to 42, 84, then 100 as the last 16 are
						// added.
						adapter_list.remove("end");
						int num=adapter_list.size();
						int  chanum=lists.size()-adapter_list.size();
						if(chanum<cycle_num){
							for (int i = 0; i < chanum; i++) {
								adapter_list.add(lists.get(num+i));
							}
						}else{
							for (int i = 0; i < cycle_num; i++) {
								adapter_list.add(lists.get(num+i));
							}
						}
						adapter_list.add("end");
						//刷新适配器
						NongjiBaseAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}
		return view1;
	}

	/**
	 * 获取屏幕的高度
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context){
		WindowManager manager=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display=manager.getDefaultDisplay();
		return display.getHeight();
	}


	class ViewHodler {
		TextView textView;
		TextView textBZ;
		Button button;
	}


}
