/*
 * Shows a single-choice list built from the comma-separated "str" names and the matching "strid"
 * ids in the intent. On confirm it takes one of two paths: it stores the chosen id and opens a
 * plot back-entry screen picked by the saved module, or it opens WntActivity with empty maps. Item
 * clicks and the confirm handler share clickNum. Because clickNum starts at -1, confirming before
 * picking a row only shows a toast. Each tap rebuilds the adapter with the new index so the
 * highlighted row follows the choice.
 */
package com.torrolor.shengnongji.nongji;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.XuanZeSheBeiorZhiJianBaseAdapter;
import com.torrolor.other.SerMapThree;
import com.torrolor.other.SerMapTwo;
import com.torrolor.shengnongji.mokuai.wnt.WntActivity;
import com.torrolor.shengnongji.zhijian.DiKuaiBuLuShouYeActivity;
import com.torrolor.shengnongji.zhijian.DiKuaiBuLuShouYeOtherActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 单选设备方(biaozhi zj-xz,新增农机)或质检方(zj-bl,补录)。str/strid是逗号分隔的名称和id。
 * 质检方存到xuanZJF.zjf后进入地块补录;设备方进入WNT设备查询。
 */
public class XuanZeSheBeiorZhiJianActivity extends Activity implements OnClickListener, OnItemClickListener {
	private String biaozhi;
	private List<String> nameList = new ArrayList<String>();
	private List<String> idList = new ArrayList<String>();
	private ListView mListView;
	/**
	 * -1 means nothing is picked yet, and onClick stops with a toast while the value is negative.
	 */
	private int clickNum = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuanzeshebeiorzhijian);
		Intent ii = getIntent();
		biaozhi = ii.getStringExtra("biaozhi");
		String str = ii.getStringExtra("str");
		String strid = ii.getStringExtra("strid");
		if (str != null && str.length() != 0) {
			nameList.addAll(Arrays.asList(str.split(",")));
			// The two lists are matched by position. With str "A,B" and strid "1,2", picking row 1
			// later stores id "2".
			idList.addAll(Arrays.asList(strid.split(",")));
		}
		((TextView) findViewById(R.id.biaoti_title)).setText(biaozhi.equals("zj-bl") ? "选择质检方" : "选择设备方");
		((ImageView) findViewById(R.id.biaoti_titleblack_image)).setOnClickListener(this);
		TextView rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("确定");
		rightText.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.xuanzeshebeiorzhijian_listview);
		// At this point clickNum is still -1, so the adapter starts with no chosen index.
		mListView.setAdapter(new XuanZeSheBeiorZhiJianBaseAdapter(this, nameList, clickNum));
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickNum = position;
		// The selection index reaches the adapter only through its constructor, so a new adapter
		// is set on each tap instead of updating the old one.
		mListView.setAdapter(new XuanZeSheBeiorZhiJianBaseAdapter(this, nameList, clickNum));
	}

	@Override
	public void onClick(View v) {
		// The back image closes without storing anything. Every other click, which means the
		// right-hand "确定" text, falls through to the confirm path.
		if (v.getId() == R.id.biaoti_titleblack_image) {
			finish();
			return;
		}
		if (clickNum < 0) {
			Toast.makeText(this, "请选择一项", Toast.LENGTH_SHORT).show();
			return;
		}
		if (biaozhi.equals("zj-bl")) {
			SharedPreferences.Editor editor = getSharedPreferences("xuanZJF", MODE_PRIVATE).edit();
			editor.putString("zjf", idList.get(clickNum));
			// commit writes before it returns, so zjf is stored before the next screen is started
			// below.
			editor.commit();
			// 深松类的模块有亩数和尺子质检,其他农事作业用另一个补录页面
			String mokuai = getSharedPreferences("mokuai", MODE_PRIVATE).getString("mokuai", "shensong");
			// If no module was ever saved, the default "shensong" sends the user to
			// DiKuaiBuLuShouYeActivity. These five keys go to that screen, and any other value
			// goes to DiKuaiBuLuShouYeOtherActivity.
			if (mokuai.equals("shensong") || mokuai.equals("shengen") || mokuai.equals("padizuoye")
					|| mokuai.equals("gaobiaozhunshensong") || mokuai.equals("zhonggeng")) {
				startActivity(new Intent(this, DiKuaiBuLuShouYeActivity.class));
			} else {
				startActivity(new Intent(this, DiKuaiBuLuShouYeOtherActivity.class));
			}
		} else {
			Intent intent = new Intent(this, WntActivity.class);
			Bundle bundle = new Bundle();
			// shengshixian is passed through from this screen's own intent unchanged. The other
			// two extras are new, empty maps wrapped in the serializable holders.
			bundle.putSerializable("shengshixian", getIntent().getSerializableExtra("shengshixian"));
			SerMapTwo serMapTwo = new SerMapTwo();
			serMapTwo.setMap(new HashMap<String, List<String>>());
			SerMapThree serMapThree = new SerMapThree();
			serMapThree.setMap(new HashMap<String, Integer>());
			bundle.putSerializable("zuoyenongju", serMapTwo);
			bundle.putSerializable("nongjubianhao", serMapThree);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		// Both branches reach this line, so the picker never stays on the back stack after a
		// confirmed choice.
		finish();
	}
}
