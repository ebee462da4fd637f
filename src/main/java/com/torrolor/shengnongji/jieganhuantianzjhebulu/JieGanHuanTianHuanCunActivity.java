/*
 * Shows the cached quality-check records for one plot and uploads them one at a time. Records and
 * their status flags are kept as two parallel semicolon-joined strings in the preference file
 * "jieganhuantian" plus the plot id, and are loaded into dataList and biaozhiList at the same
 * indexes. An upload runs in two stages on background threads: first the photo, then, if that
 * succeeds, a JSON post of the record fields with the returned picture path. Each result comes
 * back through a Handler on the main thread, which sets the row's flag to "1" or "2", saves the
 * flags and refreshes the list. The shared field index names the row in flight, and a visible
 * progress bar marks an upload as running.
 */
package com.torrolor.shengnongji.jieganhuantianzjhebulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.JieGanHuanTianHuanCunBaseAdapter;
import com.torrolor.adapter.JieGanHuanTianHuanCunBaseAdapter.MyJieGanHuanTianClickListener;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JieGanHuanTianHuanCunActivity extends Activity implements OnClickListener, MyJieGanHuanTianClickListener {
	private ListView mListView;
	private JieGanHuanTianHuanCunBaseAdapter mAdapter;
	private List<String> dataList, biaozhiList;
	private ProgressBar proBar;
	private TextView rightText, biaotiText;
	private ImageView blackImage;
	/**
	 * fuwuqi_url is the server base that both the photo endpoint and upxinxi_url are appended to;
	 * chuan_biaozhi is "renwu" or "bulu" and selects field positions throughout.
	 */
	private String fuwuqi_url, uStr, chuan_dkid, chuan_biaozhi, xZJF, xZuoYeLeixing, upimage_path;
	private String upxinxi_url = "DeepAreaCheck.do";
	/**
	 * Set in myclickupload before any thread starts; both background stages and every handler read
	 * it to find the record and the flag to update.
	 */
	private int index;
	/**
	 * Full-size preview overlay shown by myclickImageview and hidden again when tapped.
	 */
	private ImageView bigImage;

	// 上传图片失败
	private Handler handler_pfail = new Handler() {
		// Marks the row as failed and saves the flag right away, so the failure survives a
		// restart; it then swaps the list back in for the progress bar.
		public void handleMessage(Message msg) {
			biaozhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(JieGanHuanTianHuanCunActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	// 上传图片成功
	private Handler handler_psucc = new Handler() {
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			// uploadImage only posts here when the response splits into exactly two comma parts;
			// the second part is kept as the server picture path and later sent as "pic".
			String[] arr = s.split(",");
			upimage_path = arr[1];
			// The record itself is posted only after its photo has been stored.
			upJiBenXinXi();
		}
	};

	// 返回数据为null
	private Handler handler_null = new Handler() {
		public void handleMessage(Message msg) {
			// Same failure handling as a failed photo upload; only the message differs.
			biaozhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(JieGanHuanTianHuanCunActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	// 返回数据无ztm字段
	private Handler handler_ztm = new Handler() {
		public void handleMessage(Message msg) {
			// Reached both when the response has no ztm key and when it cannot be parsed as JSON.
			biaozhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(JieGanHuanTianHuanCunActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	// 从数据返回结果中取ztm
	private Handler handler_data = new Handler() {
		public void handleMessage(Message msg) {
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			String ztm = (String) msg.obj;
			// ztm "0" sets the flag to "1"; every other code sets "2", shows a message for the
			// four known codes and otherwise shows the raw code.
			if (ztm.equals("0")) {
				biaozhiList.set(index, "1");
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
				Toast.makeText(JieGanHuanTianHuanCunActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				biaozhiList.set(index, "2");
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
				if (ztm.equals("099001")) {
					Toast.makeText(JieGanHuanTianHuanCunActivity.this, "地块不存在", Toast.LENGTH_SHORT).show();
				} else if (ztm.equals("001101")) {
					Toast.makeText(JieGanHuanTianHuanCunActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
				} else if (ztm.equals("000103")) {
					Toast.makeText(JieGanHuanTianHuanCunActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				} else if (ztm.equals("000102")) {
					Toast.makeText(JieGanHuanTianHuanCunActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(JieGanHuanTianHuanCunActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private void baocunBiaozhi() {
		// Joins the flags with ";" and no trailing separator, for example ["1","2"] becomes "1;2",
		// the format that onCreate splits.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < biaozhiList.size(); i++) {
			if (i == biaozhiList.size() - 1) {
				sb.append(biaozhiList.get(i));
			} else {
				sb.append(biaozhiList.get(i) + ";");
			}
		}
		SharedPreferences shareStr;
		// Saved in the same file as the records so the two strings stay aligned; commit writes
		// synchronously before the list refreshes.
		shareStr = getSharedPreferences("jieganhuantian" + chuan_dkid, Context.MODE_PRIVATE);
		Editor editStr = shareStr.edit();
		editStr.putString("jieganhuantianzjxx_biaozhi", sb.toString());
		editStr.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);
		SharedPreferences sharefu;
		sharefu = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		// Each missing preference falls back to an empty string rather than null.
		fuwuqi_url = sharefu.getString("fuwuqi_url", "");
		SharedPreferences userIdShare;
		userIdShare = getSharedPreferences("userid", Context.MODE_PRIVATE);
		uStr = userIdShare.getString("userid", "");
		SharedPreferences mokuaiShare;
		mokuaiShare = getSharedPreferences("mokuai", Context.MODE_PRIVATE);
		xZuoYeLeixing = mokuaiShare.getString("mokuai", "");
		SharedPreferences zjfShare;
		zjfShare = getSharedPreferences("xuanZJF", Context.MODE_PRIVATE);
		xZJF = zjfShare.getString("zjf", "");
		Intent ii = getIntent();
		chuan_dkid = ii.getStringExtra("dkid");
		chuan_biaozhi = ii.getStringExtra("biaozhi");
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		// chuan_biaozhi must be present in the intent, since equals is called on it here.
		if (chuan_biaozhi.equals("renwu")) {
			biaotiText.setText("播种质检缓存");
		} else {
			biaotiText.setText("播种补录质检缓存");
		}
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("全部清除");
		rightText.setOnClickListener(this);
		proBar = (ProgressBar) findViewById(R.id.fujindikuaidata_probar);
		bigImage = (ImageView) findViewById(R.id.fujindikuai_bigimage);
		bigImage.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.fujindikuaidata_listview);
		dataList = new ArrayList<String>();
		biaozhiList = new ArrayList<String>();
		SharedPreferences shareStr;
		shareStr = getSharedPreferences("jieganhuantian" + chuan_dkid, Context.MODE_PRIVATE);
		String totalStr = shareStr.getString("jieganhuantianzjxx", "");
		String totalStrBiaozhi = shareStr.getString("jieganhuantianzjxx_biaozhi", "");
		// The flag string is split alongside the records and read at the same index, so it needs
		// at least as many entries as there are records; for example "r1;r2" pairs with "1;2".
		if (!totalStr.equals("")) {
			String[] strArr = totalStr.split(";");
			String[] biaozhiArr = totalStrBiaozhi.split(";");
			for (int i = 0; i < strArr.length; i++) {
				dataList.add(strArr[i]);
				biaozhiList.add(biaozhiArr[i]);
			}
		}
		// The activity is passed as the listener, so the adapter's upload and image taps call
		// myclickupload and myclickImageview.
		mAdapter = new JieGanHuanTianHuanCunBaseAdapter(JieGanHuanTianHuanCunActivity.this, dataList, biaozhiList,
				chuan_biaozhi, JieGanHuanTianHuanCunActivity.this);
		mListView.setAdapter(mAdapter);
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton2:
			showAlertDialog();
			break;
		case R.id.fujindikuai_bigimage:
			// Resets the preview image before hiding the overlay.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	// 采用AlertDialog.Builder构造对话框
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请确定全部上传成功后再清除!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Clearing is refused while an upload is running, because its handlers would then
				// write to index in lists that have been emptied.
				if (proBar.getVisibility() == View.VISIBLE) {
					Toast.makeText(JieGanHuanTianHuanCunActivity.this, "正在上传,请稍后再清除", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences shareStr;
				shareStr = getSharedPreferences("jieganhuantian" + chuan_dkid, Context.MODE_PRIVATE);
				Editor editStr = shareStr.edit();
				// Both strings are cleared together so records and flags stay aligned.
				editStr.putString("jieganhuantianzjxx", "");
				editStr.putString("jieganhuantianzjxx_biaozhi", "");
				editStr.commit();
				dataList.clear();
				biaozhiList.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// 创建对话框并显示
		builder.create().show();
	}

	@Override
	public void myclickupload(int position) {
		// The network check comes before index or the views change, so a refused tap leaves the
		// screen as it was.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		index = position;
		proBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		String s = dataList.get(index);
		// Record fields are separated by "$", written as "[$]" because a bare $ is a regex end
		// anchor; the photo path is field 8 for "renwu" and field 10 for "bulu".
		String[] arr=s.split("[$]");
		if(chuan_biaozhi.equals("renwu")){
			uploadImage(arr[8]);
		}else{
			uploadImage(arr[10]);
		}
	}

	private void uploadImage(final String zhaopianPath) {
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread, so the outcome reaches the UI only through the
				// handlers.
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(zhaopianPath);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				// The literal "重新上传" result, or any response that does not split into exactly two
				// comma parts, counts as a failed photo upload.
				if (res.equals("重新上传")) {
					// 上传失败
					handler_pfail.sendEmptyMessage(2);
				} else {
					String[] arr = res.split(",");
					if (arr.length == 2) {
						// 上传成功
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					} else {
						// 上传失败
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	private void upJiBenXinXi() {
		new Thread(new Runnable() {
			public void run() {
				String all_url = fuwuqi_url + upxinxi_url;
				String str = dataList.get(index);
				String[] arr = str.split("[$]");
				JSONObject obj = new JSONObject();
				try {
					obj.put("zuoye", xZuoYeLeixing);
					obj.put("zjf", xZJF);
					// The top-level object carries the module, zjf, a bulu flag of "1" or "0" and
					// the plot id as alias; the record fields go in the nested "zhijian" object.
					if(chuan_biaozhi.equals("bulu")){
						obj.put("bulu", "1");
					}else {
						obj.put("bulu", "0");
					}
					obj.put("alias", chuan_dkid);
					JSONObject obj2 = new JSONObject();
					if(chuan_biaozhi.equals("bulu")){
						// Supplementary layout: fields 0–8 are length, width, phone, area, time,
						// cut length, stubble height, lat and lng; length, width and area are also
						// sent under the generic keys below.
						obj2.put("bululength", arr[0]);
						obj2.put("buluwidth", arr[1]);
						obj2.put("buluphone", arr[2]);
						obj2.put("buluarea", arr[3]);
						obj2.put("buludotime", arr[4]);
						obj2.put("qiesuilength", arr[5]);
						obj2.put("liuchaheight", arr[6]);
						obj2.put("lat", arr[7]);
						obj2.put("lng", arr[8]);
						// The remark at field 11 is optional; a record with 11 fields gets an
						// empty "bcsm".
						if (arr.length < 12) {
							obj2.put("bcsm", "");
						} else {
							obj2.put("bcsm", arr[11]);
						}
						obj2.put("length", arr[0]);
						obj2.put("width", arr[1]);
						obj2.put("area", arr[3]);
					}else{
						// Task layout: fields 0–6 are length, width, area, cut length, stubble
						// height, lat and lng, with the remark at field 9 when there are at least
						// 10 fields.
						obj2.put("length", arr[0]);
						obj2.put("width", arr[1]);
						obj2.put("area", arr[2]);
						obj2.put("qiesuilength", arr[3]);
						obj2.put("liuchaheight", arr[4]);
						obj2.put("lat", arr[5]);
						obj2.put("lng", arr[6]);
						if (arr.length < 10) {
							obj2.put("bcsm", "");
						} else {
							obj2.put("bcsm", arr[9]);
						}
					}
					obj2.put("pic", upimage_path);
					obj.put("zhijian", obj2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sent as two form parameters: the method name and the whole JSON object as a
				// string.
				params.add(new BasicNameValuePair("m", "checkcommon"));
				params.add(new BasicNameValuePair("json", obj.toString()));
				HttpPostRequest postRe = new HttpPostRequest(JieGanHuanTianHuanCunActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);
				// A null result, a missing ztm and an unparsable result each go to their own
				// failure handler; otherwise only the ztm string is passed on to handler_data.
				if (result == null) {
					// 上传失败
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject reobj = new JSONObject(result);
					if (!reobj.has("ztm")) {
						// 上传失败
						handler_ztm.sendEmptyMessage(1);
						return;
					}
					String ztm = reobj.getString("ztm");
					Message mess = new Message();
					mess.obj = ztm;
					handler_data.sendMessage(mess);
				} catch (JSONException e) {
					e.printStackTrace();
					// 上传失败
					handler_ztm.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	@Override
	public void myclickImageview(BitmapDrawable drawable) {
		bigImage.setVisibility(View.VISIBLE);
		// Shows the tapped row's image as the overlay's background, covering the list until the
		// overlay is tapped.
		bigImage.setBackgroundDrawable(drawable);
	}

	public boolean isNetConnected(Context context) {
		// Returns true only when an active network exists, is connected and is available; a null
		// context gives false.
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
