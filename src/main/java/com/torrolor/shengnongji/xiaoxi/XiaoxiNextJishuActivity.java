/*
 * Shows the agricultural-technology messages from the local database, newest first, with a
 * per-position "yes"/"no" opened flag kept as a comma-joined string in the "list_badges_jishu"
 * preferences. onCreate loads the rows, resizes the stored flags to the row count and binds the
 * adapter. onResume reloads the flags and rebuilds the adapter from the existing rows. The first
 * tap on an unopened row flips its flag, saves it, lowers the "jishunum" counter in "notifyCenter"
 * and opens the web detail screen. Deleting from the long-press menu removes the database row, the
 * list entry and the flag at one index.
 */
package com.torrolor.shengnongji.xiaoxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.torrolor.db.DbmOAmessageJishu;
import com.torrolor.db.OAmessage;
import com.dalterix.other.CloseActivityClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class XiaoxiNextJishuActivity extends Activity implements
		OnItemClickListener {
	private ListView xiaoxi_next_listView;
	private ImageView blackImage;
	private TextView biaoti_title;
	private XiaoxiNextBaseAdapter xiaoxi_next_adapter;
	private List<Map<String, Object>> listDatas;
	private List<String> list_badges;
	private DbmOAmessageJishu dbm;
	private int noti_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_next);
		// Each screen here registers itself in the shared static CloseActivityClass.activityList.
		CloseActivityClass.activityList.add(this);

		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		biaoti_title.setText("农业技术");

		// 左上角返回键，点击返回
		blackImage = (ImageView) this
				.findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_badges = new ArrayList<String>();
		listDatas = new ArrayList<Map<String, Object>>();
		dbm = new DbmOAmessageJishu(this);
		List<OAmessage> list_oam = new ArrayList<OAmessage>();
		// 从数据库中获取消息来源为“技术”的消息
		list_oam = dbm.GetOAmsgList(null);
		noti_num = list_oam.size();
		// 获取本地存储的，该分类下消息是否被点击过的状态
		SharedPreferences share = getSharedPreferences("list_badges_jishu",
				MODE_PRIVATE);
		String data = share.getString("list_badge_jishu", null);
		if (data != null) {
			// 将字符串转为list
			List<String> items = Arrays.asList(data.split(","));
			// Guards against "".split(",") returning one empty element, which would count as a
			// flag for a message that does not exist.
			list_badges = data.length() == 0 ? new ArrayList<String>()
					: new ArrayList<String>(items);
			// New messages sit at the top of the list, so missing flags are added as "yes" at
			// index 0 and extra flags are removed from index 0. For example, stored "no" with 3
			// messages becomes "yes,yes,no".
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
				editor.putString("list_badge_jishu", StringUtils.join(list_badges,","));
				editor.commit();
			}
			Log.e("tag", "list_badge:" + list_badges);
		}
		// The reverse loop puts the last row returned at position 0, matching the front-padding of
		// the flags above. Each map keeps the database id for deletion.
		for (int i = noti_num - 1; i >= 0; i--) {
			OAmessage oam = list_oam.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("xiaoxi_contect", oam.getContent());
			map.put("xiaoxi_time", oam.getTimestamp().format("%m-%d %H:%M"));
			map.put("id", oam.getId());
			listDatas.add(map);
			// With no stored string, every row starts as "yes". That list is saved the first time
			// a tap or a delete writes it.
			if (data == null) {
				list_badges.add("yes");
			}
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
		// 获取本地存储的，该分类下消息是否被点击过的状态
		SharedPreferences share = getSharedPreferences("list_badges_jishu",
				MODE_PRIVATE);
		String data = share.getString("list_badge_jishu", null);
		// The flags are replaced with the stored list and the adapter is rebuilt over the
		// unchanged listDatas.
		if (data != null) {
			// 将字符串转为list
			List<String> items = Arrays.asList(data.split(","));
			list_badges = new ArrayList<String>(items);
			Log.e("tag", "list_badge:" + list_badges);
			xiaoxi_next_adapter = null;
			xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
			xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("tag", "点击时list_badge:" + list_badges);
		// 判断用户是否点过此项，yes为没点过，no为点过
		if (list_badges.get(position).equals("yes")) {
			list_badges.set(position, "no");
			SharedPreferences share = getSharedPreferences("list_badges_jishu",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("list_badge_jishu",
					StringUtils.join(list_badges, ","));
			editor.commit();
			SharedPreferences shared = this.getSharedPreferences(
					"notifyCenter", Context.MODE_PRIVATE);
			Editor edit = shared.edit();
			// A missing key reads as 0, so the saved count becomes -1; 5 becomes 4.
			edit.putInt("jishunum", shared.getInt("jishunum", 0) - 1);
			edit.commit();
		}
		Intent intent = new Intent(XiaoxiNextJishuActivity.this,
				XiaoxiNextWebActivity.class);
		Bundle bundle = new Bundle();
		// Only the message text goes to XiaoxiNextWebActivity, under "mess".
		bundle.putString("mess", listDatas.get(position).get("xiaoxi_contect")
				.toString());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 长按弹出删除菜单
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
		// The context-menu row id is used directly as an index into both listDatas and
		// list_badges.
		int mid = (int) menuInfo.id;
		int needid = (Integer) listDatas.get(mid).get("id");
		switch (item.getItemId()) {
		case 0:
			dbm.delete(String.valueOf(needid), this);
			listDatas.remove(mid);
			// Removing the flag at the same index keeps the flags lined up with the rows. Saving
			// afterwards stops the next onCreate from trimming a different flag.
			list_badges.remove(mid);
			SharedPreferences share = getSharedPreferences("list_badges_jishu",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("list_badge_jishu",
					StringUtils.join(list_badges, ","));
			editor.commit();
			xiaoxi_next_adapter = null;
			xiaoxi_next_adapter = new XiaoxiNextBaseAdapter(this, listDatas);
			xiaoxi_next_listView.setAdapter(xiaoxi_next_adapter);
			break;
		}
		return super.onContextItemSelected(item);
	}

}
