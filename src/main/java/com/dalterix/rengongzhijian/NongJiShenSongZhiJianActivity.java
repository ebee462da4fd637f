/*
 * Collects an inspection form of text fields and photo slots, stamps each photo with the GPS fix,
 * and posts everything to a server in two phases. onCreate restores an unsent draft from
 * SharedPreferences and starts GPS updates; the first fix also triggers one reverse-geocode for
 * the address line. Each camera result is downsampled, stamped, saved back over its file, and its
 * path goes into imageArr and the draft. The upload button uploads the filled slots one at a time
 * from upindex, chaining through handler_psucc, then upJiBenXinXi posts the fields with the server
 * names from upImageArr. The protected hooks photoSlots, photoAdapter, draftName and zuoye let a
 * subclass change the slots, adapter, draft file and work type.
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
import android.widget.BaseAdapter;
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
import com.dalterix.adapter.NongJiShenSongZhiJianBaseAdapter;
import com.dalterix.adapter.NongJiShenSongZhiJianBaseAdapter.MyNongJiSSZhaoPianListener;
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

public class NongJiShenSongZhiJianActivity extends Activity implements
		OnClickListener,MyNongJiSSZhaoPianListener{
	private TextView biaotiText,rightText1,rightText2,text_riqi,text_weizhi,text_weizhi2;
	private ImageView blackImage,bigImage;
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_beizhu;
	/**
	 * fuwuqi_url is the base URL for both requests, taken from PublicClass in onCreate; uid comes
	 * from the login prefs and is sent as parameter u.
	 */
	private String fuwuqi_url,uid;
	private ListView mListView;
	/**
	 * Path appended to fuwuqi_url for the form post in upJiBenXinXi.
	 */
	private String upload_url="NZhijian.do";
	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * Latest GPS fix as strings. Both stay empty until the first fix, and the upload button and
	 * paizhaoclickFun refuse to proceed while loc_lat is empty.
	 */
	private String loc_lat = "", loc_lng = "";
	//反编码
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	/**
	 * Set on the first fix so the reverse-geocode runs once per activity instance instead of on
	 * every two-second GPS update.
	 */
	private boolean isFanMa=false;
	private BaseAdapter mAdapter;
	//要上传图片所存放的路径
	private String[] imageArr = photoSlots();
	//服务器上存放的图片名
	private String[] upImageArr=photoSlots();
	/**
	 * The next slot to upload. Uploading resumes from here, so after a failed photo a retry starts
	 * at that photo. A value equal to the array length means every slot has been handled, and
	 * onActivityResult lowers it again to a newly filled slot.
	 */
	private int upindex=0;
	/**
	 * Set in onDestroy; upJiBenXinXi starts no form post once it is true.
	 */
	private Boolean isStop=false;

	private View blackView;
	/**
	 * blackView and proBar form the busy overlay. The upload button shows it, and the failure
	 * handlers and handler_data hide it; handler_psucc leaves it up while the next photo uploads.
	 */
	private ProgressBar proBar;
	
	private SharedPreferences hcShare;
	/**
	 * The draft keys are xian, hezuoshe, name, dianhua, beizhu and photos, written by the text
	 * watchers and onActivityResult and cleared by handler_data on success.
	 */
	private SharedPreferences.Editor hcEditor;
	
	//记录选中的修改行号
	private int index;
	/**
	 * Directory on external storage where captured photos are written; it is created on demand
	 * before a capture.
	 */
	private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";
	/**
	 * Name of the pending capture. It is set before the camera starts and read back in
	 * onActivityResult, which gets no path from the returned intent because EXTRA_OUTPUT fixed the
	 * file.
	 */
	private String photo_name;

	protected void onCreate(Bundle savedInstanceState){
		// A window feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The map SDK is initialized here, ahead of the CoordinateConverter and GeoCoder that
		// fanbianmaFun creates.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjicheshengengzhaopian);
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		SharedPreferences mysharedpFCM2=getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
		uid=mysharedpFCM2.getString("userid", "");
		
		// The draft file comes from draftName, so a subclass keeps its own draft apart from this
		// one.
		hcShare=getSharedPreferences(draftName(), Context.MODE_PRIVATE);
		hcEditor=hcShare.edit();

		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("质检农机");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2 = (TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);

		text_riqi=(TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi=(TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2=(TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);

		edit_xiangmuqu=(EditText)findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe=(EditText)findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name=(EditText)findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua=(EditText)findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_beizhu=(EditText)findViewById(R.id.nongjichezhaopian_edit_beizhu);

		mListView=(ListView)findViewById(R.id.nongjichezhaopian_listview);
		// The adapter is built around the shared imageArr. This activity implements the adapter's
		// listener interface through paizhaoclickFun and imageclickFun.
		mAdapter=photoAdapter(imageArr, fuwuqi_url);
		mListView.setAdapter(mAdapter);

		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		
		bigImage=(ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		
		
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);// 获取定位
		// A disabled GPS provider only triggers a toast; the listener is still registered below.
		if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {// 判断GPS模块是否开启，如果没有则提示
			Toast.makeText(NongJiShenSongZhiJianActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		// Only onLocationChanged acts. It refreshes the coordinates on every update and starts the
		// reverse-geocode on the first one.
		gpsListener=new LocationListener() {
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
				// Locale.US keeps a dot as the decimal separator, so Double.parseDouble in
				// fanbianmaFun and onActivityResult can read the strings back; for example 39.9042
				// becomes "39.904200".
				loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):" + loc_lat + "---" + loc_lng);
				MyLog.e("tag",loc_lat+"--"+loc_lng);
				if(!isFanMa){
					isFanMa=true;
					fanbianmaFun();
				}
				
			}
		};
		// If neither location permission is granted, it is requested and the GPS updates start
		// once it is granted. The date, the cache watchers and the cache restore below are set up
		// either way.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 103);
		} else {
			// Updates come from the GPS provider at most every 2000 ms, with no minimum distance.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
		}
		text_weizhi.setText("GPS定位中......");

		// The date is only displayed; it is not part of the posted form.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String   str   =   formatter.format(curDate);  
		text_riqi.setText("日期:"+str);
		
		//输入变化时缓存数据
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
		// The watchers are already attached, so each restoring setText fires afterTextChanged,
		// which commits the same value back. Empty stored values are skipped.
		if (!hcShare.getString("xian","").equals("")) {
			edit_xiangmuqu.setText(hcShare.getString("xian","")+"");
		}
		if (!hcShare.getString("hezuoshe","").equals("")) {
			edit_hezuoshe.setText(hcShare.getString("hezuoshe","")+"");
		}

		if (!hcShare.getString("name","").equals("")) {
			edit_name.setText(hcShare.getString("name","")+"");
		}

		if (!hcShare.getString("dianhua","").equals("")) {
			edit_dianhua.setText(hcShare.getString("dianhua","")+"");
		}

		if (!hcShare.getString("beizhu","").equals("")) {
			edit_beizhu.setText(hcShare.getString("beizhu","")+"");
		}
		// The photos draft is the slot paths joined by $, with "0" for an empty slot. The $ goes
		// in a character class because a bare $ is a regex anchor. For example "0$/x/MT1.jpg"
		// leaves slot 0 empty and sets slot 1.
		if(!hcShare.getString("photos","").equals("")){
			String[] aa=hcShare.getString("photos","").split("[$]");
			for(int i=0;i<aa.length;i++){
				if(aa[i].equals("0")){
					imageArr[i]="";
				}else{
					imageArr[i]=aa[i];
				}
			}
			mAdapter.notifyDataSetChanged();
		}

	}

	/** The photo slots of this work type, each empty at first. */
	protected String[] photoSlots() {
		return new String[] { "", "", "", "", "", "", "","","","","","","","","","" };
	}

	/**
	 * Hook for the list adapter; it receives the shared slot array and the server base URL.
	 */
	protected BaseAdapter photoAdapter(String[] imageArr, String fuwuqi_url) {
		return new NongJiShenSongZhiJianBaseAdapter(this, imageArr, this, fuwuqi_url);
	}

	/** The prefs file that keeps the unsent form. */
	protected String draftName() {
		return "njshensongzjhc";
	}

	/** The work type sent with the form. */
	protected String zuoye() {
		return "1";
	}

	@Override
	public void onClick(View vv) {
		int id = vv.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_rightbutton2) {
			// The checks run in this order, and each one shows a toast and returns before the
			// overlay appears: network, GPS fix, the four required fields, then no $ in any field.
			if (!isNetConnected(NongJiShenSongZhiJianActivity.this)) { // 先判断是否有网
				Toast.makeText(NongJiShenSongZhiJianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if (loc_lat.equals("")) {
				Toast.makeText(NongJiShenSongZhiJianActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0||edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0){
				Toast.makeText(NongJiShenSongZhiJianActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")||edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$")){
				Toast.makeText(NongJiShenSongZhiJianActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_beizhu.getText().toString().length()!=0){
				if(edit_beizhu.getText().toString().contains("$")){
					Toast.makeText(NongJiShenSongZhiJianActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// The overlay goes up before any background work; the result handlers take it down.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// Scans from upindex for the first filled slot. With upindex 0 and only slot 2 filled,
			// upindex becomes 2 and uploadImage starts. With no filled slot, or with upindex
			// already at the length, i ends at the length and only the form is posted.
			int i;
			for (i = upindex; i < imageArr.length; i++) {
				if (!imageArr[i].equals("")) {//只要有图片，就说明要上传照片
					upindex = i;
					break;
				}
			}
			if (i == imageArr.length || upindex == imageArr.length) {
				upJiBenXinXi();
			} else {
				uploadImage();
			}
		} else if (id == R.id.nongjichezhaopian_bigimage) {
			// The placeholder drawable replaces the previewed bitmap before the view is hidden, so
			// the view no longer holds the large image.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		}
	}
	/**
	 * The raw GPS fix is converted to the map SDK's coordinate system before the reverse-geocode
	 * request is built from it. The result callback writes either the address or a failure text
	 * into text_weizhi2.
	 */
	private void fanbianmaFun(){
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));// GPS坐标
		// 将GPS设备采集的原始GPS坐标转换成百度坐标
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		// gps_latlng待转换坐标
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();
		geoCoder=GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			// 地理编码查询结果回调函数
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			// 反地理编码查询结果回调函数
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					text_weizhi2.setText("反编码失败!");
				} else {
					text_weizhi2.setText("位置描述:" + result.getAddress());
				}
			}
		});

		op = new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng);
		geoCoder.reverseGeoCode(op);// 发送反地理编码请求
		geoCoder.reverseGeoCode(op);// 发送反地理编码请求
		geoCoder.reverseGeoCode(op);// 发送反地理编码请求
	}
	/**
	 * Returns true only when an active network exists and is both connected and available; a null
	 * context gives false.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	/**
	 * Runs on a new thread and uploads the file in slot upindex. A reply equal to the retry text,
	 * or one that does not split into exactly two comma parts, goes to handler_pfail. A reply like
	 * "a,b.jpg" goes to handler_psucc, which keeps b.jpg.
	 */
	private void uploadImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
                   String RequestURL=fuwuqi_url + "FileUploadServlet";
                   File file=new File(imageArr[upindex]);
				   String res=UploadImageUtil.uploadFile(file, RequestURL);
				   MyLog.e("tag","res:"+res);
				     if(res.equals("重新上传")){
				    	   handler_pfail.sendEmptyMessage(2);
				       }else{
				    	   String[] arr=res.split(",");
				    	   if(arr.length==2){
				    		   Message mess=new Message();
				    		   mess.obj=res;
				    		   handler_psucc.sendMessage(mess);
				    	   }else{
				    		   handler_pfail.sendEmptyMessage(2);
				    	   }
				       }
			}
		}).start();
	}
	// 获取图片的名称失败，重新上传
		private Handler handler_pfail = new Handler() {
			// These handlers are created on the main thread, so their handleMessage runs there and
			// can touch views for the background threads. Here upindex is left unchanged, so a
			// retry starts again at the photo that failed.
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(NongJiShenSongZhiJianActivity.this,"上传失败,请重新上传", Toast.LENGTH_SHORT).show();
			};
		};
		// 获取图片的名称成功，更新upindex
		private Handler handler_psucc = new Handler() {
			// Stores the second comma part as this slot's server name, then scans past upindex for
			// the next filled slot to chain another upload.
			public void handleMessage(Message msg) {
				String[] arr=((String)msg.obj).split(",");
				upImageArr[upindex]=arr[1];
				int i;
				for (i = upindex + 1; i < imageArr.length; i++) {
					if (!imageArr[i].equals("")) {
						upindex = i;
						break;
					}
				}
				// No photos remain. upindex is set to the array length, so a later retry sends
				// only the form and uploads only photos taken since.
				if (i == imageArr.length) {
					upindex = imageArr.length;
					upJiBenXinXi();
				} else {
					uploadImage();
				}
			};
		};
		// 返回的数据为null，重新上传
		private Handler handler_null = new Handler() {
			// Covers a null or empty reply to the form post.
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				// Once the form request has run, upindex is left past the last slot. Retrying then
				// skips the image uploads, except photos taken since, and reuses the names in upImageArr.
				upindex = imageArr.length;
				Toast.makeText(NongJiShenSongZhiJianActivity.this,"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
			};
		};
		/**
		 * Covers a form reply that has no ztm field, or that failed to parse as JSON.
		 */
		private Handler handler_ztm = new Handler() {
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				upindex = imageArr.length;
				Toast.makeText(NongJiShenSongZhiJianActivity.this,"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
			};
		};

		private Handler handler_data = new Handler() {
			// Handles a reply that carries ztm. Only "0" counts as success: it clears every draft
			// key and finishes the activity. Three other codes get their own toasts, and any other
			// code is shown raw.
			public void handleMessage(Message msg) {
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				upindex = imageArr.length;
				String ztm=(String) msg.obj;
				if(ztm.equals("001101")){
					Toast.makeText(NongJiShenSongZhiJianActivity.this,"用户登录超时", Toast.LENGTH_SHORT).show();
				}else if(ztm.equals("000103")){
					Toast.makeText(NongJiShenSongZhiJianActivity.this,"参数错误", Toast.LENGTH_SHORT).show();
				}else if(ztm.equals("000102")){
					Toast.makeText(NongJiShenSongZhiJianActivity.this,"无效访问", Toast.LENGTH_SHORT).show();
				}else if(ztm.equals("0")){
					// Empty strings are what onCreate treats as nothing to restore. The photo
					// files themselves stay on disk.
					hcEditor.putString("xian","");
					hcEditor.putString("hezuoshe","");
					hcEditor.putString("name","");
					hcEditor.putString("dianhua","");
					hcEditor.putString("beizhu","");
					hcEditor.putString("photos","");
					hcEditor.commit();
					Toast.makeText(NongJiShenSongZhiJianActivity.this,"上传成功", Toast.LENGTH_SHORT).show();
				
					finish();
				}else{
					Toast.makeText(NongJiShenSongZhiJianActivity.this,"ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
				}
			};
		};

	//上传照片成功以后上传基本信息
	private void upJiBenXinXi(){
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url = fuwuqi_url + upload_url;
					String zhStr="";
					//服务器上存放的图片名字，有就是有值没有就是0组成字符串
					for(int i=0;i<upImageArr.length;i++){
						if(i==0){
							if(upImageArr[i].equals("")){
								zhStr="0";
							}else{
								zhStr=upImageArr[i];
							}
						}else{
							if(upImageArr[i].equals("")){
								zhStr=zhStr+"$0";
							}else{
								zhStr=zhStr+"$"+upImageArr[i];
							}
						}
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "check"));
					// id and leixing are fixed values; the work type comes from the zuoye hook.
					params.add(new BasicNameValuePair("id", "0"));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					params.add(new BasicNameValuePair("leixing", "1"));
					params.add(new BasicNameValuePair("zuoye", zuoye()));

					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));

					params.add(new BasicNameValuePair("u", uid));
					HttpPostRequest postRe=new HttpPostRequest(NongJiShenSongZhiJianActivity.this);
					// The post blocks this background thread until the server replies.
					String result = postRe.httpPostRequest(all_url,params);
					MyLog.e("tag","结果:"+result);
					// An empty or null reply, a reply without ztm, and a ztm reply each go to
					// their own handler. A JSON parse error prints the trace and goes to the
					// handler for a reply without ztm.
					if (result == null || result.length() == 0) { // 判断是否有返回数据
						handler_null.sendEmptyMessage(0);
					} else {
					    try {
							JSONObject obj = new JSONObject(result);
							if (obj.has("ztm")) {
								String ztm=obj.getString("ztm")+"";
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

	@Override
	public void paizhaoclickFun(int position) {
		if(loc_lat.equals("")){
			Toast.makeText(NongJiShenSongZhiJianActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else{
			index=position;
			Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1=new File(camera_path);
			if(!path1.exists()){
				path1.mkdirs();
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间
			String   str   =   formatter.format(curDate);
			photo_name="MT"+str+".jpg";
			File file=new File(path1, photo_name);
			itent_pai.putExtra("orientation", 0);
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);
		}
	}
	@Override
	public void imageclickFun(Bitmap bitm) {
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Only RESULT_OK is handled. The saved capture is decoded downsampled, stamped with the
	 * coordinates, written back over the same file as JPEG at quality 70, and then recorded in its
	 * slot and in the draft.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断SD卡是否存在
				Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
				if (bit == null) {
					Toast.makeText(NongJiShenSongZhiJianActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Canvas needs a mutable bitmap, so the decoded image is copied as a mutable
				// RGB_565 bitmap before drawing.
				Bitmap newBit=bit.copy(Bitmap.Config.RGB_565, true);
				Canvas mCanvas = new Canvas(newBit);
				mCanvas.drawBitmap(bit, 0f, 0f, null);
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
						| Paint.DEV_KERN_TEXT_FLAG);
				textPaint.setColor(Color.RED);
				textPaint.setTextSize(26);
				Typeface typeFace = Typeface.create("宋体", Typeface.BOLD);
				textPaint.setTypeface(typeFace);
				textPaint.setTextAlign(Align.LEFT);
				// The stamp puts longitude then latitude, at four decimals, 20 px from the left
				// and 30 px above the bottom edge; for example lng 116.407400 prints as 116.4074.
				mCanvas.drawText("坐标: " + String.format("%.4f", Double
								.parseDouble(loc_lng))
								+ ","
								+ String.format("%.4f", Double
										.parseDouble(loc_lat)), 20,
						bit.getHeight() - 30, textPaint);
				mCanvas.save(Canvas.ALL_SAVE_FLAG);
				mCanvas.restore();
				
				// The source bitmap is no longer needed once it is drawn into the copy.
				if(!bit.isRecycled()){
					bit.recycle();
					System.gc();
				}

				File dir=new File(camera_path);
				if(!dir.exists()){
					dir.mkdir();
				}
				BufferedOutputStream bos;
				File file = new File(dir,photo_name);
				
				try {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} 
				imageArr[index]=camera_path+"/"+photo_name;
				// Lowers upindex so the next upload scan starts no later than the new slot. After
				// a finished run, upindex equals the length, so a retake in slot 3 brings it down
				// to 3.
				upindex=Math.min(upindex, index);
				mAdapter.notifyDataSetChanged();
				MyLog.e("tag","照片的路径:"+imageArr[index]);

				//缓存照片的路径
				String zhStr="";
				//本地图片路径，有就是路径没有就是0组成字符串
				for(int i=0;i<imageArr.length;i++){
					if(i==0){
						if(imageArr[i].equals("")){
							zhStr="0";
						}else{
							zhStr=imageArr[i];
						}
					}else{
						if(imageArr[i].equals("")){
							zhStr=zhStr+"$0";
						}else{
							zhStr=zhStr+"$"+imageArr[i];
						}
					}
				}
				hcEditor.putString("photos", zhStr);
				hcEditor.commit();
				if(!newBit.isRecycled()){
					newBit.recycle();
					System.gc();
				}
				if(!bit.isRecycled()){
					bit.recycle();
					System.gc();
				}
			} else {
				Toast.makeText(NongJiShenSongZhiJianActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}
	//根据路径进行压缩
	private Bitmap compressImageFromFile(String srcPath) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;//只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);
			int h=0;//压缩高
			int w=0;//压缩宽
			if(newOpts.outHeight>newOpts.outWidth){//竖图
				h = (int) Math.ceil(newOpts.outHeight / 640);
				w = (int) Math.ceil(newOpts.outWidth / 480);
			}else{
				h = (int) Math.ceil(newOpts.outHeight / 480);
				w = (int) Math.ceil(newOpts.outWidth / 640);
			}
			int imgRatio = 0;
			if (h >= w) {
				imgRatio = w;
			} else {
				imgRatio = h;
			}
			MyLog.e("tag", "压缩比率:" + imgRatio);
			if (imgRatio > 0) {
				newOpts.inSampleSize = imgRatio;
			} else {
				newOpts.inSampleSize = 3;
			}
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap1 = BitmapFactory
					.decodeStream(is, null, newOpts);
			is.close();
			return bitmap1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
		}
	}

	@Override
	protected void onDestroy() {
		isStop=true;
		if (locManager != null) {
			locManager.removeUpdates(gpsListener);
			locManager = null;
		}
		if(gpsListener!=null){
			gpsListener=null;
		}
		super.onDestroy();
	}
}
