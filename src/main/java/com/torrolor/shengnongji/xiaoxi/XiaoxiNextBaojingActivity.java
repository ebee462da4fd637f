/*
 * Shows the alarm messages stored in the local database as a list, newest first, and tracks which
 * rows have been opened. Read state is kept in shared preferences as a comma-joined string of
 * "yes" (not opened) and "no" (opened) flags, one per list position. onCreate loads the rows,
 * matches the stored flags to the row count and binds the adapter. onResume reloads only the flags
 * and rebuilds the adapter. A tap marks the row opened and opens the web detail screen; a
 * long-press menu deletes the row from the database, listDatas and the flag list at the same
 * index.
 */
package com.torrolor.shengnongji.xiaoxi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.XiaoxiNextBaseAdapter;
import com.torrolor.db.DbmOAmessageBaojing;
import com.torrolor.db.OAmessage;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 消息列表中的第二级页面
 *
 */
public class XiaoxiNextBaojingActivity extends Activity implements OnItemClickListener {
	private ListView xiaoxi_next_listView;
	private ImageView blackImage;
	private TextView biaoti_title;
	private XiaoxiNextBaseAdapter xiaoxi_next_adapter;
	private List<Map<String,Object>> listDatas;
	private DbmOAmessageBaojing dbm;
	private int noti_num;
	private List<String> list_badges;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView; Android refuses window features
		// once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_next);
		// Adds this screen to CloseActivityClass.activityList, the static list that every screen
		// in these files joins on creation.
		CloseActivityClass.activityList.add(this);
		
		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		biaoti_title.setText("报警");
		
		//左上角返回键，点击返回
		blackImage = (ImageView) this.findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
					}
		});
		list_badges = new ArrayList<String>();
		listDatas = new ArrayList<Map<String,Object>>();
		dbm = new DbmOAmessageBaojing(this);
		List<OAmessage> list_oam = new ArrayList<OAmessage>();
		//从数据库中获取消息来源为“报警”的消息
		list_oam = dbm.GetOAmsgList(null);
		noti_num = list_oam.size();
		MyLog.e("tag", "报警消息:"+list_oam+";个数:"+noti_num);
		//获取本地存储的，该分类下消息是否被点击过的状态
		SharedPreferences share = getSharedPreferences("list_badges_baojing",MODE_PRIVATE);
		String data = share.getString("list_badge_baojing", null);
		if (data!=null) {
			//将字符串转为list
			List<String> items = Arrays.asList(data.split(","));
			// An empty stored string becomes an empty list, because "".split(",") returns one
			// empty element and would otherwise count as a flag.
			list_badges = data.length() == 0 ? new ArrayList<String>()
					: new ArrayList<String>(items);
			// Matches the flag count to the message count. Rows are shown newest first, so new
			// messages get "yes" at the front and surplus flags are dropped from the front. For
			// example, stored "no,yes" with 4 messages becomes "yes,yes,no,yes"; with 1 message it
			// becomes "yes".
			if (list_badges.size()!=noti_num) {
				while (list_badges.size()<noti_num) {
					//将“yes”插入到集合里
					list_badges.add(0,"yes");
				}
				while (list_badges.size()>noti_num) {
					list_badges.remove(0);
				}
				//将状态信息保存到本地存储
				SharedPreferences.Editor editor = share.edit();
				editor.putString("list_badge_baojing", StringUtils.join(list_badges,","));
				editor.commit();
			}
		}
		// Walks the query result backwards so the last row returned becomes position 0. Each map
		// carries the content, a month-day hour:minute time and the database id, which the delete
		// menu uses.
		for (int i=noti_num-1;i>=0;i--) {
			OAmessage oam = list_oam.get(i);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("xiaoxi_contect", oam.getContent());
			map.put("xiaoxi_time", oam.getTimestamp().format("%m-%d %H:%M"));
			map.put("id", oam.getId());
			listDatas.add(map);
			// On a first run with nothing stored, every row starts as "yes". That list is only
			// written to preferences once a tap or a delete saves it.
			if (data==null) {
				list_badges.add("yes");
			}
		}
		xiaoxi_next_listView = (ListView) this.findViewById(R.id.xiaoxi_next_listView);
		xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
		xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
		xiaoxi_next_listView.setOnItemClickListener(this);
		ItemOnLongClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//获取本地存储的，该分类下消息是否被点击过的状态
		SharedPreferences share = getSharedPreferences("list_badges_baojing",MODE_PRIVATE);
		String data = share.getString("list_badge_baojing", null);
		// listDatas is not re-queried here, so the rows stay as loaded in onCreate; only the flags
		// are refreshed from preferences.
		if (data!=null) {
			//将字符串转为list
			List<String> items = Arrays.asList(data.split(","));
			list_badges = new ArrayList<String>(items);
			Log.e("tag", "list_badge:"+list_badges);
			xiaoxi_next_adapter = null;
			xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
			xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("tag", "点击时list_badge:"+list_badges);
		//判断用户是否点过此项，yes为没点过，no为点过
		if (list_badges.get(position).equals("yes")) {
			list_badges.set(position, "no");
			SharedPreferences share = getSharedPreferences("list_badges_baojing",MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("list_badge_baojing", StringUtils.join(list_badges,","));
			editor.commit();
		}
		Intent intent = new Intent(XiaoxiNextBaojingActivity.this,XiaoxiNextWebActivity.class);
		 Bundle bundle = new Bundle();
		 // The detail screen receives only the message text, under the "mess" key.
		 bundle.putString("mess", listDatas.get(position).get("xiaoxi_contect").toString());
		 intent.putExtras(bundle);
		startActivity(intent);
	}
	//长按弹出删除菜单
		private void ItemOnLongClick() { 
			xiaoxi_next_listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
					// Item id 0 is what onContextItemSelected switches on to delete.
					menu.add(0,0,0,"删除");	
				}
			});
		}
		
	//响应删除
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row id from the context menu is cast to int and used directly as an index into
		// listDatas and list_badges.
		int mid = (int) menuInfo.id;
		int needid = (Integer) listDatas.get(mid).get("id");
		switch (item.getItemId()) {
		case 0:
			// Deletes the database row by its stored id, then removes the same index from both
			// lists and saves the flags, so the stored count again equals the row count.
			dbm.delete( String.valueOf(needid), this);
			listDatas.remove(mid);
			list_badges.remove(mid);
			SharedPreferences share = getSharedPreferences("list_badges_baojing",MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("list_badge_baojing", StringUtils.join(list_badges,","));
			editor.commit();
			xiaoxi_next_adapter = null;
			xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
			xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
			break;
		}
		return super.onContextItemSelected(item);
	}
}
