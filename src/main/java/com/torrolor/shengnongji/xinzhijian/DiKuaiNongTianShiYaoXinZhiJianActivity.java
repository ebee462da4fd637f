/*
 * Collects an inspection record for one plot and uploads it: a GPS position, up to thirteen photos
 * stamped with that position, and a set of text fields. onCreate loads server addresses and user
 * ids from preferences, starts GPS, and fetches owner details on a worker thread. Every network
 * call follows the same pattern: a worker thread sends a message to a Handler created on the main
 * thread, and that Handler updates the views. Text fields and photo paths are mirrored into a
 * per-plot SharedPreferences draft, so an unfinished record survives leaving the screen. Upload is
 * a chain: uploadImage and handler_psucc send the non-empty photo slots one at a time, and after
 * the last one upJiBenXinXi posts the form with the collected photo ids.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import com.dalterix.adapter.DiKuaiNongTianShiYaoZhiJianBaseAdapter;
import com.dalterix.other.HttpGetRequest;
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
 * Implements the adapter's listener, so a list row can ask for a photo for its slot or show a
 * bitmap enlarged.
 */
public class DiKuaiNongTianShiYaoXinZhiJianActivity extends Activity implements View.OnClickListener, DiKuaiNongTianShiYaoZhiJianBaseAdapter.MyDiKuaiNTSYZhaoPianListener
{
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText1;
	private TextView rightText2;

	/**
	 * Both come from the launching Intent. vhcid goes into the owner-info request, and zjms fills
	 * the area field when the draft has no value for it.
	 */
	private String vhcid, zjms;

	private TextView text_riqi, text_weizhi, text_weizhi2;
	private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua,
			edit_zjmj, edit_zysj, edit_fzdx, edit_zwlx, edit_psnymc, edit_beizhu;
	private ListView mListView;
	private DiKuaiNongTianShiYaoZhiJianBaseAdapter mAdapter;

	private View blackView;
	private ProgressBar proBar;
	private ImageView bigImage;

	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * Both stay empty until the first location callback. An empty loc_lat blocks both taking
	 * photos and uploading.
	 */
	private String loc_lat = "", loc_lng = "";

	// 百度地图反编码
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;// 经纬度对象
	/**
	 * Set on the first position, so reverse geocoding is requested only once per activity
	 * instance. It is not saved in the instance state.
	 */
	private boolean isFanMa = false;

	/**
	 * Draft store editor. Every write is committed at once, so the draft outlives the activity.
	 */
	private SharedPreferences.Editor hcEditor;
	private SharedPreferences hcShare;

	/**
	 * Local photo paths, one per list slot, where an empty string marks an empty slot. The array
	 * length of 13 sets how many slots the upload loops and the photo encoding walk.
	 */
	private String[] imageArr = { "", "", "", "", "", "", "", "", "", "", "",
			"", "", };
	/**
	 * Values returned by the image upload, kept at the same positions as imageArr. Slots left
	 * empty are sent as "0".
	 */
	private String[] upImageArr = { "", "", "", "", "", "", "", "", "", "", "",
			"", "", };
	/**
	 * Slot the camera is filling now. It is saved across recreation so that onActivityResult
	 * writes the right slot.
	 */
	private int index;
	/**
	 * Next slot to upload. When it equals imageArr.length, every photo counts as sent and an
	 * upload click posts only the form.
	 */
	private int upindex = 0;

	private String photo_name;
	private String camera_path = Environment.getExternalStorageDirectory()
			+ "/zj_image";

	/**
	 * Set in onDestroy and checked before a request thread starts. A thread that is already
	 * running still finishes and posts its message.
	 */
	private Boolean isStop = false;

	private String fuwuqi_url, fuwuqi_qi_url;// 服务器
	private String uid_qi;// 服务器用户id
	private String uid_rgzj, dkid, biaozhi;// 用户id,地块id,标志

	/**
	 * Image upload failure or unparsable form reply. upindex is left unchanged, so the next upload
	 * click resumes at the slot that failed, and the ids already in upImageArr are kept.
	 */
	private Handler handler_pfail = new Handler()
	{
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
					"上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Stores the value returned for upindex, then moves to the next non-empty slot. Example: with
	 * photos in slots 0, 2 and 5, a success for slot 0 sets upindex to 2 and uploads it. After
	 * slot 5 the loop runs to 13, upindex becomes 13, and the form is posted.
	 */
	private Handler handler_psucc = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String str = (String) msg.obj;
			String[] arr = str.split(",");
			// uploadImage posts here only when the reply splits into exactly two comma-separated
			// parts. The second part is the value kept for this slot.
			upImageArr[upindex] = arr[1];
			int i;
			for (i = upindex + 1; i < imageArr.length; i++)
			{
				if (!imageArr[i].equals(""))
				{
					upindex = i;
					break;
				}
			}
			if (i == imageArr.length)
			{
				upindex = imageArr.length;
				upJiBenXinXi();
			} else
			{
				uploadImage();
			}
		}
	};

	/**
	 * Empty form reply. Setting upindex to the array length means a retry skips the photo uploads
	 * and reposts the form with the ids already collected.
	 */
	private Handler handler_null = new Handler()
	{
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = imageArr.length;
			Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
					"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * The reply parsed as JSON but had no ztm field. As in handler_null, the photo uploads count
	 * as done.
	 */
	private Handler handler_ztm = new Handler()
	{
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = imageArr.length;
			Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
					"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Shows a message for each status code. Only "0" counts as success: it clears every draft key,
	 * photos included, and closes the screen. Any other code leaves the draft in place for a
	 * retry.
	 */
	private Handler handler_data = new Handler()
	{
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = imageArr.length;
			String ztm = (String) msg.obj;
			if (ztm.equals("001101"))
			{
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
						"用户登录超时", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000103"))
			{
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
						"参数错误", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000102"))
			{
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
						"无效访问", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("0"))
			{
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

				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
						"上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else
			{
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
						"ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Owner-info request failed for any reason. The fields then hold only draft values, or
	 * nothing.
	 */
	private Handler handler_chefail = new Handler()
	{
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
					"获取信息失败", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Fills the form, preferring a non-empty draft value over the server value. arr is ordered
	 * xian, hezuoshe, chezhu, phone, as built in httpCheData. This message is handled after
	 * onCreate has registered the TextWatchers, so each setText here also writes the shown value
	 * back into the draft.
	 */
	private Handler handler_chesuccess = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String[] arr = (String[]) msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);

			if (!hcShare.getString("xian", "").equals(""))
			{
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			} else
			{
				edit_xiangmuqu.setText(arr[0]);
			}
			if (!hcShare.getString("hezuoshe", "").equals(""))
			{
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			} else
			{
				edit_hezuoshe.setText(arr[1]);
			}
			if (!hcShare.getString("name", "").equals(""))
			{
				edit_name.setText(hcShare.getString("name", ""));
			} else
			{
				edit_name.setText(arr[2]);
			}
			if (!hcShare.getString("dianhua", "").equals(""))
			{
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			} else
			{
				edit_dianhua.setText(arr[3]);
			}

			if (!hcShare.getString("zjmj", "").equals(""))
			{
				edit_zjmj.setText(hcShare.getString("zjmj", ""));
			} else
			{
				// The area field falls back to the Intent's zjms. The remaining fields come from
				// the draft only.
				edit_zjmj.setText(zjms);
			}
			if (!hcShare.getString("zysj", "").equals(""))
			{
				edit_zysj.setText(hcShare.getString("zysj", ""));
			}
			if (!hcShare.getString("fzdx", "").equals(""))
			{
				edit_fzdx.setText(hcShare.getString("fzdx", ""));
			}
			if (!hcShare.getString("zwlx", "").equals(""))
			{
				edit_zwlx.setText(hcShare.getString("zwlx", ""));
			}
			if (!hcShare.getString("psnymc", "").equals(""))
			{
				edit_psnymc.setText(hcShare.getString("psnymc", ""));
			}
			if (!hcShare.getString("beizhu", "").equals(""))
			{
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}
			if (!hcShare.getString("photos", "").equals(""))
			{
				// split takes a regex, in which a bare $ is an end anchor, so the separator is
				// written as the class [$]. "0" entries mark empty slots, reversing the encoding
				// used in onActivityResult.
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
				// The restored paths have no entries in upImageArr, and upindex starts at 0, so
				// these photos are uploaded again on the next upload.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Needs loc_lat and loc_lng to hold numeric text. It is only called from the first location
	 * callback, after both have been set, and the address it obtains is shown in text_weizhi2.
	 */
	private void fanbianmaFun()
	{
		// 百度地图反编码(百度地图经纬度和GPS经纬度不同,手机获得经纬度是GPS经纬度;要获得本地经纬度,需要进行转化)
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),
				Double.parseDouble(loc_lng));
		// The converter takes the raw GPS point, and its output is the point used in the reverse
		// geocode request below.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();

		// 创建GeoCoder实例对象
		geoCoder = GeoCoder.newInstance();
		// Results arrive on this listener. A null result or any error code shows a failure text
		// instead of an address.
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
		{
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0)
			{

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
			{
				// 获取坐标地址详细信息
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
	protected void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		super.onCreate(savedInstanceState);
		// Restores what the camera round trip may lose if the activity is recreated. index and
		// photo_name let onActivityResult find the new file and its slot, and the coordinates keep
		// stamping and upload working before a new position arrives.
		if (savedInstanceState != null)
		{
			index = savedInstanceState.getInt("index");
			photo_name = savedInstanceState.getString("photo_name");
			loc_lat = savedInstanceState.getString("loc_lat", "");
			loc_lng = savedInstanceState.getString("loc_lng", "");
			imageArr = savedInstanceState.getStringArray("imageArr");
		}
		// Runs before any GeoCoder is created in fanbianmaFun.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.dikuainongtianshiyaozhaopian);
		// fuwuqi_qi_url and uid_qi serve the owner-info request and are also sent with the form as
		// host_url and host_u. fuwuqi_url, from PublicClass, is the base address for photo and
		// form uploads.
		SharedPreferences sPreferences = getSharedPreferences(
				"fuwuqi_name_url", Context.MODE_PRIVATE);
		fuwuqi_qi_url = sPreferences.getString("fuwuqi_url", "");
		SharedPreferences sPreferences_qi = getSharedPreferences("userid", Context.MODE_PRIVATE);
		uid_qi = sPreferences_qi.getString("userid", "");
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		SharedPreferences sPreferences_uid_rgzj = getSharedPreferences(
				"rgzjzhlogin_success", Context.MODE_PRIVATE);
		uid_rgzj = sPreferences_uid_rgzj.getString("userid", "");

		Intent ii = getIntent();
		vhcid = ii.getStringExtra("vhcid");
		dkid = ii.getStringExtra("dkid");
		zjms = ii.getStringExtra("zjms");
		biaozhi = ii.getStringExtra("bz");
		// The store name combines the bz flag and the plot id, so each plot keeps its own draft.
		hcShare = getSharedPreferences("qipingtaidknongtianshiyaozjhc" + biaozhi
				+ dkid, Context.MODE_PRIVATE);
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
		// This activity is passed as the adapter's listener. Later code changes imageArr entries
		// in place and then calls notifyDataSetChanged.
		mAdapter = new DiKuaiNongTianShiYaoZhiJianBaseAdapter(
				DiKuaiNongTianShiYaoXinZhiJianActivity.this, imageArr, this,
				fuwuqi_url);
		mListView.setAdapter(mAdapter);

		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);

		locManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		// This only warns the user. The update request below is still made.
		if (!locManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
					"请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		gpsListener = new LocationListener()
		{

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras)
			{
			}

			@Override
			public void onProviderEnabled(String provider)
			{
			}

			@Override
			public void onProviderDisabled(String provider)
			{
			}

			@Override
			public void onLocationChanged(Location loc)
			{
				// Locale.US forces a dot as the decimal separator, which Double.parseDouble in
				// fanbianmaFun and onActivityResult needs. Six decimals give values like
				// 34.123456.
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

		// Updates are requested only when at least one of the two permissions is held. Otherwise
		// the request goes out with code 103, and onRequestPermissionsResult starts updates if
		// permission is granted.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		} else
		{
			locManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 2000, 0, gpsListener); // 2000是位置信息更新周期（单位：毫秒）,当位置距离变化>0时，也会更新位置信息
			text_weizhi.setText("GPS定位中......");
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		Date dt = new Date(System.currentTimeMillis());
		text_riqi.setText("日期:" + sdf.format(dt));
		// The overlay shown here stays until handler_chesuccess or handler_chefail hides it.
		if (!isNetConnected(DiKuaiNongTianShiYaoXinZhiJianActivity.this))
		{
			Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
					"请连接网络", Toast.LENGTH_LONG).show();
		} else
		{
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			httpCheData();
		}

		// Each watcher commits its field on every change, under the key that handler_chesuccess
		// reads back and handler_data clears.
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
			public void afterTextChanged(Editable arg0)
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
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText()
						.toString());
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
			public void afterTextChanged(Editable arg0)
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
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjmj.addTextChangedListener(new TextWatcher()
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
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zysj.addTextChangedListener(new TextWatcher()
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
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_fzdx.addTextChangedListener(new TextWatcher()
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
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("fzdx", edit_fzdx.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zwlx.addTextChangedListener(new TextWatcher()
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
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("zwlx", edit_zwlx.getText().toString());
				hcEditor.commit();
			}
		});
		edit_psnymc.addTextChangedListener(new TextWatcher()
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
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("psnymc", edit_psnymc.getText().toString());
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
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.biaoti_titleblack_image:
				finish();
				break;
			case R.id.biaoti_title_rightbutton1:

				break;
			// Checks run in this order: network, a known position, the four required fields
			// non-empty, and no "$" in those four fields or the note. Only when all pass does the
			// code show the overlay and start the upload chain.
			case R.id.biaoti_title_rightbutton2:
				if (!isNetConnected(DiKuaiNongTianShiYaoXinZhiJianActivity.this))
				{
					Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
							"请连接网络", Toast.LENGTH_SHORT).show();
				} else
				{
					if (loc_lat.equals(""))
					{
						Toast.makeText(
								DiKuaiNongTianShiYaoXinZhiJianActivity.this,
								"正在定位中,请稍等", Toast.LENGTH_SHORT).show();
					} else
					{
						if (edit_xiangmuqu.getText().toString().length() != 0
								&& edit_hezuoshe.getText().toString().length() != 0
								&& edit_name.getText().toString().length() != 0
								&& edit_dianhua.getText().toString().length() != 0)
						{
							if (edit_xiangmuqu.getText().toString()
									.contains("$")
									|| edit_hezuoshe.getText().toString()
											.contains("$")
									|| edit_name.getText().toString()
											.contains("$")
									|| edit_dianhua.getText().toString()
											.contains("$"))
							{
								Toast.makeText(
										DiKuaiNongTianShiYaoXinZhiJianActivity.this,
										"不能含有$符号", Toast.LENGTH_SHORT).show();
							} else
							{
								if (edit_beizhu.getText().toString().length() != 0
										&& edit_beizhu.getText().toString()
												.contains("$"))
								{
									Toast.makeText(
											DiKuaiNongTianShiYaoXinZhiJianActivity.this,
											"备注不能含有$符号",
											Toast.LENGTH_SHORT).show();
								} else
								{
									blackView.setVisibility(View.VISIBLE);
									proBar.setVisibility(View.VISIBLE);

									int i;
									// Finds the first non-empty slot at or after upindex. Example:
									// upindex 0 with photos only in slots 3 and 7 sets upindex to
									// 3, and uploadImage sends slot 3. With no photos the loop
									// ends at 13, and the form is posted with every id "0".
									for (i = upindex; i < imageArr.length; i++)
									{
										if (!imageArr[i].equals(""))
										{
											upindex = i;
											break;
										}
									}
									if (i == imageArr.length
											|| upindex == imageArr.length)
									{
										upJiBenXinXi();
									} else
									{
										uploadImage();
									}
								}
							}
						} else
						{
							Toast.makeText(
									DiKuaiNongTianShiYaoXinZhiJianActivity.this,
									"项目县、合作社、姓名、电话必填",
									Toast.LENGTH_SHORT).show();
						}

					}
				}
				break;
			// Hides the enlarged view after swapping in a drawable resource, so the view no longer
			// holds the shown bitmap.
			case R.id.nongjichezhaopian_bigimage:
				bigImage.setImageResource(R.drawable.moren);
				System.gc();
				bigImage.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Sends imageArr[upindex] on a worker thread, so callers must have set upindex to a non-empty
	 * slot first. A reply equal to the fixed retry string, or one that does not split into two
	 * parts, goes to handler_pfail.
	 */
	private void uploadImage()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String RequestURL;
				RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				if (res.equals("重新上传"))
				{
					handler_pfail.sendEmptyMessage(2); // 上传失败
				} else
				{
					String[] arr = res.split(",");
					if (arr.length == 2)
					{
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess); // 成功
					} else
					{
						handler_pfail.sendEmptyMessage(2); // 上传失败
					}
				}
			}
		}).start();
	}

	/**
	 * Form endpoint, appended to fuwuqi_url.
	 */
	private String upload_url = "NZhijian.do";

	/**
	 * Posts the text fields, the coordinates and the joined photo ids on a worker thread. Replies
	 * are routed as follows: empty goes to handler_null, JSON with ztm to handler_data, JSON
	 * without ztm to handler_ztm, and unparsable text to handler_pfail.
	 */
	private void upJiBenXinXi()
	{

		if (!isStop)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					String all_url = fuwuqi_url + upload_url;
					String zhStr = "";
					// Joins upImageArr with "$", writing "0" for empty slots, so the string always
					// has 13 parts. Example: values only in slots 0 and 2 give
					// "a$0$b$0$0$0$0$0$0$0$0$0$0".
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
								zhStr = zhStr + "$" + "0";
							} else
							{
								zhStr = zhStr + "$" + upImageArr[i];
							}
						}
					}
					// m, id, leixing and zuoye are fixed values. The text values are read from the
					// EditTexts on this worker thread at send time.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", "0"));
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
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", "2"));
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
					params.add(new BasicNameValuePair("alias", dkid));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u", uid_qi));
					params.add(new BasicNameValuePair("u", uid_rgzj));

					HttpPostRequest postRe = new HttpPostRequest(
							DiKuaiNongTianShiYaoXinZhiJianActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:" + result);
					if (result == null || result.length() == 0)
					{
						handler_null.sendEmptyMessage(0);
					} else
					{
						try
						{
							JSONObject obj = new JSONObject(result);
							if (obj.has("ztm"))
							{
								String ztm = obj.getString("ztm");
								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);

							} else
							{
								handler_ztm.sendEmptyMessage(1);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							handler_pfail.sendEmptyMessage(2);
						}
					}
				}
			}).start();
		}
	}


	/**
	 * Called by the adapter for slot p. A position is required first because the photo is stamped
	 * with it. The camera writes to a file named "MT" plus the current time in yyyyMMddHHmmss plus
	 * ".jpg", so two shots within the same second would share a name.
	 */
	@Override
	public void paizhaoclickFun(int p)
	{
		if (loc_lat.equals(""))
		{
			Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
					"定位成功后再拍照", Toast.LENGTH_SHORT).show();
		} else
		{
			index = p;

			Intent itent_pai = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
			// Creates the photo directory on external storage if it is missing. The camera app
			// writes the full-size image to the file passed as EXTRA_OUTPUT.
			if (!path1.exists())
			{
				path1.mkdirs();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dt = new Date(System.currentTimeMillis());
			photo_name = "MT" + sdf.format(dt) + ".jpg";

			File file = new File(path1, photo_name);
			itent_pai.putExtra("orientation", 0);// 横向
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);
		}
	}

	/**
	 * Shows a bitmap from the adapter enlarged. Tapping it hides it again through onClick.
	 */
	@Override
	public void imageclickFun(Bitmap bitm)
	{
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Handles any OK result; the camera is the only activity started for a result here. The photo
	 * is loaded downsampled, stamped in red with the coordinates near the bottom-left, written
	 * back to the same file, stored in its slot, and the path list is saved to the draft.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED))
			{
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianActivity.this,
						"sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}

			// A null bitmap means the file could not be opened or decoded. The slot is then left
			// unchanged.
			Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
			if (bit == null)
			{
				Toast.makeText(this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}

			// The copy is mutable so a Canvas can draw on it, and the stamp goes on this copy.
			Bitmap newBit = bit.copy(Config.RGB_565, true);
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);

			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26);
			String familyName = "宋体";
			Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Align.LEFT);

			// The stamp shows longitude then latitude at four decimals, drawn at x 20 with its
			// baseline 30 px above the bottom edge. For a 480 px high image the baseline is at y
			// 450.
			mCanvas.drawText("坐标: " + String.format("%.4f", Double
					.parseDouble(loc_lng))
					+ ""
					+ ","
					+ String
							.format("%.4f", Double.parseDouble(loc_lat)) + "", 20,
					bit.getHeight() - 30, textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			if (!bit.isRecycled())
			{
				bit.recycle();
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
				// Overwrites the camera file with the stamped image at JPEG quality 70, so the
				// path stored below points to the stamped version. Write errors are only logged,
				// and the path is recorded anyway.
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

			imageArr[index] = camera_path + "/" + photo_name;
			// A new photo in a slot before upindex moves upindex back so the next upload starts
			// there. Example: after a full upload upindex is 13, a photo in slot 4 sets it to 4,
			// and the next click uploads every non-empty slot from 4 onward.
			if (index < upindex)
			{
				upindex = index;
			}
			mAdapter.notifyDataSetChanged();

			MyLog.e("tag", "照片的路径:" + imageArr[index]);

			// Uses the same "$" and "0" encoding as the form upload, but with local paths.
			// handler_chesuccess decodes it back into imageArr.
			String zhStr = "";
			for (int i = 0; i < imageArr.length; i++)
			{
				if (i == 0)
				{
					if (imageArr[i].equals(""))
					{
						zhStr = "0";
					} else
					{
						zhStr = imageArr[i];
					}
				} else
				{
					if (imageArr[i].equals(""))
					{
						zhStr = zhStr + "$" + "0";
					} else
					{
						zhStr = zhStr + "$" + imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", zhStr);
			hcEditor.commit();

			if (!newBit.isRecycled())
			{
				newBit.recycle();
				System.gc();
			}
			if (!bit.isRecycled())
			{
				bit.recycle();
				System.gc();
			}
		}
	}

	/**
	 * 缩放图片的压缩方式
	 * 
	 * @return 压缩后的bitmap
	 */
	private Bitmap compressImageFromFile(String srcPath)
	{
		// The first decode reads only the dimensions. The sample size is the smaller of two ratios
		// against a 640 by 480 target, turned to match the image's orientation. Example: a 3264 x
		// 2448 landscape photo gives 2448/480 = 5 and 3264/640 = 5, so inSampleSize is 5. An image
		// smaller than the target gives 0, and 3 is used instead. Returns null when the file
		// cannot be opened.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		try
		{
			BitmapFactory.decodeFile(srcPath, newOpts);

			int ii_height = 0;
			int ii_width = 0;
			if (newOpts.outHeight > newOpts.outWidth)
			{
				ii_height = (int) Math.ceil(newOpts.outHeight / 640);
				ii_width = (int) Math.ceil(newOpts.outWidth / 480);
			} else
			{
				ii_height = (int) Math.ceil(newOpts.outHeight / 480);
				ii_width = (int) Math.ceil(newOpts.outWidth / 640);
			}

			// 取宽高两个比例中较小的一个
			int be;
			if (ii_height >= ii_width)
			{
				be = ii_width;
			} else
			{
				be = ii_height;
			}
			MyLog.e("tag", "压缩比率:" + be);

			if (be > 0)
			{
				newOpts.inSampleSize = be;// 设置缩放比例
			} else
			{
				newOpts.inSampleSize = 3;
			}

			// 重新读入图片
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
		return null;
	}

	/**
	 * Fetches owner info for vhcid from fuwuqi_qi_url. Success needs ztm "0" and a data object
	 * holding chezhu. Any other shape, including a missing phone, xian or hezuoshe (getString
	 * throws), ends in handler_chefail.
	 */
	private void httpCheData()
	{

		if (!isStop)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					String all_url = fuwuqi_qi_url + "NongJiXinXi.do?m=getOne&vhcid=" + vhcid + "&u=" + uid_qi;
					HttpGetRequest getRe = new HttpGetRequest(
							DiKuaiNongTianShiYaoXinZhiJianActivity.this);
					String result = getRe.httpGetRequest(all_url);
					MyLog.e("tag", "结果:" + result);

					if (result == null || result.length() == 0)
					{
						handler_chefail.sendEmptyMessage(5);
					} else
					{
						try
						{
							JSONObject obj = new JSONObject(result);
							if (obj.has("ztm"))
							{
								String ztm = obj.getString("ztm");
								if (ztm.equals("0"))
								{
									if (obj.has("data"))
									{
										JSONObject obj2 = obj
												.getJSONObject("data");
										if (obj2.has("chezhu"))
										{
											String chezhu = obj2
													.getString("chezhu");
											String phone = obj2
													.getString("phone");
											String xian = obj2
													.getString("xian");
											String hezuoshe = obj2
													.getString("hezuoshe");

											Message mess = new Message();
											mess.obj = new String[] { xian,
													hezuoshe, chezhu, phone };
											handler_chesuccess
													.sendMessage(mess);
										} else
										{
											handler_chefail.sendEmptyMessage(5);
										}
									} else
									{
										handler_chefail.sendEmptyMessage(5);
									}
								} else
								{
									handler_chefail.sendEmptyMessage(5);
								}
							} else
							{
								handler_chefail.sendEmptyMessage(5);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							handler_chefail.sendEmptyMessage(5);
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Returns false for a null context or when there is no active network. Otherwise it returns
	 * true only if the active network is both connected and available.
	 */
	public boolean isNetConnected(Context context)
	{
		if (context != null)
		{
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();

			if (mNetInfo != null && mNetInfo.isConnected())
			{
				return mNetInfo.isAvailable();
			}
		}

		return false;
	}

	/**
	 * Starts GPS updates after request 103 if either location permission is now held. If
	 * permission is denied, nothing starts, and photos and upload stay blocked because loc_lat
	 * stays empty.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 103 && locManager != null
				&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
		{
			locManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}

	/**
	 * Saves what onCreate restores after recreation during the camera round trip. Text fields are
	 * not saved here because the TextWatchers already keep them in the draft.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
		outState.putString("photo_name", photo_name);
		outState.putString("loc_lat", loc_lat);
		outState.putString("loc_lng", loc_lng);
		outState.putStringArray("imageArr", imageArr);
	}

	@Override
	protected void onDestroy()
	{
		// Set before anything else so that no request method starts a new thread, then GPS updates
		// are stopped.
		isStop = true;
		if (locManager != null)
		{
			locManager.removeUpdates(gpsListener); // 移除监听器
			locManager = null;
		}
		if (gpsListener != null)
		{
			gpsListener = null;
		}
		super.onDestroy();
	}

}
