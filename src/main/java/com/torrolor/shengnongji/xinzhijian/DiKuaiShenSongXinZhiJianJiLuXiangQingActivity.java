/*
 * Shows one plot's quality-inspection form, fills it from the server and the device, and uploads
 * the edited record together with up to 13 photos. onCreate reads the record ids from the intent,
 * reads the server and user ids from SharedPreferences, starts GPS and calls httpData on a worker
 * thread. Handlers on the main thread then fill the form, preferring values cached per record in
 * hcShare over values from the server. Photos taken through the adapter's camera callback are
 * downsampled, stamped with the GPS coordinate and stored as paths in imageArr. Uploading sends
 * the pending photos one at a time (uploadImage and handler_psucc, chained through upindex) and
 * then posts the form fields with the returned photo links joined by '$' (upJiBenXinXi).
 */
package com.torrolor.shengnongji.xinzhijian;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.dalterix.adapter.DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter;
import com.dalterix.adapter.DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter.MyDiKuaiSSJLXQZhaoPianListener;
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
 * The handlers below are anonymous Handler subclasses created on the main thread. Worker threads
 * use them to hand network results back to the UI thread, which is the only thread allowed to
 * touch the views.
 */
@SuppressLint("HandlerLeak")
public class DiKuaiShenSongXinZhiJianJiLuXiangQingActivity extends Activity implements OnClickListener, MyDiKuaiSSJLXQZhaoPianListener{
	//统一标题
	private TextView biaotiText;
	/**
	 * Back arrow in the title bar; tapping it only calls finish().
	 */
	private ImageView blackImage;
	/**
	 * The button with id biaoti_title_rightbutton2 is labelled as the upload button and starts the
	 * upload in onClick. The other title button is hidden and its click case does nothing.
	 */
	private TextView rightText1;
	private TextView rightText2;
	/**
	 * Shows today's date in yyyy.MM.dd form; it is set once in onCreate.
	 */
	private TextView text_riqi;
	/**
	 * Shows the raw GPS fix; text_weizhi2 shows the address found by fanbianmaFun.
	 */
	private TextView text_weizhi;
	private TextView text_weizhi2;
	/**
	 * Each of these form fields is mirrored into hcShare under its own key by a TextWatcher, so
	 * unsent edits survive leaving the screen.
	 */
	private EditText edit_xiangmuqu;
	private EditText edit_hezuoshe;
	private EditText edit_name;
	private EditText edit_dianhua;
	private EditText edit_zjmj;
	private EditText edit_zjrq;
	private EditText edit_zysj;
	private EditText edit_beizhu;
	
	/**
	 * The adapter receives imageArr, upImageArr and this activity as its callback.
	 * notifyDataSetChanged is called after either array changes.
	 */
	private ListView mListView;
	//适配器
	private DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter mAdapter;
	//黑色背景，风火轮
	private View blackView;
	/**
	 * Shown together with blackView while a request runs; every handler that ends a request hides
	 * both again.
	 */
	private ProgressBar proBar;
	//点击图片时显示的视图
	private ImageView bigImage;
	//上个页面传过来的id
	private String chuan_id;
	/**
	 * chuan_bz, chuan_alias and chuan_id together name the per-record cache file. chuan_alias is
	 * also sent as the "alias" parameter.
	 */
	private String chuan_bz;
	private String chuan_alias;
	//服务器地址
	private String fuwuqi_url;
	//获取数据接口
	private String huoqu_url = "NZhijian.do";
	/**
	 * Read from the "fuwuqi_name_url" preferences and sent as "host_url". Both requests use the
	 * same endpoint and are told apart by the "m" parameter, "find" or "check".
	 */
	private String fuwuqi_qi_url;
	/**
	 * Sent as "host_u", and only by the upload request.
	 */
	private String uid_qi;
	/**
	 * Sent as "u" by both requests.
	 */
	private String uid_rgzj;
	//上传数据接口
	private String upload_url = "NZhijian.do";
	
	//GPS定位相关
	private LocationManager locManager;
	/**
	 * Receives GPS fixes. It is registered either in onCreate or after permission is granted, and
	 * onDestroy unregisters it.
	 */
	private LocationListener gpsListener;
	/**
	 * An empty string means there is no fix yet, and both uploading and taking photos are refused
	 * until one arrives. The values are formatted with Locale.US so the decimal separator is
	 * always a dot, which Double.parseDouble needs later.
	 */
	private String loc_lat = "";
	private String loc_lng = "";
	//百度地图相关
	private GeoCoder geoCoder;
    /**
     * Reverse-geocode request built from the converted coordinate in fanbianmaFun.
     */
    private ReverseGeoCodeOption op;
    /**
     * Becomes true on the first fix so the address lookup runs once; later fixes only update the
     * coordinate text.
     */
    private boolean isFanMa = false;
    
    //本地图片路径
  	private String[] imageArr = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", ""}; 
  	//上传到服务器返回的链接
  	private String[] upImageArr = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", ""}; 
  	/**
  	 * Slot position the camera was opened for. onActivityResult writes the new photo path into
  	 * imageArr at this position, and the value is saved across recreation.
  	 */
  	private int index;
  	/**
  	 * Field values from the server's "find" reply. handler_hqsuc uses them only where the cache
  	 * holds no value.
  	 */
  	private String upXian;
	private String upHezuoshe;
	private String upXingming;
	private String upDianhua;
	private String upZJMJ;
	private String upZJRQ;
	private String upZYSJ;
	private String upBeizhu;
	/**
	 * Next imageArr slot to upload. A value of 13 (the array length) means no photo is pending, so
	 * the next upload sends only the form.
	 */
	private int upindex = 0;
	/**
	 * Set in onDestroy so that httpData and upJiBenXinXi no longer start new worker threads.
	 */
	private Boolean isStop = false;
	
	//sharedpreference相关
	private SharedPreferences hcShare;
	/**
	 * Each watcher calls commit, which writes to disk synchronously on every keystroke.
	 */
	private SharedPreferences.Editor hcEditor;
	
	//相机
  	private String camera_path = Environment.getExternalStorageDirectory()+"/zj_image";
  	/**
  	 * File name of the photo being taken. It is kept in instance state because the camera result
  	 * may arrive in a newly created activity.
  	 */
  	private String photo_name;
  	
  	/**
  	 * Builds the screen, restores state, starts location and data loading, and attaches the cache
  	 * watchers; the order of the steps below matters.
  	 */
  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Restores the values saved by onSaveInstanceState. imageArr is replaced here, before the
		// adapter is built, so the adapter receives the restored array.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index");
			photo_name = savedInstanceState.getString("photo_name");
			loc_lat = savedInstanceState.getString("loc_lat", "");
			loc_lng = savedInstanceState.getString("loc_lng", "");
			imageArr = savedInstanceState.getStringArray("imageArr");
		}
		//百度地图初始化
		SDKInitializer.initialize(getApplicationContext()); 
		//设置布局
		setContentView(R.layout.dikuaishengengzhaopian);
		//服务器地址
		SharedPreferences ss = this.getSharedPreferences("fuwuqi_name_url", this.MODE_PRIVATE);
		// An empty string is sent as host_url when no server has been saved.
		fuwuqi_qi_url = ss.getString("fuwuqi_url", "");
		//服务器用户id
		SharedPreferences userid = this.getSharedPreferences("userid", this.MODE_PRIVATE);
		uid_qi = userid.getString("userid", "");
		//服务器地址
		PublicClass pclass = new PublicClass();
		// Base URL for every request; endpoint names such as "NZhijian.do" and "FileUploadServlet"
		// are appended to it directly.
		fuwuqi_url = pclass.TDFUWUQI;
		//入工质检登录名
		SharedPreferences userid_rg = this.getSharedPreferences("rgzjzhlogin_success", this.MODE_PRIVATE);
		uid_rgzj = userid_rg.getString("userid", "");
		//接收传递过来的id
		Intent ii = getIntent();
		chuan_id = ii.getStringExtra("id");
		chuan_alias = ii.getStringExtra("dkid");
		chuan_bz = ii.getStringExtra("bz");
		MyLog.e("tag", "传过来的id----"+chuan_id);
		//SharedPreference
		hcShare = getSharedPreferences("pipingtaidkshensongzjhc"+chuan_bz+chuan_id+chuan_alias, this.MODE_PRIVATE);
		// hcShare is opened with a name built from the three intent extras, so every record keeps
		// its own cache of field values and photo paths.
		hcEditor = hcShare.edit();

		//统一标题相关设置
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检地块");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText1 = (TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2 = (TextView)findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);
		text_riqi = (TextView)findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi = (TextView)findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2 = (TextView)findViewById(R.id.nongjichezhaopian_text_weizhi2);
		edit_xiangmuqu = (EditText)findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe = (EditText)findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name = (EditText)findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua = (EditText)findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_zjmj = (EditText)findViewById(R.id.nongjichezhaopian_edit_zhijianmianji);
		edit_zjrq = (EditText)findViewById(R.id.nongjichezhaopian_edit_zhijianriqi);
		edit_zysj = (EditText)findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);
		edit_beizhu = (EditText)findViewById(R.id.nongjichezhaopian_edit_beizhu);
		mListView = (ListView)findViewById(R.id.nongjichezhaopian_listview);
		// Built after imageArr has been restored. Passing this as the listener routes the camera
		// and image taps back to paizhaoclickFun and imageclickFun.
		mAdapter = new DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter(this, imageArr, upImageArr, this, fuwuqi_url);
		mListView.setAdapter(mAdapter);
		//风火轮，背景相关
		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		bigImage = (ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		locManager =(LocationManager)this.getSystemService(LOCATION_SERVICE);
		// Disabled GPS only triggers a warning; updates are still requested below, and fixes
		// arrive once GPS is turned on.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "请打开GPS定位",Toast.LENGTH_LONG).show();
		}
		gpsListener = new LocationListener() {
			@Override
			public void onStatusChanged(String arg0, int arg1, Bundle arg2) { }
			@Override
			public void onProviderEnabled(String arg0) { }
			@Override
			public void onProviderDisabled(String arg0) { }
			@Override
			public void onLocationChanged(Location loc) {
				// Six decimals, for example a latitude of 30.1234567 becomes "30.123457".
				loc_lat = String.format(Locale.US,"%.6f",loc.getLatitude());
				loc_lng = String.format(Locale.US,"%.6f",loc.getLongitude());
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				//只需进行一次反编，后面根据经纬度进行上传
				if(!isFanMa){
					isFanMa = true;
					fanbianmaFun();
				}
			}
		};
		
		// Without location permission, it is requested here and the GPS request is made once it
		// is granted. The date, the spinner, httpData and the text watchers are set up either way.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) 
				!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, 
				Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
			// Request code 103 is the one onRequestPermissionsResult checks before it starts GPS
			// updates.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		}
		else{
			// GPS fixes arrive at most every 2000 ms, with no minimum distance between them.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,0,gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");     
        Date curDate =  new Date(System.currentTimeMillis());   
        String dateStr = formatter.format(curDate);  
		text_riqi.setText("日期:"+dateStr);
		// The overlay is shown before the network check. It is hidden here if there is no network,
		// or later by handler_hqnull, handler_hqztm or handler_hqsuc.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		if (!isNetConnected(this)){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}
		else{
			httpData();
		}
		
		//监听edittext输入框的变化
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				// Fires on every change, including the setText calls in handler_hqsuc, so values
				// loaded from the server are written into the cache as well.
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjmj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zysj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjrq.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zjrq", edit_zjrq.getText().toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
  	}
	/**
	 * Handles the back arrow, the upload button and taps on the full-size image.
	 */
	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton1:
			break;
		case R.id.biaoti_title_rightbutton2:
			// The checks run in order: network, then a GPS fix, then the required fields, then the
			// '$' checks. The first one that fails shows its message and stops the upload.
			if (!isNetConnected(this)){
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if(loc_lat.equals("")){
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_xiangmuqu.getText().toString().length()==0
					||edit_hezuoshe.getText().toString().length()==0
					||edit_name.getText().toString().length()==0
					||edit_dianhua.getText().toString().length()==0){
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
				return;
			}
			// '$' is the separator in the photos strings, and these fields may not contain it.
			if(edit_xiangmuqu.getText().toString().contains("$")
					||edit_hezuoshe.getText().toString().contains("$")
					||edit_name.getText().toString().contains("$")
					||edit_dianhua.getText().toString().contains("$")){
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
				return;
			}
			if((edit_beizhu.getText().toString().length()!=0)
					&&edit_beizhu.getText().toString().contains("$")){
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
				return;
			}
			
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// Scans from upindex for the first slot with a local photo. For example, with upindex
			// 0 and slots 0-2 empty but slot 3 set, upindex becomes 3 and uploadImage runs. If no
			// slot is set the loop ends with i equal to 13, and if upindex is already 13 the loop
			// does not run at all; either way only the form is sent.
			int i = 0;
			for(i=upindex;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex = i;
					break;
				}
			}
			//没有待上传的图片时，直接上传本地信息
			if((i==13)||(upindex == 13)){
				upJiBenXinXi();
			}
			//存在图片时，先上传图片
			else{
				uploadImage();
			}
			break;
		case R.id.nongjichezhaopian_bigimage:
			// Swaps in the default drawable before hiding the view, so the view no longer holds
			// the large bitmap.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	/**
	 * 上传图片到服务器
	 */
	private void uploadImage(){
		// Runs on a worker thread and uploads only the file at imageArr[upindex]. The result goes
		// to handler_psucc or handler_pfail, which decide what happens next.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String RequestURL = fuwuqi_url+"FileUploadServlet";
				File file = new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				// The upload helper's reply "重新上传" is treated as a failed upload.
				if(res.equals("重新上传")){
					handler_pfail.sendEmptyMessage(2);
				}
				else{
					// A reply counts as success only when it splits into exactly two
					// comma-separated parts; handler_psucc keeps the second part. For example
					// "x,path" stores "path".
					String[] arr = res.split(",");
					if(arr.length == 2){
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					}
					else{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}
	/**
	 * handler,图片上传不成功
	 */
	private Handler handler_pfail = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * handler,图片上传成功
	 */
	private Handler handler_psucc = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The message holds the raw reply that uploadImage already checked to have two parts.
			String s1 = (String)msg.obj;
			String[] arr = s1.split(",");
			//保存上传结果
			upImageArr[upindex] = arr[1];
			//继续下一张图片
			int i = 0;
			// The search starts after the slot just uploaded. For example, after slot 3 with only
			// slot 7 still set, upindex becomes 7.
			for(i=upindex+1;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex = i;
					break;
				}
			}
			//没有下一张图片
			if(i == 13){
				upindex = 13;
				upJiBenXinXi();
			}
			//有下一张图片
			else{
				uploadImage();
			}
		}
	};
	
	
	
	/**
	 * 上传基本信息
	 */
	private void upJiBenXinXi(){
		// Posts the form and the photo links on a worker thread, then reports the outcome through
		// handler_null, handler_ztm or handler_data.
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url = fuwuqi_url+upload_url;
					String zhStr = "";
					// Joins all 13 slots with '$' and writes "0" for an empty slot. For example,
					// links a and b in slots 0 and 2 give "a$0$b$0$0$…", always 13 entries.
					// upImageArr also holds links loaded by httpData, so photos that were not
					// retaken keep their server links.
					for(int i = 0;i<upImageArr.length;i++){
						if(i==0){
							if(upImageArr[i].equals("")){
								zhStr = "0";
							}
							else{
								zhStr = upImageArr[i];
							}
						}
						else{
							if(upImageArr[i].equals("")){
								zhStr = zhStr+"$0";
							}
							else{
								zhStr = zhStr+"$"+upImageArr[i];
							}
						}
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// "check" selects the save action on the same endpoint that httpData calls
					// with "find".
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", "1"));
					// The key is spelled "biezhu", and httpData reads the remark back under the
					// same key.
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText().toString()));
					params.add(new BasicNameValuePair("zjrq", edit_zjrq.getText().toString()));
					params.add(new BasicNameValuePair("zysj", edit_zysj.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("alias", chuan_alias));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u", uid_qi));
					params.add(new BasicNameValuePair("u", uid_rgzj));
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:"+result);
					// An empty or null reply goes to handler_null.
					if(result == null||result.length()==0){
						handler_null.sendEmptyMessage(0);
						return ;
					}
					else{
						JSONObject obj = null;
						try {
							obj = new JSONObject(result);
							// A reply without "ztm", or one that is not valid JSON, goes to
							// handler_ztm; any "ztm" value is passed on to handler_data.
							if(!obj.has("ztm")){
								handler_ztm.sendEmptyMessage(1);
								return;
							}
							else{
								String ztm = obj.getString("ztm");
								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_ztm.sendEmptyMessage(1);
							return;
						}
					}
				}
			}).start();
		}
	}
	/**
	 * hander,上传返回数据null
	 */
	private Handler handler_null = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * hander,上传返回数据无ztm
	 */
	private Handler handler_ztm = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * hander,上传返回ztm处理
	 */
	private Handler handler_data = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			String ztm = (String)msg.obj;
			if(ztm.equals("001101")){
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
				return;
			}
			if(ztm.equals("000103")){
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				return;
			}
			if(ztm.equals("000102")){
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
				return;
			}
			// On success every cached key is reset to an empty string, so reopening this record
			// falls back to the server's values; the activity then closes.
			if(ztm.equals("0")){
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
				
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			else{
				Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	/**
	 * 每项的相机点击
	 */
	@Override
	public void paizhaoclickFun(int position) {
		// A fix is required because onActivityResult parses loc_lat and loc_lng for the watermark,
		// and parsing an empty string would throw.
		if(loc_lat.equals("")){
			Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		// The slot is remembered here because the camera result arrives later, in
		// onActivityResult.
		index = position;
		Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File path1 = new File(camera_path);
        if(!path1.exists()){
        	path1.mkdirs();
        }
        // Photos are named "MT" followed by a yyyyMMddHHmmss timestamp and ".jpg".
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		photo_name = "MT"+format.format(date)+".jpg";
		File file = new File(path1,photo_name);
		itent_pai.putExtra(
				"orientation", 0);
        // With EXTRA_OUTPUT set, the camera writes the full image to the file, and
        // onActivityResult reads it from the same path.
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(file));
		startActivityForResult(itent_pai, 102);
	}
	/**
	 * 每项的图片被点击
	 */
	@Override
	public void imageclickFun(Bitmap bitm) {
		// Shows the tapped slot's bitmap full-screen; tapping bigImage hides it again in onClick.
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}
	/**
	 * 相机点击后，获得相机返回的照片，并把照片加上水印；
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A cancelled capture leaves imageArr and the cache unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if ( resultCode == RESULT_OK ) {
	    	String sdStatus = Environment.getExternalStorageState();
	    	if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
	    		Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	// Loads a downsampled copy, so the full camera image is never decoded; a null result
	    	// (the file could not be read) ends the handling.
	    	Bitmap bit = compressImageFromFile(camera_path+"/"+photo_name);
	    	if(bit==null){
	    		return;
	    	}
	    	// A Canvas can only draw on a mutable bitmap, so a mutable RGB_565 copy is made to
	    	// draw on.
	    	Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);
	        //水印的颜色
	 		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	 		textPaint.setColor(Color.RED);
	 		//水印的字体大小
	 		textPaint.setTextSize(26);
	 		//使用系统自供字库
	 		String familyName = "宋体";
	 		Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
	 		textPaint.setTypeface(typeFace);
	 		//设置左对齐
	 		textPaint.setTextAlign(Paint.Align.LEFT);
	 		// Draws longitude then latitude with four decimals, 20 px from the left and 30 px
	 		// above the bottom edge. For example a longitude of 116.123456 prints as 116.1235.
	 		mCanvas.drawText("坐标: "+String.format("%.4f",Double.parseDouble(loc_lng))+","+String.format("%.4f",Double.parseDouble(loc_lat)), 20, bit.getHeight() - 30, textPaint);
	 		mCanvas.save( Canvas.ALL_SAVE_FLAG );//保存        
	 		mCanvas.restore();
	 		// The decoded source is no longer needed once it has been copied and drawn onto
	 		// newBit.
	 		if(!bit.isRecycled()){
	 			bit.recycle();
	 			System.gc();   
	 		}
	 		//生成文件夹
	 		File dir = new File(camera_path);
	        if (!dir.exists()) dir.mkdir();
	        File file=new File(dir,photo_name);
	        try {
				// Overwrites the camera's file with the watermarked JPEG at quality 70, so the
				// stored path points at the stamped image.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        imageArr[index] = camera_path+"/"+photo_name;
	        // A new photo in an earlier slot pulls upindex back so it is uploaded. For example, if
	        // upindex is 13 after a finished upload and slot 5 is retaken, upindex becomes 5.
	        if(index<upindex){
	        	upindex=index;
	        }
	        mAdapter.notifyDataSetChanged();
	        MyLog.e("tag", "照片的路径:"+imageArr[index]);
	        //保存到sharedpreference
	        String zhStr = "";
			// Builds the same 13-entry '$' string as the upload, but from local paths, so
			// handler_hqsuc can restore the photos the next time the screen opens.
			for(int i = 0;i<imageArr.length;i++){
				if(i==0){
					if(imageArr[i].equals("")){
						zhStr = "0";
					}
					else{
						zhStr = imageArr[i];
					}
				}
				else{
					if(imageArr[i].equals("")){
						zhStr = zhStr+"$0";
					}
					else{
						zhStr = zhStr+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", zhStr);
			hcEditor.commit();
	        if(!newBit.isRecycled()){
	        	newBit.recycle();
	        	System.gc();            //提醒系统及时回收
	        }	
	        if(!bit.isRecycled()){
 	 			bit.recycle();
 	 			System.gc();   
 	 		}
		}
	}
	
	/**
	 * Decodes in two passes: first only the dimensions, then the pixels with a sample size chosen
	 * to bring the image near 480x640.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		int bili = 3;
		Bitmap bitmap1 = null;
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;//只读边,不读内容
			BitmapFactory.decodeFile(srcPath,newOpts);
			int heightRatio = 3;
			int widthRatio = 3;
			// Portrait images are compared against 480 wide by 640 high and landscape images
			// against 640 by 480. The divisions are integer, so each ratio is truncated.
			if(newOpts.outHeight>newOpts.outWidth){
				heightRatio = (int)Math.ceil(newOpts.outHeight/640);
				widthRatio = (int)Math.ceil(newOpts.outWidth/480);
			}
			else{
				heightRatio = (int)Math.ceil(newOpts.outHeight/480);
				widthRatio = (int)Math.ceil(newOpts.outWidth/640);
			}
			// The smaller ratio is used. For example, 3000x4000 portrait gives 4000/640 = 6 and
			// 3000/480 = 6, so the sample size is 6.
			if (heightRatio >= widthRatio) {
				bili = widthRatio;
			} else {
				bili = heightRatio;
			}
			MyLog.e("tag", "压缩比率:"+bili);
			// A ratio of 0, as for an image smaller than the target such as 400x300, falls back to
			// a sample size of 3.
			if(bili>0){
				newOpts.inSampleSize = bili;
			}
			else{
				newOpts.inSampleSize = 3;
			}
			// RGB_565 uses two bytes per pixel, half the memory of ARGB_8888, and drops the alpha
			// channel.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);
			bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Converts the GPS coordinate into the map SDK's coordinate system and asks the geocoder for
	 * an address. The listener writes that address, or a failure message, into text_weizhi2.
	 */
	private void fanbianmaFun(){
		LatLng gps_latlng = new LatLng
				(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
        //转换成百度
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordType.GPS);
        converter.coord(gps_latlng);
        LatLng baidu_dkLatLng = converter.convert();
		geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            	// A null result or any error code shows the failure text in place of the address.
            	if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                	text_weizhi2.setText("反编码失败!");
                    return;
                }else{
                	text_weizhi2.setText("位置描述:"+result.getAddress());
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
	 * 从服务器获取数据
	 */
	private void httpData(){
		// Loads the record's current values on a worker thread and reports the outcome through
		// handler_hqnull, handler_hqztm or handler_hqsuc.
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					String all_url = fuwuqi_url+huoqu_url;
					MyLog.e("tag", "获取url:"+all_url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// "find" on the same endpoint as the upload asks for page 1 with 30 rows, but
					// only the first element of "data" is read below.
					params.add(new BasicNameValuePair("m", "find"));
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", "1"));
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("alias", chuan_alias));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("u", uid_rgzj));
					params.add(new BasicNameValuePair("pageNo", "1"));
					params.add(new BasicNameValuePair("pageSize", "30"));
					
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "返回数据:"+result);
					if(result == null||result.length()==0){
						handler_hqnull.sendEmptyMessage(0);
						return ;
					}
					else{
						JSONObject obj = null;
						try {
							obj = new JSONObject(result);
							if(!obj.has("ztm")){
								handler_hqztm.sendEmptyMessage(1);
								return;
							}
							String ztm = obj.getString("ztm");
							if(ztm.equals("0")){
								JSONArray arr = obj.getJSONArray("data");
								JSONObject obj2 = arr.getJSONObject(0);
								upXian = obj2.getString("xian");
								upHezuoshe = obj2.getString("hezuoshe");
								upXingming = obj2.getString("xingming");
								upDianhua = obj2.getString("dianhua");
								upZJMJ = obj2.getString("zjmj");
								upZYSJ = obj2.getString("zysj");
								upZJRQ = obj2.getString("zjrq");
								upBeizhu = obj2.getString("biezhu");
								// The photos string is split on a literal '$' (it is put in a
								// character class because '$' is a regex metacharacter). A "0"
								// part leaves its slot empty, so "0$p1$0" puts p1 into
								// upImageArr[1].
								String[] rr = obj2.getString("photos").split("[$]");
								for(int i = 0;i<rr.length;i++){
									if(!rr[i].equals("0")){
										upImageArr[i] = rr[i];
									}
								}
								// The fields are stored in the up* fields before the message is
								// sent, so handler_hqsuc reads finished values.
								handler_hqsuc.sendEmptyMessage(2);
							}
							else{
								handler_hqztm.sendEmptyMessage(1);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_hqnull.sendEmptyMessage(0);
							return;
						}
						return;
					}
				}
			}).start();
		}
	}
	/**
	 * handler,获取数据null
	 */
	private Handler handler_hqnull = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * handler，获取数据ztm不为0
	 */
	private Handler handler_hqztm = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenSongXinZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * handler，获取数据成功
	 */
	private Handler handler_hqsuc = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			//优先使用本地缓存，没有缓存时使用服务器数据
			//项目县
			if(!hcShare.getString("xian", "").equals("")){
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			}
			else{
				edit_xiangmuqu.setText(upXian);
			}
			//合作社
			if(!hcShare.getString("hezuoshe", "").equals("")){
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			}
			else{
				edit_hezuoshe.setText(upHezuoshe);
			}
			//姓名
			if(!hcShare.getString("name", "").equals("")){
				edit_name.setText(hcShare.getString("name", ""));
			}
			else{
				edit_name.setText(upXingming);
			}
			//电话
			if(!hcShare.getString("dianhua", "").equals("")){
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			}
			else{
				edit_dianhua.setText(upDianhua);
			}
			//质检面积
			if(!hcShare.getString("zjmj", "").equals("")){
				edit_zjmj.setText(hcShare.getString("zjmj", ""));
			}
			else{
				edit_zjmj.setText(upZJMJ);
			}
			//作业时间
			if(!hcShare.getString("zysj", "").equals("")){
				edit_zysj.setText(hcShare.getString("zysj", ""));
			}
			else{
				edit_zysj.setText(upZYSJ);
			}
			//质检日期
			if(!hcShare.getString("zjrq", "").equals("")){
				edit_zjrq.setText(hcShare.getString("zjrq", ""));
			}
			else{
				edit_zjrq.setText(upZJRQ);
			}
			//备注
			if(!hcShare.getString("beizhu", "").equals("")){
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}
			else{
				edit_beizhu.setText(upBeizhu);
			}
			//图片
			if(!hcShare.getString("photos", "").equals("")){
				String[] aa = hcShare.getString("photos", "").split("[$]");
				for(int i = 0;i<aa.length;i++){
					if(aa[i].equals("0")){
						imageArr[i] = "";
					}
					else{
						imageArr[i] = aa[i];
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			
		}
	};
	
	/**
	 * 判断网络是否可连接
	 */
	public boolean isNetConnected(Context context) {
        // Returns true only when an active network exists, is connected and is available; a null
        // context returns false.
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
    	// Starts GPS for request 103 when either the fine or the coarse permission ends up
    	// granted.
    	if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
    		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,0,gpsListener);
    		text_weizhi.setText("GPS定位中......");
    	}
    }
  	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what a recreated activity needs to finish a pending capture: the target slot, the
        // file name, the coordinates and the local photo paths.
        outState.putInt("index", index);
        outState.putString("photo_name", photo_name);
        outState.putString("loc_lat", loc_lat);
        outState.putString("loc_lng", loc_lng);
        outState.putStringArray("imageArr", imageArr);
    }

    @Override
    protected void onDestroy() {
    	// Stops later network requests from starting. Threads that are already running still post
    	// to their handlers.
    	isStop = true;
    	if(locManager != null){
    		// Unregistering the listener stops GPS callbacks once the activity is gone.
    		locManager.removeUpdates(gpsListener);
    		locManager = null;
    	}
    	if(gpsListener!=null){
    		gpsListener = null;
    	}
    	super.onDestroy();
    }
}
