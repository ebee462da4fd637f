/*
 * Shows the quality-check records cached on the device for one plot, and uploads them one at a
 * time. Records are read from a per-plot SharedPreferences file into two parallel lists, which
 * back a list adapter. A row's upload callback starts a background thread that builds a JSON body
 * from the row's fields and posts it. The result goes back to the main thread through one of three
 * handlers, which store the row's new status and refresh the list. The shared index field ties
 * each upload to its row, and the visible progress bar marks an upload in progress.
 */
package com.torrolor.shengnongji.tongzhizjhebulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.TongZhiHuanCunBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TongZhiHuanCunActivity extends Activity implements View.OnClickListener,
		TongZhiHuanCunBaseAdapter.MyTongZhiClickListener {
	private TextView biaotiText, rightText;
	private ImageView blackImage;
	private ProgressBar proBar;
	private ListView mListView;
	private String chuan_dkid, chuan_biaozhi;// 地块id和标识(renwu/bulu)
	/**
	 * Parallel lists: position i in each belongs to the same cached record, so every add, set or
	 * clear must keep both the same length.
	 */
	private List<String> dataList, biaozhiList;
	private TongZhiHuanCunBaseAdapter mAdapter;

	/**
	 * Read once in onCreate and sent with every upload as the zuoye and zjf values.
	 */
	private String uStr, xZuoYeLeixing, xZJF;

	private String fuwuqi_url;
	/**
	 * Appended directly to fuwuqi_url with no separator, so the stored server address must already
	 * end where this path begins.
	 */
	private String upxinxi_url = "DeepAreaCheck.do";
	/**
	 * Row being uploaded; set on the UI thread before the worker starts, and read later by the
	 * worker and by whichever handler reports the result.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, otherwise the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);

		fuwuqi_url = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE).getString("fuwuqi_url", "");
		uStr = getSharedPreferences("userid", MODE_PRIVATE).getString("userid", "");
		xZuoYeLeixing = getSharedPreferences("mokuai", Context.MODE_PRIVATE).getString("mokuai", "");
		xZJF = getSharedPreferences("xuanZJF", Context.MODE_PRIVATE).getString("zjf", "");

		Intent intent = getIntent();
		chuan_dkid = intent.getStringExtra("dkid");
		chuan_biaozhi = intent.getStringExtra("biaozhi");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		// Any value other than "renwu", including "bulu", gets the supplementary-entry title.
		if (chuan_biaozhi.equals("renwu")) {
			biaotiText.setText("统防统治质检缓存");
		} else {
			biaotiText.setText("统防统治补录质检缓存");
		}
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("全部清除");
		rightText.setOnClickListener(this);
		proBar = (ProgressBar) findViewById(R.id.fujindikuaidata_probar);
		mListView = (ListView) findViewById(R.id.fujindikuaidata_listview);

		dataList = new ArrayList<String>();
		biaozhiList = new ArrayList<String>();

		// Cache is kept per plot, with records under tongzhizjxx and their statuses under
		// tongzhizjxx_biaozhi, both joined by ';'.
		SharedPreferences prefs = getSharedPreferences("tongzhi" + chuan_dkid, MODE_PRIVATE);
		String res = prefs.getString("tongzhizjxx", "");
		String res2 = prefs.getString("tongzhizjxx_biaozhi", "");
		// Splitting an empty string would yield one empty element, so an empty cache must leave
		// the lists empty.
		if (!res.equals("")) {
			String[] arr = res.split(";");
			String[] arr2 = res2.split(";");
			for (int i = 0; i < arr.length; i++) {
				dataList.add(arr[i]);
				biaozhiList.add(arr2[i]);
			}
		}

		// The activity is passed as the click listener, so a row's upload button calls back into
		// myclickupload with its position.
		mAdapter = new TongZhiHuanCunBaseAdapter(this, dataList, biaozhiList, chuan_biaozhi, this);
		mListView.setAdapter(mAdapter);
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.biaoti_titleblack_image) {
			this.finish();
		} else if (id == R.id.biaoti_title_rightbutton2) {
			showAlertDialog();
		}
	}

	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请确定全部上传成功后再清除!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The progress bar doubles as the busy flag, so the cache cannot be cleared while
				// a worker may still write a status back.
				if (proBar.getVisibility() == View.VISIBLE) {
					Toast.makeText(TongZhiHuanCunActivity.this, "正在上传,请稍后再清除", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences share = getSharedPreferences("tongzhi" + chuan_dkid, MODE_PRIVATE);
				Editor edit = share.edit();
				// Both keys are emptied together so that a later onCreate finds no records.
				edit.putString("tongzhizjxx", "");
				edit.putString("tongzhizjxx_biaozhi", "");
				edit.commit();
				dataList.clear();
				biaozhiList.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// 列表项上传按钮的回调
	@Override
	public void myclickupload(int position) {
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		index = position;
		// The list is hidden during the upload, so no second row can be tapped until a handler
		// shows it again.
		proBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		uplodData();
	}

	private void uplodData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url = fuwuqi_url + upxinxi_url;
				// 缓存的一条记录以$分隔
				String[] arr = dataList.get(index).split("[$]");
				JSONObject obj = new JSONObject();
				try {
					obj.put("zuoye", xZuoYeLeixing);
					obj.put("zjf", xZJF);
					if (chuan_biaozhi.equals("bulu")) {
						obj.put("bulu", "1");
					} else {
						obj.put("bulu", "0");
					}
					obj.put("alias", chuan_dkid);
					JSONObject obj2 = new JSONObject();
					// 设置补录
					if (chuan_biaozhi.equals("bulu")) {
						obj2.put("bululength", arr[0]);
						obj2.put("buluwidth", arr[1]);
						obj2.put("buluphone", arr[2]);
						obj2.put("buluarea", arr[3]);
						obj2.put("buludotime", arr[4]);
						obj2.put("isjishi", arr[5]);
						obj2.put("isjunyun", arr[6]);
						obj2.put("isloupin", arr[7]);
						obj2.put("lat", arr[8]);
						obj2.put("lng", arr[9]);
						// The bcsm field is taken from position 11. For example, a record of 11
						// fields whose last field was empty arrives as 11 elements, and bcsm is
						// then sent empty.
						if (arr.length < 12) {
							obj2.put("bcsm", "");
						} else {
							obj2.put("bcsm", arr[11]);
						}
					} else {
						obj2.put("isjishi", arr[0]);
						obj2.put("isjunyun", arr[1]);
						obj2.put("isloupin", arr[2]);
						obj2.put("lat", arr[3]);
						obj2.put("lng", arr[4]);
						// Same rule for task records, with bcsm at position 6: a record with fewer
						// than 7 fields sends it empty.
						if (arr.length < 7) {
							obj2.put("bcsm", "");
						} else {
							obj2.put("bcsm", arr[6]);
						}
					}
					obj.put("zhijian", obj2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "checkcommon"));
				params.add(new BasicNameValuePair("json", obj.toString()));
				HttpPostRequest postRe = new HttpPostRequest(TongZhiHuanCunActivity.this);
				// Blocking network call; it runs here on the worker thread, not on the UI thread.
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);
				if (result == null) {
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject reobj = new JSONObject(result);
					// A reply without ztm is reported through the same failure path as a reply
					// that fails to parse.
					if (!reobj.has("ztm")) {
						handler_ztm.sendEmptyMessage(1);
						return;
					}
					String ztm = reobj.getString("ztm");
					Message mess = new Message();
					mess.obj = ztm;
					handler_data.sendMessage(mess);
				} catch (JSONException e) {
					e.printStackTrace();
					handler_ztm.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Handlers created during field initialisation bind to the main thread's looper, so these
	 * bodies may touch views and the lists.
	 */
	private Handler handler_null = new Handler() {
		public void handleMessage(Message msg) {
			// "2" marks the row as failed; it is saved at once so the status survives a restart.
			biaozhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(TongZhiHuanCunActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler_ztm = new Handler() {
		public void handleMessage(Message msg) {
			biaozhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(TongZhiHuanCunActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};

	private void baocunBiaozhi() {
		// Joins statuses with ';' and no trailing separator, the format onCreate splits. For
		// example, ["1","2"] gives "1;2", and an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < biaozhiList.size(); i++) {
			if (i == biaozhiList.size() - 1) {
				sb.append(biaozhiList.get(i));
			} else {
				sb.append(biaozhiList.get(i) + ";");
			}
		}
		SharedPreferences share = getSharedPreferences("tongzhi" + chuan_dkid, MODE_PRIVATE);
		Editor edit = share.edit();
		edit.putString("tongzhizjxx_biaozhi", sb.toString());
		edit.commit();
	}

	private Handler handler_data = new Handler() {
		public void handleMessage(Message msg) {
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			String ztm = (String) msg.obj;
			// Only ztm "0" counts as success ("1"). Every other code marks the row "2" and shows
			// its own message, or the raw code if it is not known.
			if (ztm.equals("0")) {
				biaozhiList.set(index, "1");// 成功
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
				Toast.makeText(TongZhiHuanCunActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				biaozhiList.set(index, "2");// 失败
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
				if (ztm.equals("099001")) {
					Toast.makeText(TongZhiHuanCunActivity.this, "地块不存在", Toast.LENGTH_SHORT).show();
				} else if (ztm.equals("001101")) {
					Toast.makeText(TongZhiHuanCunActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
				} else if (ztm.equals("000103")) {
					Toast.makeText(TongZhiHuanCunActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				} else if (ztm.equals("000102")) {
					Toast.makeText(TongZhiHuanCunActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(TongZhiHuanCunActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};

	/**
	 * Returns true only when there is an active network that is both connected and available; a
	 * null context gives false.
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
