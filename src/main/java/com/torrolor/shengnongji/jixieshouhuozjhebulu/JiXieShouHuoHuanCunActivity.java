/*
 * Lists the quality-inspection records cached for one plot, whose id comes from the "dkid" intent
 * extra, and lets each record be uploaded or all of them cleared. Records and their status flags
 * are stored as two parallel semicolon-separated strings in a per-plot SharedPreferences file. A
 * row's upload tap arrives through the adapter callback myclickupload, which posts the record as
 * JSON on a background thread. Three handlers then report the outcome on the main thread: the
 * row's flag becomes "1" on ztm "0" and "2" otherwise, flags are saved again, and the list is
 * refreshed. The shared index field ties each upload to its row, and a visible progress bar marks
 * an upload in flight.
 */
package com.torrolor.shengnongji.jixieshouhuozjhebulu;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.JiXieShouHuoHuanCunBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JiXieShouHuoHuanCunActivity extends Activity implements
		View.OnClickListener, JiXieShouHuoHuanCunBaseAdapter.MyJiXieShouHuoClickListener {
	private ImageView blackImage;
	private TextView rightText, biaotiText;

	private ProgressBar proBar;
	private ListView mListView;
	private List<String> dataList, biaozhiList;
	private JiXieShouHuoHuanCunBaseAdapter mAdapter;
	/**
	 * upxinxi_url is appended to fuwuqi_url to form the endpoint; chuan_biaozhi picks the title
	 * ("renwu") and the JSON layout ("bulu").
	 */
	private String fuwuqi_url, uStr, chuan_dkid, upxinxi_url = "DeepAreaCheck.do", xZJF, xZuoYeLeixing, chuan_biaozhi;
	/**
	 * Set on the main thread before the upload thread starts, then read by that thread and by
	 * whichever handler receives the result.
	 */
	private int index;// 选择第几个条目点击上传
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; it covers a null
	 * HTTP result and marks the row as failed with "2".
	 */
	private Handler handler_null = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			biaozhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(JiXieShouHuoHuanCunActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT)
					.show();
		}
	};
	/**
	 * Used both when the response lacks a ztm field and when it cannot be parsed as JSON; it also
	 * marks the row "2".
	 */
	private Handler handler_ztm = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			biaozhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(JiXieShouHuoHuanCunActivity.this, "返回数据无ztm,请重新上传",
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * msg.obj carries the ztm string: "0" marks the row "1"; any other code marks it "2" and maps
	 * known codes to specific toasts.
	 */
	private Handler handler_data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			String ztm = (String) msg.obj;
			if (ztm.equals("0")) {
				biaozhiList.set(index, "1");
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
				Toast.makeText(JiXieShouHuoHuanCunActivity.this, "上传成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				biaozhiList.set(index, "2");
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
				if (ztm.equals("099001")) {
					Toast.makeText(JiXieShouHuoHuanCunActivity.this, "地块不存在", Toast.LENGTH_SHORT)
							.show();
				} else if (ztm.equals("001101")) {
					Toast.makeText(JiXieShouHuoHuanCunActivity.this, "用户登录超时", Toast.LENGTH_SHORT)
							.show();
				} else if (ztm.equals("000103")) {
					Toast.makeText(JiXieShouHuoHuanCunActivity.this, "参数错误", Toast.LENGTH_SHORT)
							.show();
				} else if (ztm.equals("000102")) {
					Toast.makeText(JiXieShouHuoHuanCunActivity.this, "无效访问",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(JiXieShouHuoHuanCunActivity.this,
							"ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Joins the flags with ";" and no trailing separator, e.g. ["1","2"] becomes "1;2". Flag order
	 * must match dataList, because onCreate pairs the two strings by position.
	 */
	private void baocunBiaozhi() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < biaozhiList.size(); i++) {
			if (i == biaozhiList.size() - 1) {
				sb.append(biaozhiList.get(i));
			} else {
				sb.append(biaozhiList.get(i) + ";");
			}
		}
		SharedPreferences share = getSharedPreferences("jixieshouhuo"
				+ chuan_dkid, MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("jixieshouhuozjxx_biaozhi", sb.toString());
		edit.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fujindikuaidata);

		// These settings are read once here and default to "" when absent.
		fuwuqi_url = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE)
				.getString("fuwuqi_url", "");
		uStr = getSharedPreferences("userid", MODE_PRIVATE).getString("userid",
				"");
		xZuoYeLeixing = getSharedPreferences("mokuai", MODE_PRIVATE)
				.getString("mokuai", "");
		xZJF = getSharedPreferences("xuanZJF", MODE_PRIVATE).getString(
				"zjf", "");
		Intent ii = this.getIntent();
		chuan_dkid = ii.getStringExtra("dkid");
		chuan_biaozhi = ii.getStringExtra("biaozhi");

		biaotiText = (TextView) this.findViewById(R.id.biaoti_title);
		// The "biaozhi" extra is required, since equals is called on it directly.
		if (chuan_biaozhi.equals("renwu")) {
			biaotiText.setText("机械收获质检缓存");
		} else {
			biaotiText.setText("机械收获补录质检缓存");
		}
		blackImage = (ImageView) this.findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) this
				.findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("全部清除");
		rightText.setOnClickListener(this);
		proBar = (ProgressBar) this.findViewById(R.id.fujindikuaidata_probar);
		mListView = (ListView) this.findViewById(R.id.fujindikuaidata_listview);
		dataList = new ArrayList<String>();
		biaozhiList = new ArrayList<String>();
		SharedPreferences ss = this.getSharedPreferences("jixieshouhuo"
				+ chuan_dkid, Context.MODE_PRIVATE);
		String res = ss.getString("jixieshouhuozjxx", "");
		String res2 = ss.getString("jixieshouhuozjxx_biaozhi", "");
		// An empty record string leaves both lists empty. Otherwise records and flags are paired
		// by position, so the flag string must hold at least as many entries as the record string.
		if (!res.equals("")) {
			String[] arr = res.split(";");
			String[] arr2 = res2.split(";");
			for (int i = 0; i < arr.length; i++) {
				dataList.add(arr[i]);
				biaozhiList.add(arr2[i]);
			}
		}

		// The adapter receives these same list instances, so changing them in place and calling
		// notifyDataSetChanged refreshes the rows; this activity is also passed in as the upload
		// listener.
		mAdapter = new JiXieShouHuoHuanCunBaseAdapter(
				JiXieShouHuoHuanCunActivity.this, dataList, biaozhiList,
				chuan_biaozhi, this);
		mListView.setAdapter(mAdapter);
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View vv) {

		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			this.finish();
			break;
		case R.id.biaoti_title_rightbutton2:
			showAlertDialog();
			break;
		default:
			break;
		}
	}

	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请确定全部上传成功后再清除!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// A visible progress bar means an upload is running; clearing now would leave its
				// handler writing to index in an emptied list.
				if (proBar.getVisibility() == View.VISIBLE) {
					Toast.makeText(JiXieShouHuoHuanCunActivity.this, "请等待上传完成", Toast.LENGTH_SHORT).show();
					return;
				}

				SharedPreferences share = getSharedPreferences("jixieshouhuo"
						+ chuan_dkid, MODE_PRIVATE);
				SharedPreferences.Editor edit = share.edit();
				// Both keys are blanked, so a later onCreate reads "" and loads nothing.
				edit.putString("jixieshouhuozjxx", "");
				edit.putString("jixieshouhuozjxx_biaozhi", "");
				edit.commit();
				dataList.clear();
				biaozhiList.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create().show();
	}

	@Override
	public void myclickupload(int aa) {
		// Checked before index changes, so an offline tap leaves all state untouched.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		index = aa;
		// Hiding the list blocks further taps until a handler restores it.
		proBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		uplodData();
	}

	private void uplodData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url = fuwuqi_url + upxinxi_url;
				// "[$]" splits on a literal dollar sign, because a bare $ would be a regex end
				// anchor.
				String[] arr = dataList.get(index).split("[$]");
				JSONObject obj = new JSONObject();
				try {
					obj.put("zuoye", xZuoYeLeixing);
					obj.put("zjf", xZJF);
					// The bulu flag is "1" only for "bulu"; every other value, including "renwu",
					// sends "0".
					if(chuan_biaozhi.equals("bulu")){
						obj.put("bulu", "1");
					}else{
						obj.put("bulu", "0");
					}
					obj.put("alias", chuan_dkid);
					JSONObject obj2 = new JSONObject();
					// Supplementary records carry nine fixed fields before the note; bcsm comes
					// from position 10 when there are at least 11 fields, otherwise "".
					if(chuan_biaozhi.equals("bulu")){
						obj2.put("bululength", arr[0]);
						obj2.put("buluwidth", arr[1]);
						obj2.put("buluphone", arr[2]);
						obj2.put("buluarea", arr[3]);
						obj2.put("buludotime", arr[4]);
						obj2.put("sunshilv", arr[5]);
						obj2.put("liuchaheight", arr[6]);
						obj2.put("lat", arr[7]);
						obj2.put("lng", arr[8]);
						if(arr.length<11){
							obj2.put("bcsm", "");
						}else{
							obj2.put("bcsm", arr[10]);
						}
					}else{
						// Task records carry four fixed fields; bcsm comes from position 5 when
						// there are at least 6 fields, otherwise "".
						obj2.put("sunshilv", arr[0]);
						obj2.put("liuchaheight", arr[1]);
						obj2.put("lat", arr[2]);
						obj2.put("lng", arr[3]);
						if(arr.length<6){
							obj2.put("bcsm", "");
						}else{
							obj2.put("bcsm", arr[5]);
						}
					}
					obj.put("zhijian", obj2);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The server receives the method name in "m" and the whole payload as a JSON
				// string in "json".
				params.add(new BasicNameValuePair("m", "checkcommon"));
				params.add(new BasicNameValuePair("json", obj.toString()));
				HttpPostRequest postRe = new HttpPostRequest(
						JiXieShouHuoHuanCunActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);
				// Each path below ends in exactly one handler message, so the progress bar is
				// always hidden again.
				if (result == null) {
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject reobj = new JSONObject(result);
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
	 * Returns true only when the context is non-null and an active network exists that is both
	 * connected and available.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}
