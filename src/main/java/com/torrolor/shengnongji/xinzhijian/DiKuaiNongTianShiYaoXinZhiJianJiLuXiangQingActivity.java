/*
 * Shows one inspection record for a plot, lets the user take photos for 13 slots stamped with the
 * GPS position, and uploads the photos and form fields to the server. On start it reads server and
 * user ids from shared preferences, starts GPS updates, and fetches the record with m=find. The
 * fetched record fills the form, but non-empty values in a per-record draft store win over the
 * server values. Every form edit and every photo is written to that draft at once. An upload runs
 * as a chain: uploadImage sends one local photo on a worker thread, handler_psucc stores the reply
 * and moves to the next slot, and when no slot is left upJiBenXinXi posts all fields with m=check;
 * worker threads report only by posting to the Handler fields.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter;
import com.dalterix.adapter.DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter.MyDiKuaiNTSYJLXQZhaoPianListener;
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
 * Registers itself with the adapter as its photo listener; the two callbacks below start the
 * camera for a slot or show a bitmap full size.
 */
public class DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity extends  Activity implements OnClickListener,MyDiKuaiNTSYJLXQZhaoPianListener{

	private TextView biaotiText;//标题
	private ImageView blackImage;
	private TextView rightText1;//右边文本1
	private TextView rightText2;//右边文本2
	/**
	 * Base address taken from PublicClass in onCreate; every request URL is this plus a servlet or
	 * endpoint name.
	 */
	private String fuwuqi_url;
	/**
	 * Read from preferences and only sent as the host_url parameter; it is never used to build a
	 * URL.
	 */
	private String fuwuqi_qi_url;
	private String uid_qi;
	private String uid_rgzj;
	/**
	 * Fetch and upload post to the same endpoint; the m parameter, find or check, selects the
	 * action.
	 */
	private String huoqu_url = "NZhijian.do";
	private String upload_url = "NZhijian.do";
    private String chuan_id;
	private String chuan_alias;
	private String chuan_bz;
	private TextView text_riqi;
	private TextView text_weizhi;
	private TextView text_weizhi2;
	private EditText edit_xiangmuqu;
	private EditText edit_hezuoshe;
	private EditText edit_name;
	private EditText edit_dianhua;
	private EditText edit_zjmj;
	private EditText edit_fzdx;
	private EditText edit_zwlx;
	private EditText edit_psnymc;
	private EditText edit_zysj;
	private EditText edit_beizhu;
	private ListView mListView;
	private DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter mAdapter;
	private View blackView;
	private ProgressBar proBar;
    private ImageView bigImage;
	
	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * Latitude and longitude as six-decimal strings. The empty string means there is no fix yet,
	 * which blocks both uploading and taking photos.
	 */
	private String loc_lat = "";
	private String loc_lng = "";
	/**
	 * Set on the first GPS fix, so the reverse geocode in fanbianmaFun starts once per activity
	 * instance and not on every 2-second update.
	 */
	private boolean isFanMa = false;
	private ReverseGeoCodeOption op;
	private GeoCoder geoCoder;
	
	/**
	 * Local file path for each of the 13 photo slots, or "" when the slot has no local photo. It
	 * is restored from the draft or from saved state and written after each camera shot.
	 */
	private String[] imageArr = {"","","","","","","","","","","","",""};
	/**
	 * Server-side photo value for each slot, filled from the fetched record and from each upload
	 * reply; upJiBenXinXi joins it into the photos parameter.
	 */
	private String[] upImageArr = {"","","","","","","","","","","","",""};
	/**
	 * Slot of the next local photo to upload. The value 13, one past the last slot, marks that no
	 * photo is pending; the upload handlers and onActivityResult move it.
	 */
	private int upindex = 0;//当前上传的图片索引
	/**
	 * Set in onDestroy; httpData and upJiBenXinXi check it and start no new request afterwards.
	 */
	private Boolean isStop = false;
	/**
	 * Folder on external storage where camera shots are written and later overwritten with the
	 * watermarked copy.
	 */
	private String camera_path = Environment.getExternalStorageDirectory()+"/zj_image";
	/**
	 * Slot and file name of the shot in progress. They are kept through onSaveInstanceState so
	 * onActivityResult can still find the file if the activity is recreated while the camera is
	 * open.
	 */
	private int index;
	private String photo_name;
	
	/**
	 * Per-record draft store; hcEditor commits each field edit immediately.
	 */
	private SharedPreferences hcShare;
	private Editor hcEditor;
	
	
	/**
	 * Order matters here: saved state is read before the adapter is built, so the adapter receives
	 * the restored imageArr. The draft store name also depends on the intent extras id, dkid and
	 * bz.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index");
			photo_name = savedInstanceState.getString("photo_name");
			loc_lat = savedInstanceState.getString("loc_lat", "");
			loc_lng = savedInstanceState.getString("loc_lng", "");
			imageArr = savedInstanceState.getStringArray("imageArr");
		}
		// The Baidu SDK is initialised here, before fanbianmaFun uses its CoordinateConverter and
		// GeoCoder.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.dikuainongtianshiyaozhaopian);
		
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url", Activity.MODE_PRIVATE); 	
		fuwuqi_qi_url = share.getString("fuwuqi_url", "");
		SharedPreferences gshare=this.getSharedPreferences("userid", Activity.MODE_PRIVATE); 	
		uid_qi  = gshare.getString("userid", "");
	
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		
		SharedPreferences rgzjshare=this.getSharedPreferences("rgzjzhlogin_success", Activity.MODE_PRIVATE); 	
		uid_rgzj = rgzjshare.getString("userid", "");
		
		Intent ii = getIntent();
		chuan_id = ii.getStringExtra("id");
		chuan_alias = ii.getStringExtra("dkid");
		chuan_bz = ii.getStringExtra("bz");
	
		MyLog.e("tag", "传过来的id----"+chuan_id);
		
		// The preference file name joins bz, id and alias, so each record keeps its own draft. A
		// null extra appears as the text null in the name.
		hcShare=this.getSharedPreferences("qipingtaidknongtianshiyaozjhc"+chuan_bz+chuan_id+chuan_alias, Activity.MODE_PRIVATE); 
		hcEditor = hcShare.edit();
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检地块");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightText1 = (TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2 = (TextView)findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);
		
		text_riqi= (TextView)findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi = (TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2 = (TextView)findViewById(R.id.nongjichezhaopian_text_weizhi2);
		edit_xiangmuqu = (EditText)findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe = (EditText)findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name = (EditText)findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua = (EditText)findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_zjmj = (EditText)findViewById(R.id.nongjichezhaopian_edit_zhijianmianji);
		edit_fzdx = (EditText)findViewById(R.id.nongjichezhaopian_edit_fangzhiduixiang);
		edit_zwlx = (EditText)findViewById(R.id.nongjichezhaopian_edit_zuowuleixing);
		edit_psnymc = (EditText)findViewById(R.id.nongjichezhaopian_edit_nongyaomingcheng);
		edit_zysj = (EditText)findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);
		edit_beizhu = (EditText)findViewById(R.id.nongjichezhaopian_edit_beizhu);
		mListView = (ListView)findViewById(R.id.nongjichezhaopian_listview);
		mAdapter = new DiKuaiNongTianShiYaoZhiJianJiLuXiangQingBaseAdapter(this, imageArr,upImageArr,this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		bigImage = (ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);

		
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only a warning; updates are still requested below even when GPS is off.
		if(!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		gpsListener = new LocationListener() {
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onProviderDisabled(String provider) {
			}
			public void onLocationChanged(Location loc) {
				// Locale.US keeps the decimal point a dot, which Double.parseDouble in
				// fanbianmaFun and onActivityResult needs; for example 31.2304161 becomes
				// 31.230416.
				loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				if(!isFanMa){
					isFanMa = true;
					fanbianmaFun();
				}
			}
		};
		// If neither location permission is granted, it is requested here and location updates
		// start once it is granted. The date, the server fetch and the draft watchers below are
		// set up either way.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		}else{
			// Asks for an update at most every 2000 ms with no minimum distance; onDestroy removes
			// the updates.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(System.currentTimeMillis()); 
		text_riqi.setText("日期:"+dateFormat.format(curDate));

		// With a network the overlay stays up until one of the hq handlers hides it. Without
		// one it is not shown.

		
		if(!isNetConnected(this)){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
		}else{
			// The overlay blocks input while the record loads.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			httpData();
		}
		
		// Each watcher commits its field to the draft on every change. This includes the setText
		// calls in handler_hqsuc, so after a fetch the draft holds whatever the form shows.
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjmj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zysj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_fzdx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
				}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("fzdx", edit_fzdx.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zwlx.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
				}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zwlx", edit_zwlx.getText().toString());
				hcEditor.commit();
			}
		});
		edit_psnymc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
				}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("psnymc", edit_psnymc.getText().toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
				}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}

	/**
	 * Handles the back image, the upload button and a tap on the full-size image.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.biaoti_titleblack_image){
			finish();
		}else if(id == R.id.biaoti_title_rightbutton2){

			if(!isNetConnected(this))
			{ 
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			else
			{ 
				// Checks run in order: network, GPS fix, the four required fields, then '$' in
				// those fields and in the note. The overlay is shown and the upload chain started
				// only when all of them pass.
				if(loc_lat.equals(""))
				{
					Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(edit_xiangmuqu.getText().toString().length() == 0 ||
							edit_hezuoshe.getText().toString().length() == 0 ||
							edit_name.getText().toString().length() == 0 ||
							edit_dianhua.getText().toString().length() == 0 )
					{
						Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
					}
					else
					{
					
							// The same character separates the slot entries in the photos
							// parameter built in upJiBenXinXi.
							if(edit_xiangmuqu.getText().toString().contains("$") ||
									edit_hezuoshe.getText().toString().contains("$") ||
									edit_name.getText().toString().contains("$") ||
									edit_dianhua.getText().toString().contains("$"))
							{
								Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
							}
							else
							{

								if(edit_beizhu.getText().toString().length() != 0 && edit_beizhu.getText().toString().contains("$"))
								{
									Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
								}
								else
								{
									blackView.setVisibility(View.VISIBLE);
									proBar.setVisibility(View.VISIBLE);
									
									// Finds the first local photo at or after upindex. Example:
									// upindex 0 with only slots 4 and 9 filled sets upindex to 4
									// and uploads that photo. With no photo in range the loop ends
									// with i at 13 and only the form is sent. After a finished
									// attempt upindex is 13, so a retry sends only the form unless
									// a new shot has lowered it.
									int i;
									for(i=upindex;i<imageArr.length;i++)
									{
										if(!imageArr[i].equals(""))
										{
											upindex = i;
											break;
										}
									}
									
									//没有待上传的图片时直接上传基本信息
									if(i == 13 || upindex == 13)
									{
										upJiBenXinXi();
									}
									else
									{
										uploadImage();
									}
								}
							}
					}
				}
			}
		
		}else if(id == R.id.nongjichezhaopian_bigimage){
			// Replaces the shown bitmap with the default drawable before hiding the view.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Converts the GPS fix to Baidu map coordinates with CoordinateConverter, then reverse
	 * geocodes it; the listener writes the address, or a failure text, into text_weizhi2. It
	 * parses loc_lat and loc_lng, so it is only called after the GPS listener has set them.
	 */
	private void fanbianmaFun()
	{
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();

		geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				// A null result, or any error code other than NO_ERROR, shows the failure text.
				if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR)
				{
					text_weizhi2.setText("反编码失败!");
				}
				else
				{

					text_weizhi2.setText("位置描述:"+reverseGeoCodeResult.getAddress());
				}
			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		op = new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}
	
	
	
	
	/**
	 * Uploads imageArr[upindex] on a worker thread and reports to handler_psucc or handler_pfail.
	 * Only handler_psucc starts the next upload, so one file is in flight at a time.
	 */
	private void uploadImage()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				String RequestURL =fuwuqi_url+"FileUploadServlet";
				File file=new File(imageArr[upindex]);
				String res =UploadImageUtil.uploadFile(file,
						RequestURL);
				MyLog.e("tag", "res:"+res);
				// The literal reply 重新上传 and any reply that does not split into exactly two
				// comma-separated parts both count as failure. handler_pfail leaves upindex on
				// this slot, so the next tap retries it.
				if(res.equals("重新上传")){
					//关闭黑色界面,进度条界面
					handler_pfail.sendEmptyMessage(2);
				}else{
					String[] arr = res.split(",");
					if(arr.length == 2){//必须有两个元素
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					}else{
						//重新上传
						handler_pfail.sendEmptyMessage(2);
					}
						
					}

			}
		}).start();
	}
	
	//上传基本信息
		private void upJiBenXinXi()
		{
			// Posts every form field, the GPS fix and the joined photo values with m=check on a
			// worker thread. An empty or null reply goes to handler_null, a reply without ztm or
			// one that is not valid JSON goes to handler_ztm, and anything else goes to
			// handler_data.
			if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {

					String all_url = fuwuqi_url+upload_url;
					String zhStr = "";//组好的字符串
					// Joins all 13 slots with '$' and writes 0 for an empty slot, so the result
					// always has 13 entries. Example: only slot 1 holding p gives 0$p followed by
					// eleven $0.
					for(int i=0;i<upImageArr.length;i++){
						if(i == 0){
							if(upImageArr[i].equals("")){
								zhStr = "0";
							}else{
								zhStr = upImageArr[i];
							}
						}else{
							if(upImageArr[i].equals("")){
								zhStr += "$"+"0";
							}else{
								zhStr+= "$"+upImageArr[i];
							}
						}
						
					}
				
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// leixing and zuoye are fixed at 2 here and in httpData. The note goes out
					// under the key biezhu, the same key httpData reads it back from.
					params.add(new BasicNameValuePair("m","check"));
					params.add(new BasicNameValuePair("id",chuan_id));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", "2"));
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText().toString()));
					params.add(new BasicNameValuePair("fzdx", edit_fzdx.getText().toString()));
					params.add(new BasicNameValuePair("zwlx", edit_zwlx.getText().toString()));
					params.add(new BasicNameValuePair("psnymc", edit_psnymc.getText().toString()));
					params.add(new BasicNameValuePair("zysj", edit_zysj.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("alias", chuan_alias));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u", uid_qi));
					params.add(new BasicNameValuePair("u", uid_rgzj));
					
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag","结果:"+result);
					if(result == null 
							|| result.length() == 0)
					{
						handler_null.sendEmptyMessage(0);
						return;
					}
					
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("ztm"))
						{
							String ztm = obj.getString("ztm");
							Message mess = new Message();
							mess.obj = ztm;
							handler_data.sendMessage(mess);
						}
						else
						{
							handler_ztm.sendEmptyMessage(1);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler_ztm.sendEmptyMessage(1);
					}
					
					
					
				}
			}).start();	
			}
		}
		

		
		
		/**
		 * Runs on the main thread, as do the other Handler fields, since each is created with the
		 * activity and bound to its looper. It only hides the overlay; upindex keeps pointing at
		 * the failed slot.
		 */
		private Handler handler_pfail = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
				
			}
			
		};
		
		//上传成功
		private Handler handler_psucc = new Handler(){
			// The reply was already checked to split into two parts; the second part is stored as
			// the slot's server value. Then it looks for the next local photo after the current
			// slot. Example: with slots 2 and 7 filled, upindex moves from 2 to 7 and that photo
			// is uploaded. After slot 7 the loop reaches 13, upindex becomes 13 and the form is
			// sent.
			public void handleMessage(android.os.Message msg) {
				String data = (String)msg.obj;
				String[] arr = data.split(",");
				upImageArr[upindex] = arr[1];
				int i;
				for(i=upindex+1;i<imageArr.length;i++){
					if(!imageArr[i].equals("")){
						upindex = i;
						break;
					}
				}
				if(i == 13){
					upindex = 13;
					upJiBenXinXi();
				}else{
					uploadImage();
				}
				
			};
		};
		

		
		
		/**
		 * Sets upindex to 13, so a retry only re-posts the form and skips the photos of this
		 * chain, unless a new shot lowers upindex.
		 */
		private Handler handler_null = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				upindex = 13;
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
			}
		};
		
		/**
		 * Same reset as handler_null, for a reply without ztm or one that is not valid JSON.
		 */
		private Handler handler_ztm = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				upindex = 13;
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
			}
		};
		/**
		 * A ztm of 0 clears every draft key, including photos, and closes the screen. The three
		 * listed codes, and any other value, only show a message and keep the draft, so the user
		 * can retry.
		 */
		private Handler handler_data = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				upindex = 13;
				String ztm = (String)msg.obj;
				if(ztm.equals("001101")){
					Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
				}else if(ztm.equals("000103")){
					Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				}else if(ztm.equals("000102")){
					Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
				}else if(ztm.equals("0")){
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
					Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
				}
					
				
			}
		};
		
		//获取历史的数据
		private Handler handler_hqnull = new Handler(){
			// The fetch reply was null or empty; no draft or server values are loaded into the
			// form in this case.
			@Override
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
			}
		};
		/**
		 * Covers a ztm other than 0, a missing ztm, an empty data array and any JSON parse error.
		 */
		private Handler handler_hqztm = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
			}
		};
		
		/**
		 * Fills each field from the draft when the draft value is non-empty, otherwise from the
		 * fetched record. Because the watchers fire on setText, server values are copied into the
		 * draft here.
		 */
		@SuppressWarnings("deprecation")
		private Handler handler_hqsuc = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				
				mAdapter.notifyDataSetChanged();
				
				if(!hcShare.getString("xian", "").equals("")){
					edit_xiangmuqu.setText(hcShare.getString("xian", ""));
				}else{
					edit_xiangmuqu.setText(upXian);
				}
				if(!hcShare.getString("hezuoshe", "").equals("")){
					edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
				}else{
					edit_hezuoshe.setText(upHezuoshe);
				}
				if(!hcShare.getString("name", "").equals("")){
					edit_name.setText(hcShare.getString("name", ""));
				}else{
					edit_name.setText(upXingming);
				}
				if(!hcShare.getString("dianhua", "").equals("")){
					edit_dianhua.setText(hcShare.getString("dianhua", ""));
				}else{
					edit_dianhua.setText(upDianhua);
				}
				if(!hcShare.getString("zjmj", "").equals("")){
					edit_zjmj.setText(hcShare.getString("zjmj", ""));
				}else{
					edit_zjmj.setText(upZJMJ);
				}
				if(!hcShare.getString("zysj", "").equals("")){
					edit_zysj.setText(hcShare.getString("zysj", ""));
				}else{
					edit_zysj.setText(upZYSJ);
				}
				if(!hcShare.getString("fzdx", "").equals("")){
					edit_fzdx.setText(hcShare.getString("fzdx", ""));
				}else{
					edit_fzdx.setText(upFZDX);
				}
				if(!hcShare.getString("zwlx", "").equals("")){
					edit_zwlx.setText(hcShare.getString("zwlx", ""));
				}else{
					edit_zwlx.setText(upZWLX);
				}
				if(!hcShare.getString("psnymc", "").equals("")){
					edit_psnymc.setText(hcShare.getString("psnymc", ""));
				}else{
					edit_psnymc.setText(upPSNYMC);
				}
				if(!hcShare.getString("beizhu", "").equals("")){
					edit_beizhu.setText(hcShare.getString("beizhu", ""));
				}else{
					edit_beizhu.setText(upBeizhu);
				}
				// The draft photos string uses the same 13-entry '$' format as in
				// onActivityResult, with 0 for an empty slot. '[$]' is a regex character class, so
				// the split is on a literal dollar sign. The entries are local paths, so they go
				// into imageArr and are picked up by the next upload.
				if(!hcShare.getString("photos", "").equals("")){
					String[] photoArr = hcShare.getString("photos", "").split("[$]");
					for(int i=0;i<photoArr.length;i++){
						if(photoArr[i].equals("0")){
							imageArr[i] = "";
						}else{
							imageArr[i] = photoArr[i];
							
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				
			}
		};
		/**
		 * Server values of the fetched record. httpData writes them on the worker thread before
		 * handler_hqsuc is signalled, and handler_hqsuc uses them as the fallback for empty draft
		 * fields.
		 */
		private String upXian;
		private String upHezuoshe;
		private String upXingming;
		private String upDianhua;
		private String upZJMJ;
		private String upZYSJ;
		private String upFZDX;
		private String upZWLX;
		private String upPSNYMC;
		private String upBeizhu;
		/**
		 * Fetches the record with m=find on a worker thread and reads only the first element of
		 * data. Success fills the up* fields and upImageArr and signals handler_hqsuc; any other
		 * outcome hides the overlay through handler_hqnull or handler_hqztm.
		 */
		private void httpData()
		{
			if(!isStop){
			new Thread(new Runnable() {
				public void run(){
					String all_url = fuwuqi_url+huoqu_url;
					MyLog.e("tag","获取url:"+all_url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m","find"));
					params.add(new BasicNameValuePair("leixing","2"));
					params.add(new BasicNameValuePair("zuoye","2"));
					params.add(new BasicNameValuePair("id",chuan_id));
					params.add(new BasicNameValuePair("alias",chuan_alias));
					params.add(new BasicNameValuePair("host_url",fuwuqi_qi_url));
					params.add(new BasicNameValuePair("u",uid_rgzj));
					params.add(new BasicNameValuePair("pageNo","1"));
					params.add(new BasicNameValuePair("pageSize","30"));
					

					HttpPostRequest postRe = new HttpPostRequest(DiKuaiNongTianShiYaoXinZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag","返回数据:"+result);
					if(result == null 
							|| result.length() == 0)
					{
						
						handler_hqnull.sendEmptyMessage(0);
						return;
					}
					JSONArray arr;
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("ztm"))
						{
							//获取成功
							if(obj.getString("ztm").equals("0"))
							{
								//数据
								arr = obj.getJSONArray("data");
								// If data is empty, getJSONObject throws JSONException. This is
								// logged and reported through handler_hqztm.
								JSONObject obj2 = arr.getJSONObject(0);
								upXian= obj2.getString("xian");
								upHezuoshe= obj2.getString("hezuoshe");
								upXingming= obj2.getString("xingming");
								upDianhua= obj2.getString("dianhua");
								upZJMJ= obj2.getString("zjmj");
								upZYSJ= obj2.getString("zysj");
								upFZDX= obj2.getString("fzdx");
								upZWLX= obj2.getString("zwlx");
								upPSNYMC= obj2.getString("psnymc");
								upBeizhu= obj2.getString("biezhu");
								
								// Entries equal to 0 are skipped, so those slots keep their
								// current value.
								String[] photoArr = obj2.getString("photos").split("[$]");
								
								for(int i=0;i<photoArr.length;i++){
									if(!photoArr[i].equals("0")){
										upImageArr[i] = photoArr[i];
									}
								}
								handler_hqsuc.sendEmptyMessage(2);
								
								
								
							}
							else
							{
								handler_hqztm.sendEmptyMessage(1);
							}
						}
						else
						{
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
		 * Returns true only when there is an active network that reports both connected and
		 * available; a null context or no active network gives false.
		 */
		public boolean isNetConnected(Context context)
	    {
	       if(context!= null)
	       {
	    	   ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    	   NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
	    	   if(mNetInfo!= null && mNetInfo.isConnected())
	    	   {
	    		   return mNetInfo.isAvailable();
	    	   }
	       }
	       return false;
	    }

			/**
			 * Refuses to start until a GPS fix exists, since onActivityResult stamps the photo
			 * with loc_lat and loc_lng. Otherwise it remembers the slot, creates the folder, and
			 * starts the camera with request code 102 for a new file named MT, then the
			 * yyyyMMddHHmmss time stamp, then .jpg.
			 */
			@Override
			public void paizhaoclickFun(int position) {
				if(loc_lat.equals("")){
					Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				index = position;
				Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File path1 = new File(camera_path);
				if(!path1.exists()){
					path1.mkdirs();
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());
				photo_name = "MT"+dateFormat.format(curDate)+".jpg";
				File file = new File(path1,photo_name);
				itent_pai.putExtra("orientation",0);
				// EXTRA_OUTPUT makes the camera write the full image to this file, which
				// onActivityResult reads back through camera_path and photo_name.
				itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(itent_pai, 102);
		
			}
			/**
			 * Shows a bitmap from the adapter in the full-size view; a tap on that view hides it
			 * again in onClick.
			 */
			@Override
			public void imageclickFun(Bitmap bitm) {
				bigImage.setImageBitmap(bitm);
				bigImage.setVisibility(View.VISIBLE);
			}
			
			/**
			 * On RESULT_OK with external storage mounted, it loads a downscaled copy of the shot,
			 * draws the longitude and latitude on it, and writes it back over the same file as
			 * JPEG quality 70. It then stores the path in imageArr[index] and saves all paths to
			 * the draft. A null decode returns early and leaves the slot unchanged.
			 */
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				if(resultCode == RESULT_OK){
					
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
					}else{
						final Bitmap bit =  compressImageFromFile(camera_path+"/"+photo_name);
						if(bit == null){
							return;
						}
						// A mutable copy is needed because a Canvas can only draw into a mutable
						// bitmap.
						Bitmap newBit = bit.copy(Config.RGB_565, true);
						Canvas mCanvas = new Canvas(newBit);
						mCanvas.drawBitmap(bit, 0, 0, null);
						//添加水印
						Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint. DEV_KERN_TEXT_FLAG);
						textPaint.setColor(Color.RED);
						textPaint.setTextSize(26);
						String familyName = "宋体"; 
						Typeface font = Typeface.create(familyName, Typeface.BOLD); 
						textPaint.setTypeface(font); 
						textPaint.setTextAlign(Align.LEFT); 
						// Longitude comes first, then latitude, each with four decimals, drawn 20
						// px from the left edge and 30 px above the bottom edge.
						mCanvas.drawText("坐标: "+String.format("%.4f",Double.parseDouble(loc_lng))+","+String.format("%.4f",Double.parseDouble(loc_lat)), 20,bit.getHeight()-30, textPaint); //x,y
						mCanvas.save( Canvas.ALL_SAVE_FLAG );
						mCanvas.restore();
						// The decoded original is freed here; the later recycle check on it is
						// then skipped because isRecycled is already true.
						if(!bit.isRecycled()){
							bit.recycle();//回收原图
							System.gc();
						}
					
						File dir = new File(camera_path);
						if(!dir.exists()){
							dir.mkdir();
						}
						File file=new File(dir, photo_name);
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
						
						// If the new shot is in a slot before upindex, upindex moves back to it so
						// the next upload starts there. Example: upindex 13 after a finished
						// attempt and a new shot in slot 3 sets upindex to 3.
						imageArr[index] = camera_path+"/"+photo_name;
						if(index < upindex){
							upindex = index;
						}
						mAdapter.notifyDataSetChanged();
						
						MyLog.e("tag", "照片的路径:"+imageArr[index]);
						
						// Same 13-entry '$' format as in upJiBenXinXi but with local paths;
						// handler_hqsuc reads it back into imageArr.
						String zhStr = "";//组好的字符串
						for(int i=0;i<imageArr.length;i++){
							if(i == 0){
								if(imageArr[i].equals("")){
									zhStr = "0";
								}else{
									zhStr = imageArr[i];
								}
								
							}else{
								if(imageArr[i].equals("")){
									zhStr += "$"+"0";
								}else{
									zhStr+= "$"+imageArr[i];
								}
							}
							
						}
						hcEditor.putString("photos", zhStr);
						hcEditor.commit();
						if(!newBit.isRecycled()){
							newBit.recycle();//回收图片
							System.gc();
						}
						if(!bit.isRecycled()){
							bit.recycle();//回收图片
							System.gc();
						}
				
					}
					
					
				}
			}
			
			/**
			 * Reads only the image size first, then uses the smaller of the two ratios against a
			 * 480 by 640 target, with 640 matched to the longer side. Example: a 2448 by 3264
			 * portrait shot gives heightRatio 3264/640 = 5 and widthRatio 2448/480 = 5 in integer
			 * division, so inSampleSize is 5. Returns null if the file cannot be opened or read.
			 */
			private Bitmap compressImageFromFile(String srcPath) {  
				try {
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;//只读边,不读内容
					BitmapFactory.decodeFile(srcPath, newOpts);

					int w = 480;
					int h = 640;
					int widthRatio = 0;

					int heightRatio = 0;
					int inSampleSize;
					if(newOpts.outHeight > newOpts.outWidth){
						heightRatio = (int) Math.ceil(newOpts.outHeight/h);
						widthRatio  = (int) Math.ceil(newOpts.outWidth/w);
					}else{
						heightRatio = (int) Math.ceil(newOpts.outHeight/w);
						widthRatio = (int) Math.ceil(newOpts.outWidth/h);
					}
					if(heightRatio >= widthRatio){
						inSampleSize = widthRatio;
					}else{
						inSampleSize = heightRatio;
					}
					MyLog.e("tag","压缩比率:"+inSampleSize);
					// A ratio of 0 means the image is smaller than the target on at least one
					// side, and the sample size then falls back to 3. Example: a 400 by 300
					// landscape image gives 300/480 = 0, so inSampleSize is 3.
					if (inSampleSize > 0) {
						newOpts.inSampleSize =inSampleSize;
					}else{
						newOpts.inSampleSize = 3;
					}
					// RGB_565 uses two bytes per pixel instead of four.
					newOpts.inPreferredConfig = Config.RGB_565;
					newOpts.inPurgeable = true;
					newOpts.inInputShareable = true;

					newOpts.inJustDecodeBounds = false;
					FileInputStream isBm = new FileInputStream(srcPath); 
					Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);

					isBm.close();
					return bitmap;

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

		/**
		 * Starts GPS updates when request 103 returns with either location permission granted.
		 * locManager is null after onDestroy, so nothing starts then.
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
				text_weizhi.setText("GPS定位中......");
			}
		}

		/**
		 * Saves the pending shot's slot and name, the fix and the local photo paths; onCreate
		 * reads them back before it builds the adapter.
		 */
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("index", index);
			outState.putString("photo_name", photo_name);
			outState.putString("loc_lat", loc_lat);
			outState.putString("loc_lng", loc_lng);
			outState.putStringArray("imageArr", imageArr);
		}

			/**
			 * isStop keeps httpData and upJiBenXinXi from starting new requests. GPS updates are
			 * removed before the listener reference is dropped.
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
