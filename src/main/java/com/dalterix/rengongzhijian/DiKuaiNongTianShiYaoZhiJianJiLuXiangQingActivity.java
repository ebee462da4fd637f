/*
 * Shows one inspection record, named by the "id" intent extra, as a form of text fields plus 13
 * photo slots, and uploads it. On start it fetches the record from the server on a worker thread
 * and fills the fields. For each field, a non-empty value from a per-record SharedPreferences
 * draft wins, and every edit is written back to that draft as it happens. GPS fixes gate photo
 * taking and uploading, are stamped onto each photo, and are reverse-geocoded once into an
 * address. Uploading sends each filled photo slot in order, keeps the server name it returns, then
 * posts all fields with those names joined by "$". Worker threads report back only through Handler
 * fields, which update the overlay, toasts and the shared arrays.
 */
package com.dalterix.rengongzhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's photo listener: the adapter calls paizhaoclickFun to take a photo for a
 * slot and imageclickFun to enlarge one, and is handed the imageArr and upImageArr arrays this
 * class fills, so changes here are followed by notifyDataSetChanged.
 */
public class DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity extends Activity implements
		View.OnClickListener, DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter.MyDiKuaiNTSYJLXQZhaoPianListener {

	private TextView biaotiText, rightText1, rightText2;

	private ImageView blackImage;

	private ListView mListView;

	/**
	 * Translucent cover shown with proBar while a fetch or upload runs; every handler that ends a
	 * request hides both, except handler_psucc, which keeps them up between photo uploads.
	 */
	private View blackView;
	private ProgressBar proBar;

	private ImageView bigImage;

	private DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter mAdapter;

	private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua,
			edit_beizhu, edit_zjmj, edit_zysj, edit_fzdx, edit_zwlx,
			edit_psnymc;
	private TextView text_riqi;

	private TextView text_weizhi, text_weizhi2;

	private LocationManager locManager;
	private LocationListener gpsListener;

	private String fuwuqi_url;// 服务器地址
	private String uid;
	/**
	 * Fetch and upload go to the same endpoint and differ by the "m" parameter, "find" in httpData
	 * and "check" in upJiBenXinXi.
	 */
	private String huoqu_url = "NZhijian.do";
	private String upload_url = "NZhijian.do";

	/**
	 * Empty until the first GPS fix; photo taking and uploading test loc_lat for "" to wait for
	 * it. The listener formats with Locale.US, so the decimal separator is a dot, which
	 * Double.parseDouble in fanbianmaFun and onActivityResult needs.
	 */
	private String loc_lat = "", loc_lng = "";
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	/**
	 * Set on the first fix so reverse geocoding runs once rather than on every update.
	 */
	private boolean isFanMa = false;

	private String chuan_id;

	/**
	 * Local file paths of the 13 photo slots, "" for a slot with no photo; filled by
	 * onActivityResult and by restoring the cached "photos" string in handler_hqsuc.
	 */
	private String[] imageArr = { "", "", "", "", "", "", "", "", "", "", "",
			"", "" };
	/**
	 * Server-side photo names, index-aligned with imageArr; filled from the fetched record's
	 * "photos" field and from each successful upload, and joined into the "photos" parameter of
	 * the final post.
	 */
	private String[] upImageArr = { "", "", "", "", "", "", "", "", "", "", "",
			"", "" };
	/**
	 * Next imageArr slot to upload. The value 13, the array length, means no image remains, so the
	 * upload button goes straight to posting the fields; a new photo in an earlier slot lowers it
	 * again.
	 */
	private int upindex = 0;

	/**
	 * photo_name and index carry the file name and slot from paizhaoclickFun to onActivityResult,
	 * since the camera result arrives through a separate callback.
	 */
	private String photo_name;
	private int index;
	/**
	 * Set in onDestroy; httpData and upJiBenXinXi start no thread once it is true.
	 */
	private Boolean isStop = false;
	private String camera_path = Environment.getExternalStorageDirectory()
			+ "/zj_image";

	/**
	 * Per-record draft cache: its file name includes chuan_id, so each record keeps its own field
	 * values and photo paths, and it is emptied when an upload returns ztm "0".
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	/**
	 * Values from the fetched record, used by handler_hqsuc for any field whose cached draft is
	 * empty.
	 */
	private String upXian, upHezuoshe, upXingming, upDianhua, upZJMJ, upZYSJ,
			upFZDX, upZWLX, upPSNYMC, upBeizhu;

	@Override
	protected void onCreate(Bundle arg0) {
		// Has to come before setContentView, because a window feature can't be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		// Initializes the Baidu map SDK before fanbianmaFun uses its CoordinateConverter and
		// GeoCoder.
		SDKInitializer.initialize(this.getApplicationContext());

		setContentView(R.layout.dikuainongtianshiyaozhaopian);

		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		SharedPreferences share = getSharedPreferences("rgzjzhlogin_success",
				MODE_PRIVATE);
		uid = share.getString("userid", "");

		chuan_id = getIntent().getStringExtra("id");
		MyLog.e("tag", "传过来的id----" + chuan_id);

		hcShare = getSharedPreferences("dknongtianshiyaozjhc" + chuan_id,
				MODE_PRIVATE);
		hcEditor = hcShare.edit();

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("质检地块");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);

		rightText2 = (TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);

		text_riqi = (TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2 = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);

		edit_xiangmuqu = (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe = (EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name = (EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua = (EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_zjmj = (EditText) findViewById(R.id.nongjichezhaopian_edit_zhijianmianji);
		edit_fzdx = (EditText) findViewById(R.id.nongjichezhaopian_edit_fangzhiduixiang);
		edit_zwlx = (EditText) findViewById(R.id.nongjichezhaopian_edit_zuowuleixing);
		edit_psnymc = (EditText) findViewById(R.id.nongjichezhaopian_edit_nongyaomingcheng);
		edit_zysj = (EditText) findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);

		edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);

		mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
		// Passes this activity as the adapter's photo listener, whose callbacks are
		// paizhaoclickFun and imageclickFun.
		mAdapter = new DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter(this,
				imageArr, upImageArr, this, fuwuqi_url);

		mListView.setAdapter(mAdapter);

		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);

		bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only warns; updates are still requested below, and the GPS provider gives no fix until
		// it is enabled.
		if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}

		gpsListener = new LocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location loc) {

				loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
				MyLog.e("tag", loc_lat + "--" + loc_lng);
				// Only the first fix is reverse-geocoded; later fixes still refresh loc_lat,
				// loc_lng and the shown coordinates.
				if (!isFanMa) {
					isFanMa = true;
					fanbianmaFun();
				}
			}
		};
		// If neither location permission is granted, it is requested here and location updates
		// start in onRequestPermissionsResult. The rest of onCreate runs either way.
		if (ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat
						.checkSelfPermission(
								this,
								android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {
					android.Manifest.permission.ACCESS_FINE_LOCATION,
					android.Manifest.permission.ACCESS_COARSE_LOCATION }, 103);
		} else {
			// Asks for GPS updates every 2000 ms with no minimum distance, so photo stamps and
			// uploads use the latest fix.
			locManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 2000, 0,
					gpsListener);

			text_weizhi.setText("GPS定位中......");
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date(System.currentTimeMillis());
		text_riqi.setText("日期:" + format.format(date));

		// The record is fetched only when online at start. Offline, neither server values nor the
		// cached draft are loaded, because restoring happens only in handler_hqsuc.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
		} else {
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			httpData();
		}

		// Each field's watcher commits its text to the draft under its own key on every change.
		// The setText calls in handler_hqsuc also fire these watchers, so values filled in from
		// the server are cached too.
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});

		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText()
						.toString());
				hcEditor.commit();
			}
		});

		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});

		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});

		edit_zjmj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});

		edit_zysj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});

		edit_fzdx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("fzdx", edit_fzdx.getText().toString());
				hcEditor.commit();
			}
		});

		edit_zwlx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zwlx", edit_zwlx.getText().toString());
				hcEditor.commit();
			}
		});

		edit_psnymc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("psnymc", edit_psnymc.getText().toString());
				hcEditor.commit();
			}
		});

		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The draft key is "beizhu", while the server parameter for the same field is
				// "biezhu".
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}

	/**
	 * Converts the current fix from GPS coordinates into Baidu's coordinate system, then asks
	 * GeoCoder for an address. The result callback writes the address, or a failure message, into
	 * text_weizhi2.
	 */
	private void fanbianmaFun() {

		// Relies on loc_lat and loc_lng holding dot-decimal text, which the listener produces by
		// formatting with Locale.US.
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),
				Double.parseDouble(loc_lng));
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS); // 转换坐标类型
		converter.coord(gps_latlng); // 设置需要转换的坐标
		LatLng baidu_dkLatLng = converter.convert();

		geoCoder = com.baidu.mapapi.search.geocode.GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult reverseGeoCodeResult) {
				// A null result or any error code shows the failure text instead of an address.
				if (reverseGeoCodeResult == null
						|| reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
					text_weizhi2.setText("反编码失败!");
					return;
				}
				text_weizhi2.setText("位置描述:"
						+ reverseGeoCodeResult.getAddress());
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
			}
		});

		op = new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng);
		geoCoder.reverseGeoCode(op);// 发起反地理编码请求

		geoCoder.reverseGeoCode(op);// 发起反地理编码请求
		geoCoder.reverseGeoCode(op);// 发起反地理编码请求
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;

		case R.id.biaoti_title_rightbutton1:
			break;

		case R.id.biaoti_title_rightbutton2:
			// Checks run in order, and the first failure shows its toast and stops: network, a GPS
			// fix, the four required fields, then "$" in those fields or the remark. "$" is the
			// separator used in the photos parameter.
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				break;
			}
			if (loc_lat.equals("")) {
				Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				break;
			}
			if ((edit_xiangmuqu.getText().toString().length() == 0)
					|| (edit_hezuoshe.getText().toString().length() == 0)
					|| (edit_name.getText().toString().length() == 0)
					|| (edit_dianhua.getText().toString().length() == 0)) {
				Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
				break;
			}
			if ((edit_xiangmuqu.getText().toString().contains("$"))
					|| (edit_hezuoshe.getText().toString().contains("$"))
					|| (edit_name.getText().toString().contains("$"))
					|| (edit_dianhua.getText().toString().contains("$"))) {
				Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
				break;
			}
			if ((edit_beizhu.getText().toString().length() != 0)
					&& (edit_beizhu.getText().toString().contains("$"))) {
				Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
				break;
			}
			// The overlay stays up across the whole chain of photo uploads and the final post; the
			// handler that ends the chain hides it.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);

			// Finds the first filled slot at or after upindex. Example: with slots 2 and 5 filled
			// and upindex 0, upindex becomes 2 and uploadImage starts.
			int i;
			for (i = upindex; i < imageArr.length; i++) {

				if (!imageArr[i].equals("")) {

					upindex = i;
					break;
				}
			}

			// If no slot from upindex on is filled, the loop runs out with i at 13 and the fields
			// are posted directly; upindex 13 also gives i 13, since the loop then never runs.
			if ((i == 13) || (upindex == 13)) {
				upJiBenXinXi();
			} else {
				uploadImage();
			}
			break;

		case R.id.nongjichezhaopian_bigimage:
			// Swaps the enlarged photo for a default image before hiding the view, dropping the
			// view's reference to the photo bitmap.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;

		}
	}

	/**
	 * Uploads imageArr[upindex] to FileUploadServlet on a worker thread. A reply of "重新上传", or one
	 * that does not split into exactly two comma parts, goes to handler_pfail; otherwise the whole
	 * reply goes to handler_psucc, which keeps the second part, e.g. "abc.jpg" from "x,abc.jpg".
	 */
	private void uploadImage() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(imageArr[upindex]);

				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);

				if (res.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
				} else {
					String[] arr = res.split(",");
					if (arr.length == 2) {
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					} else {
						handler_pfail.sendEmptyMessage(2);
					}
				}

			}
		}).start();
	}

	/**
	 * Posts every form field, the fix and the joined photo names on a worker thread, unless the
	 * activity has been destroyed.
	 */
	private void upJiBenXinXi() {

		if (!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					String all_url = fuwuqi_url + upload_url;

					// Joins the 13 server names with "$", writing "0" for an empty slot, so the
					// string always has 13 parts. Example: names a and b in slots 0 and 2 give
					// "a$0$b" followed by ten "$0".
					String zhStr = "";
					for (int i = 0; i < upImageArr.length; i++) {
						if (i == 0) {
							if (upImageArr[i].equals("")) {
								zhStr = "0";
							} else {
								zhStr = upImageArr[i];
							}
						} else {
							if (upImageArr[i].equals("")) {
								zhStr = zhStr + "$" + "0";
							} else {
								zhStr = zhStr + "$" + upImageArr[i];
							}
						}
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu
							.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe
							.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name
							.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua
							.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					// leixing and zuoye are fixed at "2", the same values httpData sends to fetch
					// this record.
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", "2"));
					// The remark is sent under the key "biezhu", the same key httpData reads it
					// back from.
					params.add(new BasicNameValuePair("biezhu", edit_beizhu
							.getText().toString()));
					params.add(new BasicNameValuePair("zjmj", edit_zjmj
							.getText().toString()));
					params.add(new BasicNameValuePair("fzdx", edit_fzdx
							.getText().toString()));
					params.add(new BasicNameValuePair("zwlx", edit_zwlx
							.getText().toString()));
					params.add(new BasicNameValuePair("psnymc", edit_psnymc
							.getText().toString()));
					params.add(new BasicNameValuePair("zysj", edit_zysj
							.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("u", uid));
					HttpPostRequest postRe = new HttpPostRequest(
							DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this);
					// Outcomes: a null or empty reply goes to handler_null; a reply that is not
					// JSON or lacks "ztm" goes to handler_ztm; otherwise the ztm string goes to
					// handler_data, which decides success.
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:" + result);
					if (result == null || result.length() == 0) {
						handler_null.sendEmptyMessage(0);
						return;
					}

					try {

						JSONObject obj = new JSONObject(result);
						if (!obj.has("ztm")) {
							handler_ztm.sendEmptyMessage(1);
							return;
						}
						String ztm = obj.getString("ztm");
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
	}

	/**
	 * Starts the camera for slot position, but only after the first GPS fix, since the coordinates
	 * are stamped on the photo. The camera writes to zj_image/MT followed by a yyyyMMddHHmmss
	 * timestamp and .jpg, and request code 102 brings the result back to onActivityResult.
	 */
	@Override
	public void paizhaoclickFun(int position) {
		if (loc_lat.equals("")) {
			Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
			return;
		}

		index = position;
		Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
		File path1 = new File(camera_path);
		// mkdirs also creates any missing parent directories, so the folder exists before the
		// camera writes into it.
		if (!path1.exists()) {
			path1.mkdirs();
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		photo_name = "MT" + format.format(date) + ".jpg";
		File file = new File(path1, photo_name);
		itent_pai.putExtra("orientation", 0);
		itent_pai.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(file));
		startActivityForResult(itent_pai, 102);
	}

	@Override
	public void imageclickFun(Bitmap bitm) {

		// Shows the tapped photo full-size over the form; tapping it again hides it in onClick.
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				Bitmap bit = compressImageFromFile(camera_path + "/"
						+ photo_name);
				// A failed decode drops the photo: the slot and the cache stay unchanged.
				if (bit == null) {
					return;
				}
				// A bitmap from decodeStream may be immutable, so a mutable RGB_565 copy is made
				// for the Canvas to draw on.
				Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
				Canvas mCanvas = new Canvas(newBit);
				mCanvas.drawBitmap(bit, 0, 0, null);
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
						| Paint.DEV_KERN_TEXT_FLAG);
				textPaint.setColor(Color.RED);
				textPaint.setTextSize(26);
				String familyName = "宋体";
				Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
				textPaint.setTypeface(typeFace);
				textPaint.setTextAlign(Paint.Align.LEFT);
				// The text baseline is 30 px above the bottom edge and 20 px from the left, so the
				// line sits inside the image.
				mCanvas.drawText(
						"坐标: " + String.format("%.4f", Double.parseDouble(loc_lng))
								+ ","
								+ String.format("%.4f",
										Double.parseDouble(loc_lat)), 20,
						bit.getHeight() - 30, textPaint);

				mCanvas.save(Canvas.ALL_SAVE_FLAG);
				mCanvas.restore();
				// The source bitmap is freed once drawn; only newBit is needed to write the file.
				if (!bit.isRecycled()) {
					bit.recycle();
					System.gc();
				}
				File dir = new File(camera_path);
				if (!dir.exists()) {
					dir.mkdir();
				}
				File file = new File(dir, photo_name);
				// Write errors are only logged; the slot's path is recorded below either way.
				try {

					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));

					newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				imageArr[index] = camera_path + "/" + photo_name;
				// Lowers upindex so the next upload scan starts no later than this slot. Example:
				// after an upload left upindex at 13, a new photo in slot 4 sets it to 4, and the
				// next press uploads slot 4 before posting the fields.
				if (index < upindex) {
					upindex = index;
				}
				mAdapter.notifyDataSetChanged();
				MyLog.e("tag", "照片的路径:" + imageArr[index]);

				// Caches the local paths in the same 13-part "$"/"0" format as the upload string,
				// so handler_hqsuc can split it back into imageArr.
				String zhStr = "";
				for (int i = 0; i < imageArr.length; i++) {
					if (i == 0) {
						if (imageArr[i].equals("")) {
							zhStr = "0";
						} else {
							zhStr = imageArr[i];
						}
					} else {
						if (imageArr[i].equals("")) {
							zhStr = zhStr + "$" + "0";
						} else {
							zhStr = zhStr + "$" + imageArr[i];
						}
					}
				}
				hcEditor.putString("photos", zhStr);
				hcEditor.commit();

				if (!newBit.isRecycled()) {
					newBit.recycle();
					System.gc();
				}
				if (!bit.isRecycled()) {
					bit.recycle();
					System.gc();
				}
			} else {
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Decodes srcPath in two passes: the first, with inJustDecodeBounds, only reads the size, and
	 * the second decodes pixels with the chosen inSampleSize in RGB_565. Returns null when the
	 * file is missing or can't be read.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		FileInputStream is = null;
		Bitmap bitmap1 = null;
		try {

			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(srcPath, newOpts);

			int widthRatio;
			int heightRatio;

			// Targets 480x640 for portrait and 640x480 otherwise. The divisions are integer, so
			// Math.ceil receives a whole number. Example: a 3000x4000 portrait gives 4000/640 = 6
			// and 3000/480 = 6, so the factor is 6.
			if (newOpts.outHeight > newOpts.outWidth) {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
			} else {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
			}

			// 取两个方向中较小的压缩比
			if (heightRatio < widthRatio) {
				widthRatio = heightRatio;
			}
			MyLog.e("tag", "压缩比率:" + widthRatio);
			// A ratio of 0 means the image is below the target on at least one side, since the
			// smaller ratio is kept. Example: a 400x300 image gives 0 for both, so a fixed factor
			// of 3 is used.
			if (widthRatio > 0) {
				newOpts.inSampleSize = widthRatio;
			} else {
				newOpts.inSampleSize = 3;
			}

			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;

			newOpts.inJustDecodeBounds = false;
			is = new FileInputStream(srcPath);

			bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);

			is.close();

			return bitmap1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fetches the record on a worker thread with m=find and fixed paging of page 1, size 30. On
	 * ztm "0" it copies the first record's fields into the up* fields and its non-"0" photo names
	 * into upImageArr by position, then signals handler_hqsuc. An empty reply goes to
	 * handler_hqnull, and anything else to handler_hqztm.
	 */
	private void httpData() {

		if (!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {

					String all_url = fuwuqi_url + huoqu_url;
					MyLog.e("tag", "获取url:" + all_url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "find"));
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", "2"));
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("u", uid));
					params.add(new BasicNameValuePair("pageNo", "1"));
					params.add(new BasicNameValuePair("pageSize", "30"));
					HttpPostRequest postRe = new HttpPostRequest(
							DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "返回数据:" + result);
					if (result == null || result.length() == 0) {
						handler_hqnull.sendEmptyMessage(0);
						return;
					}

					try {

						JSONObject obj = new JSONObject(result);
						// Only the first element of "data" is read. A missing key throws
						// JSONException, which is logged and reported through handler_hqztm.
						if (obj.has("ztm") && obj.getString("ztm").equals("0")) {

							JSONArray arr = obj.getJSONArray("data");
							JSONObject obj2 = arr.getJSONObject(0);
							upXian = obj2.getString("xian");
							upHezuoshe = obj2.getString("hezuoshe");
							upXingming = obj2.getString("xingming");
							upDianhua = obj2.getString("dianhua");
							upZJMJ = obj2.getString("zjmj");
							upZYSJ = obj2.getString("zysj");
							upFZDX = obj2.getString("fzdx");
							upZWLX = obj2.getString("zwlx");
							upPSNYMC = obj2.getString("psnymc");
							upBeizhu = obj2.getString("biezhu");
							// The "$" sits in a character class because split takes a regex, and a
							// bare $ would match the end of input.
							String[] rr = obj2.getString("photos").split(
									"[$]");
							for (int i = 0; i < rr.length; i++) {
								// A "0" part marks an empty slot and leaves that upImageArr entry
								// as "".
								if (!rr[i].equals("0")) {
									upImageArr[i] = rr[i];
								}
							}
							handler_hqsuc.sendEmptyMessage(2);
						} else {
							handler_hqztm.sendEmptyMessage(1);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler_hqztm.sendEmptyMessage(1);
					}
				}
			}).start();
		}

	}

	/**
	 * Each Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views. On failure upindex is left unchanged, so pressing upload
	 * again retries from the failed slot.
	 */
	private Handler handler_pfail = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
					"上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Stores the server name for the slot just uploaded, then scans onward for the next filled
	 * slot. Example: with slots 2 and 5 filled, slot 2's success moves to 5; after slot 5 the scan
	 * reaches 13, upindex becomes 13 and the fields are posted. The overlay stays visible
	 * throughout.
	 */
	private Handler handler_psucc = new Handler() {
		public void handleMessage(android.os.Message msg) {

			String[] arr = ((String) msg.obj).split(",");
			upImageArr[upindex] = arr[1];
			int i = upindex + 1;
			for (; i < imageArr.length; i++) {

				if (!imageArr[i].equals("")) {

					upindex = i;
					break;
				}
			}

			if (i == 13) {
				upindex = 13;
				upJiBenXinXi();
			} else {
				uploadImage();
			}

		};
	};

	/**
	 * Sets upindex to 13, so a retry posts the fields again without re-uploading photos whose
	 * names are already in upImageArr.
	 */
	private Handler handler_null = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
					"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Same recovery as handler_null: the overlay is hidden and the next press reposts only the
	 * fields.
	 */
	private Handler handler_ztm = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
					"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * ztm "0" empties every draft key and closes the screen. Three other codes get their own
	 * toasts, and any other code is shown as is. On every non-zero code the draft is kept for
	 * another try.
	 */
	private Handler handler_data = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			String ztm = (String) msg.obj;
			if (ztm.equals("001101")) {
				Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
						"用户登录超时", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000103")) {
				Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
						"参数错误", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000102")) {
				Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
						"无效访问", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("0")) {
				// Writes "" rather than removing keys, which handler_hqsuc treats like a missing
				// key, since it reads with a default of "" and compares against "".
				hcEditor.putString("xian", "");
				hcEditor.putString("hezuoshe", "");
				hcEditor.putString("name", "");
				hcEditor.putString("dianhua", "");
				hcEditor.putString("zjmj", "");
				hcEditor.putString("zysj", "");
				hcEditor.putString("fzdx", "");
				hcEditor.putString("zwlx", "");
				hcEditor.putString("psnymc", "");
				hcEditor.putString("beizhu", "");
				hcEditor.putString("photos", "");
				hcEditor.commit();
				Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
						"上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
						"ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
			}

		};
	};

	private Handler handler_hqnull = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
					"返回数据为null", Toast.LENGTH_LONG).show();
		};
	};
	private Handler handler_hqztm = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.this,
					"返回ztm不为0", Toast.LENGTH_LONG).show();
		};
	};
	/**
	 * For each field, a non-empty cached draft wins over the server value. Photos are restored
	 * only from the cache: local paths go into imageArr, with "0" meaning empty, while upImageArr
	 * already holds the server names from httpData.
	 */
	private Handler handler_hqsuc = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();

			if (!(hcShare.getString("xian", "").equals(""))) {
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			} else {
				edit_xiangmuqu.setText(upXian);
			}

			if (!(hcShare.getString("hezuoshe", "").equals(""))) {
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			} else {
				edit_hezuoshe.setText(upHezuoshe);
			}

			if (!(hcShare.getString("name", "").equals(""))) {
				edit_name.setText(hcShare.getString("name", ""));
			} else {
				edit_name.setText(upXingming);
			}

			if (!(hcShare.getString("dianhua", "").equals(""))) {
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			} else {
				edit_dianhua.setText(upDianhua);
			}

			if (!(hcShare.getString("zjmj", "").equals(""))) {
				edit_zjmj.setText(hcShare.getString("zjmj", ""));
			} else {
				edit_zjmj.setText(upZJMJ);
			}

			if (!(hcShare.getString("zysj", "").equals(""))) {
				edit_zysj.setText(hcShare.getString("zysj", ""));
			} else {
				edit_zysj.setText(upZYSJ);
			}

			if (!(hcShare.getString("fzdx", "").equals(""))) {
				edit_fzdx.setText(hcShare.getString("fzdx", ""));
			} else {
				edit_fzdx.setText(upFZDX);
			}

			if (!(hcShare.getString("zwlx", "").equals(""))) {
				edit_zwlx.setText(hcShare.getString("zwlx", ""));
			} else {
				edit_zwlx.setText(upZWLX);
			}

			if (!(hcShare.getString("psnymc", "").equals(""))) {
				edit_psnymc.setText(hcShare.getString("psnymc", ""));
			} else {
				edit_psnymc.setText(upPSNYMC);
			}

			if (!(hcShare.getString("beizhu", "").equals(""))) {
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			} else {
				edit_beizhu.setText(upBeizhu);
			}

			if (!(hcShare.getString("photos", "").equals(""))) {
				// Parts are matched to slots by position, so the cached string's order must follow
				// the 13 slots.
				String[] aa = hcShare.getString("photos", "").split("[$]");
				for (int i = 0; i < aa.length; i++) {
					if (aa[i].equals("0")) {
						imageArr[i] = "";
					} else {
						imageArr[i] = aa[i];
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	};

	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetConnected(Context context) {
		// Returns true only with a non-null context and an active network that is both connected
		// and available; with no active network it returns false.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null) {
				if (mNetInfo.isConnected()) {
					return mNetInfo.isAvailable();
				}
			}
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Starts updates if either location permission was granted for request 103. locManager is
		// checked because onDestroy sets it to null.
		if (requestCode == 103 && locManager != null
				&& (ActivityCompat.checkSelfPermission(this,
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(
					android.location.LocationManager.GPS_PROVIDER, 2000, 0,
					gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}

	@Override
	protected void onDestroy() {

		// Setting isStop first keeps httpData and upJiBenXinXi from starting new worker threads
		// from here on.
		isStop = true;
		if (locManager != null) {
			// Removing the listener stops the GPS updates that would otherwise keep reaching this
			// destroyed activity.
			locManager.removeUpdates(gpsListener);// 移除LocationListener监听
			locManager = null;
		}
		if (gpsListener != null) {
			gpsListener = null;
		}
		super.onDestroy();
	}
}
