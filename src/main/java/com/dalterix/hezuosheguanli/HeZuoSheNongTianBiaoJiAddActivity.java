/*
 * Edits one plot form whose five fields line up by index with KEYS, the JSON keys both sent on
 * save and read from the list reply. Every request goes through http(), which adds the user id,
 * posts on a new thread and hands the parsed reply, or null, to a main-thread handler. In edit
 * mode the whole plot list is fetched and the entry whose id matches dkid fills the form.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds ("dkid" "-1") or edits a field plot of user "u" through NNong.do, the service the plot
 * list reads (m=list: name, area, ower, phone, remark, id). A save returns result 9.
 */
public class HeZuoSheNongTianBiaoJiAddActivity extends Activity {

	/**
	 * Same order as KEYS: edits[i] holds the value for KEYS[i], so adding a field means changing
	 * both arrays together.
	 */
	private EditText[] edits;
	private static final String[] KEYS = { "name", "area", "ower", "phone", "remark" };
	/**
	 * Both come from the intent; dkid must be present, since it is compared with equals straight
	 * away.
	 */
	private String uid, dkid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hezuoshenongtianbiaojiadd);
		CloseActivityClass.activityList.add(this);
		uid = getIntent().getStringExtra("u");
		dkid = getIntent().getStringExtra("dkid");

		((TextView) findViewById(R.id.biaoti_title)).setText(dkid.equals("-1") ? "添加农田" : "编辑农田");
		findViewById(R.id.biaoti_titleblack_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		edits = new EditText[] { (EditText) findViewById(R.id.hezuoshenongtianbiaojiadd_name),
				(EditText) findViewById(R.id.hezuoshenongtianbiaojiadd_area),
				(EditText) findViewById(R.id.hezuoshenongtianbiaojiadd_ower),
				(EditText) findViewById(R.id.hezuoshenongtianbiaojiadd_phone),
				(EditText) findViewById(R.id.hezuoshenongtianbiaojiadd_remark) };
		findViewById(R.id.hezuoshenongtianbiaojiadd_baocun).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				// Example: dkid "-1" sends id "0" to create a plot, while dkid "17" sends id "17"
				// to overwrite that plot.
				params.add(new BasicNameValuePair("id", dkid.equals("-1") ? "0" : dkid));
				for (int i = 0; i < KEYS.length; i++) {
					params.add(new BasicNameValuePair(KEYS[i], edits[i].getText().toString()));
				}
				http(params, handler_save);
			}
		});
		// Editing: the plot's current values come from the same list the previous screen showed.
		if (!dkid.equals("-1")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("m", "list"));
			http(params, handler_list);
		}
	}

	private void http(final List<NameValuePair> params, final Handler handler) {
		// The user id is appended to the caller's list, so every request carries u without each
		// call site adding it.
		params.add(new BasicNameValuePair("u", uid));
		new Thread(new Runnable() {
			public void run() {
				String result = new HttpPostRequest(HeZuoSheNongTianBiaoJiAddActivity.this)
						.httpPostRequest(new PublicClass().TDFUWUQI + "NNong.do", params);
				JSONObject obj = null;
				try {
					// A null or non-JSON reply leaves obj null, and both handlers treat null as
					// failure, so a network error still reaches the UI.
					obj = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(0, obj).sendToTarget();
			}
		}).start();
	}

	private Handler handler_list = new Handler() {
		public void handleMessage(Message msg) {
			JSONArray arr = msg.obj == null ? null : ((JSONObject) msg.obj).optJSONArray("data");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				// The id arrives as a number and is turned into text to compare with dkid, so id
				// 17 becomes "17". If no row matches, the form stays empty.
				if ((obj.optInt("id") + "").equals(dkid)) {
					for (int k = 0; k < KEYS.length; k++) {
						edits[k].setText(obj.optString(KEYS[k]));
					}
				}
			}
		}
	};

	private Handler handler_save = new Handler() {
		public void handleMessage(Message msg) {
			String ztm = msg.obj == null ? "" : ((JSONObject) msg.obj).optString("ztm");
			// Only ztm "0" counts as success. On failure the code is appended to the message and
			// the screen stays open for another try.
			if (ztm.equals("0")) {
				Toast.makeText(HeZuoSheNongTianBiaoJiAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				setResult(9, new Intent());
				finish();
			} else {
				Toast.makeText(HeZuoSheNongTianBiaoJiAddActivity.this, "保存失败" + ztm, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
