/*
 * Edits one field inspection record for a plot: it loads the record from the server, fills a form,
 * takes up to 13 photos stamped with GPS coordinates, and uploads the photos and then the form.
 * onCreate reads the server addresses, user ids and record keys, then setup wires the views,
 * starts GPS and calls httpData on a worker thread. Worker threads never touch views; they post to
 * the handler_* fields, which run on the main thread. The class shares four pieces of state:
 * imageArr holds local photo paths, upImageArr holds server photo names, upindex is the upload
 * cursor, and hcShare caches the form per record.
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
import com.dalterix.adapter.DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter;
import com.dalterix.adapter.DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter.MyDiKuaiTYBJLXQZhaoPianListener;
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

//地块通用版信质检记录详情页面
public class DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity extends Activity implements OnClickListener,MyDiKuaiTYBJLXQZhaoPianListener{
	/**
	 * blackView and proBar together form the loading overlay. It is shown before each network step
	 * and hidden by whichever handler receives that step's result.
	 */
	private View blackView;
	private ProgressBar proBar;
	private TextView biaotiText;
	private ImageView blackImage;
	
	/**
	 * rightText1 is the upload button, handled in onClick. The other title button is hidden.
	 */
	private TextView rightText1;
	private TextView rightText2;
	
	/**
	 * text_riqi shows today's date, text_weizhi shows the raw GPS fix and text_weizhi2 shows the
	 * address that fanbianmaFun resolves.
	 */
	private TextView text_riqi;
	private TextView text_weizhi;
	private TextView text_weizhi2;
	/**
	 * Each edit field is written into hcShare on every change, under the keys xian, hezuoshe,
	 * name, dianhua, zjmj, zjrq, zysj and beizhu.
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
	 * The adapter is built from imageArr and upImageArr and calls back into this activity through
	 * paizhaoclickFun and imageclickFun. It is refreshed with notifyDataSetChanged after those
	 * arrays change.
	 */
	private ListView mListView;
	private DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter mAdapter;
	/**
	 * bigImage is a full-size preview overlay. imageclickFun shows it, and a tap on it resets and
	 * hides it.
	 */
	private ImageView bigImage;
	
	//获取详情参数
	private String fuwuqi_url;
	/**
	 * fuwuqi_qi_url and uid_qi come from preferences and are sent as host_url and host_u. Every
	 * request URL is fuwuqi_url plus a path.
	 */
	private String fuwuqi_qi_url;
	private String uid_qi;
	/**
	 * uid_rgzj is the logged-in user id, sent as the u parameter in both requests.
	 */
	private String uid_rgzj;
	/**
	 * These four values come from intent extras. id and alias identify the record to the server,
	 * and zylx is sent as zuoye. All four together name the local cache.
	 */
	private String chuan_id;
	private String chuan_alias;
	private String chuan_bz;
	private String chuan_zylx;
	/**
	 * Loading and uploading post to the same path. The m parameter tells them apart: find loads
	 * the record and check saves it.
	 */
	private String huoqu_url = "NZhijian.do";
	
	//上传
	private String upload_url = "NZhijian.do";
	
	//经纬度
	private String loc_lat="";
	private String loc_lng="";
	private LocationManager locManager;
	private LocationListener gpsListener;
	//反编码
	private GeoCoder geoCoder;
	private boolean isFanMa = false;
	private ReverseGeoCodeOption op;
	
	//用于添加照片
	private String[] imageArr = {"","","","","","","","","","","","","",};
	
	//上传成功的照片
	private String[] upImageArr = {"","","","","","","","","","","","","",};
	
	/**
	 * upindex is the next slot to upload; 13 means every pending photo has been uploaded and only
	 * the form post remains. handler_psucc moves it forward, onActivityResult moves it back for a
	 * newly taken photo, and the form-result handlers set it to 13.
	 */
	private int upindex = 0;
	
	/**
	 * onDestroy sets isStop. httpData and upJiBenXinXi check it before starting a thread, but a
	 * thread that is already running still posts its result.
	 */
	private Boolean isStop =false;
	
	//地块通用版质检记录的本地缓存
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	
	/**
	 * The worker thread in httpData fills these fields, and handler_hqsuc copies them into the
	 * form on the main thread when the cache has no value for a field.
	 */
	private String upXian;
	private String upHezuoshe;
	private String upXingming;
	private String upDianhua;
	private String upZJMJ;
	private String upZYSJ;
	private String upZJRQ;
	private String upBeizhu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before the content view is set, which is why this
		// call comes before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Restoring these values lets a camera result that arrives after the activity is recreated
		// find its slot, file name and coordinates.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index");
			photo_name = savedInstanceState.getString("photo_name");
			loc_lat = savedInstanceState.getString("loc_lat", "");
			loc_lng = savedInstanceState.getString("loc_lng", "");
			imageArr = savedInstanceState.getStringArray("imageArr");
		}
		// The map SDK is initialized before the layout is inflated and before fanbianmaFun creates
		// a GeoCoder.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.dikuaishengengzhaopian);
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url", Activity.MODE_PRIVATE);
		fuwuqi_qi_url = share.getString("fuwuqi_url", "");
		SharedPreferences uidshare = getSharedPreferences("userid", Activity.MODE_PRIVATE);
		uid_qi = uidshare.getString("userid", "");
		PublicClass pc = new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		//登录后的用户id
		SharedPreferences uid_share = getSharedPreferences("rgzjzhlogin_success",MODE_PRIVATE);
		uid_rgzj=uid_share.getString("userid","");
		Intent ii=getIntent();
		chuan_id=ii.getStringExtra("id");
		chuan_alias = ii.getStringExtra("dkid");
		chuan_bz=ii.getStringExtra("bz");
		chuan_zylx=ii.getStringExtra("zylx");
		MyLog.e("tag", "传过来的id----"+chuan_id);
		// The editor is created once and reused by every text watcher and by the result handlers.
		hcShare = this.getSharedPreferences("pipingtaidktongyongbanzjhc"+chuan_bz+chuan_id+chuan_alias+"and"+chuan_zylx,MODE_PRIVATE);
		hcEditor = hcShare.edit();
		setup();
	}
	//初始化方法
	private void setup(){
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
		// The activity is passed twice, as the Context and as the listener for photo and preview
		// taps.
		mAdapter = new DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter(this,imageArr,upImageArr,this,fuwuqi_url,chuan_zylx);
		mListView.setAdapter(mAdapter);
		
		
		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		
		
		bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		

		
		
		//GPS定位
		locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// A disabled GPS provider only triggers a toast. The listener is still registered below
		// and reports once the provider is turned on.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
						
		 // Every fix overwrites loc_lat and loc_lng, so uploads and photo stamps always use the
		 // latest position.
		 gpsListener = new LocationListener() {
			 
							@Override
							public void onStatusChanged(String provider, int status, Bundle extras) {
								
							}
							
							@Override
							public void onProviderEnabled(String provider) {
								
							}
							
							@Override
							public void onProviderDisabled(String provider) {
								
							}
							
							@Override
							public void onLocationChanged(Location loc) {
								
								// Six decimal places are stored. The text must parse back with
								// Double.parseDouble in fanbianmaFun and in the photo stamp, so
								// String.format uses Locale.US.
								loc_lat = String.format(Locale.US, "%.6f",loc.getLatitude());
								loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
								
								text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
								MyLog.e("tag", loc_lat+"--"+loc_lng);
								//首次定位成功后做一次反编码
								if (!isFanMa) {
									isFanMa = true;
									fanbianmaFun();
								}
								
								
							}
						};
						// Updates start here only if a location permission is already held.
						// Otherwise request code 103 is sent, and onRequestPermissionsResult
						// starts them. Updates come from the GPS provider at most every 2000 ms,
						// with no minimum distance.
						if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
								.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
						} else {
							locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
							text_weizhi.setText("GPS定位中......");
						}
						//设置日期时间
						SimpleDateFormat sim = new SimpleDateFormat("yyyy.MM.dd");
						Date data = new Date(System.currentTimeMillis());
						String str = sim.format(data);
						text_riqi.setText("日期:"+str);
		
		// The overlay is shown first and hidden at once when offline. Otherwise one of the
		// handler_hq* handlers hides it when httpData finishes.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}else {
			
			httpData();
		}
		
		//给控件添加监听，用于记录
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		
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
		
		edit_zjmj.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_zysj.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_zjrq.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("zjrq", edit_zjrq.getText().toString());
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
	
	/**
	 * Parses the stored coordinate text, converts it from the GPS coordinate system to the map
	 * SDK's system, and asks the GeoCoder for an address. The listener writes the address, or a
	 * failure text, into text_weizhi2. Each reverseGeoCode call below sends its own request, and
	 * each result overwrites the same text view.
	 */
	private void fanbianmaFun(){
		LatLng  gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
		CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();
								
		// 发起反地理编码请求(经纬度->地址信息)
		geoCoder = GeoCoder.newInstance();
									
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					text_weizhi2.setText("反编码失败!");
				} else {
					text_weizhi2.setText("位置描述:"+result.getAddress());
				}
				
			}
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
				
			}
		});
						
		op = new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);

	}
	
	//控件的点击事件
	@Override
	public void onClick(View v) {
		// The upload button checks, in order: network, a location fix, the four required fields,
		// no $ in those fields, and then no $ in the remark. $ is also the separator this class
		// uses in the photos lists.
		int viewId = v.getId();
		if (viewId == R.id.biaoti_titleblack_image) {
			finish();
		} else if (viewId == R.id.biaoti_title_rightbutton2) {
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else {
				
				if (loc_lat.equals("")) {
					Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				}else {
					if (edit_xiangmuqu.getText().toString().length() == 0 ||  edit_hezuoshe.getText().toString().length() == 0) {
						Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
					}else if (edit_name.getText().toString().length() == 0 || edit_dianhua.getText().toString().length() == 0) {
						Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
					}else {
						
						if (edit_xiangmuqu.getText().toString().contains("$") || edit_hezuoshe.getText().toString().contains("$") || edit_name.getText().toString().contains("$") || edit_dianhua.getText().toString().contains("$")) {
							Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
						}else {
							// The two branches start the upload the same way. A non-empty remark
							// only adds the $ check.
							if (edit_beizhu.getText().toString().length() != 0) {
								if (edit_beizhu.getText().toString().contains("$")) {
									Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
								}else {
									
									blackView.setVisibility(View.VISIBLE);
									proBar.setVisibility(View.VISIBLE);
									// This scans for the first filled slot at or after upindex.
									// When upindex is already 13 the loop is skipped and i stays
									// 0, which is why the test below also checks upindex. For
									// example, if only slot 4 is filled and upindex is 0, the scan
									// stops at 4 and uploadImage starts. If every slot is empty, i
									// reaches 13 and the form is posted without photos.
									int i = 0;
									if (upindex != 13) {
										for (i = upindex; i < imageArr.length; i++) {
											if (!imageArr[i].equals("")) {
												upindex = i;
												break;
											}
										}
									}
									
									if (i == 13 || upindex == 13) {//上传其他数据
										upJiBenXinXi();
									}else {
										
										uploadImage();
									}
								}
							}else {
								blackView.setVisibility(View.VISIBLE);
								proBar.setVisibility(View.VISIBLE);
								int i = 0;
								if (upindex != 13) {
									for (i = upindex; i < imageArr.length; i++) {
										if (!imageArr[i].equals("")) {
											upindex = i;
											break;
										}
									}
								}
								
								if (i == 13 || upindex == 13) {//上传其他数据
									upJiBenXinXi();
								}else {
									
									uploadImage();
								}
							}
						}
					}
				}
			}
		} else if (viewId == R.id.nongjichezhaopian_bigimage) {
			// Replacing the bitmap with the default drawable before hiding the preview drops the
			// reference to the large preview bitmap.
			bigImage.setImageResource(R.drawable.moren);
	         System.gc();
	         bigImage.setVisibility(View.GONE);
		}
	}
	//上传开始
	private void uploadImage(){
		
		// Uploads imageArr[upindex] on a worker thread. The reply counts as a success only if it
		// is not the retry text and splits on commas into exactly two parts. A failure leaves
		// upindex unchanged, so the next tap retries the same slot.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String RequestURL = fuwuqi_url+"FileUploadServlet";
				File file = new File(imageArr[upindex]);
		        
				 String res = UploadImageUtil.uploadFile(file, RequestURL);
				 
				 MyLog.e("tag", "res:"+res);
				 if (res.equals("重新上传")) {
					 handler_pfail.sendEmptyMessage(2);
				 }else {
					 
					 String[] arr = res.split(",");
					 if (arr.length == 2) {
						Message mess = new Message();
					    mess.obj = res;
						handler_psucc.sendMessage(mess);
					 }else {
						 handler_pfail.sendEmptyMessage(2);
					 }
				}
			}
		}).start();
	}
	
	
	//第二步--上传主要信息
	private  void upJiBenXinXi(){
		if (!isStop) {
			new Thread(new Runnable() {
				
				
			
				@Override
				public void run() {
					String all_url = "";
					all_url = fuwuqi_url+upload_url;
					
					// Joins all 13 server names with $ and writes 0 for an empty slot. For
					// example, if only slot 1 has the name a.jpg, the result is 0$a.jpg followed
					// by eleven $0 entries.
					String zhStr = "";
					for (int i = 0; i < upImageArr.length; i++) {
						if (i == 0) {
							if (upImageArr[i].equals("")) {
								zhStr = "0";
							}else {
								zhStr = upImageArr[i];
							}
						}else {
							if (upImageArr[i].equals("")) {
								zhStr += "$0";
							}else {
								zhStr += "$"+upImageArr[i];
							}
						}
					}
					
					//第一个值为需要修改的记录id号
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// m=check saves the record, and leixing is always 2 for this screen.
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", chuan_id));
					
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", chuan_zylx));
					// The remark goes out under the key biezhu, the same key httpData reads it
					// back from.
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText().toString()));
					params.add(new BasicNameValuePair("zjrq", edit_zjrq.getText().toString()));
					params.add(new BasicNameValuePair("zysj", edit_zysj.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					
					params.add(new BasicNameValuePair("alias", chuan_alias));
					
					//上传服务器地址的参数
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u", uid_qi));
					//用户id
					params.add(new BasicNameValuePair("u", uid_rgzj));
					
					
					//使用http post请求网络
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:"+result);
					
					// An empty reply goes to handler_null, and a reply without ztm or with bad
					// JSON goes to handler_ztm. Only a parsed ztm reaches handler_data.
					if (result == null || result.length() == 0) {
						handler_null.sendEmptyMessage(0);
					}else {
						// 数据解析，分析json格式.
						try {
							JSONObject obj = new JSONObject(result);
							//获取内容
							if (obj.has("ztm")) {
								 String ztm = obj.getString("ztm");
								 Message mess = new Message();
								 mess.obj = ztm;
								 handler_data.sendMessage(mess);
							}else {//返回数据中无"ztm"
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
	
	//添加图片
	@Override
	public void paizhaoclickFun(int position) {//响应添加图片
		// A fix is required before taking a photo because onActivityResult parses loc_lat and
		// loc_lng with Double.parseDouble to stamp the picture.
		if (loc_lat.equals("")) {
			Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else {
			
			// index remembers which slot the camera result belongs to. onSaveInstanceState keeps
			// it, along with photo_name.
			index = position;
			
			//调用android系统摄像头
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
	        if (!path1.exists()) {
	            path1.mkdirs();
	        }
	        SimpleDateFormat sim = new SimpleDateFormat("yyyyMMddHHmmss");
			Date data = new Date(System.currentTimeMillis());
			String str = sim.format(data);
			// The file name is MT followed by the capture time to the second, so two photos taken
			// within one second share the same name.
			photo_name = "MT"+str+".jpg";
	        File file = new File(path1, photo_name);
	        itent_pai.putExtra("orientation", 0);
	        // The camera writes the full-size picture to this file, and onActivityResult reads it
	        // back from camera_path/photo_name.
	        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	        startActivityForResult(itent_pai, 102);
		}
	}
	/**
	 * camera_path, photo_name and index are shared between paizhaoclickFun and onActivityResult
	 * across the camera round trip.
	 */
	private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
	private String photo_name;
	private int index;
	/**
	 * Hides the overlay after a failed photo upload. upindex still points at the failed slot, so
	 * uploading resumes there.
	 */
	private Handler handler_pfail = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Stores the second comma-separated part of the reply as the slot's server name. For example,
	 * the reply x,y stores y. It then looks for the next filled slot after upindex. If none
	 * remains, i ends at 13, upindex becomes 13 and the form is posted; otherwise the next photo
	 * uploads.
	 */
	private Handler handler_psucc = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String res = (String) msg.obj;
			
			String[] arr = res.split(",");
			
			upImageArr[upindex] = arr[1];
			//开始递归上传
			int i = upindex+1;
			for (i = upindex+1; i < imageArr.length; i++) {
				if (!imageArr[i].equals("")) {
					upindex = i;
					break;
				}
			}
			if (i == 13) {
				upindex = 13;
				upJiBenXinXi();
			}else {
				
				uploadImage();
			}
		};
	};
	/**
	 * Setting upindex to 13 after a form post means every earlier photo has already been uploaded,
	 * so the next tap posts only the form again.
	 */
	private Handler handler_null = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Handles a reply that has no ztm or is not valid JSON. Like handler_null, it sets upindex to
	 * 13 so a retry re-posts only the form.
	 */
	private Handler handler_ztm = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * A ztm of 0 clears every cached field and the photos list, then closes the screen. The three
	 * listed codes and any other value show a toast and keep the screen open for a retry.
	 */
	private Handler handler_data = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 13;
			String ztm = (String) msg.obj;
			if (ztm.equals("001101")) {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("000103")) {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("000102")) {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("0")) {
				// The cleared values are empty strings, which handler_hqsuc treats as "no cache"
				// and replaces with server data.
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
				
				Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
			
			
		};
	};
	
	//查看大图
	@Override
	public void imageclickFun(Bitmap bitm) {
		// Called by the adapter with a slot's bitmap to show it in the full-size overlay.
		bigImage.setImageBitmap(bitm);
        bigImage.setVisibility(View.VISIBLE);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode== RESULT_OK) {
        	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        		Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
			}else {
				
        		// This runs for any request code that returns RESULT_OK, and it assumes the camera
        		// wrote to camera_path/photo_name. If decoding fails, bit is null and nothing is
        		// stored.
        		Bitmap bit  = compressImageFromFile(camera_path+"/"+photo_name);
        		if(bit == null)
        		{
        			Toast.makeText(this,"照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		//复制出可编辑的图片
        		Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
        		//创建一个画板，将拍照的图片画上，直接在画板上绘制gps
        		Canvas mCanvas = new Canvas(newBit);
        		mCanvas.drawBitmap(bit, 0, 0, null);
        		//创建画笔
        		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
        		textPaint.setColor(Color.RED);
        		textPaint.setTextSize(26);
        		Typeface  font = Typeface.create("宋体", Typeface.BOLD);
        		textPaint.setTypeface(font);
        		textPaint.setTextAlign(Paint.Align.LEFT);
        		//在图片上绘制文字
        		mCanvas.drawText("坐标: "+String.format("%.4f",Double.parseDouble(loc_lng))+","+String.format("%.4f",Double.parseDouble(loc_lat)), 20, bit.getHeight()-30, textPaint);
        		//保存画布状态
        		mCanvas.save(Canvas.ALL_SAVE_FLAG);
        		//恢复画布状态
        		mCanvas.restore();
        		//回收原图
        		if (!bit.isRecycled()) {
        			// The original bitmap is freed here. The isRecycled checks below keep it from
        			// being recycled twice.
        			bit.recycle();
        			System.gc();
				}
        		//将生成的新图保存，覆盖旧图
        		File dir = new File(camera_path);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // Overwrites the camera's file with the stamped JPEG at quality 70. An I/O failure
                // is only printed, and the path is still recorded below.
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
                //刷新界面，显示照片
                imageArr[index]= camera_path + "/" + photo_name;
                if(index<upindex) upindex=index;
                mAdapter.notifyDataSetChanged();
                MyLog.e("tag", "照片的路径:"+imageArr[index]);
                
                // Uses the same $-joined format with 0 for empty slots, this time for local paths.
                // handler_hqsuc reads it back under photos to restore the slots.
                String zhStr = "";
				for (int i = 0; i < imageArr.length; i++) {
					if (i == 0) {
						if (imageArr[i].equals("")) {
							zhStr = "0";
						}else {
							zhStr = imageArr[i];
						}
					}else {
						if (imageArr[i].equals("")) {
							zhStr += "$0";
						}else {
							zhStr += "$"+imageArr[i];
						}
					}
				}
				hcEditor.putString("photos", zhStr);
				hcEditor.commit();
                //回收新图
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
	}
	//压缩图片
	private Bitmap compressImageFromFile(String srcPath){
    	
        try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, newOpts);
			int heightRatio = 1;
			int widthRatio = 1;
			int ratio;
			if (newOpts.outHeight > newOpts.outWidth) {
				heightRatio = (int) Math.ceil(newOpts.outHeight/640);
				widthRatio = (int) Math.ceil(newOpts.outWidth/480);
					
			}else {
				heightRatio = (int) Math.ceil(newOpts.outHeight/480);
				widthRatio = (int) Math.ceil(newOpts.outWidth/640);
			}
				
			// Taking the smaller ratio lets the side that needs less reduction decide the sample
			// size.
			if (heightRatio >= widthRatio) {
				ratio = widthRatio;
			}else {
				ratio = heightRatio;
			}
			
			MyLog.e("tag", "压缩比率:"+ratio);
			// A ratio of 0 occurs when a side is below its 640 or 480 bound. In that case a fixed
			// sample size of 3 is used.
			if (ratio > 0) {
				newOpts.inSampleSize = ratio;
			}else {
				newOpts.inSampleSize = 3;
			}
	        
	        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
	        newOpts.inPurgeable = true;
	        newOpts.inInputShareable = true;
	        newOpts.inJustDecodeBounds = false;
	        
	        FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap1 = null;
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
	 * Loads the record on a worker thread with m=find, page 1 and page size 30. A ztm of 0 leads
	 * to handler_hqsuc; other results go to handler_hqnull or handler_hqztm.
	 */
	private void httpData(){
		if (!isStop) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					

					String all_url = "";
					
					all_url = fuwuqi_url+huoqu_url;
					MyLog.e("tag","获取url:"+all_url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "find"));
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", chuan_zylx));
					params.add(new BasicNameValuePair("id", chuan_id));
					
					params.add(new BasicNameValuePair("alias", chuan_alias));
					
					//上传服务器地址的参数
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					//用户id
					params.add(new BasicNameValuePair("u", uid_rgzj));
					
					params.add(new BasicNameValuePair("pageNo", "1"));
					params.add(new BasicNameValuePair("pageSize", "30"));

					//使用http post请求网络
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag","返回数据:"+ result);
					
					
					if (result == null || result.length() == 0) {
						handler_hqnull.sendEmptyMessage(0);
					}else {
						// 数据解析，分析json格式.
						try {
							JSONObject obj = new JSONObject(result);
							//获取内容
							if (obj.has("ztm")) {
								 if (obj.getString("ztm").equals("0")) {
									 //获取data
									JSONArray arr = obj.getJSONArray("data");
									// Only the first record of data is read, and an empty array
									// throws JSONException here. That exception goes to
									// handler_hqsuc, which hides the loading overlay.
									JSONObject obj2 = arr.getJSONObject(0);
									upXian = obj2.getString("xian");
									upHezuoshe = obj2.getString("hezuoshe");
									upXingming = obj2.getString("xingming");
									upDianhua = obj2.getString("dianhua");
									upZJMJ = obj2.getString("zjmj");
									upZYSJ = obj2.getString("zysj");
									upZJRQ = obj2.getString("zjrq");
									upBeizhu = obj2.getString("biezhu");
									// The photos list is split on $. Entries equal to 0 are
									// skipped, so those slots keep an empty string in upImageArr.
									String[] rr = obj2.getString("photos").split("[$]");
									for (int i = 0; i < rr.length; i++) {
										if (!rr[i].equals("0")) {
											upImageArr[i] = rr[i];
										}
									}
									
									handler_hqsuc.sendEmptyMessage(2);
								}else {
									handler_hqztm.sendEmptyMessage(1);
								}
								 
								 
							}else {//返回数据中无"ztm"
								handler_hqztm.sendEmptyMessage(1);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							// A JSON error also goes to handler_hqsuc. The form is then filled
							// from the cache and from whichever fields were read before the error.
							handler_hqsuc.sendEmptyMessage(2);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Handles an empty reply to the load request. It only hides the overlay and shows a toast, so
	 * the form stays empty unless the user types.
	 */
	private Handler handler_hqnull = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		};
	};
	
	/**
	 * Handles a load reply where ztm is missing or not 0. The overlay is hidden and no field is
	 * filled.
	 */
	private Handler handler_hqztm = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiTongYongBanXinZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		};
	};
	/**
	 * For each field, a non-empty cached value wins over the server value, so unsent edits survive
	 * a reload.
	 */
	private Handler handler_hqsuc = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			
			//本地缓存优先，否则用服务器返回的数据
			if (!hcShare.getString("xian", "").equals("")) {
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			}else {
				edit_xiangmuqu.setText(upXian);
			}

			if (!hcShare.getString("hezuoshe", "").equals("")) {
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			}else {
				edit_hezuoshe.setText(upHezuoshe);
			}
			
			if (!hcShare.getString("name", "").equals("")) {
				edit_name.setText(hcShare.getString("name", ""));
			}else {
				edit_name.setText(upXingming);
			}

			if (!hcShare.getString("dianhua", "").equals("")) {
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			}else {
				edit_dianhua.setText(upDianhua);
			}

			if (!hcShare.getString("zjmj", "").equals("")) {
				edit_zjmj.setText(hcShare.getString("zjmj", ""));
			}else {
				edit_zjmj.setText(upZJMJ);
			}

			if (!hcShare.getString("zysj", "").equals("")) {
				edit_zysj.setText(hcShare.getString("zysj", ""));
			}else {
				edit_zysj.setText(upZYSJ);
			}
			
			if (!hcShare.getString("zjrq", "").equals("")) {
				edit_zjrq.setText(hcShare.getString("zjrq", ""));
			}else {
				edit_zjrq.setText(upZJRQ);
			}

			if (!hcShare.getString("beizhu", "").equals("")) {
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}else {
				edit_beizhu.setText(upBeizhu);
			}
			
			
			// Restores the local photo paths from the cache, turning 0 back into an empty slot.
			// These paths replace any imageArr restored in onCreate.
			if (!hcShare.getString("photos", "").equals("")) {
				String[] aa = hcShare.getString("photos", "").split("[$]");
				for (int i = 0; i < aa.length; i++) {
					if (aa[i].equals("0")) {
						imageArr[i] = "";
					}else {
						imageArr[i] = aa[i];
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	};
	//判断网络
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
		// Request code 103 comes from setup. Either granted location permission is enough to start
		// GPS updates.
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the values onActivityResult and the upload check need if the activity is recreated
		// while the camera is open.
		outState.putInt("index", index);
		outState.putString("photo_name", photo_name);
		outState.putString("loc_lat", loc_lat);
		outState.putString("loc_lng", loc_lng);
		outState.putStringArray("imageArr", imageArr);
	}

	@Override
	protected void onDestroy() {
		// Stops new network threads from starting and removes GPS updates, so no further fixes
		// reach the listener.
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
