/*
 * Lists orders fetched page by page from the XNongJiZuoYe.do endpoint and lets a logged-in user
 * act on a single order. httpData runs on a worker thread, appends rows to itemList and advances
 * lastid. It then hands the merge into dataList and the adapter refresh to the main thread through
 * handler_ztmzq. After each completed load, dataList ends with a one-element marker row, "有" or
 * "无", which onItemClick uses either to load the next page or to report that everything is loaded.
 * The order actions post the row's order number on their own threads and report back through
 * handler_czsucc, handler_czfail, handler_czbnzr or handler_null2, and a success reloads from the
 * first page.
 */
package com.dalterix.chagongxu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.ZhaoNongHuoBaseAdapter;
import com.dalterix.adapter.ZhaoNongHuoBaseAdapter.ZhaoNongHuoHuoListener;
import com.dalterix.hezuosheguanli.HeZuoSheDingDanActivity;
import com.dalterix.hezuosheguanli.HeZuoSheDingDanXiangQingActivity;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhaoNongHuoActivity extends Activity implements
		OnItemClickListener, ZhaoNongHuoHuoListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText;
	private ListView mListView;
	/**
	 * Rows shown by the adapter. Each order row is six strings in the order built in httpData,
	 * with the order number first, and one marker row follows them.
	 */
	private List<List<String>> dataList;
	/**
	 * Holds rows parsed from the latest response only. httpData appends without clearing, so every
	 * caller clears it before starting a new load.
	 */
	private List<List<String>> itemList;
	private ZhaoNongHuoBaseAdapter mAdapter;
	/**
	 * Read from the zhuce_nongyou preferences, where an empty string means no stored user id. The
	 * 我的订单 button and both order actions check for it and show a login toast instead.
	 */
	private String uid;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * Page size sent to the server, parsed back with Integer.parseInt to decide whether a page was
	 * full.
	 */
	private String tiao = "15";
	/**
	 * Paging cursor: the id of the last row of the previous page, or "0" for the first page.
	 */
	private String lastid = "0";
	// 是否正在加载数据
	private volatile boolean loading = false;
	/**
	 * Server base address from PublicClass.TDFUWUQI; each request appends XNongJiZuoYe.do to it.
	 */
	private String fuwuqi_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhaononghuonew);
		CloseActivityClass.activityList.add(this);

		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;

		SharedPreferences sp = getSharedPreferences("zhuce_nongyou",
				Activity.MODE_PRIVATE);
		uid = sp.getString("userid", "");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("找农活");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("我的订单");
		rightText.setOnClickListener(new View.OnClickListener() {
			// Both this order list screen and the details screen receive the user id together with
			// the "nonghuo" tag.
			public void onClick(View arg0) {
				if (uid.equals("")) {
					Toast.makeText(ZhaoNongHuoActivity.this, "请登录农友账号",
							Toast.LENGTH_LONG).show();
				} else {
					Intent ii = new Intent(ZhaoNongHuoActivity.this,
							HeZuoSheDingDanActivity.class);
					ii.putExtra("uid", uid);
					ii.putExtra("bz", "nonghuo");
					startActivity(ii);
				}
			}
		});

		blackView = findViewById(R.id.zhaononghuo_blackview);
		proBar = (ProgressBar) findViewById(R.id.zhaononghuo_probar);

		dataList = new ArrayList<List<String>>();
		itemList = new ArrayList<List<String>>();
		mListView = (ListView) findViewById(R.id.zhaononghuo_listView);
		mAdapter = new ZhaoNongHuoBaseAdapter(this, dataList, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// With no network nothing is loaded, so the list stays empty with no marker row and there
		// is nothing to tap.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			httpData();
		}
	}

	/**
	 * Fetches one page on a worker thread into itemList, then merges it into dataList on the main
	 * thread. The UI is refreshed only through handler_ztmzq.
	 */
	private void httpData() {
		// Set here too, so the flag also covers the loads started from onCreate and
		// handler_czsucc. handler_czsucc skips its reload while the flag is true.
		loading = true;
		new Thread(new Runnable() {
			public void run() {
				String allUrl = fuwuqi_url + "XNongJiZuoYe.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "gjznh"));
				params.add(new BasicNameValuePair("tiao", tiao));
				params.add(new BasicNameValuePair("lastId", lastid));
				params.add(new BasicNameValuePair("ishzs", "0"));
				params.add(new BasicNameValuePair("u", uid));

				HttpPostRequest postRe = new HttpPostRequest(
						ZhaoNongHuoActivity.this);
				String result = postRe.httpPostRequest(allUrl, params);
				MyLog.e("tag","----"+result);
				// A null or empty response, or one that isn't JSON, ends the load through
				// handler_null, which hides the overlay and shows a toast.
				if (result == null || result.length() == 0) {
					handler_null.sendEmptyMessage(0);
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						String ztm = obj.getString("ztm");
						// Only status "0" carries rows. Status "000103" goes to handler_ztmcanshu,
						// any other code is shown in a toast by handler_ztmother, and all three
						// handlers clear loading.
						if (ztm.equals("0")) {

							JSONArray arr = obj.getJSONArray("data");
							// If data is empty, lastid keeps its previous value and only the
							// marker row changes.
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj2 = arr.getJSONObject(i);
								List<String> ll = new ArrayList<String>();
								ll.add(obj2.getString("orderno"));// 0
								ll.add(obj2.getString("orderstatus"));// 1
								ll.add(obj2.getString("module"));// 2
								ll.add(obj2.getString("zydate"));// 3
								ll.add(obj2.getString("fzr"));// 4
								ll.add(obj2.getString("zyposition"));// 5
								itemList.add(ll);

								if (i == arr.length() - 1) {
									// The cursor comes from the row's numeric id, not from the
									// order number kept at index 0.
									lastid = "" + obj2.getInt("id");
								}

							}

							// The merge runs on the main thread, where the adapter reads dataList.
							// Example with tiao 15: a first page of 15 gives 15 rows plus "有", 16
							// entries in all. Tapping entry 15 fetches again, and a second page of
							// 7 drops that marker and gives 22 rows plus "无".
							handler_ztmzq.post(new Runnable() { @Override public void run() {
							// First page: an empty result becomes a lone "无" row. Only a page of
							// exactly tiao rows gets the "有" marker; a shorter or longer page ends
							// with "无".
							if (dataList.size() == 0) {
								if (itemList.size() == 0) {

									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else {

									if (itemList.size() == Integer
											.parseInt(tiao)) {
										dataList.addAll(itemList);
										List<String> ll = new ArrayList<String>();
										ll.add("有");
										dataList.add(ll);
									} else if (itemList.size() < Integer
											.parseInt(tiao)) {

										dataList.addAll(itemList);

										List<String> ll = new ArrayList<String>();
										ll.add("无");
										dataList.add(ll);
									} else {
										dataList.addAll(itemList);
										List<String> ll = new ArrayList<String>();
										ll.add("无");
										dataList.add(ll);
									}
								}
							} else {
								// Later pages first remove the previous marker row, so exactly one
								// marker stays at the end.
								if (itemList.size() == 0) {
									dataList.remove(dataList.size() - 1);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								} else {
									if (itemList.size() == Integer
											.parseInt(tiao)) {
										dataList.remove(dataList.size() - 1);
										dataList.addAll(itemList);
										List<String> ll = new ArrayList<String>();
										ll.add("有");
										dataList.add(ll);
									} else if (itemList.size() < Integer
											.parseInt(tiao)) {

										dataList.remove(dataList.size() - 1);
										dataList.addAll(itemList);

										List<String> ll = new ArrayList<String>();
										ll.add("无");
										dataList.add(ll);
									} else {

										dataList.remove(dataList.size() - 1);
										dataList.addAll(itemList);

										List<String> ll = new ArrayList<String>();
										ll.add("无");
										dataList.add(ll);
									}
								}
							}
							}});

							// This message is sent after the post above on the same handler, so
							// the merge runnable runs first and notifyDataSetChanged sees the
							// merged list. The handler also clears loading.
							handler_ztmzq.sendEmptyMessage(1);
						} else if (ztm.equals("000103")) {
							handler_ztmcanshu.sendEmptyMessage(2);
						} else {
							Message mess = new Message();
							mess.obj = ztm;
							handler_ztmother.sendMessage(mess);
						}

					} catch (JSONException e) {
						loading = false;

						e.printStackTrace();
						handler_null.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the last row can be the marker. "无" just reports that everything is loaded, "有"
		// starts the next page unless a load is already running, and any other row opens its order
		// details using the order number at index 0.
		if (position == dataList.size() - 1
				&& dataList.get(position).get(0).equals("无")) {
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		} else if (position == dataList.size() - 1
				&& dataList.get(position).get(0).equals("有")) {

			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			} else if (!loading) {
				// Set before the worker starts, so a second tap on the marker is ignored until a
				// handler clears the flag. itemList is cleared because httpData only appends to
				// it.
				loading = true;
				itemList.clear();
				httpData();
			}

		} else {
			Intent ii = new Intent(this,
					HeZuoSheDingDanXiangQingActivity.class);
			ii.putExtra("ddbh", dataList.get(position).get(0));
			ii.putExtra("uid", uid);
			ii.putExtra("bz", "nonghuo");
			startActivity(ii);
		}
	}

	/**
	 * Ends a list load that got no usable response; the rows already shown stay as they are.
	 */
	private Handler handler_null = new Handler() {
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhaoNongHuoActivity.this, "返回数据为null,请重新查看", Toast.LENGTH_SHORT)
					.show();
		}
	};

	private Handler handler_ztmother = new Handler() {
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			Toast.makeText(ZhaoNongHuoActivity.this, "ztm为" + ztm,
					Toast.LENGTH_SHORT).show();
		}
	};

	private Handler handler_ztmcanshu = new Handler() {
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhaoNongHuoActivity.this, "参数错误", Toast.LENGTH_SHORT)
					.show();
		}
	};

	private Handler handler_ztmzq = new Handler() {
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Used by the order actions, which never touch loading, so it only hides the overlay and shows
	 * the toast.
	 */
	private Handler handler_null2 = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhaoNongHuoActivity.this, "返回数据为null,请重试",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Callback of ZhaoNongHuoHuoListener, which receives the tapped row's position. The dialog's
	 * positive button accepts the order through httpJieDan and the negative one calls httpZhuanRu,
	 * each after a network check and with the overlay shown.
	 */
	public void jiedanClick(final int position) {
		if (uid.equals("")) {
			Toast.makeText(this, "请登录农友账号", Toast.LENGTH_LONG).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("要转入到合作社吗?");
			builder.setPositiveButton("直接接单",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							if (!isNetConnected(ZhaoNongHuoActivity.this)) {
								Toast.makeText(ZhaoNongHuoActivity.this,
										"请连接网络", Toast.LENGTH_LONG).show();
							} else {
								blackView.setVisibility(View.VISIBLE);
								proBar.setVisibility(View.VISIBLE);
								httpJieDan(position);
							}
						}
					});
			builder.setNegativeButton("进行转入",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							if (!isNetConnected(ZhaoNongHuoActivity.this)) {
								Toast.makeText(ZhaoNongHuoActivity.this,
										"请连接网络", Toast.LENGTH_LONG).show();
							} else {
								blackView.setVisibility(View.VISIBLE);
								proBar.setVisibility(View.VISIBLE);
								httpZhuanRu(position);
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Cancels without a dialog: after the login and network checks it shows the overlay and calls
	 * httpQuXiaoDingDan.
	 */
	public void quxiaodingdanClick(final int position) {
		if (uid.equals("")) {
			Toast.makeText(this, "请登录农友账号", Toast.LENGTH_LONG).show();
		} else {
			if (!isNetConnected(ZhaoNongHuoActivity.this)) {
				Toast.makeText(ZhaoNongHuoActivity.this, "请连接网络", Toast.LENGTH_LONG)
						.show();
			} else {
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				httpQuXiaoDingDan(position);
			}
		}
	}

	/**
	 * Posts m=jieDan with the row's order number. Status "0" reports success and reloads, "130020"
	 * shows the server's msg text, and anything else, including a response that isn't JSON, shows
	 * the failure toast.
	 */
	private void httpJieDan(final int position) {
		new Thread(new Runnable() {
			public void run() {
				String all_url = fuwuqi_url + "XNongJiZuoYe.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "jieDan"));
				params.add(new BasicNameValuePair("orderno", dataList
						.get(position).get(0)));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(
						ZhaoNongHuoActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				if (result == null || result.length() == 0) {
					handler_null2.sendEmptyMessage(0);
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("ztm")
								&& obj.getString("ztm").equals("0")) {
							handler_czsucc.sendEmptyMessage(1);
						} else if (obj.has("ztm")
								&& obj.getString("ztm").equals("130020")) {
							Message mes = new Message();
							mes.obj = obj.getString("msg");
							handler_czbnzr.sendMessage(mes);
						} else {
							handler_czfail.sendEmptyMessage(2);
						}
					} catch (JSONException e) {

						e.printStackTrace();
						handler_czfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	/**
	 * Same flow as httpJieDan with m=intoHzs, except that the status carrying a server message is
	 * "130014".
	 */
	private void httpZhuanRu(final int position) {
		new Thread(new Runnable() {
			public void run() {
				String all_url = fuwuqi_url + "XNongJiZuoYe.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "intoHzs"));
				params.add(new BasicNameValuePair("orderno", dataList
						.get(position).get(0)));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(
						ZhaoNongHuoActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				if (result == null || result.length() == 0) {
					handler_null2.sendEmptyMessage(0);
				} else {
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("ztm")
								&& obj.getString("ztm").equals("0")) {
							handler_czsucc.sendEmptyMessage(1);
						} else if (obj.has("ztm")
								&& obj.getString("ztm").equals("130014")) {
							Message mes = new Message();
							mes.obj = obj.getString("msg");
							handler_czbnzr.sendMessage(mes);
						} else {
							handler_czfail.sendEmptyMessage(2);
						}
					} catch (JSONException e) {

						e.printStackTrace();
						handler_czfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	/**
	 * Posts m=hoState with state 8 for the row's order. Only status "0" counts as success, and
	 * there is no branch for a server message.
	 */
	private void httpQuXiaoDingDan(final int position) {
		new Thread(new Runnable() {
			public void run() {
				String all_url = fuwuqi_url + "XNongJiZuoYe.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "hoState"));
				params.add(new BasicNameValuePair("orderno", dataList
						.get(position).get(0)));
				params.add(new BasicNameValuePair("state", "8"));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(
						ZhaoNongHuoActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				if (result == null || result.length() == 0) {
					handler_null2.sendEmptyMessage(0);
				} else {

					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("ztm")
								&& obj.getString("ztm").equals("0")) {
							handler_czsucc.sendEmptyMessage(1);
						} else {
							handler_czfail.sendEmptyMessage(2);
						}

					} catch (JSONException e) {

						e.printStackTrace();
						handler_czfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	/**
	 * Shows the msg string the server sent along with a recognised refusal status.
	 */
	private Handler handler_czbnzr = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String str = (String) msg.obj;
			Toast.makeText(ZhaoNongHuoActivity.this, str, Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Every failure path of the three actions ends here with one generic toast, and the current
	 * list is kept.
	 */
	private Handler handler_czfail = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhaoNongHuoActivity.this, "ztm不为0,操作失败",
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * After any successful action, both lists are cleared so the next response rebuilds them from
	 * scratch, starting again from the first-page branch with lastid back at "0". While a load is
	 * running the list is not reloaded.
	 */
	private Handler handler_czsucc = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(ZhaoNongHuoActivity.this, "操作成功", Toast.LENGTH_SHORT)
					.show();
			if (loading) {
				return;
			}
			lastid = "0";
			dataList.clear();
			// The adapter is told about the empty list at once, so the old rows are gone while the
			// reload runs.
			mAdapter.notifyDataSetChanged();
			itemList.clear();
			httpData();
		}
	};

	/**
	 * Returns false for a null context or when there is no active network. A connected network
	 * counts only if isAvailable also reports true.
	 */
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
