/*
 * Shows a dispatch message passed in the intent together with its replies, and lets the user post
 * a new reply. onCreate reads "mess" and "uid", adds the activity to
 * CloseActivityClass.activityList, and calls httpHuiFuData if online. httpHuiFuData fetches the
 * message by id and passes the reply texts to handler_get; while the server status "ztm" is not
 * "0" it keeps requesting until onDestroy sets isStop. The right-hand title text opens a
 * DiaoDuHuiFuDialog whose confirm button calls uploadHuiFuMsg, and on success handler_upsuccess
 * appends the same text to the list locally.
 */
package com.torrolor.shengnongji.xiaoxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.XiaoXiNextDiaoduTwoAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.DiaoDuHuiFuDialog;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class XiaoXiNextDiaoDuTwoActivity extends Activity {
	private ImageView blackImage;
	private TextView biaoti_title;
	private TextView rightText;
	private ListView xiaoxi_nextdiaodu_two_listview;
	private XiaoXiNextDiaoduTwoAdapter adapter;
	/**
	 * Reply texts shared with the adapter, so it is changed in place and the adapter is notified
	 * afterwards.
	 */
	private List<String> dataList;
	private TextView xiaoxi_nextdiaodu_two_textView;

	/**
	 * A label that is only made visible once at least one reply is present.
	 */
	private TextView xiaoxi_nextdiaodu_two_sm;
	/**
	 * Taken from the "uid" extra and sent as "id" in both the fetch and the upload.
	 */
	private String xxid;

	private DiaoDuHuiFuDialog hfDialog;
	/**
	 * Kept as a field so the upload thread and handler_upsuccess can read the typed text after the
	 * dialog has been dismissed.
	 */
	private EditText hfEdit;

	private String fuwuqi_url;
	// 判断这个页面是否销毁，是则停止获取回复数据
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoxi_nextdiaodu_two);

		CloseActivityClass.activityList.add(XiaoXiNextDiaoDuTwoActivity.this);

		SharedPreferences sharedPreferences1 = getSharedPreferences(
				"fuwuqi_name_url", Context.MODE_PRIVATE);
		fuwuqi_url = sharedPreferences1.getString("fuwuqi_url", null);

		// 调度内容，id
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		String mess = bundle.getString("mess");
		xxid = bundle.getString("uid");

		biaoti_title = (TextView) findViewById(R.id.biaoti_title);
		biaoti_title.setText("调度详情");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XiaoXiNextDiaoDuTwoActivity.this.finish();
			}
		});

		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("回复");
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap, and hfEdit is replaced with that dialog's
				// field.
				hfDialog = new DiaoDuHuiFuDialog(
						XiaoXiNextDiaoDuTwoActivity.this);
				hfEdit = hfDialog.getEditHuiFu();

				hfDialog.setOnPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isNetConnected(XiaoXiNextDiaoDuTwoActivity.this)) {
							Toast.makeText(XiaoXiNextDiaoDuTwoActivity.this,
									"请连接网络", Toast.LENGTH_SHORT).show();
						} else {
							// The network check runs first; on either failure the dialog stays
							// open, and it is dismissed only when both checks pass.
							if (hfEdit.getText().length() == 0) {
								Toast.makeText(XiaoXiNextDiaoDuTwoActivity.this,
										"回复信息不能为空", Toast.LENGTH_SHORT).show();
							} else {
								hfDialog.dismiss();
								uploadHuiFuMsg();
							}
						}
					}
				});
				hfDialog.setOnNegativeListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						hfDialog.dismiss();
					}
				});
				hfDialog.show();
			}
		});

		xiaoxi_nextdiaodu_two_sm = (TextView) findViewById(R.id.xiaoxi_nextdiaodu_two_text2);

		xiaoxi_nextdiaodu_two_textView = (TextView) findViewById(R.id.xiaoxi_nextdiaodu_two_textView);
		// The leading full-width spaces indent the first line of the message.
		xiaoxi_nextdiaodu_two_textView.setText("　　" + mess);

		xiaoxi_nextdiaodu_two_listview = (ListView) findViewById(R.id.xiaoxi_nextdiaodu_two_listview);
		dataList = new ArrayList<String>();
		adapter = new XiaoXiNextDiaoduTwoAdapter(
				XiaoXiNextDiaoDuTwoActivity.this, dataList);
		xiaoxi_nextdiaodu_two_listview.setAdapter(adapter);

		if (!isNetConnected(XiaoXiNextDiaoDuTwoActivity.this)) {
			Toast.makeText(XiaoXiNextDiaoDuTwoActivity.this, "请连接网络",
					Toast.LENGTH_SHORT).show();
		} else {
			httpHuiFuData();
		}
	}

	private void httpHuiFuData() {
		// isStop is only checked when an attempt starts, so a request already running still
		// completes and posts its result.
		if (!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String allUrl = fuwuqi_url + "NDiaodu.do?m=getone&id="
							+ xxid;
					HttpGetRequest getHttp = new HttpGetRequest(
							XiaoXiNextDiaoDuTwoActivity.this);
					String result = getHttp.httpGetRequest(allUrl);
					Log.e("tag", "" + result);
					try {
						JSONObject obj = new JSONObject(result);
						// Any status other than "0" retries at once on a fresh thread with no
						// delay.
						if (obj.getString("ztm").equals("0")) {
							JSONArray arr = obj.getJSONArray("data");
							String msg;
							List<String> replies = new ArrayList<String>();
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj2 = arr.getJSONObject(i);
								msg = obj2.getString("msg");
								replies.add(msg);
							}
							handler_get.obtainMessage(0, replies).sendToTarget();
						} else {
							httpHuiFuData();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void uploadHuiFuMsg() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String allUrl = fuwuqi_url + "NDiaodu.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "huifu"));
				params.add(new BasicNameValuePair("id", xxid));
				// The text is read when the worker runs, not when the button was pressed.
				params.add(new BasicNameValuePair("msg", hfEdit.getText()
						.toString()));

				HttpPostRequest postRe = new HttpPostRequest(
						XiaoXiNextDiaoDuTwoActivity.this);
				String result = postRe.httpPostRequest(allUrl, params);
				MyLog.e("tag", result + "---" + xxid);
				try {
					JSONObject obj = new JSONObject(result);
					// A status of "0" messages the success handler and any other status messages
					// the failure handler; an exception is only printed and shows no toast.
					if (obj.getString("ztm").equals("0")) {
						handler_upsuccess.sendEmptyMessage(1);
					} else {
						handler_upfail.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler_get = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			List<String> replies = (List<String>) msg.obj;
			// Appends without clearing; the retry chain stops at its first "0", so this runs once
			// per httpHuiFuData call from onCreate.
			dataList.addAll(replies);
			adapter.notifyDataSetChanged();
			if (dataList.size() != 0) {
				xiaoxi_nextdiaodu_two_sm.setVisibility(View.VISIBLE);
			}
		}
	};
	private Handler handler_upfail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(XiaoXiNextDiaoDuTwoActivity.this, "上传失败,请重新上传",
					Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_upsuccess = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			xiaoxi_nextdiaodu_two_sm.setVisibility(View.VISIBLE);
			Toast.makeText(XiaoXiNextDiaoDuTwoActivity.this, "上传成功",
					Toast.LENGTH_SHORT).show();
			// The reply is added from the edit field rather than fetched again, so the list
			// matches what was sent only if the field is unchanged.
			dataList.add(hfEdit.getText().toString());
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onDestroy() {
		// Stops any further retries in httpHuiFuData.
		isStop = true;
		super.onDestroy();
	}

	// 检查网络是否连接
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}
