/*
 * Builds the screen for filling in and uploading a quality-inspection record for one machine,
 * identified by the "id" and "vhcid" extras, with county, cooperative, name, phone and remark
 * fields, a GPS position and 13 photo slots. On start it loads the stored record in a worker
 * thread and fills the fields, preferring a local draft kept in SharedPreferences, which each edit
 * and each photo rewrites. Uploading runs in steps: photos go one at a time through uploadImage
 * and handler_psucc, advancing upindex. Once upindex reaches 13, upJiBenXinXi posts the form with
 * the server photo names joined by "$". Worker threads report back only through Handlers, which
 * update the views.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.Manifest;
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
import android.graphics.Paint.Align;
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
import com.dalterix.adapter.NongJiShenGengZhiJianJiLuXiangQingBaseAdapter;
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

/*
 * 省农机--新增质检--新增质检记录 新增的界面
 */
public class NongJiShenGengXinZhiJianJiLuXiangQingActivity extends Activity implements View.OnClickListener,
		NongJiShenGengZhiJianJiLuXiangQingBaseAdapter.MyNongJiSGJLXQZhaoPianListener {
	private ImageView blackImage;
	private View rImg;
	private LocationManager locManager;
	private LocationListener gpsListener;
	private TextView text_riqi, text_weizhi, text_weizhi2;// 日期
	private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua, edit_beizhu;
	private TextView rightText1;
	private TextView biaotiText;
	private ImageView bigImage;// 大照片
	private ListView mListView;
	private NongJiShenGengZhiJianJiLuXiangQingBaseAdapter mAdapter;// 适配器
	/**
	 * Slot of the photo being taken; paizhaoclickFun sets it and onActivityResult reads it to
	 * store the new file path.
	 */
	private int index;// 获取点击照片的是哪一行
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	private ProgressBar proBar;

	private String huoqu_url = "NZhijian.do";// 获取基本信息接口
	private String upload_url = "NZhijian.do";// 上传基本信息接口

	/**
	 * Empty until the first GPS position arrives; onClick and paizhaoclickFun treat an empty
	 * loc_lat as "not located yet".
	 */
	private String loc_lat = "", loc_lng = "";// 缓存经纬度
	private String fuwuqi_qi_url;// 获取农机服务器URL前缀
	/**
	 * Comes from PublicClass and is the prefix for every request here: the photo servlet, the
	 * record lookup and the form post.
	 */
	private String fuwuqi_url;// 获取服务器URL前缀 图片上传用
	/**
	 * uid_qi is sent as "host_u" and uid_rgzj as "u".
	 */
	private String uid_qi, uid_rgzj;
	private String chuan_id;// 传过来的id
	private String chuan_vhcid;// 传过来的vhcid
	/**
	 * Set on the first location update so reverse geocoding runs only once per screen.
	 */
	private boolean isFanMa = false;

	private TextView rightText2;
	/**
	 * Draft store whose file name joins chuan_id and chuan_vhcid, so each record has its own draft
	 * under the keys xian, hezuoshe, name, dianhua, beizhu and photos.
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	/**
	 * Local file path for each of the 13 slots, "" when empty; handed to the adapter, with
	 * notifyDataSetChanged called after changes.
	 */
	private String[] imageArr = { "", "", "", "", "", "", "", "", "", "", "", "", "" };// 照片的数组
	/**
	 * Server-side name for each slot, filled from upload responses or from the loaded record; ""
	 * means no server photo.
	 */
	private String[] upImageArr = { "", "", "", "", "", "", "", "", "", "", "", "", "" };// 已经上传的照片数组

	/**
	 * Next slot to upload. 13 is past the last slot and means no photo is waiting, so the next
	 * upload tap goes straight to the form post.
	 */
	private int upindex = 0;// 要上传的照片index
	/**
	 * Set in onDestroy; httpData and upJiBenXinXi check it before starting a request thread.
	 */
	private Boolean isStop = false;
	private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image"; // 拍照存储路径
	private String photo_name;// 拍照的名字

	/**
	 * Record values from the server; handler_hqsuc uses each one only where the matching draft
	 * value is empty.
	 */
	private String upXian, upHezuoshe, upXingming, upDianhua, upBeizhu;// 获取到后的

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes first;
		// the map SDK is initialised before its classes are used.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjicheshengengzhaopian);

		fuwuqi_qi_url = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).getString("fuwuqi_url", "");
		uid_qi = getSharedPreferences("userid", Context.MODE_PRIVATE).getString("userid", "");

		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		uid_rgzj = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).getString("userid", "");

		Intent ii = getIntent();
		chuan_id = ii.getStringExtra("id");
		chuan_vhcid = ii.getStringExtra("vhcid");
		MyLog.e("tag", "传过来的id----" + chuan_id);

		// Draft file name example: id "12" and vhcid "7" give the prefix followed by "127".
		hcShare = getSharedPreferences("pipingtainjshengengzjhc" + chuan_id + chuan_vhcid, Context.MODE_PRIVATE);
		hcEditor = hcShare.edit();

		// 标题内容
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("质检农机");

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
		edit_beizhu = (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);

		mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
		// The activity is passed as the photo listener, so the adapter calls back into
		// paizhaoclickFun and imageclickFun.
		mAdapter = new NongJiShenGengZhiJianJiLuXiangQingBaseAdapter(this, imageArr, upImageArr, this, fuwuqi_url);
		mListView.setAdapter(mAdapter);

		rImg = findViewById(R.id.nongjichezhaopian_blackview);// 黑色遮罩层

		proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A disabled GPS provider only gets a toast; location updates are still requested below.
		if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			// 提示打开GPS
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}

		// 显示经度和纬度
		gpsListener = new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			public void onLocationChanged(Location loc) {
				// Six decimals in Locale.US keep a dot as separator, so 30.1234567 becomes
				// "30.123457" and parses back in fanbianmaFun and onActivityResult.
				loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
				MyLog.e("tag", loc_lat + "--" + loc_lng);

				if (isFanMa == false) {
					isFanMa = true;
					fanbianmaFun();
				}
			}
		};

		// 没有定位权限时先申请
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Without either location permission, it is requested here and updates start once it
			// is granted. The date, the record load and the draft listeners are set up either way.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 103);
		} else {
			// Updates every 2000 ms with no minimum distance, so the stored position keeps
			// following the device.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}

		// The date is only displayed; it is not sent with the record.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
		Date date = new Date(System.currentTimeMillis());
		text_riqi.setText("日期:" + format.format(date));

		// The overlay and spinner stay until one of the load handlers hides them; without a
		// network they are hidden at once and no load happens.
		rImg.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		if (!isNetConnected(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this)) {
			rImg.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
		} else {
			httpData();
		}

		// 项目县
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke commits the draft. The setText calls in handler_hqsuc also
				// trigger these watchers, so loaded server values end up in the draft too.
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		// 合作社
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		// 委托人姓名
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		// 电话号码
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});

		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});

	}

	// 反编码
	private void fanbianmaFun() {
		// loc_lat and loc_lng were produced with "%.6f" in Locale.US, so parseDouble reads them
		// back under any locale.
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
		// The GPS coordinates are converted to the map SDK's coordinate type before they go to the
		// reverse geocoder.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				// A null result or any error code shows the failure text; otherwise the address
				// goes to the second location line.
				if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
					text_weizhi2.setText("反编码失败!");
				} else {
					text_weizhi2.setText("位置描述:" + reverseGeoCodeResult.getAddress());
				}
			}
		});
		op = new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}

	/**
	 * Handles the back icon, the upload button and taps on the enlarged photo; the other title
	 * button is hidden and does nothing.
	 */
	public void onClick(View vv) {
		int i = vv.getId();
		if (i == R.id.biaoti_titleblack_image) {
			finish();
		} else if (i == R.id.biaoti_title_rightbutton1) {

		} else if (i == R.id.biaoti_title_rightbutton2) {
			if (!isNetConnected(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Upload waits for a position because lat and lng are required form values.
				if (loc_lat.equals("")) {
					Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
					return;
				}

				if (edit_xiangmuqu.getText().toString().length() == 0 || edit_hezuoshe.getText().toString().length() == 0
						|| edit_name.getText().toString().length() == 0 || edit_dianhua.getText().toString().length() == 0) {
					Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
					return;
				}

				// "$" separates the parts of the photos value, and these text fields are rejected
				// if they contain it as well; the remark is only checked when it is not empty.
				if (edit_xiangmuqu.getText().toString().contains("$") || edit_hezuoshe.getText().toString().contains("$")
						|| edit_name.getText().toString().contains("$") || edit_dianhua.getText().toString().contains("$")) {
					Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
					return;
				}

				if (edit_beizhu.getText().toString().length() != 0) {
					if (edit_beizhu.getText().toString().contains("$")) {
						Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
						return;
					}
				}

				rImg.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);

				// 先上传图片照片
				int j;
				// Scans from upindex to the first slot with a local path. Example: paths in slots
				// 2 and 5 with upindex 0 set upindex to 2 and start uploadImage. If no path is
				// found, or upindex is already 13, j ends at 13 and only the form is posted.
				for (j = upindex; j < imageArr.length; j++) {
					if (!imageArr[j].equals("")) {
						upindex = j;
						break;
					}
				}

				if (j == 13 || upindex == 13) {// 调用上传基本信息
					upJiBenXinXi();
				} else {
					uploadImage();
				}
			}
		} else if (i == R.id.nongjichezhaopian_bigimage) {
			// 点击了大图
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		}
	}

	// 上传图片
	private void uploadImage() {
		// Runs on a worker thread and uploads imageArr[upindex]. The reply "重新上传", or a reply that
		// does not split into exactly two comma parts, counts as failure. Example: "x,abc.jpg"
		// succeeds and handler_psucc stores "abc.jpg".
		new Thread(new Runnable() {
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
	 * upindex is left on the failed slot, so the next upload tap retries from there and does not
	 * send earlier slots again.
	 */
	private Handler handler_pfail = new Handler() {
		public void handleMessage(Message msg) {
			rImg.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	private Handler handler_psucc = new Handler() {
		public void handleMessage(Message msg) {
			String[] arr = ((String) msg.obj).split(",");
			// The second comma part of the reply is the server name kept for the current slot.
			upImageArr[upindex] = arr[1];

			// 查找下一张要上传的照片，没有则上传基本信息
			int i = upindex + 1;
			for (; i < imageArr.length; i++) {
				if (!imageArr[i].equals("")) {
					upindex = i;
					break;
				}
			}
			// i reaches 13 only when no later slot has a photo; upindex is then set to 13 and the
			// form is posted. Otherwise the next photo is uploaded.
			if (i == 13) {
				upindex = 13;
				upJiBenXinXi();
			} else {
				uploadImage();
			}
		}
	};

	// 上传基本信息
	private void upJiBenXinXi() {
		// The thread reads the EditText contents and upImageArr at the moment it runs.
		if (isStop == false) {
			new Thread(new Runnable() {
				public void run() {
					String all_url = fuwuqi_url + upload_url;

					// 拼接串联值
					String zhStr = "";
					// Joins all 13 server names with "$", writing "0" for empty slots. Example:
					// names only in slots 0 and 2 give "a$0$c" followed by ten more "$0".
					for (int i = 0; i < upImageArr.length; i++) {
						if (i == 0) {
							if (upImageArr[i].equals("")) {
								zhStr = "0";
							} else {
								zhStr = upImageArr[i];
							}
						} else {
							if (upImageArr[i].equals("")) {
								zhStr += "$" + "0";
							} else {
								zhStr += "$" + upImageArr[i];
							}
						}
					}

					// "leixing" and "zuoye" are fixed values, the same ones httpData sends when
					// loading; the remark goes under the key "biezhu".
					List<NameValuePair> params = new ArrayList<>();
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					params.add(new BasicNameValuePair("leixing", "1"));
					params.add(new BasicNameValuePair("zuoye", "8"));
					params.add(new BasicNameValuePair("vhcid", chuan_vhcid));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u", uid_qi));
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("u", uid_rgzj));

					HttpPostRequest postRe = new HttpPostRequest(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);

					MyLog.e("tag", "结果:" + result);

					// 提交回来的数据
					if (result == null || result.length() == 0) {
						handler_null.sendEmptyMessage(0);
					} else {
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

	private Handler handler_data = new Handler() {
		public void handleMessage(Message msg) {
			rImg.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// Setting upindex to 13 means the next upload tap posts the form again without sending
			// photos again.
			upindex = 13;
			String ztm = (String) msg.obj;
			// Only "0" clears the draft and closes the screen; every other code shows a toast and
			// keeps the entered data.
			if (ztm.equals("001101")) {
				Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000103")) {
				Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000102")) {
				Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("0")) {
				// 提交成功，把数据清空
				hcEditor.putString("xian", "");
				hcEditor.putString("hezuoshe", "");
				hcEditor.putString("name", "");
				hcEditor.putString("dianhua", "");
				hcEditor.putString("beizhu", "");
				hcEditor.putString("photos", "");
				hcEditor.commit();

				Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 返回数据中没有ztm
	private Handler handler_ztm = new Handler() {
		// Same recovery as handler_null: the overlay is hidden and upindex is set to 13 so a retry
		// posts only the form.
		public void handleMessage(Message msg) {
			rImg.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	private Handler handler_null = new Handler() {
		public void handleMessage(Message msg) {
			rImg.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	/******************************************************/
	// 下面是获取基本信息接口
	private void httpData() {
		// Requests page 1 with page size 30 for this id and vhcid; only the first record in the
		// reply is used.
		if (isStop == false) {
			new Thread(new Runnable() {
				public void run() {
					String all_url = fuwuqi_url + huoqu_url;
					MyLog.e("tag", "获取url:" + all_url);

					List<NameValuePair> params = new ArrayList<>();
					params.add(new BasicNameValuePair("m", "find"));
					params.add(new BasicNameValuePair("leixing", "1"));
					params.add(new BasicNameValuePair("zuoye", "8"));
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("vhcid", chuan_vhcid));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("pageNo", "1"));
					params.add(new BasicNameValuePair("pageSize", "30"));
					params.add(new BasicNameValuePair("u", uid_rgzj));

					HttpPostRequest postRe = new HttpPostRequest(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);

					MyLog.e("tag", "返回数据:" + result);

					// 提交回来的数据
					if (result == null || result.length() == 0) {
						handler_hqnull.sendEmptyMessage(0);
					} else {
						try {
							JSONObject obj = new JSONObject(result);
							// Only a "ztm" of "0" is read as a record; a reply without it or with
							// another value goes to handler_hqztm.
							if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
								// 成功
								JSONArray arr = obj.getJSONArray("data");
								// Only the first record of "data" is used. An empty array throws
								// JSONException, which is handled like a success, so the progress
								// overlay is hidden and the draft shown.
								JSONObject obj2 = arr.getJSONObject(0);
								upXian = obj2.getString("xian");
								upHezuoshe = obj2.getString("hezuoshe");
								upXingming = obj2.getString("xingming");
								upDianhua = obj2.getString("dianhua");
								upBeizhu = obj2.getString("biezhu");

								// "[$]" is a character class because a bare "$" is a regex end
								// anchor. A "0" part leaves its slot empty, so "a$0$c" fills slots
								// 0 and 2.
								String[] rr = obj2.getString("photos").split("[$]");
								for (int i = 0; i < rr.length; i++) {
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
							// A parse error after the request still runs the success handler,
							// which shows the draft and any values already read.
							handler_hqsuc.sendEmptyMessage(2);
						}

					}
				}
			}).start();
		}
	}

	private Handler handler_hqnull = new Handler() {
		public void handleMessage(Message msg) {
			rImg.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	private Handler handler_hqztm = new Handler() {
		public void handleMessage(Message msg) {
			rImg.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Runs on the main thread after a load: it refreshes the photo list, then fills each field
	 * from the draft, or from the server value when that draft entry is empty. Example: draft xian
	 * "" and server "A" show "A".
	 */
	private Handler handler_hqsuc = new Handler() {
		public void handleMessage(Message msg) {
			rImg.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();

			// 下面是各种赋值，本地缓存优先
			if (hcShare.getString("xian", "").equals("")) {
				edit_xiangmuqu.setText(upXian);
			} else {
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			}
			if (hcShare.getString("hezuoshe", "").equals("")) {
				edit_hezuoshe.setText(upHezuoshe);
			} else {
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			}
			if (hcShare.getString("name", "").equals("")) {
				edit_name.setText(upXingming);
			} else {
				edit_name.setText(hcShare.getString("name", ""));
			}
			if (hcShare.getString("dianhua", "").equals("")) {
				edit_dianhua.setText(upDianhua);
			} else {
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			}
			if (hcShare.getString("beizhu", "").equals("")) {
				edit_beizhu.setText(upBeizhu);
			} else {
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}

			// The photos draft holds local paths joined by "$" as written in onActivityResult; "0"
			// parts clear the slot, and the paths are restored without checking that the files
			// exist.
			if (!hcShare.getString("photos", "").equals("")) {
				// 用缓存的照片串联值还原本地的照片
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

		}
	};

	/******************************************************/
	// 点击照相回调
	public void paizhaoclickFun(int position) {
		// Photos need a position because onActivityResult stamps the coordinates onto the image.
		if (loc_lat.equals("")) {
			Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		} else {
			index = position;
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			File path1 = new File(camera_path);
			if (!path1.exists()) {
				path1.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			// The name is "MT", a timestamp to the second and ".jpg"; onActivityResult later
			// rewrites the same file.
			photo_name = "MT" + format.format(date) + ".jpg";
			File file = new File(path1, photo_name);

			itent_pai.putExtra("orientation", 0);
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);
		}
	}

	/**
	 * Shows the bitmap passed by the adapter full size; a tap on it in onClick hides it again.
	 */
	public void imageclickFun(Bitmap bitm) {
		// 大图赋值
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Any RESULT_OK result is handled as a capture for slot index, whatever the request code.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the slot unchanged.
		if (resultCode == RESULT_OK) {
			String status = Environment.getExternalStorageState();
			// 判断是否有SD卡
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				// 先进行压缩
				Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
				if (bit == null) {
					Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
					return;
				}

				// A mutable RGB_565 copy is needed because a Canvas can only draw onto a mutable
				// bitmap.
				Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
				Canvas mCanvas = new Canvas(newBit);
				mCanvas.drawBitmap(bit, 0, 0, null);
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				textPaint.setColor(Color.RED);
				textPaint.setTextSize(26);
				textPaint.setTypeface(Typeface.create("宋体", Typeface.BOLD)); // 这里定义粗体
				textPaint.setTextAlign(Align.LEFT);

				// Writes "坐标: lng,lat" with four decimals in red, 20 px from the left and 30 px
				// above the bottom edge.
				mCanvas.drawText("坐标: " + String.format("%.4f", Double.parseDouble(loc_lng)) + "," + String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight() - 30,
						textPaint);
				mCanvas.save(Canvas.ALL_SAVE_FLAG);
				mCanvas.restore();

				// 回收资源
				if (!bit.isRecycled()) {
					bit.recycle();
					System.gc();
				}

				File dir = new File(camera_path);
				if (!dir.exists()) { // 文件不存在，则创建
					dir.mkdir();
				}
				// The scaled and stamped bitmap replaces the camera's file under the same name,
				// saved as JPEG at quality 70.
				File file = new File(dir, photo_name); // 用当前时间作为文件名，防止命名冲突
				try {
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
					newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The slot gets the local path. If it lies before upindex, upindex moves back so
				// the photo is uploaded next time: upindex 5 and a new photo in slot 2 give
				// upindex 2.
				imageArr[index] = camera_path + "/" + photo_name;
				if (index < upindex) {
					upindex = index;
				}
				mAdapter.notifyDataSetChanged();

				MyLog.e("tag", "照片的路径:" + imageArr[index]);

				// 把新的串联值填入到缓存中
				String zhStr = "";
				// Same "$" joining as upJiBenXinXi but with local paths, so handler_hqsuc can
				// restore the photos after the screen is reopened.
				for (int i = 0; i < imageArr.length; i++) {
					if (i == 0) {
						if (imageArr[i].equals("")) {
							zhStr = "0";
						} else {
							zhStr = imageArr[i];
						}
					} else {
						if (imageArr[i].equals("")) {
							zhStr += "$" + "0";
						} else {
							zhStr += "$" + imageArr[i];
						}
					}
				}
				hcEditor.putString("photos", zhStr);
				hcEditor.commit();

				// 回收资源
				if (!newBit.isRecycled()) {
					newBit.recycle();
					System.gc();
				}
				if (!bit.isRecycled()) {
					bit.recycle();
					System.gc();
				}

			} else {
				Toast.makeText(NongJiShenGengXinZhiJianJiLuXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 拍照压缩
	private Bitmap compressImageFromFile(String srcPath) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);
			int be = 1;
			int h = newOpts.outHeight;
			int w = newOpts.outWidth;
			// 长边按640、短边按480计算缩放比例
			int hh = 640;// 长边
			int ww = 480;// 短边
			int heightRatio = 0;
			int widthRatio = 0;
			if (h > w) {
				heightRatio = (int) Math.ceil(h / hh);
				widthRatio = (int) Math.ceil(w / ww);
			} else {
				heightRatio = (int) Math.ceil(h / ww);
				widthRatio = (int) Math.ceil(w / hh);
			}
			if (heightRatio >= widthRatio) {
				be = widthRatio;
			} else {
				be = heightRatio;
			}
			MyLog.e("tag", "压缩比率:" + be);
			// A ratio of 0 happens when a side is smaller than its limit, for example 400x300, and
			// then 3 is used instead.
			if (be > 0) {
				newOpts.inSampleSize = be;// 设置缩放比例
			} else {
				newOpts.inSampleSize = 3;
			}

			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;

			// Second pass decodes the pixels with the chosen sample size in RGB_565, which takes
			// half the memory of ARGB_8888.
			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the file cannot be opened or read; onActivityResult then asks for a
		// new photo.
		return null;
	}

	/******************************************************/
	// 判断网络连接
	public boolean isNetConnected(Context context) {
		// Returns true only when there is an active network that is both connected and available;
		// a null context gives false.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			@SuppressWarnings("deprecation")
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 103 matches the request in onCreate, and either location permission is enough to start
		// GPS updates.
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}

	protected void onDestroy() {
		// isStop stops new requests from starting; threads already running still post to their
		// handlers.
		isStop = true;
		if (locManager != null) {
			// Removing the listener stops GPS callbacks after the screen is gone.
			locManager.removeUpdates(gpsListener);
			locManager = null;
		}
		if (gpsListener != null) {
			gpsListener = null;
		}
		super.onDestroy();
	}
}
