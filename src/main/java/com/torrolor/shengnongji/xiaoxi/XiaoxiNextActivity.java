/*
 * Lists the logged-in user's announcements from the local message database, with the last stored
 * record shown first. Each row is a map built from one OAmessage, and both onCreate and onResume
 * rebuild these maps and set a new adapter over them. Tapping an unread row marks it read in the
 * database, lowers a stored unread counter and broadcasts the change before opening the detail
 * screen. A long-press menu deletes a message from the database and from the list.
 */
package com.torrolor.shengnongji.xiaoxi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.XiaoxiNextBaseAdapter;
import com.torrolor.db.DbmOAmessage;
import com.torrolor.db.OAmessage;
import com.torrolor.db.myConst;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiaoxiNextActivity extends Activity implements
		OnItemClickListener {
	private TextView biaoti_title;
	private ImageView blackImage;
	private ListView xiaoxi_next_listView;
	private XiaoxiNextBaseAdapter xiaoxi_next_adapter;
	/**
	 * Row maps keyed "xiaoxi_contect", "xiaoxi_time", "id" and "state"; map i is the row shown at
	 * position i.
	 */
	private List<Map<String, Object>> listDatas;
	private List<OAmessage> list_oam = new ArrayList<OAmessage>();
	private DbmOAmessage dbm;
	private String userName;
	private int noti_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_next);
		CloseActivityClass.activityList.add(this);
		biaoti_title = (TextView) findViewById(R.id.biaoti_title);
		biaoti_title.setText("公告");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XiaoxiNextActivity.this.finish();
			}
		});

		listDatas = new ArrayList<Map<String, Object>>();
		// 当前登录用户
		SharedPreferences login_success_share = getSharedPreferences(
				"login_success", MODE_PRIVATE);
		// Null when no user name is stored; the value is passed unchanged to every database call.
		userName = login_success_share.getString("user_name", null);

		// 查询当前用户的消息，倒序显示
		dbm = new DbmOAmessage(this);
		list_oam = dbm.GetOAmsgList(userName);
		noti_num = list_oam.size();
		// Walks backwards, so records [a, b, c] become rows c, b, a.
		for (int i = noti_num - 1; i >= 0; i--) {
			OAmessage oam = list_oam.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("xiaoxi_contect", oam.getContent());
			map.put("xiaoxi_time", oam.getTimestamp().format("%Y-%m-%d %H:%M:%S"));
			map.put("id", oam.getId());
			map.put("state", oam.getState());
			listDatas.add(map);
		}
		xiaoxi_next_listView = (ListView) findViewById(R.id.xiaoxi_next_listView);
		xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
		xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);

		xiaoxi_next_listView.setOnItemClickListener(this);
		ItemOnLongClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		list_oam.clear();
		listDatas.clear();
		list_oam = dbm.GetOAmsgList(userName);
		noti_num = list_oam.size();
		for (int i = noti_num - 1; i >= 0; i--) {
			OAmessage oam = list_oam.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("xiaoxi_contect", oam.getContent());
			map.put("xiaoxi_time", oam.getTimestamp().format("%Y-%m-%d %H:%M:%S"));
			map.put("id", oam.getId());
			map.put("state", oam.getState());
			listDatas.add(map);
		}

		xiaoxi_next_adapter = null;
		xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
		xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only unread rows touch the database and counter; read rows just open the detail screen.
		if (listDatas.get(position).get("state").equals(myConst.RECV_UNREAD)) {
			MyLog.e("tag", listDatas.get(position).get("xiaoxi_time").toString());
			// The message is identified by user name plus its formatted time string, so the format
			// used when building rows must match what setMsgTouched compares against.
			dbm.setMsgTouched(myConst.RECV_READED, userName, listDatas.get(position).get("xiaoxi_time").toString());
			SharedPreferences gonggao_share = getSharedPreferences("notifyCenter", Activity.MODE_PRIVATE);
			Editor gonggao_editor = gonggao_share.edit();
			// Lowers the stored count by one, e.g. 3 becomes 2; a missing key counts as 0 and
			// gives -1.
			gonggao_editor.putInt("gonggaonum", gonggao_share.getInt("gonggaonum", 0) - 1);
			gonggao_editor.commit();
			Intent intent=new Intent();
			// The broadcast with this action tells other components that the unread count changed.
			intent.setAction("com.torrolor.shengnongji.XIAOXI");
			sendBroadcast(intent);
		}
		Intent intent = new Intent(XiaoxiNextActivity.this,
				XiaoxiNextTwoActivity.class);
		Bundle bundle = new Bundle();
		// Only the message content is passed on, under the key "mess".
		bundle.putString("mess", listDatas.get(position).get("xiaoxi_contect").toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void ItemOnLongClick() {
		// 添加长按点击
		xiaoxi_next_listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				// A single menu item with id 0, matched by the case 0 in onContextItemSelected.
				menu.add(0, 0, 0, "删除");
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// The adapter's item id is used directly as an index into listDatas, so it must equal the
		// row position.
		int mid = (int) info.id;
		int needid = (Integer) listDatas.get(mid).get("id");
		switch (item.getItemId()) {
		case 0:
			// Deletes by the message's stored id, then drops the row and sets a new adapter so the
			// list no longer shows it.
			dbm.delete(String.valueOf(needid), XiaoxiNextActivity.this);
			listDatas.remove(mid);
			xiaoxi_next_adapter = null;
			xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
			xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
			break;
		}
		return super.onContextItemSelected(item);
	}
}
