/*
 * Moves a device, identified by the "imei" extra, from the server saved in preferences to another
 * server picked from a downloaded list. A background thread fetches the list and hands it to the
 * UI thread through handler1, or reports failure through handler2. Tapping a row turns its address
 * into the instruction content nrStr, and a confirm dialog and then a passphrase dialog must be
 * passed before anything is sent. httpXiaFaZhiLing sends the instruction until the reply carries
 * an id, then httpChaResult polls until it can compare the returned message with nrStr. handler3
 * and handler4 report the outcome, and isStop ends both loops after the activity is destroyed.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.torrolor.other.WntKouLingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WntZhuanYiPingTaiActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView biaotiText;// 标题
	private ImageView blackImage;// 回退
	private TextView rightText;// 右侧文字
	private View blackView;// 背景阴影
	private ProgressBar proBar;// 进度加载框
	private ListView mlistView;
	private SimpleAdapter mSimpleAdapter;
	private List<Map<String, Object>> nameList;
	/**
	 * Server addresses, index-aligned with the rows of nameList; an empty string marks a row that
	 * cannot be chosen.
	 */
	private List<String> ipList;
	/**
	 * Instruction content built in onItemClick; it is sent to the server and later compared with
	 * the message the result query returns.
	 */
	private String nrStr;
	/**
	 * Result id to poll, always one less than the id returned by the send request.
	 */
	private String fhid;
	private String fuwuqi_name;
	private String imei;
	/**
	 * Base URL from preferences; the ZhiLing.do paths are appended to it directly, with no
	 * separator added.
	 */
	private String url_fuwuqi;
	private final String fuwuqiliebaio_url = PublicClass.host("http://203.0.113.10:89/xxdz/ServersUrl.action");
	private String url_zhuan1 = "ZhiLing.do?m=fasong&nr=";// nr
															// =ip(x,x,x,x),端口号&zl=qt_902&imei=设备id这重服务器操作
	private String url_zhuan2 = "&zl=qt_902&imei=";
	private String url_chajie1 = "ZhiLing.do?m=result&imei=";// 设备id&command=all&id=返回码这种服务器操作
	private String url_chajie2 = "&command=all&id=";

	/**
	 * Checked by both request loops before they start another thread.
	 */
	private boolean isStop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wnt_zhuanyipingtai);

		Intent intent = getIntent();
		imei = intent.getStringExtra("imei");

		SharedPreferences share = this.getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		url_fuwuqi = share.getString("fuwuqi_url", null);
		fuwuqi_name = share.getString("fuwuqi_name", null);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("转移平台");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新");
		rightText.setOnClickListener(this);

		blackView = findViewById(R.id.wnt_zhuanyipingtai_backview);
		proBar = (ProgressBar) findViewById(R.id.wnt_zhuanyipingtai_progressbar);
		nameList = new ArrayList<Map<String, Object>>();
		ipList = new ArrayList<String>();
		mlistView = (ListView) findViewById(R.id.wnt_zhuanyipingtai_listView);
		// nameList is the adapter's own backing list, so it is changed in place with clear and
		// addAll, never replaced, and each change is followed by notifyDataSetChanged.
		mSimpleAdapter = new SimpleAdapter(this, nameList, R.layout.item_first, new String[] { "item_button" },
				new int[] { R.id.item_button });
		mlistView.setAdapter(mSimpleAdapter);
		mlistView.setOnItemClickListener(this);

		httpFuwuqiLieBiao();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			this.finish();
		} else if (id == R.id.biaoti_title_right) {
			// Shows the loading overlay and empties both lists, so that old rows and their
			// positions are gone before the new fetch fills them.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			nameList.clear();
			ipList.clear();
			mSimpleAdapter.notifyDataSetChanged();
			httpFuwuqiLieBiao();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same position indexes ipList and nameList, because both are filled in one loop.
		if (ipList.get(position).equals("")) {
			Toast.makeText(this, "该服务器暂时不能用", Toast.LENGTH_SHORT).show();
		} else {
			// 从服务器地址中取出主机,拼成 "x,x,x,x,8989" 的指令内容
			String[] ipArr2 = ipList.get(position).split("//");
			String[] ipArr3 = ipArr2[1].split("/");
			String[] ipArr4 = ipArr3[0].split(":");
			String ipStr1 = ipArr4[0].replace(".", ",");
			nrStr = ipStr1 + "," + 8989;

			showAlertDialog(position);
		}
	}

	/**
	 * Shows the current server name and the chosen target. The dialog cannot be cancelled, so only
	 * a button closes it; confirming opens the passphrase dialog, and cancelling does nothing
	 * more.
	 */
	private void showAlertDialog(final int index) {// 确定框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请慎重,转平台操作不可逆");
		builder.setMessage(fuwuqi_name + "--->" + nameList.get(index).get("item_button"));
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showKouLingDialog();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	/**
	 * The dialog stays open after invalid or wrong input. It closes only on cancel, or on a match,
	 * which shows the overlay and starts sending.
	 */
	private void showKouLingDialog() {
		final WntKouLingDialog dialog = new WntKouLingDialog(this);
		final EditText edit_kou = dialog.getEditKouLing();
		dialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ss = edit_kou.getText().toString();
				// Checked in this order: empty, then space, then newline; the first failure is the
				// only message shown.
				if (ss.length() == 0) {
					Toast.makeText(WntZhuanYiPingTaiActivity.this, "口令不能为空", Toast.LENGTH_SHORT).show();
				} else if (ss.contains(" ")) {
					Toast.makeText(WntZhuanYiPingTaiActivity.this, "口令不能有空格", Toast.LENGTH_SHORT).show();
				} else if (ss.contains("\n")) {
					Toast.makeText(WntZhuanYiPingTaiActivity.this, "口令不能换行", Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences share = getSharedPreferences("wnt_kouling", Context.MODE_PRIVATE);
					String res = share.getString("kouling", "");
					if (isKouLingMatched(res, ss)) {
						blackView.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						httpXiaFaZhiLing();
						dialog.dismiss();
					} else {
						Toast.makeText(WntZhuanYiPingTaiActivity.this, "口令不正确", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Example: saved "abc def\n" splits into "abc" and "def", so input "def" matches. Leading
	 * separators produce an empty token, which the length check skips, so an empty saved value
	 * matches nothing.
	 */
	private boolean isKouLingMatched(String saved, String input) {
		for (String item : saved.split("[ \\r\\n]+")) {
			if (item.length() != 0 && item.equals(input)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Expects a JSON array whose entries are [name, address] arrays. The loop starts at index 1,
	 * so entry 0 is never shown. Both lists are built off the UI thread and swapped in later.
	 */
	private void httpFuwuqiLieBiao() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpGet httpget = new HttpGet(fuwuqiliebaio_url);
					HttpResponse httpRes = new DefaultHttpClient().execute(httpget);
					String result = EntityUtils.toString(httpRes.getEntity());

					JSONArray arr = new JSONArray(result);
					if (arr.length() != 0) {
						final List<String> newIpList = new ArrayList<String>();
						final List<Map<String, Object>> newNameList = new ArrayList<Map<String, Object>>();
						for (int i = 1; i < arr.length(); i++) {
							JSONArray arr2 = arr.getJSONArray(i);
							String name = arr2.getString(0);
							String ip = arr2.getString(1);
							if (ip.isEmpty()) {
								ip = "";
							}
							newIpList.add(ip);

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("item_button", name);
							newNameList.add(map);
						}
						// post and sendEmptyMessage go to the same handler queue in order. The
						// lists are therefore swapped on the UI thread before handler1 hides the
						// overlay and notifies the adapter, so the adapter never sees a
						// half-filled list.
						handler1.post(new Runnable() {
							@Override
							public void run() {
								ipList.clear();
								nameList.clear();
								ipList.addAll(newIpList);
								nameList.addAll(newNameList);
							}
						});
						handler1.sendEmptyMessage(1);

					} else {
						// An empty array and every exception below end the same way: the overlay
						// is hidden and the user is asked to refresh.
						handler2.sendEmptyMessage(2);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				} catch (JSONException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * If the reply has no usable id, this method calls itself again, starting a new thread with no
	 * delay, until an id arrives or isStop is set. A reply that is not JSON ends in handler4.
	 */
	private void httpXiaFaZhiLing() {// 下发指令
		if (!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url = url_fuwuqi + url_zhuan1 + nrStr + url_zhuan2 + imei;
					HttpGetRequest getRe = new HttpGetRequest(WntZhuanYiPingTaiActivity.this);
					String result = getRe.httpGetRequest(all_url);

					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("id") && !obj.isNull("id")) {
							int dd = obj.getInt("id");
							// Example: a returned id of 57 gives fhid "56".
							fhid = "" + (dd - 1);
							httpChaResult();
						} else {
							httpXiaFaZhiLing();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler4.sendEmptyMessage(4);
					}
				}
			}).start();
		}
	}

	/**
	 * Retries on a missing or null data field, an empty array, a missing message, or unparsable
	 * JSON. Only a present message gives a result: equal to nrStr means success, anything else
	 * means failure.
	 */
	private void httpChaResult() {// 下发查结果指令
		if (!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url = url_fuwuqi + url_chajie1 + imei + url_chajie2 + fhid;
					HttpGetRequest getRe = new HttpGetRequest(WntZhuanYiPingTaiActivity.this);
					String result = getRe.httpGetRequest(all_url);

					MyLog.e("tag", "结果:" + result);
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("data") && !obj.isNull("data")) {
							JSONArray arr = obj.getJSONArray("data");
							if (arr.length() != 0) {
								JSONObject obj2 = arr.getJSONObject(0);
								if (obj2.has("message") && !obj2.isNull("message")) {
									String mess = obj2.getString("message");
									if (mess.equals(nrStr)) {
										handler3.sendEmptyMessage(3);
									} else {
										handler4.sendEmptyMessage(4);
									}
								} else {
									httpChaResult();
								}
							} else {
								httpChaResult();
							}
						} else {
							httpChaResult();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						httpChaResult();
					}
				}
			}).start();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so all four handlers run
	 * handleMessage on the UI thread.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mSimpleAdapter.notifyDataSetChanged();
		};
	};

	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WntZhuanYiPingTaiActivity.this, "请刷新", Toast.LENGTH_SHORT).show();
		};
	};

	private Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WntZhuanYiPingTaiActivity.this, "转平台成功", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Used for two cases: a send reply that is not JSON, and a result message that differs from
	 * nrStr.
	 */
	private Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WntZhuanYiPingTaiActivity.this, "转平台失败,请重新操作", Toast.LENGTH_SHORT).show();
		};
	};

	@Override
	protected void onDestroy() {
		// A thread already running still finishes its current request and may still post its
		// message; only further retries are stopped.
		isStop = true;

		super.onDestroy();
	}

}
