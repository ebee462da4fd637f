/*
 * Fetches one farm task by id on a worker thread, formats its fields into a single block of text
 * and gathers its replies, then hands both to the main thread together. The first element of the
 * reply's data array is the task. Each reply becomes a three-string list of content, replier name
 * and reply date for the reply adapter.
 */
package com.dalterix.hezuosheguanli.nongshiweituo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.NongShiAnPaiXiangQingHuiFuAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail of one 农事 ("nsid"; "state" 0 current, 1 closed): HzsNsxinxi.do m=xiangxi, the fields
 * the list and the publish screen use, with its replies (huifu) below.
 */
public class NongShiAnPaiXiangQingActivity extends Activity {

	private TextView neirongText;
	private List<List<String>> hfDataList;
	private NongShiAnPaiXiangQingHuiFuAdapter hfAdapter;
	/**
	 * nsid and state come from the intent. state must be present, since it is compared right away,
	 * and only "1" marks the task closed.
	 */
	private String uid, nsid, state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongshianpaixiangqing);
		CloseActivityClass.activityList.add(this);
		uid = getSharedPreferences("hzszhlogin_success", MODE_PRIVATE).getString("userid2", "");
		nsid = getIntent().getStringExtra("nsid");
		state = getIntent().getStringExtra("state");

		((TextView) findViewById(R.id.biaoti_title)).setText(state.equals("1") ? "农事详情(已关闭)" : "农事详情");
		findViewById(R.id.biaoti_titleblack_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		neirongText = (TextView) findViewById(R.id.nongshianpaixiangqing_text);
		hfDataList = new ArrayList<List<String>>();
		hfAdapter = new NongShiAnPaiXiangQingHuiFuAdapter(this, hfDataList);
		((ListView) findViewById(R.id.nongshianpaixiangqing_listView)).setAdapter(hfAdapter);
		httpData();
	}

	private void httpData() {
		new Thread(new Runnable() {
			public void run() {
				String result = new HttpGetRequest(NongShiAnPaiXiangQingActivity.this).httpGetRequest(
						new PublicClass().TDFUWUQI + "HzsNsxinxi.do?m=xiangxi&id=" + nsid + "&u=" + uid);
				try {
					JSONObject obj = new JSONObject(result);
					// A non-zero ztm is passed to the failure toast, so the server's code is
					// shown.
					if (!obj.getString("ztm").equals("0")) {
						handler_fail.obtainMessage(0, obj.getString("ztm")).sendToTarget();
						return;
					}
					JSONObject obj2 = obj.getJSONArray("data").getJSONObject(0);
					// optString gives an empty string for a missing field, so absent values show
					// as blank entries rather than failing.
					String text = "作业类别:" + obj2.optString("zuoyeleibie") + "\n发布人:" + obj2.optString("faburen")
							+ "\n带队人:" + obj2.optString("daiduiren") + "\n执行人:" + obj2.optString("zhixingren")
							+ "\n时间:" + obj2.optString("bt") + " - " + obj2.optString("et")
							+ "\n备注:" + obj2.optString("beizhu") + "\n发布时间:" + obj2.optString("fbdate");
					List<List<String>> hfList = new ArrayList<List<String>>();
					JSONArray arr = obj2.optJSONArray("huifu");
					// Replies are optional, and without a huifu array the list stays empty. Each
					// reply that is present must have all three keys, or the whole load fails.
					for (int i = 0; arr != null && i < arr.length(); i++) {
						List<String> ll = new ArrayList<String>();
						ll.add(arr.getJSONObject(i).getString("neirong"));
						ll.add(arr.getJSONObject(i).getString("hfrname"));
						ll.add(arr.getJSONObject(i).getString("hfdate"));
						hfList.add(ll);
					}
					handler_succ.obtainMessage(0, new Object[] { text, hfList }).sendToTarget();
				} catch (Exception e) {
					handler_fail.obtainMessage(0, "").sendToTarget();
				}
			}
		}).start();
	}

	private Handler handler_succ = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			Object[] oo = (Object[]) msg.obj;
			neirongText.setText((String) oo[0]);
			// Rows are appended, not replaced; onCreate loads only once, so the list starts empty.
			hfDataList.addAll((List<List<String>>) oo[1]);
			hfAdapter.notifyDataSetChanged();
		}
	};

	private Handler handler_fail = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(NongShiAnPaiXiangQingActivity.this, "返回失败,返回ztm为" + msg.obj, Toast.LENGTH_LONG).show();
		}
	};
}
