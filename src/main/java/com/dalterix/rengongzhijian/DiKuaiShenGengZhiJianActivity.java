/*
 * Gathers an inspection record of eight text fields, up to 13 photos and a GPS fix, then uploads
 * it to a server. Each text edit and each captured photo is written to the "dkshengengzjhc"
 * preferences, and onCreate restores them, so an unfinished record survives leaving the screen;
 * only a reply of "0" from the form upload clears that cache. GPS fixes fill loc_lat and loc_lng,
 * which must be set before a photo can be taken or an upload started, and the first fix also
 * starts a reverse-geocode lookup whose address is shown. Upload sends the photos one at a time on
 * worker threads, chained through handler_psucc on the main thread via upindex, and then posts the
 * form fields with the returned photo names in one request. The adapter calls back paizhaoclickFun
 * to open the camera for a slot and imageclickFun to show a full-size preview.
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
import com.dalterix.adapter.DiKuaiShenGengZhiJianBaseAdapter;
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

public class DiKuaiShenGengZhiJianActivity extends Activity implements View.OnClickListener, DiKuaiShenGengZhiJianBaseAdapter.MyDiKuaiSGZhaoPianListener{
	/**
	 * Server base URL taken from PublicClass; the photo servlet name and upload_url are both
	 * appended to it.
	 */
	private String fuwuqi_url;
	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * Draft cache; keys are "xian", "hezuoshe", "name", "dianhua", "zjmj", "zysj", "zjrq",
	 * "beizhu" and "photos".
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	private GeoCoder geoCoder;
	private String uid;
	private ListView mListView;
	private DiKuaiShenGengZhiJianBaseAdapter mAdapter;
	private TextView biaotiText, rightText1, rightText2, text_riqi,text_weizhi, text_weizhi2;
	private ImageView blackImage, bigImage;
	/**
	 * Relative endpoint for the form POST in upJiBenXinXi, joined onto fuwuqi_url.
	 */
	private String upload_url = "NZhijian.do";
	private ReverseGeoCodeOption op;
	private String loc_lat = "", loc_lng = "";
	/**
	 * Set on the first GPS fix and never cleared, so fanbianmaFun runs once and later fixes do not
	 * refresh the address line.
	 */
	private boolean isFanMa = false;
	/**
	 * Local file path per photo slot, with "" meaning empty. The adapter holds this same array, so
	 * writes here appear after notifyDataSetChanged. The length of 13 matches the literal 13 used
	 * as the "no slot left" value in onClick and handler_psucc.
	 */
	private String[] imageArr = { "", "", "", "", "", "", "", "", "", "", "","", "" };
	/**
	 * Server-side name returned for each uploaded slot, at the same index as imageArr; "" means
	 * that slot has not been uploaded.
	 */
	private String[] upImageArr = { "", "", "", "", "", "", "", "", "", "", "","", "" };
	private EditText edit_xiangmuqu, edit_hezuoshe, edit_name, edit_dianhua,edit_zjmj,edit_zjrq,edit_zysj,edit_beizhu;
	/**
	 * Next slot to upload, or 13 when none remain. A failed photo upload leaves it unchanged, so a
	 * retry resumes at the failed slot and earlier successes are kept in upImageArr.
	 */
	private int upindex = 0;
	/**
	 * Set in onDestroy; upJiBenXinXi checks it before starting its thread.
	 */
	private Boolean isStop = false;
	private String camera_path = Environment.getExternalStorageDirectory()
			+ "/zj_image";
	/**
	 * Slot that the pending camera capture belongs to; set in paizhaoclickFun and read back in
	 * onActivityResult.
	 */
	private int index;
	/**
	 * File name of the pending capture; onActivityResult rebuilds the full path from camera_path
	 * and this name.
	 */
	private String photo_name;
	/**
	 * Overlay that, together with proBar, is shown while uploading and hidden by every terminal
	 * handler.
	 */
	private View blackView;
	private ProgressBar proBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why this comes before
		// the layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Map SDK is initialized before the layout is inflated and before fanbianmaFun creates a
		// GeoCoder.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.dikuaishengengzhaopian);
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		// Logged-in user id, "" if missing; sent as the "u" parameter of the form upload.
		uid = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).getString("userid","");
		hcShare = getSharedPreferences("dkshengengzjhc", Context.MODE_PRIVATE);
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
		// Passes the imageArr reference plus this activity as the photo listener, so the adapter's
		// taps arrive in paizhaoclickFun and imageclickFun.
		mAdapter = new DiKuaiShenGengZhiJianBaseAdapter(this, imageArr,this, fuwuqi_url);
		mListView.setAdapter(mAdapter);
		
		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		
		bigImage = (ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);

		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only warns; the screen keeps working, but no fix arrives until GPS is turned on.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "请打开GPS定位",Toast.LENGTH_LONG).show();
		}

		gpsListener = new LocationListener() {
			@Override
			public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			}

			@Override
			public void onProviderEnabled(String arg0) {
			}

			@Override
			public void onProviderDisabled(String arg0) {
			}

			@Override
			public void onLocationChanged(Location loc) {
				// Locale.US keeps '.' as the decimal separator, which Double.parseDouble in
				// fanbianmaFun and onActivityResult needs; e.g. 39.9042 becomes "39.904200".
				loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				// Reverse geocoding runs only once, on the first fix, after loc_lat and loc_lng
				// are already set.
				if(!isFanMa){
					isFanMa = true;
					fanbianmaFun();
				}
			}
		};
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// The permission is requested and updates start once it is granted. The date label,
			// the text watchers and the cache restore below are set up either way.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		} else {
			// Minimum 2000 ms between updates and 0 m minimum distance, so fixes keep arriving
			// while standing still.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000,
					0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(System.currentTimeMillis());
		text_riqi.setText("日期:" + formatter.format(curDate));
		
		// Each watcher writes the whole field to its cache key after every change and commits
		// synchronously; the cache keys do not always match the POST parameter names (name vs
		// xingming, beizhu vs biezhu).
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
				hcEditor.putString("hezuoshe",edit_hezuoshe.getText().toString());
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
				hcEditor.putString("name",edit_name.getText().toString());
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
				hcEditor.putString("dianhua",edit_dianhua.getText().toString());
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
				hcEditor.putString("zjmj",edit_zjmj.getText().toString());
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
				hcEditor.putString("zysj",edit_zysj.getText().toString());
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
				hcEditor.putString("zjrq",edit_zjrq.getText().toString());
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
				hcEditor.putString("beizhu",edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
		
		// 读取缓存
		if (!hcShare.getString("xian", "").equals("")) {
			// Watchers are already attached, so each restoring setText also rewrites the same
			// value back to the cache.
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
		if (!hcShare.getString("photos", "").equals("")) {
			// Cached "photos" holds 13 entries joined by "$" with "0" for an empty slot; "[$]"
			// makes the regex match a literal "$". Because empty slots are "0" rather than "",
			// split keeps all entries and index i maps back to slot i.
			String[] aa = hcShare.getString("photos", "").split("[$]");
			for (int i = 0; i < aa.length; i++) {
				if(aa[i].equals("0")){
					imageArr[i] = "";
				}else{
					imageArr[i] = aa[i];
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
    /**
     * Converts the raw GPS fix to the map SDK's coordinate system and asks a new GeoCoder for the
     * address; the answer arrives later in the listener, which writes only text_weizhi2. Needs
     * loc_lat and loc_lng to hold parseable numbers, which onLocationChanged guarantees before
     * calling it.
     */
    private void fanbianmaFun(){
    	LatLng gps_latlng;// GPS原始经纬度点坐标
    	gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
    	CoordinateConverter converter = new CoordinateConverter();
    	// 坐标转换需要指定转换类型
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
						// A null result or any error code shows the failure text instead of an
						// address.
						if (reverseGeoCodeResult == null|| reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
							text_weizhi2.setText("反编码失败!");
						} else {
							text_weizhi2.setText("位置描述:"+ reverseGeoCodeResult.getAddress());
						}
					}
        } );
        op = new ReverseGeoCodeOption();
        op.location(baidu_dkLatLng);
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);
        geoCoder.reverseGeoCode(op);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton2:
			// Checks run in this order, and the first one that fails shows a toast and returns
			// before the overlay appears: network, GPS fix, the four required fields, "$" in those
			// four, then "$" in the remark. zjmj, zjrq and zysj are neither required nor checked.
			boolean isConnect = isNetConnected(DiKuaiShenGengZhiJianActivity.this);
			if (!isConnect) {
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if(loc_lat.equals("")){
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "正在定位中,请稍等",Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0
					||edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0){
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "项目县、合作社、姓名、电话必填",Toast.LENGTH_SHORT).show();
				return;
			}	
			if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")
				||edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$")){
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "不能含有$符号",Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_beizhu.getText().toString().length()!=0&&edit_beizhu.getText().toString().contains("$")){
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "备注不能含有$符号",Toast.LENGTH_SHORT).show();
				return;
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// Scans from upindex for the first filled slot, e.g. upindex 0 with only slots 2 and 5
			// filled sets upindex to 2. If none is found, j ends at 13 and upindex keeps its
			// value.
			int j;
			for (j = upindex; j < imageArr.length; j++) {
				if (!imageArr[j].equals("")) {
					upindex = j;
					break;
				}
			}
			// 没有待上传的照片时直接上传基本信息
			if (j == 13 || upindex == 13) {
				upJiBenXinXi();
			} else {
				uploadImage();
			}
			break;
		case R.id.nongjichezhaopian_bigimage:
			// Swaps in the default drawable before hiding so the ImageView stops referencing the
			// large preview bitmap.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Uploads the file in imageArr[upindex] on a worker thread. A reply other than the retry
	 * marker that splits on "," into exactly two parts counts as success and goes to
	 * handler_psucc; anything else goes to handler_pfail.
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
	 * Hides the overlay and keeps upindex, so pressing upload again restarts at the same slot.
	 */
	private Handler handler_pfail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Runs on the main thread. It keeps the second comma part as the slot's server name (e.g.
	 * "x,abc.jpg" stores "abc.jpg") and moves upindex to the next filled slot. With slots 0 and 4
	 * filled: after 0 it uploads 4, after 4 the scan ends at 13 and the form is posted.
	 */
	private Handler handler_psucc = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String aa = (String) msg.obj;
			String arr[] = aa.split(",");
			upImageArr[upindex] = arr[1];
			int i;
			for (i = upindex + 1; i < imageArr.length; i++) {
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
	 * Builds the form POST on a worker thread and routes the reply to one of three handlers.
	 * isStop is checked only before the thread starts, so a request already running still
	 * completes.
	 */
	private void upJiBenXinXi() {
		if (!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url = fuwuqi_url + upload_url;
					String zhStr = "";

					// Same "$"-joined, "0"-for-empty format as the cache, but holding server
					// names; e.g. only slot 0 uploaded as "a.jpg" gives "a.jpg" followed by twelve
					// "$0".
					for (int i = 0; i < upImageArr.length; i++) {
						if (i == 0) {
							if (upImageArr[i].equals("")) {
								zhStr = "0";
							} else {
								zhStr = upImageArr[i];
							}
						} else {
							if (upImageArr[i].equals("")) {
								zhStr = zhStr + "$0";
							} else {
								zhStr = zhStr + "$" + upImageArr[i];
							}
						}
					}
					// m, id, leixing and zuoye are fixed values; the remark goes out under
					// "biezhu" although it is cached as "beizhu".
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", "0"));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", "8"));
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText().toString()));
					params.add(new BasicNameValuePair("zjrq", edit_zjrq.getText().toString()));
					params.add(new BasicNameValuePair("zysj", edit_zysj.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("u", uid));
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenGengZhiJianActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:" + result);
					// An empty reply and a reply without "ztm" are reported separately. A
					// JSONException is reported like a reply without "ztm".
					if (result == null || result.length() == 0) {
						handler_null.sendEmptyMessage(0);
					} else {
						try {
							JSONObject obj = new JSONObject(result);
							if (!obj.has("ztm")) {
								handler_ztm.sendEmptyMessage(1);
							} else {
								String ztm = obj.getString("ztm");
								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);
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
	 * Empty reply: hides the overlay and sets upindex to 13 so the next press resends only the
	 * form.
	 */
	private Handler handler_null = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Reply without "ztm", or one that is not JSON: same recovery as handler_null, with a
	 * different message.
	 */
	private Handler handler_ztm = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Every branch hides the overlay and sets upindex to 13. Three known codes each get their own
	 * message, and any other code except "0" is shown verbatim. Only "0" clears every cache key,
	 * including photos, and closes the screen.
	 */
	private Handler handler_data = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			String ztm = (String) msg.obj;
			if (ztm.equals("001101")) {
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000103")) {
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			} else if (ztm.equals("000102")) {
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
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
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Refuses to open the camera before a fix because onActivityResult stamps the photo by parsing
	 * loc_lat and loc_lng.
	 */
	@Override
	public void paizhaoclickFun(int position) {
		if(loc_lat.equals("")){
			Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		index = position;
		Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
		File path1 = new File(camera_path);
		if (!path1.exists()) {
			path1.mkdirs();
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		// Name is "MT" plus a timestamp down to the second, so two captures within the same second
		// get the same file name.
		photo_name = "MT" + formatter.format(curDate) + ".jpg";
		File file = new File(path1, photo_name);
		// With EXTRA_OUTPUT the camera writes the full-size image to this file, and
		// onActivityResult reads it back from the same path.
		itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		itent_pai.putExtra("orientation", 0);
		startActivityForResult(itent_pai, 102);
	}

	/**
	 * Called by the adapter with a thumbnail's bitmap; the overlay stays visible until tapped,
	 * which onClick handles.
	 */
	@Override
	public void imageclickFun(Bitmap bitm) {
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}

	/**
	 * After a successful capture it decodes a downsampled copy, stamps the longitude and latitude
	 * on it in red, overwrites the camera's file with a quality-70 JPEG and records the path in
	 * imageArr[index]. If the image cannot be decoded, it returns without filling the slot.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				
				Bitmap bit = compressImageFromFile(camera_path + "/"
						+ photo_name);
				if (bit == null) {
					return;
				}
				// The decoded bitmap is not mutable, so the Canvas draws on a mutable RGB_565
				// copy.
				Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
				Canvas mCanvas = new Canvas(newBit);
				mCanvas.drawBitmap(bit, 0, 0, null);

				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
						| Paint.DEV_KERN_TEXT_FLAG);
				textPaint.setColor(Color.RED);
				textPaint.setTextSize(26.0f);
				Typeface typeFace = Typeface.create("宋体", Typeface.BOLD);
				textPaint.setTypeface(typeFace);
				textPaint.setTextAlign(Paint.Align.LEFT);
				// Text is placed 20 px from the left and 30 px above the bottom edge, longitude
				// first, each value to 4 decimals.
				mCanvas.drawText("坐标: "+String.format("%.4f", Double.parseDouble(loc_lng))+","+String.format("%.4f", Double.parseDouble(loc_lat)),20,(bit.getHeight()-30),textPaint);
				
				mCanvas.save(Canvas.ALL_SAVE_FLAG);
				mCanvas.restore();

				// The source bitmap is freed once drawn, so the later check at the end finds it
				// already recycled and skips it.
				if (!bit.isRecycled()) {
					bit.recycle();
					System.gc();
				}
				File dir = new File(camera_path);
				if (!dir.exists()) {
					dir.mkdir();
				}
				File file = new File(dir, photo_name);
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
				
				imageArr[index] = camera_path + "/"+ photo_name;
				// Lowers the resume point so a photo taken for an earlier slot is uploaded; e.g.
				// upindex 13 after a failed form post and a new photo in slot 3 gives 3. The chain
				// then also re-uploads any filled slots after it.
				if (index < upindex) {
					upindex = index;
				}
				mAdapter.notifyDataSetChanged();
				MyLog.e("tag", "照片的路径:" + imageArr[index]);

				String zhStr = "";
				// Rebuilds the cached "photos" string from every slot in the format that onCreate
				// splits back apart.
				for (int i = 0; i < imageArr.length; i++) {
					if (i == 0) {
						if (imageArr[i].equals("")) {
							zhStr = "0";
						} else {
							zhStr = imageArr[i];
						}
					} else {
						if (imageArr[i].equals("")) {
							zhStr = zhStr + "$0";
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
				Toast.makeText(DiKuaiShenGengZhiJianActivity.this, "sd卡不存在",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Decodes twice: first only the bounds, then the pixels with a sample size. The divisions are
	 * integer, so a 3000x4000 portrait gives 4000/640=6 and 3000/480=6, hence 6. Anything under
	 * 640 px on that side gives 0, which falls back to 3. Returns null if the file cannot be
	 * opened or read.
	 */
	@SuppressWarnings("resource")
	private Bitmap compressImageFromFile(String srcPath) {
		try {
			int heightRatio;
			int widthRatio;
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);

			newOpts.inJustDecodeBounds = false;
			if (newOpts.outHeight > newOpts.outWidth) {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
			} else {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
			}
			int be = 1;
			// Takes the smaller of the two ratios, so neither side is reduced more than its own
			// ratio allows.
			if (heightRatio >= widthRatio) {
				be = widthRatio;
			} else {
				be = heightRatio;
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

			FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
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
	 * True only when there is an active network that is both connected and available; a null
	 * context gives false.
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 103 matches the request in onCreate. This re-checks the current permission state instead
		// of reading grantResults, and starts GPS updates if either permission is granted.
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000,
					0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}

	@Override
	protected void onDestroy() {
		// Blocks a form post that has not started yet and stops location updates; photo upload
		// threads already running are not stopped.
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
