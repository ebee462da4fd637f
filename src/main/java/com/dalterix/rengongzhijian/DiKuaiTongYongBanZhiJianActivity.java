/*
 * Collects a plot inspection record made of eight text fields, up to 13 camera photos and a GPS
 * fix, then uploads the photos one at a time before posting the form. Text and photo paths are
 * saved to a SharedPreferences draft named with zylx on every change, and onCreate restores them.
 * A click on the upload button scans imageArr from upindex. uploadImage runs on a worker thread,
 * handler_psucc records the server path in upImageArr and chains to the next filled slot, and
 * upJiBenXinXi posts every field together with the joined photo list. The handlers run on the main
 * thread and hide the progress overlay once the chain ends.
 */
package com.dalterix.rengongzhijian;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.DiKuaiTongYongBanZhiJianBaseAdapter;
import com.dalterix.adapter.DiKuaiTongYongBanZhiJianBaseAdapter.MyDiKuaiTYBZhaoPianListener;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives the adapter's camera and preview callbacks through MyDiKuaiTYBZhaoPianListener,
 * and its own onClick serves the title buttons and the enlarged image.
 */
public class DiKuaiTongYongBanZhiJianActivity extends Activity implements
		OnClickListener, MyDiKuaiTYBZhaoPianListener {
	private TextView biaotiText, rightText1, rightText2, text_riqi,
			text_weizhi, text_weizhi2;
	private ImageView bigImage, blackImage;
	private ListView mListView;
	private DiKuaiTongYongBanZhiJianBaseAdapter mAdapter;
	/**
	 * Dimming overlay shown together with proBar for the whole upload chain. Each end-state
	 * handler hides both, while handler_psucc leaves them visible as it moves to the next photo.
	 */
	private View blackView;
	private ProgressBar proBar;
	private LocationManager locManager;
	private LocationListener gpsListener;
	private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua,
			edit_zjmj, edit_beizhu, edit_zjrq, edit_zysj;
	/**
	 * upload_url is appended to fuwuqi_url for the form post. loc_lat and loc_lng stay empty until
	 * the first GPS fix, and both the upload button and the camera refuse to proceed while loc_lat
	 * is empty.
	 */
	private String uid, fuwuqi_url, upload_url = "NZhijian.do", photo_name,
			loc_lat = "",loc_lng = "";
	/**
	 * Slot chosen by the last camera request; onActivityResult stores the new photo path at this
	 * position.
	 */
	private int index;
	/**
	 * Set on the first GPS fix so that reverse geocoding runs once, not on every two-second
	 * update.
	 */
	private boolean isFanMa = false;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	// 13个图片
	private String[] imageArr = { "", "", "", "", "", "", "", "", "", "", "",
			"", "" };
	// 已上传的13个图片路径
	private String[] upImageArr = { "", "", "", "", "", "", "", "", "", "", "",
			"", "" };
	/**
	 * Next photo slot to upload, from 0 to 12. The value 13 means no photo is pending, so the next
	 * upload click goes straight to the form post. Example: with photos in slots 2 and 5, a click
	 * sets it to 2, the success handler moves it to 5 and then to 13.
	 */
	private int upindex = 0;
	/**
	 * Set in onDestroy so that a photo chain finishing after the screen closes does not start the
	 * form post.
	 */
	private Boolean isStop = false;

	/**
	 * Directory where the camera writes each photo; the watermarked copy later overwrites that
	 * same file.
	 */
	private String camera_path = Environment.getExternalStorageDirectory()
			+ "/zj_image";
	/**
	 * Draft store whose name includes zylx, so each work type keeps its own saved fields and photo
	 * list.
	 */
	private SharedPreferences hcShare;
	private Editor hcEditor;
	private String zylx;

	/**
	 * A photo upload failure leaves upindex on the failed slot. The next click therefore retries
	 * from that photo and keeps the server paths already stored in upImageArr.
	 */
	private Handler handler_pfail = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiTongYongBanZhiJianActivity.this, "上传失败,\u8bf7重新上传", Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * Receives the two-field reply from uploadImage and keeps the second comma-separated field as
	 * that slot's server path. It then looks for the next non-empty slot after upindex. If the
	 * loop runs off the end, i is 13 and the form is posted; otherwise the next photo upload
	 * starts, so only one upload thread runs at a time.
	 */
	private Handler handler_psucc = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			String[] arr = result.split(",");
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
		}
	};
	/**
	 * Handles an empty or null form reply. Setting upindex to 13 makes a retry repost the form
	 * with the paths already in upImageArr instead of uploading the photos again.
	 */
	private Handler handler_null = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiTongYongBanZhiJianActivity.this, "返回数据为null,\u8bf7重新上传",
					Toast.LENGTH_SHORT).show();
		}

	};
	/**
	 * Handles a reply that has no ztm field or is not valid JSON, with the same upindex reset as
	 * handler_null.
	 */
	private Handler handler_ztm = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiTongYongBanZhiJianActivity.this, "返回数据无ztm,\u8bf7重新上传",
					Toast.LENGTH_SHORT).show();

		}

	};
	/**
	 * Branches on the ztm value from the form reply. Three known codes each get their own message.
	 * "0" counts as success: it blanks every draft key so the next visit starts empty and then
	 * closes the screen. Any other value is shown in the toast.
	 */
	private Handler handler_data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			String ztm = (String) msg.obj;
			if (ztm.equals("001101")) {
				Toast.makeText(DiKuaiTongYongBanZhiJianActivity.this, "用户登录超时",
						Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000103")) {
				Toast.makeText(DiKuaiTongYongBanZhiJianActivity.this, "参数错误",
						Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000102")) {
				Toast.makeText(DiKuaiTongYongBanZhiJianActivity.this, "无效访问",
						Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("0")) {
				hcEditor.putString("xian", "");
				hcEditor.putString("hezuoshe", "");
				hcEditor.putString("name", "");
				hcEditor.putString("dianhua", "");
				hcEditor.putString("zjmj", "");
				hcEditor.putString("zysj", "");
				hcEditor.putString("zjrq", "");
				hcEditor.putString("beizhu", "");
				hcEditor.putString("photos", "");
				hcEditor.commit();
				Toast.makeText(DiKuaiTongYongBanZhiJianActivity.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(DiKuaiTongYongBanZhiJianActivity.this,
						"ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.dikuaishengengzhaopian);
		PublicClass pc = new PublicClass();
		// Server base URL; both the upload servlet name and upload_url are appended to it.
		fuwuqi_url = pc.TDFUWUQI;
		SharedPreferences share = getSharedPreferences("rgzjzhlogin_success",
				Activity.MODE_PRIVATE);
		uid = share.getString("userid", "");// 用户账户
		// Work type from the launching intent. It selects the draft store, is passed to the
		// adapter and is sent as the zuoye parameter.
		zylx = getIntent().getStringExtra("zylx");
		hcShare = getSharedPreferences("dktongyongbanzjhc" + zylx, Context.MODE_PRIVATE);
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
		edit_zjrq = (EditText) findViewById(R.id.nongjichezhaopian_edit_zhijianriqi);
		edit_zysj = (EditText) findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);
		edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
		mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
		mAdapter = new DiKuaiTongYongBanZhiJianBaseAdapter(this, imageArr, this,
				fuwuqi_url, zylx);
		mListView.setAdapter(mAdapter);
		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only warns. Location updates are still requested below and deliver no fix until GPS is
		// switched on.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "\u8bf7\u6253开GPS\u5b9a\u4f4d", Toast.LENGTH_LONG).show();
		}
		// Each fix overwrites loc_lat and loc_lng with six decimals, e.g. 30.123456. Locale.US
		// keeps a dot as the decimal mark, so the Double.parseDouble calls in fanbianmaFun and
		// onActivityResult can read the values back.
		gpsListener = new LocationListener() {
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			public void onProviderEnabled(String provider) {

			}

			public void onProviderDisabled(String provider) {

			}

			public void onLocationChanged(Location loc) {
				loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):" + loc_lat + "---"
						+ loc_lng);
				MyLog.e("tag", loc_lat + "--" + loc_lng);
				if(!isFanMa){
					isFanMa=true;
					fanbianmaFun();
				}
			}
		};
		// Without either location permission it is requested, and GPS updates start once it is
		// granted. The date label, draft saving and draft restore are set up either way.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat
						.checkSelfPermission(
								this,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, 103);
		} else {
			// Updates arrive every 2000 ms with no minimum distance between them.
			locManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		// The date is only displayed; it is not among the upload parameters.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date(System.currentTimeMillis());
		text_riqi.setText("日期:" + format.format(date));
		// After every edit, each watcher commits its field to the draft under the key that the
		// restore block below and the success handler also use.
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
		edit_zjrq.addTextChangedListener(new TextWatcher() {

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
				hcEditor.putString("zjrq", edit_zjrq.getText().toString());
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
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
		// The restore runs after the watchers are attached, so each setText also writes the same
		// value back to the draft.
		if (!hcShare.getString("xian", "").equals("")) {
			edit_xiangmuqu.setText(hcShare.getString("xian", ""));
		}
		if (!hcShare.getString("hezuoshe", "").equals("")) {
			edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
		}
		if (!hcShare.getString("name", "").equals("")) {
			edit_name.setText(hcShare.getString("name", ""));
		}
		if (!hcShare.getString("dianhua", "").equals("")) {
			edit_dianhua.setText(hcShare.getString("dianhua", ""));
		}
		if (!hcShare.getString("zjmj", "").equals("")) {
			edit_zjmj.setText(hcShare.getString("zjmj", ""));
		}
		if (!hcShare.getString("zysj", "").equals("")) {
			edit_zysj.setText(hcShare.getString("zysj", ""));
		}
		if (!hcShare.getString("zjrq", "").equals("")) {
			edit_zjrq.setText(hcShare.getString("zjrq", ""));
		}
		if (!hcShare.getString("beizhu", "").equals("")) {
			edit_beizhu.setText(hcShare.getString("beizhu", ""));
		}
		// photos holds 13 entries separated by "$", with "0" for an empty slot, and mapping "0"
		// back to "" keeps each slot in place. The pattern [$] matches a literal dollar sign,
		// because a bare $ in a regex is the end anchor. The "0" placeholder also stops
		// String.split from dropping trailing empty fields.
		if (!hcShare.getString("photos", "").equals("")) {
			String aa[] = hcShare.getString("photos", "").split("[$]");
			for (int i = 0; i < aa.length; i++) {
				if (aa[i].equals("0")) {
					imageArr[i] = "";
				} else {
					imageArr[i] = aa[i];
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Converts the GPS fix to Baidu's coordinate system with CoordinateConverter, then asks
	 * GeoCoder for an address. The listener writes either the address or a failure message to
	 * text_weizhi2. It is called only from the first fix, so loc_lat and loc_lng are already set
	 * and parseable.
	 */
	private void fanbianmaFun() {
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordType.GPS);
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					text_weizhi2.setText("反编码失败!");
					return;
				}
				text_weizhi2.setText("位置描述:" + result.getAddress());
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {

			}
		});
		op = new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}
	/**
	 * The upload branch checks, in this order: the network, a GPS fix, the four required fields,
	 * and no "$" in those fields or in the note. It then shows the overlay and scans for the first
	 * filled slot from upindex. If none remains (i reaches 13, or upindex is already 13), the form
	 * goes out directly; otherwise the photo chain begins.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton1:

			break;
		case R.id.biaoti_title_rightbutton2:
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if (loc_lat.equals("")) {
				Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_xiangmuqu.getText().toString().length() == 0
					|| edit_hezuoshe.getText().toString().length() == 0
					|| edit_name.getText().toString().length() == 0
					|| edit_dianhua.getText().toString().length() == 0) {
				Toast.makeText(this, "项目县、合作社、姓名、电话必填",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_xiangmuqu.getText().toString().contains("$")
					|| edit_hezuoshe.getText().toString().contains("$")
					|| edit_name.getText().toString().contains("$")
					|| edit_dianhua.getText().toString().contains("$")) {
				Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_beizhu.getText().toString().length() != 0) {
				if (edit_beizhu.getText().toString().contains("$")) {
					Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);

			int i = upindex;
			for (; i < imageArr.length; i++) {
				if (!imageArr[i].equals("")) {
					upindex = i;
					break;
				}
			}
			if (i == 13 || upindex == 13) {
				upJiBenXinXi();
			} else {
				uploadImage();
			}
			break;
		// Closes the enlarged preview and swaps in the default drawable so the view no longer
		// holds the shown bitmap.
		case R.id.nongjichezhaopian_bigimage:
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Uploads the file in slot upindex on a worker thread and reports back through the handlers,
	 * because Android does not allow network calls on the main thread. A reply equal to the string
	 * checked below, or one without exactly two comma-separated fields, counts as failure; only a
	 * two-field reply reaches handler_psucc.
	 */
	private void uploadImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File mmFile = new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(mmFile, RequestURL);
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
	 * Posts the form on a worker thread. upImageArr is joined like the draft, in slot order, with
	 * "0" for slots that have no server path. For example, paths a and c in slots 0 and 2 give
	 * "a$0$c$0$0..." with 13 entries. An empty reply goes to handler_null, a reply with ztm to
	 * handler_data, and a reply without ztm or with bad JSON to handler_ztm.
	 */
	private void upJiBenXinXi() {
		if (isStop) {
			return;
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url = fuwuqi_url + upload_url;
					String zhStr = "";
					for (int k = 0; k < upImageArr.length; k++) {
						if (k == 0) {
							if (upImageArr[k].equals("")) {
								zhStr = "0";
							} else {
								zhStr = upImageArr[k];
							}
						} else {
							if (upImageArr[k].equals("")) {
								zhStr = zhStr + "$0";
							} else {
								zhStr = zhStr + "$" + upImageArr[k];
							}
						}
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>(); //键值对
			        params.add(new BasicNameValuePair("m", "check"));
			        params.add(new BasicNameValuePair("id", "0"));
			        params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
			        params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
			        params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
			        params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
			        params.add(new BasicNameValuePair("lng", loc_lng));
			        params.add(new BasicNameValuePair("lat", loc_lat));
			        params.add(new BasicNameValuePair("leixing", "2"));
			        params.add(new BasicNameValuePair("zuoye", zylx));
			        params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
			        params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText().toString()));
			        params.add(new BasicNameValuePair("zjrq", edit_zjrq.getText().toString()));
			        params.add(new BasicNameValuePair("zysj", edit_zysj.getText().toString()));
			        params.add(new BasicNameValuePair("photos", zhStr));
			        
			        params.add(new BasicNameValuePair("u", uid));
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiTongYongBanZhiJianActivity.this);
					String result  = postRe.httpPostRequest(all_url,params);
					MyLog.e("tag", "结果:" + result);
					if (result == null || result.length() == 0) 
					{
						handler_null.sendEmptyMessage(0);
					} 
					else 
					{
						try {
							JSONObject obj = new JSONObject(result);
							if (obj.has("ztm")) {
								String ztm = obj.getString("ztm");
								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);
							} else {
								handler_ztm.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_ztm.sendEmptyMessage(1);
						}
					}
				}
			}).start();
		}
	}
	/**
	 * Called by the adapter when a slot's camera button is tapped. It needs a GPS fix because the
	 * watermark draws the coordinates. The timestamped file name and the slot are kept in fields,
	 * since onActivityResult finds the photo through photo_name and stores it at index.
	 * EXTRA_OUTPUT makes the camera write the full image to that file.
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
		if (!path1.exists()) {
			path1.mkdirs();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date2 = new Date(System.currentTimeMillis());
		photo_name = "MT" + format.format(date2) + ".jpg";
		File file2 = new File(path1, photo_name);
		itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file2));
		itent_pai.putExtra("orientation", 0);
		startActivityForResult(itent_pai, 102);
	}
	/**
	 * Shows the bitmap passed from the adapter in the full-screen overlay; clicking the overlay
	 * hides it again in onClick.
	 */
	@Override
	public void imageclickFun(Bitmap bitm) {
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}
	/**
	 * Downsamples the photo and draws longitude and latitude in red, to four decimals, 20 px from
	 * the left and 30 px above the bottom. It then overwrites the original file, records the path
	 * in the slot and saves the updated photo list to the draft.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera leaves the slot unchanged.
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
			if (bit == null) {
				Toast.makeText(this, "照片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The copy must be mutable, because Canvas can only draw onto a mutable bitmap; the
			// decoded source is recycled afterwards.
			Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG); // 创建画笔
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26f);
			String familyName = "宋体";
			Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Paint.Align.LEFT);
			float x = 20; // 绘制的x坐标
			float y = bit.getHeight() - 30; // 绘制的y坐标
			mCanvas.drawText("坐标: " + String.format("%.4f", Double.parseDouble(loc_lng)) + ","+String.format("%.4f", Double.parseDouble(loc_lat)), x, y, textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			if (!bit.isRecycled()) {
				bit.recycle();
				System.gc();
			}
			File dir = new File(camera_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			BufferedOutputStream bos;
			File file = new File(dir, photo_name);
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				// Writing to the same file replaces the camera's full-size original with the
				// downsampled, watermarked JPEG at quality 70.
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			imageArr[index] = camera_path + "/" + photo_name;
			// upindex moves back to this slot if the slot comes earlier, so a photo added or
			// retaken after some uploads still gets uploaded. For example, upindex 13 after a
			// failed form post plus a new photo in slot 4 gives 4.
			upindex = Math.min(upindex, index);
			mAdapter.notifyDataSetChanged();
			MyLog.e("tag", "照片的路径:" + imageArr[index]);
			// Same 13-entry "$" join as the upload, but of local paths, so a restored draft shows
			// the photos again.
			String zhStr = "";
			for (int k = 0; k < imageArr.length; k++) {
				if (k == 0) {
					if (imageArr[k].equals("")) {
						zhStr = "0";
					} else {
						zhStr = imageArr[k];
					}
				} else {
					if (imageArr[k].equals("")) {
						zhStr = zhStr + "$0";
					} else {
						zhStr = zhStr + "$" + imageArr[k];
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
		}
	}
	/**
	 * The first pass decodes only the bounds. The sample size is the smaller of two integer ratios
	 * against 640x480 in the image's orientation. For example, a 3264x2448 landscape photo gives
	 * 2448/480 = 5 and 3264/640 = 5, so 5. When a side is below its target the ratio is 0, and a
	 * fixed sample size of 3 is used. Returns null when the file cannot be opened or decoded.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
		int be;
		if (newOpts.outHeight > newOpts.outWidth) {
			be = (int) Math.ceil(newOpts.outHeight / 640);
			int ww = (int) Math.ceil(newOpts.outWidth / 480);
			if (be > ww) {
				be = ww;
			}
		} else {
			be = (int) Math.ceil(newOpts.outHeight / 480);
			int ww = (int) Math.ceil(newOpts.outWidth / 640);
			if (be > ww) {
				be = ww;
			}
		}
		MyLog.e("tag", "压缩比率:" + be);
		if (be > 0) {
			newOpts.inSampleSize = be;
		} else {
			newOpts.inSampleSize = 3;
		}
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		newOpts.inJustDecodeBounds = false;
		try {
			FileInputStream is = new FileInputStream(srcPath);
			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns true only for a non-null context whose active network reports both connected and
	 * available; with no active network it returns false.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	/**
	 * For request 103, starts the same GPS updates as onCreate if either location permission is
	 * now granted. A denial leaves loc_lat empty, so the upload and the camera stay blocked.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 103 && locManager != null
				&& (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}

	/**
	 * Stops GPS updates so the listener no longer fires after the screen closes, and sets isStop
	 * so that upJiBenXinXi returns without posting.
	 */
	@Override
	protected void onDestroy() {
		isStop = true;
		if (locManager != null) {
			locManager.removeUpdates(gpsListener);
			locManager = null;
		}
		if (gpsListener != null) {
			gpsListener = null;
		}
		super.onDestroy();
	}
}
