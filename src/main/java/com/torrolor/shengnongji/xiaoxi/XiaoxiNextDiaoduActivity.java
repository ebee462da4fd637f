/*
 * Shows the dispatch messages for the logged-in user, newest first, reading the user name from the
 * "login_success" preferences. Unlike the alarm and technology lists, read state lives in the
 * database as each row's "state". onCreate and onResume both re-query and rebuild listDatas, so
 * changes made on the detail screen show up on return. Tapping an unread row marks it read in the
 * database, lowers the unread counter in the "notifyCenter" preferences, sends a broadcast and
 * opens XiaoXiNextDiaoDuTwoActivity. A long-press menu deletes rows.
 */
package com.torrolor.shengnongji.xiaoxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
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
import com.torrolor.db.DbmOAmessageDiaoDu;
import com.torrolor.db.OAmessage;
import com.torrolor.db.myConst;
import com.dalterix.other.CloseActivityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoxiNextDiaoduActivity extends Activity implements
		OnItemClickListener {
	private ListView xiaoxi_next_listView;
	private ImageView blackImage;
	private TextView biaoti_title;
	private XiaoxiNextBaseAdapter xiaoxi_next_adapter;
	private List<Map<String, Object>> listDatas;
	/**
	 * onResume clears this list before replacing it with a fresh query result.
	 */
	private List<OAmessage> list_oam = new ArrayList<OAmessage>();;
	private DbmOAmessageDiaoDu dbm;
	private int noti_num;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_next);
		CloseActivityClass.activityList.add(this);

		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		biaoti_title.setText("调度");

		// 左上角返回键，点击返回
		blackImage = (ImageView) this
				.findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listDatas = new ArrayList<Map<String, Object>>();
		SharedPreferences sharedPreferences = getSharedPreferences(
				"login_success", Context.MODE_PRIVATE);
		// userName is null if no login has been stored, and it is passed as it is to every query
		// and update.
		userName = sharedPreferences.getString("user_name", null);
		dbm = new DbmOAmessageDiaoDu(this);
		// 从数据库中获取消息来源为“调度”的消息
		list_oam = dbm.GetOAmsgList(userName);
		noti_num = list_oam.size();
		// The full year-to-second time string also serves as the key onItemClick gives
		// setMsgTouched to find the message, so this format must match the one in onResume.
		for (int i = noti_num - 1; i >= 0; i--) {
			OAmessage oam = list_oam.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("xiaoxi_contect", oam.getContent());
			map.put("xiaoxi_time",
					oam.getTimestamp().format("%Y-%m-%d %H:%M:%S"));
			map.put("id", oam.getId());
			map.put("state", oam.getState());
			map.put("uid", oam.getUid());
			listDatas.add(map);
		}
		xiaoxi_next_listView = (ListView) this
				.findViewById(R.id.xiaoxi_next_listView);
		xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
		xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
		xiaoxi_next_listView.setOnItemClickListener(this);
		ItemOnLongClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		list_oam.clear();
		// listDatas is cleared and refilled in place, then given to a new adapter, so the list
		// shows the current database contents.
		listDatas.clear();
		list_oam = dbm.GetOAmsgList(userName);
		noti_num = list_oam.size();
		for (int i = noti_num - 1; i >= 0; i--) {
			OAmessage oam = list_oam.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("xiaoxi_contect", oam.getContent());
			map.put("xiaoxi_time",
					oam.getTimestamp().format("%Y-%m-%d %H:%M:%S"));
			map.put("id", oam.getId());
			map.put("state", oam.getState());
			map.put("uid", oam.getUid());
			listDatas.add(map);
		}
		xiaoxi_next_adapter = null;
		xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
		xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a row whose state equals myConst.RECV_UNREAD triggers the update, the counter
		// change and the broadcast, so tapping a row again changes nothing.
		if (listDatas.get(position).get("state").equals(myConst.RECV_UNREAD)) {
			dbm.setMsgTouched(myConst.RECV_READED, userName, listDatas.get(position)
					.get("xiaoxi_time").toString());
			SharedPreferences shared =this.getSharedPreferences("notifyCenter",
					 Context.MODE_PRIVATE);
			Editor editor = shared.edit();
			// Lowers the stored unread count by one, for example from 3 to 2. If the key is
			// missing it starts at 0 and is saved as -1.
			editor.putInt("diaodunum",
					shared.getInt("diaodunum", 0)-1);
			editor.commit();
			//发送调度广播
			Intent intent = new Intent();
			// A broadcast with this action string goes out after each row is marked read.
			intent.setAction("com.torrolor.shengnongji.XIAOXI");
			this.sendBroadcast(intent);
		}
		Intent intent = new Intent(XiaoxiNextDiaoduActivity.this,
				XiaoXiNextDiaoDuTwoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mess", listDatas.get(position).get("xiaoxi_contect")
				.toString());
		// The uid is passed along with the message text; both are turned into strings, so a null
		// uid would throw here.
		bundle.putString("uid", listDatas.get(position).get("uid").toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void ItemOnLongClick() {
		xiaoxi_next_listView
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						menu.add(0, 0, 0, "删除");
					}
				});
	}

	// 响应删除
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu row id is cast to int and used directly as the listDatas index.
		int mid = (int) menuInfo.id;
		int needid = (Integer) listDatas.get(mid).get("id");
		switch (item.getItemId()) {
		case 0:
			dbm.delete(String.valueOf(needid), this);
			// Only listDatas changes here. The next onResume re-queries, and the deleted row is
			// gone from the database.
			listDatas.remove(mid);
			xiaoxi_next_adapter = null;
			xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
			xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
			break;
		}
		return super.onContextItemSelected(item);
	}

}
