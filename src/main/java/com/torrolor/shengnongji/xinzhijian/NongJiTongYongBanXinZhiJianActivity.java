/*
 * Runs a form screen for one machine record, picked by the vhcid and zylx intent extras. It takes
 * a GPS fix and reverse-geocodes the first fix, prefills four text fields from a server lookup,
 * and lets the user take up to 15 photos that are stamped with the coordinates. Every field and
 * photo path is also written to a SharedPreferences draft for that vhcid and zylx pair. Uploading
 * is a chain: worker threads do the network calls, and Handlers on the main thread receive the
 * results, moving through imageArr, upImageArr and upindex one photo at a time before the form
 * itself is posted. Photos can only be taken after a location fix, because the stamp and the
 * posted form both need loc_lat and loc_lng.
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
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.NongJiTongYongBanZhiJianBaseAdapter;
import com.dalterix.adapter.NongJiTongYongBanZhiJianBaseAdapter.MyNongJiTYBZhaoPianListener;
import com.dalterix.other.PublicClass;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the adapter's photo callback, which receives the camera
 * request for a list row (paizhaoclickFun) and the request to show a bitmap full-size
 * (imageclickFun).
 */
public class NongJiTongYongBanXinZhiJianActivity extends Activity implements OnClickListener,MyNongJiTYBZhaoPianListener{
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText1;
	private TextView rightText2;
	private TextView text_riqi;
	private TextView text_weizhi;
	private TextView text_weizhi2;
	private EditText edit_xiangmuqu;
	private EditText edit_hezuoshe;
	private EditText edit_name;
	private EditText edit_dianhua;
	private EditText edit_beizhu;
	private ListView mListView;
	private NongJiTongYongBanZhiJianBaseAdapter mAdapter;
	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * Empty until the first GPS fix. The upload button and the camera button both test for the
	 * empty string to mean "no fix yet".
	 */
	private String loc_lat="";
	private String loc_lng="";
	private View blackView;
	private ProgressBar proBar;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	/**
	 * Becomes true on the first fix, so fanbianmaFun runs at most once per activity instance.
	 */
	private boolean isFanMa = false;
	/**
	 * Holds local file paths for the 15 photo slots, with "" for an empty slot. The adapter, the
	 * upload loop and the draft string all index this same array.
	 */
	private String[] imageArr={"","","","","","","","","","","","","","","",};
    /**
     * Holds, slot for slot with imageArr, the server value returned for each uploaded photo. A
     * slot stays "" until its photo uploads.
     */
    private String[] upImageArr={"","","","","","","","","","","","","","","",};
	/**
	 * Records the slot the camera is currently filling. onActivityResult writes the new path into
	 * this slot.
	 */
	private int index;
	private String photo_name;
	/**
	 * Points to the next slot to upload. The value 15 (one past the last slot) means every photo
	 * has been uploaded, so the next upload posts only the form.
	 */
	private int upindex = 0;
	/**
	 * Set in onDestroy. httpCheData and upJiBenXinXi check it and start no thread once it is set.
	 */
	private Boolean isStop = false;
	private ImageView bigImage;
	private String camera_path = Environment.getExternalStorageDirectory()+"/zj_image";
	private String vhcid;
	private String zylx;
	/**
	 * Stores the draft for this vhcid and zylx pair, under the keys xian, hezuoshe, name, dianhua,
	 * beizhu and photos.
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	
	private String fuwuqi_qi_url;
	private String uid_qi;
	private String uid_rgzj;
	private String fuwuqi_url;
	/**
	 * Resolved against fuwuqi_url (from PublicClass) for the form post. The prefill lookup uses
	 * fuwuqi_qi_url from preferences instead.
	 */
	private String upload_url = "NZhijian.do";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Restores the camera slot, photo name, location and photo paths after recreation. This
		// happens before the adapter is built, so the adapter receives the restored imageArr.
		if(savedInstanceState!=null){
			photo_name=savedInstanceState.getString("photo_name");
			index=savedInstanceState.getInt("index");
			loc_lat=savedInstanceState.getString("loc_lat","");
			loc_lng=savedInstanceState.getString("loc_lng","");
			imageArr=savedInstanceState.getStringArray("imageArr");
		}
		// Initializes the map SDK before the layout is inflated and before any GeoCoder is created
		// in fanbianmaFun.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjicheshengengzhaopian);
		SharedPreferences fuwuqi = getSharedPreferences("fuwuqi_name_url",MODE_PRIVATE);
		fuwuqi_qi_url = fuwuqi.getString("fuwuqi_url", "");
		SharedPreferences owninfo = getSharedPreferences("userid",MODE_PRIVATE);
		uid_qi = owninfo.getString("userid", "");
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		SharedPreferences uid_auto = getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
		uid_rgzj = uid_auto.getString("userid", "");
		Intent ii = getIntent();
		vhcid = ii.getStringExtra("vhcid");
		zylx = ii.getStringExtra("zylx");
		// The preference file name includes vhcid and zylx, so each machine and zylx combination
		// keeps its own draft.
		hcShare = getSharedPreferences("qipingtainjtongyongbanzjhc"+vhcid+"and"+zylx,MODE_PRIVATE);
		hcEditor = hcShare.edit();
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
		// Gives the adapter the imageArr reference. Later writes into imageArr are followed by
		// notifyDataSetChanged so the list redraws.
		mAdapter = new NongJiTongYongBanZhiJianBaseAdapter(NongJiTongYongBanXinZhiJianActivity.this, imageArr,NongJiTongYongBanXinZhiJianActivity.this,fuwuqi_url,zylx);
		mListView.setAdapter(mAdapter);
		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		
		locManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsisOpen = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!gpsisOpen){
			Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		
		// Receives GPS fixes. Each fix overwrites loc_lat and loc_lng, so the stamp and the posted
		// form use the latest fix.
		gpsListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			
			@Override
			public void onProviderEnabled(String provider) {}
			
			@Override
			public void onProviderDisabled(String provider) {}
			
			@SuppressWarnings("static-access")
			@Override
			public void onLocationChanged(Location loc) {
				// Locale.US keeps a '.' decimal separator, so Double.parseDouble in fanbianmaFun
				// and onActivityResult can read the text back.
				loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				if(isFanMa==false){
					isFanMa = true;
					fanbianmaFun();
				}
			}
		};
		// Without either location permission it is requested here, and updates start once it is
		// granted. The date, the network check, the prefill request and the draft-saving watchers
		// are set up either way.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		}else{
			// Asks for updates every 2000 ms with no minimum distance, so fixes keep arriving
			// while the device stays still.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, (float) 0.0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy.MM.dd");    
	    java.util.Date date = new java.util.Date(System.currentTimeMillis()); 
	    text_riqi.setText("日期:"+sDateFormat.format(date));
	    
	    // With no network, handler_chesuccess is called directly with four empty strings, so the
	    // draft still fills the form. With a network, the overlay stays up until the lookup's
	    // handler hides it.
	    boolean isNetOk = isNetConnected(NongJiTongYongBanXinZhiJianActivity.this);
	    if(!isNetOk){
	    	Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
	    	handler_chesuccess.sendMessage(handler_chesuccess.obtainMessage(0, new String[]{"","","",""}));
	    }else{
	    	blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
	    	httpCheData();
	    }
	  
	    // Each watcher commits its field to the draft on every change. The setText calls in
	    // handler_chesuccess also fire these watchers, so prefilled server values are written into
	    // the draft as well.
	    edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			public void afterTextChanged(Editable s) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
	    
	    edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			public void afterTextChanged(Editable s) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
	    
	    edit_name.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			public void afterTextChanged(Editable s) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
	    
	    edit_dianhua.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			public void afterTextChanged(Editable s) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
	    
	    edit_beizhu.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			public void afterTextChanged(Editable s) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton2:
			boolean isNetOk1 = isNetConnected(NongJiTongYongBanXinZhiJianActivity.this);
		    if(!isNetOk1){
		    	Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    // The form posts lng and lat, so uploading is refused until a fix exists.
		    if(loc_lat.equals("")){
		    	Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    // The fields for xian, hezuoshe, name and phone must be non-empty and free of '$'. The
		    // remark may be empty, but it must not contain '$' either.
		    if(edit_xiangmuqu.getText().toString().length()==0 || edit_hezuoshe.getText().toString().length()==0 || 
		    		edit_name.getText().toString().length()==0 || edit_dianhua.getText().toString().length()==0){
		    	Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    if(edit_xiangmuqu.getText().toString().contains("$") || edit_hezuoshe.getText().toString().contains("$") ||
		    		edit_name.getText().toString().contains("$") || edit_dianhua.getText().toString().contains("$")){
		    	Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
				return;
		    }
		    if(edit_beizhu.getText().toString().length()!=0){
		    	if(edit_beizhu.getText().toString().contains("$")){
		    		Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
					return;
		    	}
		    }
		    blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// Searches from upindex for the next slot that holds a photo. If none is found, i ends
			// at 15. For example, with photos only in slots 2 and 5 and upindex 0, the search
			// stops at i 2, so upindex becomes 2.
			int i = 0;
			for(i = upindex;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex = i;
					break;
				}
			}
			// i is 15 when no photo remains at or after upindex. upindex is 15 when a previous
			// attempt finished the photos, because the loop then does not run. Either way only the
			// form is posted.
			if(i==15 || upindex==15){
				upJiBenXinXi();
			}else{
				uploadImage();
			}
			break;
		case R.id.biaoti_title_rightbutton1:
			break;
		case R.id.nongjichezhaopian_bigimage:
			// Swaps in the placeholder drawable before hiding the overlay, so the overlay stops
			// holding the full-size bitmap.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Converts the fix from GPS coordinates into the map SDK's coordinate system and asks for a
	 * reverse geocode. The result listener writes the address, or a failure text, into
	 * text_weizhi2.
	 */
	private void fanbianmaFun(){
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));
		CoordinateConverter converter = new CoordinateConverter();  
		converter.from(CoordType.GPS);  
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();   // 百度的经纬度
		geoCoder = GeoCoder.newInstance();
	    geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
	    	@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {}
			
			@Override
			public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
				// A null result and a result with any error code both show the failure text.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					text_weizhi2.setText("反编码失败!");
					} else {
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
	
	/**
	 * Uploads the single photo at imageArr[upindex] on a worker thread, then hands the reply to
	 * handler_pfail or handler_psucc. Those handlers continue the chain.
	 */
	private void uploadImage(){
		new Thread(new Runnable() {
			public void run() {
				String RequestURL = fuwuqi_url+"FileUploadServlet";
		    	File file = new File(imageArr[upindex]);
		    	String res = UploadImageUtil.uploadFile(file,RequestURL);
		    	MyLog.e("tag", "res:"+res);
		    	// A reply equal to this literal counts as failure, and so does any reply that does
		    	// not split into exactly two comma-separated parts.
		    	if(res.equals("重新上传")){
					handler_pfail.sendEmptyMessage(2);
				}else{
					String[] arr = res.split(",");
					if(arr.length==2){
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					}else{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Hides the overlay and shows a failure toast. upindex is left unchanged, so the next tap on
	 * upload retries from the photo that failed.
	 */
	private Handler handler_pfail = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * Stores the second comma-separated part of the upload reply for the current slot. It then
	 * moves upindex to the next slot that holds a photo and uploads that one. If no slot remains,
	 * it sets upindex to 15 and posts the form.
	 */
	private Handler handler_psucc = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String picres = (String)msg.obj;
			String[] picarr = picres.split(",");
			// For example, a reply "x,y" stores "y" in upImageArr[upindex]. uploadImage already
			// checked that the reply has exactly two parts.
			upImageArr[upindex] = picarr[1];
			int i=0;
			for(i=upindex+1;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex = i;
					break;
				}
			}
			if(i==15){
				upindex = 15;
				upJiBenXinXi();
			}else{
				uploadImage();
			}
		};
	};
	
	/**
	 * Posts the text fields, the location, the ids passed in the intent, the stored user ids and
	 * the joined photo values to fuwuqi_url plus upload_url. The JSON reply is routed to one of
	 * three handlers.
	 */
	private void upJiBenXinXi(){
		if(isStop==false){
			new Thread(new Runnable() {
				public void run() {
					String zhStr="";
					String all_url = fuwuqi_url+upload_url;
					// Joins all 15 upImageArr slots with '$', using "0" for an empty slot. For
					// example, values a in slot 0 and c in slot 2 give "a$0$c$0$…", with 15
					// entries in all.
					for(int i=0;i<upImageArr.length;i++){
						if(i==0){
							if(upImageArr[i].equals("")){
								zhStr = "0";
							}else{
								zhStr = upImageArr[i];
							}
						}else{
							if(upImageArr[i].equals("")){
								zhStr = zhStr+"$0";
							}else{
								zhStr = zhStr+"$"+upImageArr[i];
							}
						}
					}
					// The EditText contents are read on the worker thread while the overlay covers
					// the screen.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", "0"));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					params.add(new BasicNameValuePair("leixing", "1"));
					params.add(new BasicNameValuePair("zuoye", zylx));
					params.add(new BasicNameValuePair("vhcid", vhcid));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u", uid_qi));
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("u", uid_rgzj));
					HttpPostRequest postRe = new HttpPostRequest(NongJiTongYongBanXinZhiJianActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:"+result);
					// A null or empty reply and a reply without ztm go to separate handlers. A
					// JSON parse error goes to handler_pfail.
					if(result==null || result.length()==0){
						handler_null.sendEmptyMessage(0);
					}else{
						try {
							JSONObject obj = new JSONObject(result);
							if(obj.has("ztm")){
								String ztm = obj.getString("ztm");
								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);
							}else{
								handler_ztm.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_pfail.sendEmptyMessage(2);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Sets upindex to 15, so a retry posts the form again without re-uploading photos that already
	 * have ids in upImageArr.
	 */
	private Handler handler_null = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 15;
			Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Handles a JSON reply that lacks ztm. It also sets upindex to 15, so a retry skips the photo
	 * uploads.
	 */
	private Handler handler_ztm = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 15;
			Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * Sets upindex to 15 for every reply. Three specific codes each show their own message, and
	 * any code other than "0" shows the code itself.
	 */
	private Handler handler_data = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 15;
			String ztm = (String)msg.obj;
			if(ztm.equals("001101")){
				Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
				return;
			}
			if(ztm.equals("000103")){
				Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				return;
			}
			if(ztm.equals("000102")){
				Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
				return;
			}
			// On "0", every draft key is cleared before finishing, so reopening the same vhcid and
			// zylx starts empty.
			if(ztm.equals("0")){
				hcEditor.putString("xian", "");
				hcEditor.putString("hezuoshe", "");
				hcEditor.putString("name", "");
				hcEditor.putString("dianhua", "");
				hcEditor.putString("beizhu", "");
				hcEditor.putString("photos", "");
				hcEditor.commit();
				Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	@Override
	public void paizhaoclickFun(int position) {
		if(loc_lat.equals("")){
			Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else{
			index = position;
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
			if (!path1.exists()) {
				path1.mkdirs();
			}
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			java.util.Date date = new java.util.Date(System.currentTimeMillis());
			// Names the file from a timestamp with one-second resolution, for example
			// MT20240101120000.jpg. photo_name is saved in onSaveInstanceState, so it survives
			// recreation while the camera is open.
			photo_name = "MT" + sDateFormat.format(date) + ".jpg";
			File file = new File(path1, photo_name);
			itent_pai.putExtra("orientation", 0);
			// The camera writes the full-resolution image to this file URI. onActivityResult reads
			// the image back from camera_path plus photo_name.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);
		}
	}

	@Override
	public void imageclickFun(Bitmap bitm) {
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			// A null bitmap, from a missing file or a decode failure, leaves the slot unchanged
			// and asks the user to take the photo again.
			Bitmap bit =compressImageFromFile(camera_path+"/"+photo_name);
			if(bit==null){
				Toast.makeText(this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			// Makes a mutable RGB_565 copy, because Canvas needs a mutable bitmap to draw on.
			Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26);
			String familyName ="宋体";
			Typeface typeFace =Typeface.create(familyName,Typeface.BOLD);
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Align.LEFT);
			// Draws longitude then latitude to four decimals, 20 px from the left and 30 px above
			// the bottom edge.
			mCanvas.drawText("坐标: "+String.format("%.4f",Double.parseDouble(loc_lng))+","+String.format("%.4f",Double.parseDouble(loc_lat)),20, bit.getHeight()-30, textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			if (!bit.isRecycled()) {
				bit.recycle();
				System.gc();
			}
			File dir=new File(camera_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// Writes the stamped JPEG over the camera's original file, so the stored path now
			// points to the smaller, stamped image.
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
			imageArr[index] = camera_path+"/"+photo_name;
			// Moves upindex back when the new photo sits before it. This ensures the next upload
			// does not skip the photo, even after a finished attempt has set upindex to 15.
			if(index<upindex){
				upindex=index;
			}
			mAdapter.notifyDataSetChanged();
			MyLog.e("tag", "照片的路径:"+imageArr[index]);
			// The draft stores local paths here, not server values. It uses the same '$'-joined
			// format with "0" for empty slots, which handler_chesuccess splits back into imageArr.
			String zhStr = "";
			for(int i=0;i<imageArr.length;i++){
				if(i==0){
					if (imageArr[i].equals("")) {
						zhStr = "0";
					} else {
						zhStr = imageArr[i];
					}
				}else{
					if (imageArr[i].equals("")) {
						zhStr =zhStr+ "$0";
					} else {
						zhStr=zhStr+"$"+imageArr[i];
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
	 * Reads only the image size first, then decodes with a whole-number sample size and RGB_565.
	 * It returns null if the file cannot be opened or read.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();// 新建一个新的输出图片选项对象，用来设置压缩后图片的输出属性
		newOpts.inJustDecodeBounds = true;// 先只读取图片尺寸，不解码像素
		try {
			BitmapFactory.decodeFile(srcPath, newOpts);
			int reHeight = 0;
			int reWidth = 0;
			if (newOpts.outHeight > newOpts.outWidth) {
				// Portrait images are compared against 640x480 and landscape images against
				// 480x640, each dimension using whole-number division. For example, a 3000x4000
				// portrait gives 4000/640 = 6 and 3000/480 = 6, so the sample size is 6.
				reHeight = (int) Math.ceil(newOpts.outHeight / 640);
				reWidth = (int) Math.ceil(newOpts.outWidth / 480);
			} else {
				reHeight = (int) Math.ceil(newOpts.outHeight / 480);
				reWidth = (int) Math.ceil(newOpts.outWidth / 640);
			}
			int ll = reHeight < reWidth ? reHeight : reWidth;
			MyLog.e("tag", "压缩比率:"+ll);
			// A smaller ratio of 0 falls back to 3. For example, a 640x400 landscape gives 400/480
			// = 0 for the height, so the sample size is 3.
			if (ll > 0) {
				newOpts.inSampleSize = ll;// 设置缩放比例
			} else {
				newOpts.inSampleSize = 3;
			}
			newOpts.inPreferredConfig = Config.RGB_565;// 降低图片从ARGB888到RGB565
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;
			// Decodes the pixels from a stream, using the options filled in by the bounds pass.
			java.io.FileInputStream is = new FileInputStream(srcPath);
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
	 * Fetches this vhcid's record from fuwuqi_qi_url on a worker thread. Success passes xian,
	 * hezuoshe, chezhu and phone to handler_chesuccess, and every other outcome goes to
	 * handler_chefail.
	 */
	private void httpCheData(){
		if(isStop==false){
			new Thread(new Runnable() {
				public void run() {
					// The GET query carries vhcid and the user id from the userid preference file.
					String all_url = fuwuqi_qi_url+"NongJiXinXi.do?m=getOne"+"&vhcid="+vhcid+"&u="+uid_qi;
					HttpGetRequest getRe = new HttpGetRequest(NongJiTongYongBanXinZhiJianActivity.this);
					String result = getRe.httpGetRequest(all_url);
					MyLog.e("tag", "结果:"+result);
					// An empty reply, a non-zero ztm, or a missing data or chezhu field all report
					// a failure, and so does a parse error.
					if(result == null || result.length()==0){
						handler_chefail.sendEmptyMessage(5);
					}else{
						try {
							JSONObject obj = new JSONObject(result);
							if(obj.has("ztm") && obj.getString("ztm").equals("0")){
								if(obj.has("data")){
									JSONObject obj2 = obj.getJSONObject("data");
									if(obj2.has("chezhu")){
										String chezhu = obj2.getString("chezhu");
										String phone = obj2.getString("phone");
										String xian = obj2.getString("xian");
										String hezuoshe = obj2.getString("hezuoshe");
										Message mess = new Message();
										// The four fields go in the order xian, hezuoshe, chezhu,
										// phone. handler_chesuccess depends on this order.
										mess.obj = new String[]{xian,hezuoshe,chezhu,phone};
										handler_chesuccess.sendMessage(mess);
									}else{
										handler_chefail.sendEmptyMessage(5);
									}
								}else{
									handler_chefail.sendEmptyMessage(5);
								}
							}else{
								handler_chefail.sendEmptyMessage(5);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_chefail.sendEmptyMessage(5);
						}
					}
				}
			}).start();
		}
	}
	/**
	 * After the failure toast, it forwards four empty strings to handler_chesuccess, so the draft
	 * values still fill the form.
	 */
	private Handler handler_chefail = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiTongYongBanXinZhiJianActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
			handler_chesuccess.sendMessage(handler_chesuccess.obtainMessage(0, new String[]{"","","",""}));
		};
	};
	/**
	 * Fills each of the four main fields from the draft when the draft value is non-empty, and
	 * otherwise from the server value in resarr. The remark and the photo slots come only from the
	 * draft.
	 */
	private Handler handler_chesuccess = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String[] resarr = (String[])msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// resarr must hold four entries in the order xian, hezuoshe, chezhu, phone. Both the
			// success path and the fallback path send exactly four.
			if(!hcShare.getString("xian", "").equals("")){
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			}else{
				edit_xiangmuqu.setText(resarr[0]);
			}
			if(!hcShare.getString("hezuoshe", "").equals("")){
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			}else{
				edit_hezuoshe.setText(resarr[1]);
			}
			if(!hcShare.getString("name", "").equals("")){
				edit_name.setText(hcShare.getString("name", ""));
			}else{
				edit_name.setText(resarr[2]);
			}
			if(!hcShare.getString("dianhua", "").equals("")){
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			}else{
				edit_dianhua.setText(resarr[3]);
			}
			if(!hcShare.getString("beizhu", "").equals("")){
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}
			if(!hcShare.getString("photos", "").equals("")){
				// Splits the '$'-joined draft back into imageArr, turning "0" into an empty slot.
				// A string with 15 entries refills all 15 slots.
				String[] aa = hcShare.getString("photos", "").split("[$]");
				for(int i=0;i<aa.length;i++){
					if(aa[i].equals("0")){
						imageArr[i] = "";
					}else{
						imageArr[i] = aa[i];
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	};
	/**
	 * Returns true only for a non-null context whose active network is both connected and
	 * available. No active network gives false.
	 */
	public boolean isNetConnected(Context context) {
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, (float) 0.0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_name", photo_name);
		outState.putInt("index", index);
		outState.putString("loc_lat", loc_lat);
		outState.putString("loc_lng", loc_lng);
		outState.putStringArray("imageArr", imageArr);
	}
	@Override
	protected void onDestroy() {
		isStop = true;
		if(locManager != null){
			locManager.removeUpdates(gpsListener);
			locManager = null;
		}
		if(gpsListener != null){
			gpsListener = null;
		}
		super.onDestroy();
	}
}
