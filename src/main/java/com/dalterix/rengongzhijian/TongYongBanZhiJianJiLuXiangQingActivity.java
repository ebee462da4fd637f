/*
 * Shows and edits one quality-inspection record, chosen by the "id" intent extra. On start it
 * fetches the record from the server and fills the form, preferring values the user typed earlier
 * and that were cached per record. A GPS fix is shown, reverse-geocoded once, and required before
 * taking photos or uploading. Each photo slot in the list launches the camera; the shot is
 * downscaled, stamped with the coordinates and saved back. On upload, the photos go one at a time,
 * each storing the server's reply, and then the form is posted. Worker threads report back through
 * Handler fields so that all view changes happen on the main thread.
 */
package com.dalterix.rengongzhijian;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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
import com.dalterix.adapter.TongYongBanZhiJianJiLuXiangQingBaseAdapter;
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

/**通用版质检 记录详情
 */
public class TongYongBanZhiJianJiLuXiangQingActivity extends Activity implements
		View.OnClickListener, TongYongBanZhiJianJiLuXiangQingBaseAdapter.MyTYBJLXQZhaoPianListener
{
	/**
	 * Base server address from PublicClass; every request URL in this class is built by appending
	 * a path to it.
	 */
	private String fuwuqi_url;// 服务器的域名地址
	/**
	 * Fetching and uploading use the same endpoint; the "m" parameter picks the action: "find" in
	 * httpData and "check" in upJiBenXinXi.
	 */
	private String huoqu_url = "NZhijian.do";
	private String upload_url = "NZhijian.do";
	private String uid;// 用户id
	private String chuan_id;// 传过来的id

	private TextView biaotiText;// 标题
	private ImageView blackImage;
	private TextView rightText1;
	private TextView rightText2;

	private TextView text_riqi;
	private TextView text_weizhi;
	private TextView text_weizhi2;
	private EditText edit_xiangmumc;
	private EditText edit_xiangmuqu;
	private EditText edit_hezuoshe;
	private EditText edit_cun;
	private EditText edit_name;
	private EditText edit_dianhua;
	private EditText edit_shigongdanwei;
	private EditText edit_shigongfuzeren;
	private EditText edit_beizhu;
	private ListView mListView;
	private TongYongBanZhiJianJiLuXiangQingBaseAdapter mAdapter;

	private View blackView;
	private ProgressBar proBar;
	private ImageView bigImage;

	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * Empty until the first GPS fix arrives. paizhaoclickFun and the upload branch of onClick both
	 * refuse to proceed while it is empty.
	 */
	private String loc_lat = "";// 用于上传的定位gps信息
	private String loc_lng = "";

	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	/**
	 * Set on the first fix so that fanbianmaFun runs only once per activity, even though updates
	 * keep arriving every two seconds.
	 */
	private boolean isFanMa = false;// 是否已反编码

	/**
	 * Fifteen photo slots holding local file paths, where "" means the slot is empty. Filled by
	 * onActivityResult and restored from the cache in handler_hqsuc.
	 */
	private String[] imageArr =
	{ "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };// 界面上显示的图片
	/**
	 * Per-slot names returned by the server, in the same 15 positions as imageArr. Filled from the
	 * fetched record in httpData and from upload replies in handler_psucc, then joined into the
	 * "photos" parameter.
	 */
	private String[] upImageArr =
	{ "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };// 要上传到服务器上的图片信息

	/**
	 * Slot that the pending camera shot belongs to. Set before the camera starts and read in
	 * onActivityResult.
	 */
	private int index;// 当前拍照的位置
	/**
	 * Cursor for the sequential upload: the slot being uploaded or the next slot to scan from. 15
	 * (the array length) means nothing is pending, so a later upload tap goes straight to the form
	 * unless a new photo lowers it.
	 */
	private int upindex = 0;// 序号 数组存到哪里了

	/**
	 * File name of the pending shot, shared between paizhaoclickFun and onActivityResult.
	 */
	private String photo_name;// 照片的名字

	/**
	 * Set in onDestroy. httpData and upJiBenXinXi start no new request thread once it is true.
	 */
	private Boolean isStop = false;// 是否停止了

	private String camera_path = Environment.getExternalStorageDirectory()
			+ "/zj_image";// 照片的路径

	/**
	 * Per-record cache of the form fields and photo paths, so unsent edits survive leaving the
	 * screen.
	 */
	private SharedPreferences hcShare;// 缓存数据
	private SharedPreferences.Editor hcEditor;

	/**
	 * Values from the fetched record, used for any field whose cached value is empty.
	 */
	private String upXiangmu;
	private String upXian;
	private String upHezuoshe;
	private String upCun;
	private String upXingming;
	private String upDianhua;
	private String upSgdw;
	private String upSgfzr;
	private String upBeizhu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Initialises the map SDK before fanbianmaFun creates a GeoCoder and a
		// CoordinateConverter.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.tongyongbanzhijianzhaopian);
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		// The user id saved at login; it becomes "" if it is absent and is sent as "u" with every
		// request.
		SharedPreferences hc = getSharedPreferences("rgzjzhlogin_success",
				MODE_PRIVATE);
		uid = hc.getString("userid", "");
		chuan_id = getIntent().getStringExtra("id");
		MyLog.e("tag", "传过来的id----" + chuan_id);

		// The file name includes the record id, so each record keeps its own cache. A missing
		// extra makes the name end in "null".
		hcShare = getSharedPreferences("tongyongbanzjhc" + chuan_id,
				MODE_PRIVATE);
		hcEditor = hcShare.edit();

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("通用版质检");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		// The second right-hand title button is the upload button; the first is hidden and its
		// click case does nothing.
		rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2 = (TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);

		text_riqi = (TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2 = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);
		edit_xiangmumc = (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmumingcheng);
		edit_xiangmuqu = (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe = (EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_cun = (EditText) findViewById(R.id.nongjichezhaopian_edit_cun);
		edit_name = (EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua = (EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_shigongdanwei = (EditText) findViewById(R.id.nongjichezhaopian_edit_shigongdanwei);
		edit_shigongfuzeren = (EditText) findViewById(R.id.nongjichezhaopian_edit_shigongfuzeren);
		edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
		mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
		// The activity is passed as the listener, so the adapter's slot taps arrive in
		// paizhaoclickFun and imageclickFun.
		mAdapter = new TongYongBanZhiJianJiLuXiangQingBaseAdapter(this,
				imageArr, upImageArr, this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only a warning is shown; GPS updates are still requested below and start once the
		// provider is turned on.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
					"请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		gpsListener = new LocationListener()
		{

			public void onStatusChanged(String provider, int status,
					Bundle extras)
			{

			}

			public void onProviderEnabled(String provider)
			{

			}

			public void onProviderDisabled(String provider)
			{

			}

			public void onLocationChanged(Location loc)
			{
				// Locale.US keeps '.' as the decimal separator, so Double.parseDouble in
				// fanbianmaFun and onActivityResult can read these strings back. Example:
				// 39.9087123 becomes "39.908712".
				loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
				MyLog.e("tag", loc_lat + "--" + loc_lng);
				if (!isFanMa)
				{
					isFanMa = true;
					fanbianmaFun();
				}
			}
		};
		// If neither location permission is granted, it is requested here and location updates
		// start in onRequestPermissionsResult. The rest of onCreate runs either way.
		if (ActivityCompat.checkSelfPermission(TongYongBanZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TongYongBanZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(TongYongBanZhiJianJiLuXiangQingActivity.this, new String[]
			{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 103);
		} else {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
		}
		// Placeholder text; the first fix replaces it through onLocationChanged.
		text_weizhi.setText("GPS定位中......");
		// Only the day is shown, for example "日期:2020.01.31"; it is not sent to the server.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(System.currentTimeMillis());
		String timeString = dateFormat.format(curDate);
		text_riqi.setText("日期:" + timeString);
		// The overlay and spinner are hidden again by the handler_hq* handlers when the fetch
		// finishes. If there is no network, they are hidden at once.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		if (!isNetConnected(TongYongBanZhiJianJiLuXiangQingActivity.this))
		{
			Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
					"请连接网络", Toast.LENGTH_LONG).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		} else
		{
			httpData();
		}

		// Each watcher below commits its field to hcShare after every edit, under the keys
		// xiangmu, xian, hezuoshe, cun, name, dianhua, sgdw, sgfzr and beizhu. handler_hqsuc reads
		// these keys back, and handler_data clears them after a successful upload.
		edit_xiangmumc.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("xiangmu", edit_xiangmumc.getText()
						.toString());
				hcEditor.commit();
			}
		});
		edit_xiangmuqu.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText()
						.toString());
				hcEditor.commit();
			}
		});
		edit_cun.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("cun", edit_cun.getText().toString());
				hcEditor.commit();
			}
		});
		edit_name.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_shigongdanwei.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("sgdw", edit_shigongdanwei.getText()
						.toString());
				hcEditor.commit();
			}
		});
		edit_shigongfuzeren.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("sgfzr", edit_shigongfuzeren.getText()
						.toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}

	/**
	 * The current permission state is checked again instead of reading grantResults, and either
	 * fine or coarse location is enough. The null checks skip registration if the listener is
	 * already gone.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode == 103 && locManager != null && gpsListener != null
				&& (ActivityCompat.checkSelfPermission(TongYongBanZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(TongYongBanZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
		{
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton1:
			break;
		case R.id.biaoti_title_rightbutton2:
		{
			// Checks run in order: network, GPS fix, required fields, '$' in the required fields,
			// then '$' in the note. Only the first failure is reported.
			if (!isNetConnected(TongYongBanZhiJianJiLuXiangQingActivity.this))
			{
				Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
						"请连接网络", Toast.LENGTH_SHORT).show();
			} else
			{
				if (loc_lat.equals(""))
				{
					Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
							"正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				} else
				{
					// Only these six fields are required; the construction unit, its responsible
					// person and the note may stay empty.
					if (edit_xiangmumc.getText().toString().length() == 0
							|| edit_xiangmuqu.getText().toString().length() == 0
							|| edit_hezuoshe.getText().toString().length() == 0
							|| edit_cun.getText().toString().length() == 0
							|| edit_name.getText().toString().length() == 0
							|| edit_dianhua.getText().toString().length() == 0)
					{
						Toast.makeText(
								TongYongBanZhiJianJiLuXiangQingActivity.this,
								"项目、县、合作社、村、姓名、电话必填",
								Toast.LENGTH_SHORT).show();
					} else
					{
						// A '$' in any of the six required fields blocks the upload.
						if (edit_xiangmumc.getText().toString().contains("$")
								|| edit_xiangmuqu.getText().toString()
										.contains("$")
								|| edit_hezuoshe.getText().toString()
										.contains("$")
								|| edit_name.getText().toString().contains("$")
								|| edit_dianhua.getText().toString()
										.contains("$")
								|| edit_cun.getText().toString().contains("$"))
						{
							Toast.makeText(
									TongYongBanZhiJianJiLuXiangQingActivity.this,
									"不能含有$符号", Toast.LENGTH_SHORT).show();
						} else
						{
							if (edit_beizhu.getText().toString().length() != 0
									&& edit_beizhu.getText().toString()
											.contains("$"))
							{
								Toast.makeText(
										TongYongBanZhiJianJiLuXiangQingActivity.this,
										"备注不能含有$符号", Toast.LENGTH_SHORT)
										.show();
							} else
							{
								// The overlay stays up until one of the upload result handlers
								// hides it.
								blackView.setVisibility(View.VISIBLE);
								proBar.setVisibility(View.VISIBLE);
								// 判断是否上传图片
								int i = upindex;
								for (; i < imageArr.length; i++)
								{
									if (!imageArr[i].equals(""))
									{
										upindex = i;
										break;
									}
								}
								// i reaches 15 when no filled slot is found, and upindex is 15
								// after an earlier upload finished. In both cases only the form is
								// posted, together with whatever upImageArr already holds.
								if (i == 15 || upindex == 15)
								{
									// 说明没有上传图片直接上传基本信息就可以
									upJiBenXinXi();
								} else
								{
									// 上传图片
									uploadImage();
								}
							}
						}
					}

				}
			}
		}
			break;
		case R.id.nongjichezhaopian_bigimage:
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		}
	}

	/** 上传图片
	 */
	private void uploadImage()
	{
		// Runs off the main thread because the upload blocks. The slot uploaded is whatever
		// upindex holds when the thread runs.
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// Photos go to a separate upload servlet under the same server address.
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				// Both a fixed retry reply and any reply that does not split into exactly two
				// comma-separated parts count as failure.
				if (res.equals("重新上传"))
				{
					handler_pfail.sendEmptyMessage(2);
				} else
				{
					String[] arr = res.split(",");
					if (arr.length == 2)
					{
						// The whole reply is passed on; handler_psucc keeps the part after the
						// comma.
						Message m = new Message();
						m.obj = res;
						handler_psucc.sendMessage(m);
					} else
					{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	/** 上传基本信息
	 */
	private void upJiBenXinXi()
	{
		// No request is started once the activity has been destroyed, so a chain of photo uploads
		// ending after onDestroy posts nothing.
		if (!isStop)
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					String all_url = fuwuqi_url + upload_url;
					String zhStr = "";
					// Joins the 15 server photo names with '$' and uses "0" for an empty slot.
					// Example: only slot 1 set to "x" gives "0$x$0$…$0", with 15 fields.
					for (int i = 0; i < upImageArr.length; i++)
					{
						if (i == 0)
						{
							if (upImageArr[i].equals(""))
							{
								zhStr = "0";
							} else
							{
								zhStr = upImageArr[i];
							}
						} else
						{
							if (upImageArr[i].equals(""))
							{
								zhStr = zhStr + "$0";
							} else
							{
								zhStr = zhStr + "$" + upImageArr[i];
							}
						}
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// "check" asks the endpoint to save the record; the rest are the current form
					// values, the GPS fix and the joined photo names.
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu
							.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe",
							edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name
							.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua
							.getText().toString()));
					params.add(new BasicNameValuePair("xiangmu",
							edit_xiangmumc.getText().toString()));
					params.add(new BasicNameValuePair("cun", edit_cun.getText()
							.toString()));
					params.add(new BasicNameValuePair("sgdw",
							edit_shigongdanwei.getText().toString()));
					params.add(new BasicNameValuePair("sgfzr",
							edit_shigongfuzeren.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					// The same fixed leixing and zuoye values that httpData sends with "find".
					params.add(new BasicNameValuePair("leixing", "3"));
					params.add(new BasicNameValuePair("zuoye", "0"));
					params.add(new BasicNameValuePair("biezhu", edit_beizhu
							.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("u", uid));
					HttpPostRequest postRe = new HttpPostRequest(
							TongYongBanZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:" + result);
					// A null or empty reply goes to handler_null. Valid JSON with ztm goes to
					// handler_data. JSON without ztm, or unparseable text, goes to handler_ztm.
					if (result != null && result.length() != 0)
					{
						try
						{
							JSONObject jobj = new JSONObject(result);
							if (jobj.has("ztm"))
							{
								String ztm = jobj.getString("ztm");
								Message m = new Message();
								m.obj = ztm;
								handler_data.sendMessage(m);
							} else
							{
								handler_ztm.sendEmptyMessage(1);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							handler_ztm.sendEmptyMessage(1);
						}
					} else
					{
						handler_null.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	// 拍照
	@Override
	public void paizhaoclickFun(int position)
	{
		// A fix is required first because onActivityResult stamps the coordinates on the photo and
		// parses loc_lat and loc_lng.
		if (loc_lat.equals(""))
		{
			Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
					"定位成功后再拍照", Toast.LENGTH_SHORT).show();
		} else
		{
			index = position;
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
			// Creates the photo folder on first use, including parent folders.
			if (!path1.exists())
			{
				path1.mkdirs();
			}
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			java.util.Date curDate = new java.util.Date(System
					.currentTimeMillis());
			// Names the file by the current second, for example "MT20200131081530.jpg".
			photo_name = "MT" + dateFormat.format(curDate) + ".jpg";
			File file = new File(path1, photo_name);
			itent_pai.putExtra("orientation", 0);
			// With EXTRA_OUTPUT set, the camera writes the full-size picture to this file, so
			// onActivityResult reads it from disk instead of from the returned Intent.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);
		}
	}

	@Override
	public void imageclickFun(Bitmap bitmap)
	{
		// Shows the tapped slot's picture full-screen; tapping the large image takes the bigimage
		// case in onClick, which hides it.
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE);
	}

	// 照片拍好后返回控制
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture leaves the slot and the cache unchanged.
		if (resultCode == RESULT_OK)
		{
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
						"sd卡不存在", Toast.LENGTH_SHORT).show();
			} else
			{
				// Loads a downscaled copy of the shot; the early return leaves the slot empty if
				// decoding fails.
				Bitmap bit = compressImageFromFile(camera_path + "/"
						+ photo_name);
				if (bit == null)
				{
					return;
				}
				// A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
				Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
				Canvas mCanvas = new Canvas(newBit);
				mCanvas.drawBitmap(bit, 0, 0, null);

				int textSize = 26;
				int color = android.graphics.Color.RED;
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
						| Paint.DEV_KERN_TEXT_FLAG);
				textPaint.setColor(color);
				textPaint.setTextSize(textSize);
				String familyName = "宋体";
				Typeface typeFace = Typeface.create(familyName,
						Typeface.BOLD);
				textPaint.setTypeface(typeFace);
				textPaint.setTextAlign(Paint.Align.LEFT);
				// Stamps longitude first, then latitude, each to four decimals. Example: lng
				// "116.397128" and lat "39.908712" give "坐标: 116.3971,39.9087".
				String str = "坐标: " + String.format("%.4f", Double.parseDouble(loc_lng)) + "," + String.format("%.4f", Double.parseDouble(loc_lat));
				// 放置水印
				mCanvas.drawText(str, 20, bit.getHeight() - 30, textPaint);

				mCanvas.save(Canvas.ALL_SAVE_FLAG);
				mCanvas.restore();

				// The source bitmap is no longer needed once it has been copied and drawn, so its
				// pixels are released before the JPEG is written.
				if (bit != null && !bit.isRecycled())
				{
					bit.recycle();
					bit = null;
					System.gc();
				}
				File dir = new File(camera_path);
				if (!dir.exists())
				{
					dir.mkdir();
				}
				File file = new File(dir, photo_name);
				try
				{
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));
					// Overwrites the camera's file under the same name with the stamped,
					// downscaled JPEG at quality 70.
					newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				// Records the path, then moves the upload cursor back to this slot if it was
				// further on. Example: upindex 15 after an earlier upload and a new shot in slot 4
				// give upindex 4, so the next upload starts there.
				imageArr[index] = camera_path + "/" + photo_name;
				upindex = Math.min(upindex, index);
				mAdapter.notifyDataSetChanged();
				MyLog.e("tag", "照片的路径:" + imageArr[index]);
				String zhStr="";
				// Caches the local paths in the same '$'-joined form upJiBenXinXi uses, with "0"
				// for empty slots, so handler_hqsuc can restore them later.
				for(int i=0;i<imageArr.length;i++)
				{
					if(i==0)
					{
						if(imageArr[i].equals(""))
						{
							zhStr="0";
						}else
						{
							zhStr=imageArr[i];
						}
					}else
					{
						if(imageArr[i].equals(""))
						{
							zhStr=zhStr+"$0";
						}else
						{
							zhStr=zhStr+"$"+imageArr[i];
						}
					}
				}
				hcEditor.putString("photos", zhStr);
				hcEditor.commit();
				// The stamped bitmap has been written to disk and is released here.
				if (newBit != null && !newBit.isRecycled())
				{
					newBit.recycle();
					newBit = null;
					System.gc();
				}
				if (bit != null && !bit.isRecycled())
				{
					bit.recycle();
					bit = null;
					System.gc();
				}
			}

		}
	}

	/**
	 * 根据路径对图片进行适度的压缩
	 */
	private Bitmap compressImageFromFile(String srcPath)
	{
		try
		{
			// The first decode reads only the width and height, without allocating pixels.
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);

			int height = newOpts.outHeight;
			int width = newOpts.outWidth;
			int heightRatio = 0;
			int widthRatio = 0;
			// Portrait images are measured against 480 wide by 640 high, and landscape images
			// against 640 by 480, using integer division. Example: 3000 wide by 4000 high gives
			// 4000/640 = 6 and 3000/480 = 6.
			if (height > width)
			{
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
			} else
			{
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
			}

			int inSampleSize = 0;
			// The smaller of the two ratios is used, so the picture is scaled down by the side
			// that needs less reduction.
			if (heightRatio >= widthRatio)
			{
				inSampleSize = widthRatio;
			} else
			{
				inSampleSize = heightRatio;
			}

			MyLog.e("tag", "压缩比率:" + inSampleSize);
			// A ratio of 0, from an image smaller than the target box, falls back to a sample size
			// of 3.
			if (inSampleSize > 0)
			{
				newOpts.inSampleSize = inSampleSize;
			} else
			{
				newOpts.inSampleSize = 3;
			}
			// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, halving the
			// memory of the decoded picture.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);

			Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap1;

		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Reached only when the file is missing or cannot be read; onActivityResult then stops
		// without filling the slot.
		return null;
	}

	/** 图片上传失败
	 */
	private Handler handler_pfail = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
					"上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	// 解析上传返回数据
	private Handler handler_psucc = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Stores the name after the comma for the current slot, then looks for the next filled
			// slot. Example: after slot 3 with photos in 3 and 7 it moves to 7; after 7 nothing is
			// left, i reaches 15 and the form is posted.
			String res = (String) (msg.obj);
			String[] arr = res.split(",");
			upImageArr[upindex] = arr[1];
			int i = upindex + 1;
			for (; i < imageArr.length; i++)
			{
				if (!imageArr[i].equals(""))
				{
					upindex = i;
					break;
				}
			}
			if (i == 15)
			{
				upindex = 15;
				upJiBenXinXi();
			} else
			{
				uploadImage();
			}
		};
	};

	/**
	 * A null or empty reply to the form post ends the attempt. The cursor is set to 15, so a retry
	 * without new photos posts only the form.
	 */
	private Handler handler_null = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 15;
			Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
					"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * The form post returned no ztm or unparseable JSON; the attempt ends as in handler_null.
	 */
	private Handler handler_ztm = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 15;
			Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
					"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Handles a ztm from the form post. Three codes are mapped to a login-timeout, a bad-parameter
	 * and an invalid-access message, "0" means success, and any other code is shown as it is.
	 */
	private Handler handler_data = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 15;
			String ztm = (String) msg.obj;
			if (ztm.equals("001101"))
			{
				Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
						"用户登录超时", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000103"))
			{
				Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
						"参数错误", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000102"))
			{
				Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
						"无效访问", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("0"))
			{
				// On success the record's cache is emptied, so reopening the record shows the
				// server values instead of stale edits.
				hcEditor.putString("xiangmu", "");
				hcEditor.putString("xian", "");
				hcEditor.putString("hezuoshe", "");
				hcEditor.putString("cun", "");
				hcEditor.putString("name", "");
				hcEditor.putString("dianhua", "");
				hcEditor.putString("sgdw", "");
				hcEditor.putString("sgfzr", "");
				hcEditor.putString("beizhu", "");
				hcEditor.putString("photos", "");
				hcEditor.commit();
				Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
						"上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else
			{
				Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
						"ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	/** 查看服务器有无数据返回
	 */
	private Handler handler_hqnull = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
					"返回数据为null", Toast.LENGTH_LONG).show();
		};
	};
	/**
	 * Fetch got a ztm other than "0", JSON without ztm, unparseable JSON, or a data array without
	 * a first element.
	 */
	private Handler handler_hqztm = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(TongYongBanZhiJianJiLuXiangQingActivity.this,
					"返回ztm不为0", Toast.LENGTH_LONG).show();
		};
	};
	/**
	 * Fills the form after a successful fetch. Each field takes its cached value when that is
	 * non-empty and the server value otherwise, so unsent edits take priority.
	 */
	private Handler handler_hqsuc = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			if (!hcShare.getString("xiangmu", "").equals(""))
			{
				edit_xiangmumc.setText(hcShare.getString("xiangmu", ""));
			} else
			{
				edit_xiangmumc.setText(upXiangmu);
			}
			if (!hcShare.getString("xian", "").equals(""))
			{
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			} else
			{
				edit_xiangmuqu.setText(upXian);
			}
			if (!hcShare.getString("hezuoshe", "").equals(""))
			{
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			} else
			{
				edit_hezuoshe.setText(upHezuoshe);
			}
			if (!hcShare.getString("cun", "").equals(""))
			{
				edit_cun.setText(hcShare.getString("cun", ""));
			} else
			{
				edit_cun.setText(upCun);
			}
			if (!hcShare.getString("name", "").equals(""))
			{
				edit_name.setText(hcShare.getString("name", ""));
			} else
			{
				edit_name.setText(upXingming);
			}
			if (!hcShare.getString("dianhua", "").equals(""))
			{
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			} else
			{
				edit_dianhua.setText(upDianhua);
			}
			if (!hcShare.getString("sgdw", "").equals(""))
			{
				edit_shigongdanwei.setText(hcShare.getString("sgdw", ""));
			} else
			{
				edit_shigongdanwei.setText(upSgdw);
			}
			if (!hcShare.getString("sgfzr", "").equals(""))
			{
				edit_shigongfuzeren.setText(hcShare.getString("sgfzr", ""));
			} else
			{
				edit_shigongfuzeren.setText(upSgfzr);
			}
			if (!hcShare.getString("beizhu", "").equals(""))
			{
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			} else
			{
				edit_beizhu.setText(upBeizhu);
			}
			if (!hcShare.getString("photos", "").equals(""))
			{
				// "[$]" is needed because a bare '$' is a regex end anchor. Each "0" maps back to
				// an empty slot, so positions match the ones cached in onActivityResult.
				String[] aa = hcShare.getString("photos", "").split("[$]");
				for (int i = 0; i < aa.length; i++)
				{
					if (aa[i].equals("0"))
					{
						imageArr[i] = "";
					} else
					{
						imageArr[i] = aa[i];
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	};

	/**
	 * Fetches the record in the background. The parsed values are written to fields, and the views
	 * are updated only in handler_hqsuc on the main thread.
	 */
	private void httpData()
	{
		if (!isStop)
		{
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					String all_url = fuwuqi_url + huoqu_url;
					MyLog.e("tag", "获取url:" + all_url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Asks for page 1 of up to 30 entries; only the first element of "data" is
					// used.
					params.add(new BasicNameValuePair("m", "find"));
					params.add(new BasicNameValuePair("leixing", "3"));
					params.add(new BasicNameValuePair("zuoye", "0"));
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("u", uid));
					params.add(new BasicNameValuePair("pageNo", "1"));
					params.add(new BasicNameValuePair("pageSize", "30"));
					HttpPostRequest postRe = new HttpPostRequest(
							TongYongBanZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "返回数据:" + result);
					if (result != null && result.length() != 0)
					{
						try
						{
							JSONObject jobj = new JSONObject(result);
							if (jobj.has("ztm")
									&& jobj.getString("ztm").equals("0"))
							{
								JSONArray arr = jobj.getJSONArray("data");
								// A data array that is empty or malformed throws JSONException
								// here, which is caught below and handled like a non-0 ztm.
								JSONObject tmpJb = arr.getJSONObject(0);
								upXiangmu = tmpJb.getString("xiangmu");
								upXian = tmpJb.getString("xian");
								upHezuoshe = tmpJb.getString("hezuoshe");
								upCun = tmpJb.getString("cun");
								upXingming = tmpJb.getString("xingming");
								upDianhua = tmpJb.getString("dianhua");
								upSgdw = tmpJb.getString("sgdw");
								upSgfzr = tmpJb.getString("sgfzr");
								// The note is read from the "biezhu" key, the same key
								// upJiBenXinXi sends it under.
								upBeizhu = tmpJb.getString("biezhu");
								String[] rr = tmpJb.getString("photos").split(
										"[$]");
								for (int i = 0; i < rr.length; i++)
								{
									// Slots marked "0" are skipped, so they keep their current
									// value in upImageArr.
									if (!rr[i].equals("0"))
									{
										upImageArr[i] = rr[i];
									}
								}
								handler_hqsuc.sendEmptyMessage(2);
							} else
							{
								handler_hqztm.sendEmptyMessage(1);
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
							handler_hqztm.sendEmptyMessage(1);
						}
					} else
					{
						handler_hqnull.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	/** 判断网络是否可用
	 */
	public boolean isNetConnected(Context ctx)
	{
		// Returns true only when there is an active network that reports both connected and
		// available; a null context gives false.
		if (ctx != null)
		{
			ConnectivityManager mCnnManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected())
			{
				return mNetInfo.isAvailable();
			}
		}

		return false;
	}

	// 将定位坐标反编码为位置描述
	private void fanbianmaFun()
	{
		// Converts the raw GPS fix into the map SDK's coordinate system before asking for an
		// address. The result or a failure message goes into the second position text.
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),
				Double.parseDouble(loc_lng));
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		final LatLng baidu_dkLatLng = converter.convert();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
		{

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0)
			{

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
			{
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR)
				{
					text_weizhi2.setText("反编码失败!");
				} else
				{
					text_weizhi2.setText("位置描述:" + result.getAddress());
				}
			}
		});
		op = new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}

	@Override
	protected void onDestroy()
	{
		// Stops new request threads and GPS updates; threads that are already running still finish
		// and post to the handlers.
		isStop = true;
		if (locManager != null)
		{
			locManager.removeUpdates(gpsListener);
			locManager = null;
		}
		if (gpsListener != null)
		{
			gpsListener = null;
		}
		super.onDestroy();
	}
}
