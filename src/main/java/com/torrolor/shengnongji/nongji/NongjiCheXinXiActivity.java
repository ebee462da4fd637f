/*
 * Loads a vehicle's data in two chained requests on worker threads. The static request, once it
 * yields an entry keyed by vid, starts the dynamic request, which refills the shared lists and
 * messages the handler. The handler builds the adapter on first use with these same list objects,
 * so later refreshes only clear and refill them and call notifyDataSetChanged. A reply without the
 * vid entry starts a new request at once, repeating until onDestroy sets isStop. The adapter calls
 * back into fanbianmaFun to turn the coordinates into an address.
 */
package com.torrolor.shengnongji.nongji;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.dalterix.R;
import com.torrolor.adapter.NongjiCheXinXiBaseAdapter;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一台农机的信息:静态数据(Vehicle.do?m=xiangxi)和动态数据(VehicleState.do),
 * 由NongjiCheXinXiBaseAdapter显示,并提供地图、质检、补录、记录、视频、工况等按钮。
 */
public class NongjiCheXinXiActivity extends Activity implements OnClickListener, NongjiCheXinXiBaseAdapter.MyNongJiCheXinXiListener {
	private TextView biaotiText, rightText;
	private ImageView blackImage;
	private ProgressBar proBar;
	private ListView mListView;
	private NongjiCheXinXiBaseAdapter mAdapter;
	private String title_name, vid, biaozhi, sbcs;
	private String fuwuqi_url, butie;
	/**
	 * Checked only before a request starts, so a request already in flight still completes after
	 * onDestroy.
	 */
	private boolean isStop = false;

	//静态:联系方式,合格深度,犁间距,地边距,imei
	private List<List<String>> jingtaiList = new ArrayList<List<String>>();
	//动态:深度,亩数,在线,时间,速度,ACC,位置,总亩数,有犁,农具,犁宽,电量
	private List<List<String>> dongtaiList = new ArrayList<List<String>>();
	//车的位置:lat,lat偏移,lng,lng偏移,lat偏移2,lng偏移2
	private List<String> latlngList = new ArrayList<String>();
	//喷药数据
	private List<String> pyList = new ArrayList<String>();
	/**
	 * The key order fixes the pyList indices: index 0 is sudu and index 9 is zymj.
	 */
	private String[] pyKeys = { "sudu", "yspl", "sjpl", "sspl", "zpl", "zykf", "clzj", "mzmc", "msmc", "zymj" };
	private GeoCoder geoCoder;

	/**
	 * Created on the main thread, so messages sent from the worker threads are handled on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The first success creates the adapter over the shared lists; later ones only notify,
			// because the same list objects were refilled.
			if (mAdapter == null) {
				mAdapter = new NongjiCheXinXiBaseAdapter(jingtaiList, dongtaiList, latlngList, NongjiCheXinXiActivity.this, vid, sbcs, biaozhi, NongjiCheXinXiActivity.this, pyList);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongji_chexinxi);
		Bundle bundle = getIntent().getExtras();
		title_name = bundle.getString("title_name");
		vid = bundle.getString("vid");
		biaozhi = bundle.getString("biaozhi");
		sbcs = bundle.getString("sbcs");
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_url = share.getString("fuwuqi_url", null);
		// butie defaults to "1" and is sent as the subsidy parameter of the dynamic request.
		butie = getSharedPreferences("butie", MODE_PRIVATE).getString("butie", "1");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(title_name);
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新");
		rightText.setOnClickListener(this);
		proBar = (ProgressBar) findViewById(R.id.nongji_chexinxi_probar);
		mListView = (ListView) findViewById(R.id.nongji_chexinxi_listview);
		httpJingTaiData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_right) {
			// 静态数据未取到时,刷新从静态数据开始
			proBar.setVisibility(View.VISIBLE);
			if (jingtaiList.size() == 0) {
				httpJingTaiData();
			} else {
				// Once static data exists, refresh reloads only the dynamic request, and the
				// handler then notifies the existing adapter.
				httpDongTaiData();
			}
		}
	}

	//静态数据
	private void httpJingTaiData() {
		if (isStop) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = fuwuqi_url + "Vehicle.do?m=xiangxi&vids=" + vid;
				String result = new HttpGetRequest(NongjiCheXinXiActivity.this).httpGetRequest(url);
				MyLog.e("tag", "静态信息:" + result);
				try {
					JSONObject obj = new JSONObject(result);
					// When there is no entry for this vid, a new request starts at once on a new
					// thread, with no delay, until isStop is set.
					if (!obj.has(vid) || obj.isNull(vid)) {
						httpJingTaiData();
						return;
					}
					JSONObject obj2 = obj.getJSONObject(vid);
					JSONObject njxx = obj2.optJSONObject("njxx");
					// A missing njxx falls back to an empty object, so the three fields default to
					// "0".
					if (njxx == null) {
						njxx = new JSONObject();
					}
					List<String> ll = new ArrayList<String>();
					ll.add(obj2.optString("phone"));
					ll.add(njxx.optString("shendu25", "0"));
					ll.add(njxx.optString("liwid", "0"));
					ll.add(njxx.optString("diwid", "0"));
					ll.add(obj2.optString("imei"));
					// The list is replaced, not appended to, so jingtaiList holds at most one row.
					jingtaiList.clear();
					jingtaiList.add(ll);
					httpDongTaiData();
				} catch (JSONException e) {
					// On malformed JSON the chain stops with the progress bar still showing; the
					// refresh button starts it again.
					e.printStackTrace();
				}
			}
		}).start();
	}

	//动态数据
	private void httpDongTaiData() {
		if (isStop) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = fuwuqi_url + "VehicleState.do?vids=" + vid + "&subsidy=" + butie;
				String result = new HttpGetRequest(NongjiCheXinXiActivity.this).httpGetRequest(url);
				MyLog.e("tag", "动态信息:" + result);
				try {
					JSONObject data = new JSONObject(result).optJSONObject("data");
					if (data == null || !data.has(vid) || data.isNull(vid)) {
						httpDongTaiData();
						return;
					}
					JSONObject obj3 = data.getJSONObject(vid);
					List<String> ll = new ArrayList<String>();
					ll.add(obj3.optString("deep"));
					ll.add(obj3.optString("area"));
					ll.add(obj3.optString("cstate"));
					ll.add(obj3.optString("gps_time"));
					ll.add(obj3.optString("veo"));
					ll.add(obj3.optString("acc"));
					String posinfo = obj3.optString("posinfo");
					// An empty posinfo becomes "无" at index 6, the slot that fanbianmaFun later
					// overwrites with a geocoded address.
					ll.add(posinfo.length() == 0 ? "无" : posinfo);
					ll.add(obj3.optString("areaall"));
					ll.add(obj3.optString("youli"));
					ll.add(obj3.optString("nongju"));
					ll.add(obj3.optString("likuan", "0"));
					ll.add(obj3.optString("dianliang", "0"));
					List<String> latlng = new ArrayList<String>();
					// The order is lat, lat3, lng, lng3, lat2, lng2; fanbianmaFun adds indices 0
					// and 1, and 2 and 3, and each value defaults to "0".
					latlng.add(obj3.optString("lat", "0"));
					latlng.add(obj3.optString("lat3", "0"));
					latlng.add(obj3.optString("lng", "0"));
					latlng.add(obj3.optString("lng3", "0"));
					latlng.add(obj3.optString("lat2", "0"));
					latlng.add(obj3.optString("lng2", "0"));
					JSONObject params = obj3.optJSONObject("params");
					List<String> py = new ArrayList<String>();
					for (int i = 0; i < pyKeys.length; i++) {
						// Without a params object every spray value is "0", so pyList always has
						// pyKeys.length entries.
						py.add(params == null ? "0" : params.optString(pyKeys[i], "0"));
					}
					// The lists are touched only after parsing finishes, so a JSONException
					// earlier leaves the previous data in place.
					dongtaiList.clear();
					dongtaiList.add(ll);
					latlngList.clear();
					latlngList.addAll(latlng);
					pyList.clear();
					pyList.addAll(py);
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 位置为"无"时,把车的百度坐标(lat+偏移,lng+偏移)反编码成地址
	 */
	@Override
	public void fanbianmaFun() {
		// For example, lat "30.1" with lat3 "0.006" and lng "120.2" with lng3 "0.011" gives
		// (30.106, 120.211); a non-numeric value makes parseDouble throw.
		LatLng latLng = new LatLng(Double.parseDouble(latlngList.get(0)) + Double.parseDouble(latlngList.get(1)),
				Double.parseDouble(latlngList.get(2)) + Double.parseDouble(latlngList.get(3)));
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Index 6 of the single dynamic row is the position text; it is replaced here
					// and redrawn by the adapter.
					dongtaiList.get(0).set(6, result.getAddress());
					mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(NongjiCheXinXiActivity.this, "反编码失败!", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
			}
		});
		ReverseGeoCodeOption op = new ReverseGeoCodeOption();
		op.location(latLng);
		geoCoder.reverseGeoCode(op);
	}

	@Override
	protected void onDestroy() {
		isStop = true;
		// Only the GeoCoder from the latest fanbianmaFun call is held, and that one is released
		// here.
		if (geoCoder != null) {
			geoCoder.destroy();
		}
		super.onDestroy();
	}
}
