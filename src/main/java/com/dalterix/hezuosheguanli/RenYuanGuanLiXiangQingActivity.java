/*
 * Shows one person's details from the row list passed in the intent, and offers edit and delete.
 * Editing starts the add-people screen for a result and closes this screen when that screen
 * reports back. Deleting first asks for confirmation, then posts m=del with the id on a worker
 * thread, which sends only the reply's ztm code to a main-thread handler.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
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
import org.json.JSONObject;

/**
 * One person of the personnel list. "data" holds the row as RenYuanGuanLiActivity built it:
 * 0 bianhao, 1 name, 2 sex, 3 birthday, 4 phone, 5 address, 6 cardphoto, 7 id, 8 age.
 * 编辑 opens the add screen with the person's id (its result 3 is handed back); 删除 asks the
 * server to delete and returns result 2.
 */
public class RenYuanGuanLiXiangQingActivity extends Activity {

	private List<String> data;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renyuanguanlixiangqing);
		CloseActivityClass.activityList.add(this);
		// The logged-in user id, sent as u with the delete; it is empty if nothing was saved under
		// userid2.
		uid = getSharedPreferences("hzszhlogin_success", MODE_PRIVATE).getString("userid2", "");
		// Indexes 0 to 8 are read below, so the list needs at least nine entries; index 2 is shown
		// as 女 when it is "0" and as 男 for any other value.
		data = getIntent().getStringArrayListExtra("data");

		((TextView) findViewById(R.id.biaoti_title)).setText("人员详情");
		findViewById(R.id.biaoti_titleblack_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.renyuanguanlixiangqing_text)).setText("编号:" + data.get(0)
				+ "\n姓名:" + data.get(1) + "\n性别:" + (data.get(2).equals("0") ? "女" : "男")
				+ "\n年龄:" + data.get(8) + "\n生日:" + data.get(3) + "\n电话:" + data.get(4)
				+ "\n住址:" + data.get(5));
		findViewById(R.id.renyuanguanlixiangqing_bianji).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent ii = new Intent(RenYuanGuanLiXiangQingActivity.this, RenShiGuanLiAddPeopleActivity.class);
				// Index 7 is the server id, the same value the delete request sends.
				ii.putExtra("id", data.get(7));
				startActivityForResult(ii, 3);
			}
		});
		findViewById(R.id.renyuanguanlixiangqing_shanchu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion starts only after the dialog's confirm button; the cancel button just
				// closes the dialog.
				new AlertDialog.Builder(RenYuanGuanLiXiangQingActivity.this).setMessage("确定删除" + data.get(1) + "?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								httpShanChu();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Both codes must be 3, so an edit left by the back key returns another result and keeps
		// this screen open.
		if (requestCode == 3 && resultCode == 3) {
			setResult(3, new Intent());
			finish();
		}
	}

	private void httpShanChu() {
		new Thread(new Runnable() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "del"));
				params.add(new BasicNameValuePair("id", data.get(7)));
				params.add(new BasicNameValuePair("u", uid));
				String result = new HttpPostRequest(RenYuanGuanLiXiangQingActivity.this)
						.httpPostRequest(new PublicClass().TDFUWUQI + "HzsUser.do", params);
				String ztm = "";
				try {
					// getString throws when the reply is null, not JSON or has no ztm, and the
					// catch then leaves ztm empty so the handler reports failure.
					ztm = new JSONObject(result).getString("ztm");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler_sc.obtainMessage(0, ztm).sendToTarget();
			}
		}).start();
	}

	private Handler handler_sc = new Handler() {
		public void handleMessage(Message msg) {
			// msg.obj is always a String here and never null, since the worker sends "" on any
			// parse error.
			if (msg.obj.equals("0")) {
				Toast.makeText(RenYuanGuanLiXiangQingActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				setResult(2, new Intent());
				finish();
			} else {
				Toast.makeText(RenYuanGuanLiXiangQingActivity.this, "删除失败" + msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
