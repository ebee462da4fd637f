/*
 * Builds an inspection record for one vehicle, named by the vhcid intent extra: it fetches the
 * owner's details to prefill four fields, follows GPS for coordinates and a one-time address line,
 * and lets the user shoot up to 16 photos, each downscaled, stamped with the coordinates and
 * rewritten to external storage. Field text and photo paths are cached per vehicle in
 * SharedPreferences as they change, and when the vehicle lookup succeeds a non-empty cached value
 * wins over the fetched one. Uploading is a chain: onClick finds the first filled photo slot,
 * uploadImage sends it on a worker thread, handler_psucc keeps the returned server path and moves
 * on, and when no slot is left upJiBenXinXi posts the form with every returned path. upindex is
 * the shared cursor for that chain, with 16 meaning nothing is left to send; the Handlers are
 * created with the activity on the main thread, so their results touch the views there.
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
import com.torrolor.other.HttpGetRequest;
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
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//农机新质检 申诉
public class NongJiShenSongXinZhiJianActivity extends Activity implements OnClickListener,MyNongJiSSZhaoPianListener {
	private TextView biaotiText,rightText1,rightText2;
	private ImageView blackImage,bigImage;
	/**
	 * upload_url is appended to fuwuqi_url for the form post; camera_path is the folder the camera
	 * writes each photo into and that onActivityResult reads it back from.
	 */
	private String upload_url="NZhijian.do",camera_path;
	private TextView text_riqi,text_weizhi,text_weizhi2;
	private ListView mListView;
	private NongJiShenSongZhiJianBaseAdapter mAdapter;
	/**
	 * loc_lat and loc_lng stay empty until the first GPS fix, and both the upload button and photo
	 * capture refuse to go on while loc_lat is empty.
	 */
	private String loc_lat="",loc_lng="",photo_name,fuwuqi_url,fuwuqi_qi_url,uid_qi,uid_rgzj;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * Slot the pending camera result will fill, set in paizhaoclickFun and read in
	 * onActivityResult, so it is saved with the instance state.
	 */
	private int index;
	/**
	 * Becomes true at the first fix so fanbianmaFun runs once per activity instance.
	 */
	private boolean isFanMa=false;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_beizhu;
	//质检的照片路径
	private String[] imageArr=new String[]{"","","","","","","","","","","","","","","",""};
	/**
	 * Server paths returned by the file upload, in the same slot order as imageArr; empty slots
	 * are posted as "0".
	 */
	private String[] upImageArr=new String[]{"","","","","","","","","","","","","","","",""};
	//用于照片的多次上传
	private int upindex=0;
	/**
	 * Set in onDestroy; the lookup and form methods check it before starting a worker thread.
	 */
	private Boolean isStop=false;
	private String vhcid;
	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * Draft store opened in onCreate with vhcid in its file name, so every vehicle keeps its own
	 * cached fields and photos.
	 */
	private SharedPreferences hcShare;
	private Editor hcEditor;
	@Override
	protected void onCreate(Bundle arg0) {
		// A window feature has to be requested before the content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		// Restores the capture in progress after recreation; imageArr is replaced before the
		// adapter is built below, so the list opens with the restored photos.
		if(arg0!=null){
			photo_name=arg0.getString("photo_name");
			index=arg0.getInt("index");
			loc_lat=arg0.getString("loc_lat","");
			loc_lng=arg0.getString("loc_lng","");
			imageArr=arg0.getStringArray("imageArr");
		}
		// The map SDK is initialised before fanbianmaFun creates any GeoCoder.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjicheshengengzhaopian);
		camera_path= Environment.getExternalStorageDirectory()+"/zj_image";
		// fuwuqi_qi_url and uid_qi drive the vehicle lookup and are echoed in the form as host_url
		// and host_u, while fuwuqi_url from PublicClass and uid_rgzj address the photo and form
		// uploads.
		SharedPreferences qiShare=getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_qi_url=qiShare.getString("fuwuqi_url", "");
		SharedPreferences qiUserShare=getSharedPreferences("userid", MODE_PRIVATE);
		uid_qi=qiUserShare.getString("userid", "");
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		SharedPreferences userShare=getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
		uid_rgzj=userShare.getString("userid", "");
		//获得车hcid
		Intent hintent=getIntent();
		vhcid=hintent.getStringExtra("vhcid");
		//hc缓存对象
        hcShare=getSharedPreferences("qipingtainjshensongzjhc"+vhcid,MODE_PRIVATE);
		hcEditor=hcShare.edit();
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检农机");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText1=(TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2=(TextView)findViewById(R.id.biaoti_title_rightbutton1);
		// The second title button is hidden, which is why its click case does nothing.
		rightText2.setVisibility(View.GONE);
		text_riqi=(TextView)findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi=(TextView)findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2=(TextView)findViewById(R.id.nongjichezhaopian_text_weizhi2);
		edit_xiangmuqu=(EditText)findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe=(EditText)findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name=(EditText)findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua=(EditText)findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_beizhu=(EditText)findViewById(R.id.nongjichezhaopian_edit_beizhu);
		mListView=(ListView)findViewById(R.id.nongjichezhaopian_listview);
		// The activity is passed as the adapter's listener, so rows call back paizhaoclickFun to
		// shoot and imageclickFun to enlarge a photo.
		mAdapter=new NongJiShenSongZhiJianBaseAdapter(NongJiShenSongXinZhiJianActivity.this,imageArr,NongJiShenSongXinZhiJianActivity.this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		bigImage=(ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		//用于定位
		locManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// A disabled GPS provider only produces a toast; updates are still requested below.
		if(!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
			Toast.makeText(this, "请打开GPS定位",Toast.LENGTH_LONG).show();
		}
		gpsListener=new LocationListener() {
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
				// Locale.US keeps "." as decimal separator so Double.parseDouble can read these
				// strings later; 30.1234567 becomes "30.123457".
				loc_lat=String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng=String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag",loc_lat+"--"+loc_lng);
				//首次定位成功后反编码位置描述
				if(isFanMa==false){
					isFanMa=true;
					fanbianmaFun();
				}
			}
		};
		// 注册监听函数
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Without either location permission, it is requested and the updates start once it
			// is granted. The date, vehicle fetch and draft caching are set up either way.
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 103);
		} else {
			// 2000 ms minimum interval and 0 m minimum distance, so each fix the provider delivers
			// reaches the listener.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
		}
		text_weizhi.setText("GPS定位中......");
		//日期
		SimpleDateFormat sdf_riqi=new SimpleDateFormat("yyyy.MM.dd");
		java.util.Date  date_riqi=new java.util.Date(System.currentTimeMillis());
		text_riqi.setText("日期:"+sdf_riqi.format(date_riqi));
		//开始查询数据
    	if(!isNetConnected(this)){
    		Toast.makeText(this, "请连接网络",Toast.LENGTH_LONG).show();
    	}else{
    		blackView.setVisibility(View.VISIBLE);
    		proBar.setVisibility(View.VISIBLE);
    		httpCheData();
    	}
		//向文本框添加事件
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				//缓存
				   hcEditor.putString("xian",edit_xiangmuqu.getText().toString());
		           hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			    //缓存
			    hcEditor.putString("hezuoshe",edit_hezuoshe.getText().toString());
			    hcEditor.commit();				
			}
		});
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			    //缓存
			    hcEditor.putString("name",edit_name.getText().toString());
			    hcEditor.commit();				
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			    //缓存
			    hcEditor.putString("dianhua",edit_dianhua.getText().toString());
			    hcEditor.commit();				
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				//缓存
			    hcEditor.putString("beizhu",edit_beizhu.getText().toString());
			    hcEditor.commit();
			}
		});
	}
	/**
	 * Converts the current fix from raw GPS coordinates to the SDK's coordinate system and starts
	 * an asynchronous reverse geocode whose listener writes the address, or a failure text, into
	 * text_weizhi2. It parses loc_lat and loc_lng, which onLocationChanged has filled before
	 * calling it.
	 */
	private void  fanbianmaFun(){
		// 转换初始位置为百度坐标系 
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();
		//开始反编码
		geoCoder= GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
			//地理编码
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {
		}
			//反编码 
			@Override
			public void onGetReverseGeoCodeResult(
					ReverseGeoCodeResult arg0) {
				// A null result and any error code are both shown as failure.
				if (arg0 == null || arg0.error != SearchResult.ERRORNO.NO_ERROR) { 
					//失败
				   text_weizhi2.setText("反编码失败!"); 
				}else{
					//成功
				   text_weizhi2.setText("位置描述:"+arg0.getAddress());
				}		
			}	
		});
		op=new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			NongJiShenSongXinZhiJianActivity.this.finish();
			break;
		case R.id.biaoti_title_rightbutton1:
    		
			break;
		case R.id.biaoti_title_rightbutton2:
			// Checks run in order and stop at the first failure: network, a GPS fix, the four
			// required fields, no "$" in them, then no "$" in the optional remark.
			if(!isNetConnected(this)){
				Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "请连接网络",Toast.LENGTH_SHORT).show();
	    		return;
	    	}
			if(loc_lat.equals("")){
				Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "正在定位中,请稍等",Toast.LENGTH_SHORT).show();
	    		return;
			}
			//判断项目县等输入框是否为空
			if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0
					||edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0){
				Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "项目县、合作社、姓名、电话必填",Toast.LENGTH_SHORT).show();
	    		return;
			}
			//验证是否含有$符号
			if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")||
					edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$")){
				Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "不能含有$符号",Toast.LENGTH_SHORT).show();
	    		return;
			}
			if(edit_beizhu.getText().toString().length()!=0){
				//判断是否含有$符号
				if(edit_beizhu.getText().toString().contains("$")){
					Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "备注不能含有$符号",Toast.LENGTH_SHORT).show();
		    		return;
				}
			}
			//先判断有没有照片
			blackView.setVisibility(View.VISIBLE);
    		proBar.setVisibility(View.VISIBLE);
    		// The scan starts at upindex rather than 0, since earlier slots were already sent in
    		// this chain. Example: slots 2 and 5 filled, upindex 0 → the loop stops at i=2,
    		// upindex becomes 2 and uploadImage sends slot 2.
    		int i;
	    	for(i=upindex;i<imageArr.length;i++){
	    		if(!imageArr[i].equals("")){
	    			upindex=i;
	    			break;
	    		}
	    	}
	    	// No photo remains: either upindex is already 16, so the loop never runs and i stays
	    	// 16, or the scan ran off the end.
	    	if(upindex==16||i==16){
	    		//提交基本信息
	    		upJiBenXinXi();
	    	}else{
	    		//有照片,就先上传照片
	    		uploadImage();
	    	}
			break;
		case R.id.nongjichezhaopian_bigimage:
			// The enlarged bitmap is swapped for the default drawable before hiding so the view
			// stops holding it.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	//照片逐张上传完成后,再上传主信息
	private Handler handler_pfail=new Handler(){
		// Photo upload failed; upindex is untouched, and slots sent before keep their server paths
		// in upImageArr.
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "上传失败,请重新上传",Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler_psucc=new Handler(){
		public void handleMessage(Message msg) {
			
			// uploadImage only posts here when the response splits into exactly two comma parts;
			// the second is kept as this slot's server path. Example: "a,b" → upImageArr[upindex]
			// = "b".
			String str=(String) msg.obj;
			String[] str_arr=str.split(",");
			upImageArr[upindex]=str_arr[1];
			//再循环,看有没有照片,如果有,再上传,如果没有了,再提交基本信息
			int i;
			// Continues after the slot just confirmed and stops at the next filled one.
			for(i=upindex+1;i<imageArr.length;i++){
    			if(!imageArr[i].equals("")){
    				upindex=i;
    				break;
    			}
    		}
			// 16 means no photo is left; upindex is set to 16 so a later tap on upload goes
			// straight to the form, unless a photo is taken since.
			if(i==16){
				//表示已经全部上传完成
				upindex=16;
				upJiBenXinXi();
			}else{
				//表示还有图片没有上传
				uploadImage();
			}
		};
	};
	private Handler handler_null=new Handler(){
		// An empty form response; upindex 16 means the next tap reposts the form with the server
		// paths already held instead of sending photos again.
		public void handleMessage(Message msg) {
    		blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
    		upindex=16;
    		Toast.makeText(NongJiShenSongXinZhiJianActivity.this,"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler_ztm=new Handler(){
		// Response without ztm, or not parseable as JSON; handled like an empty response.
		public void handleMessage(Message msg) {
    		blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
    		upindex=16;
    		Toast.makeText(NongJiShenSongXinZhiJianActivity.this,"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler_data=new Handler(){
		// Every form outcome ends the chain with upindex 16; msg.obj is the ztm string.
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
    		upindex=16;
    		String result=(String) msg.obj;
    		// Three known codes get their own message, "0" is success, and any other value is
    		// shown raw.
    		if(result.equals("001101")){
    			Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "用户登录超时",Toast.LENGTH_SHORT).show();		
    		}else if(result.equals("000103")){
    			Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "参数错误",Toast.LENGTH_SHORT).show();		
    		}else if(result.equals("000102")){
    			Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "无效访问",Toast.LENGTH_SHORT).show();		
    		}else if(result.equals("0")){
    			//成功
    			//清空缓存
    			hcEditor.putString("xian","");
    			hcEditor.putString("hezuoshe","");
    			hcEditor.putString("name","");
    			hcEditor.putString("dianhua","");
    			hcEditor.putString("beizhu","");
    			// The photo list is cleared too, so reopening this vehicle starts with no cached
    			// photos.
    			hcEditor.putString("photos","");
    			hcEditor.commit();
    			// The activity closes only on success; on every other outcome the entered data
    			// stays for another try.
    			Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "上传成功",Toast.LENGTH_SHORT).show();
    			NongJiShenSongXinZhiJianActivity.this.finish();
    		}else{
    			Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "ztm为:"+result+",上传失败",Toast.LENGTH_SHORT).show();
    		}
		};
	};
	//上传当前一张照片
	private void uploadImage(){
		//耗时操作需要放在子线程里面去
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// Runs on a worker thread and reads imageArr[upindex] when it starts; upindex
				// otherwise moves only through the result handlers or a new capture.
				String RequestURL =fuwuqi_url+"FileUploadServlet";		
				File file=new File(imageArr[upindex]);			
				String res=UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag","res:"+res);
				// The retry marker and any response that does not split into exactly two comma
				// parts both count as failure.
				if(res.equals("重新上传")){
					handler_pfail.sendEmptyMessage(2);
				}else{
					String[] str_arr=res.split(",");
					if(str_arr.length==2){
						//表示上传成功
        			    Message mess_u=new Message();
        			    mess_u.obj=res;
        			    handler_psucc.sendMessage(mess_u);
        		    }else{
        		    	handler_pfail.sendEmptyMessage(2);
        		    }
				}
			}
		}).start();
	}
	//将上传后的照片路径和基本信息一起上传
	private void upJiBenXinXi(){
		//耗时操作需要放在子线程里面去
		if(!isStop){
			new Thread(new Runnable() {		
				@Override
				public void run() {
					// The form goes to the same server as the photos, built from fuwuqi_url.
					String all_url=fuwuqi_url+upload_url;
					//拼接照片路径,没有照片的位置用0表示
					String zhStr="";
					// Joins the 16 server paths with "$", writing "0" for empty slots. Example:
					// only slots 0 and 2 sent as p0 and p2 → "p0$0$p2$0$…", 16 fields and 15
					// separators.
					for(int i=0;i<upImageArr.length;i++){
						if(i==0){
							if(upImageArr[i].equals("")){
								zhStr="0";
							}else{
								zhStr=upImageArr[i];
							}
						}else{
							if(upImageArr[i].equals("")){
								zhStr=zhStr+"$"+"0";
							}else{
								zhStr=zhStr+"$"+upImageArr[i];
							}
						}
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// m, id, leixing and zuoye are sent as fixed values; the remark goes under the
					// key biezhu.
					params.add(new BasicNameValuePair("m","check"));
					params.add(new BasicNameValuePair("id","0"));
					params.add(new BasicNameValuePair("xian",edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe",edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming",edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua",edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng",loc_lng));
					params.add(new BasicNameValuePair("lat",loc_lat));
					params.add(new BasicNameValuePair("leixing","1"));
					params.add(new BasicNameValuePair("zuoye","1"));
					params.add(new BasicNameValuePair("vhcid",vhcid));
					params.add(new BasicNameValuePair("host_url",fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u",uid_qi));
					params.add(new BasicNameValuePair("biezhu",edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("photos",zhStr));

					params.add(new BasicNameValuePair("u",uid_rgzj));
					//提交
					HttpPostRequest postRe=new HttpPostRequest(NongJiShenSongXinZhiJianActivity.this);
			      	String result = postRe.httpPostRequest(all_url,params);
			      	MyLog.e("tag","结果:"+result);
			      	// Empty or null → handler_null; unparseable JSON or no ztm → handler_ztm;
			      	// otherwise the ztm string goes to handler_data.
			      	if(result==null||result.length()==0){
			      		handler_null.sendEmptyMessage(0);
			      	}else{
			      		try{
			      			JSONObject jObj=new JSONObject(result);
			      			if(!jObj.has("ztm")){
			      				handler_ztm.sendEmptyMessage(1);
			      			}else{
			      				String ztm=jObj.getString("ztm");
			      				Message mess=new Message();
			      				mess.obj=ztm;
			      				handler_data.sendMessage(mess);
			      			}
			      		}catch(JSONException e){
			      			e.printStackTrace();
			      			handler_ztm.sendEmptyMessage(1);
			      		}
			      	}
				}
			}).start();
		}
	}
	/**
	 * Starts the camera for slot index_ from an adapter row. A fix is required first because
	 * onActivityResult parses loc_lat and loc_lng to stamp the photo.
	 */
	@Override
	public void paizhaoclickFun(int index_) {
		// 接口过来的
		//先判断是否定位成功
		if(loc_lat.equals("")){
			Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "定位成功后再拍照",Toast.LENGTH_SHORT).show();
    		return;
		}
		// Kept in a field, since the result arrives later in onActivityResult.
		index=index_;
		//调用系统相机来拍照
        Intent itent_pai=new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        //存放照片的文件夹
        File path_dir = new File(camera_path);
        if(!path_dir.exists()){
        	// mkdirs also creates any missing parent folders.
        	path_dir.mkdirs();
        }
        //照片名称
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
        java.util.Date  date=new java.util.Date(System.currentTimeMillis());
        // Kept in a field and in the saved state so onActivityResult can locate the file the
        // camera writes.
        photo_name="MT"+sdf.format(date)+".jpg";	    
        File file_path=new File(path_dir, photo_name);
        itent_pai.putExtra("orientation", 0);
        // With EXTRA_OUTPUT set, the camera writes the image to this file and onActivityResult
        // reads it from the path rather than from the returned intent.
        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file_path));
        // onActivityResult checks only the result code, not this request code.
        startActivityForResult(itent_pai, 102);
		
	}
	/**
	 * Shows a tapped row's bitmap in the full-size overlay; a tap on the overlay hides it again.
	 */
	@Override
	public void imageclickFun(Bitmap img) {
		// 接口过来的
		bigImage.setImageBitmap(img);
		bigImage.setVisibility(View.VISIBLE);
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the slot and the draft as they were.
        if(resultCode==Activity.RESULT_OK){
        	if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
        		//先压缩一次,防止内存溢出
        		Bitmap compressedBitmap = compressImageFromFile(camera_path+"/"+photo_name);
        		if (compressedBitmap == null) {
        			Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
        			return;
        		}
        		//ALPHA_8：每个像素占用1byte内存,表示只有灰度值。
        		//ARGB_4444：每个像素占用2byte内存,表示16位ARGB位图。
        		//ARGB_8888：每个像素占用4byte内存,表示32位ARGB位图，也是Android默认采用的位图编码方式
        		//RGB_565：每个像素占用2byte内存,只有RGB值，没有Alpha值，一般用来表示无Alpha图像。
        		Bitmap photoMap=compressedBitmap.copy(Bitmap.Config.RGB_565, true);//设置为可以编写
        	    Canvas mCanvas = new Canvas(photoMap);
        	    mCanvas.drawBitmap(compressedBitmap, 0, 0, null);
        	    Paint textPainter=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        	    textPainter.setColor(Color.RED);
        	    textPainter.setTextSize(26);
        	    textPainter.setTypeface(Typeface.create("宋体", Typeface.BOLD));
        	    textPainter.setTextAlign(Align.LEFT);
        	    //在照片上绘制坐标水印
        	    mCanvas.drawText("坐标: "+String.format("%.4f", Double.parseDouble(loc_lng))+","+
        	    String.format("%.4f",Double.parseDouble(loc_lat)), 20, compressedBitmap.getHeight()-30, textPainter);
        	    mCanvas.save(Canvas.ALL_SAVE_FLAG);
        	    mCanvas.restore();
        	    // The source bitmap is released once it has been drawn onto the copy.
        	    if (!compressedBitmap.isRecycled()) {
        	    	compressedBitmap.recycle();
        	    	System.gc();
			}
        	    //保存文件
        	    File dir = new File(camera_path);
                if (!dir.exists()) {
                        dir.mkdir();
                }
                // The stamped JPEG at quality 70 overwrites the camera's file at the same path; a
                // write error is printed and the slot is still set below.
                File file = new File(dir,photo_name);
                BufferedOutputStream fos;
				try {
					fos = new BufferedOutputStream(new FileOutputStream(file));
					photoMap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
	                fos.flush();
	                fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}              
                imageArr[index]=camera_path+"/"+photo_name;
                // A new photo pulls the cursor back to its slot. Example: upindex 16 after a
                // finished chain, new photo in slot 3 → upindex 3, so the next tap uploads it.
                upindex=Math.min(upindex, index);
                mAdapter.notifyDataSetChanged();
                MyLog.e("tag","照片的路径:"+imageArr[index]);
                //处理图片在数组里面,方便存储 
				String zhStr="";
				// Same 16-field "$" join as the form, but of local paths, stored as the draft
				// "photos" that handler_chesuccess splits back into slots.
				for(int i=0;i<imageArr.length;i++){
					if(i==0){
						if(imageArr[i].equals("")){
							zhStr="0";
						}else{
							zhStr=imageArr[i];
						}
					}else{
						if(imageArr[i].equals("")){
							zhStr=zhStr+"$"+"0";
						}else{
							zhStr=zhStr+"$"+imageArr[i];
						}
					}
				}
                //缓存
				hcEditor.putString("photos",zhStr);
			    hcEditor.commit();
                if (!photoMap.isRecycled()) {  	
                	photoMap.recycle();
                	System.gc();
			    }
                // Guarded by isRecycled, so the release done earlier is not repeated.
                if (!compressedBitmap.isRecycled()) {
                	compressedBitmap.recycle();
                	System.gc();
                }
        	}else{
        		Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();	
        	}
        }
    }
	/**
	 * Reads only the image bounds first, picks a sample size from them, then decodes as RGB_565;
	 * returns null on file errors.
	 */
	private Bitmap compressImageFromFile(String srcPath) { 
		try{
			BitmapFactory.Options newOpts = new BitmapFactory.Options(); 
			newOpts.inJustDecodeBounds = true; //只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			//竖图按高640宽480计算,横图按高480宽640计算
			int hh ;
			int ww ;
			// Portrait images aim at 480×640, landscape and square at 640×480.
			if(h>w){
				hh =640;
				ww =480;
			}else{
				hh =480;
				ww =640;
			}
			// Both ratios are integer divisions. Example: 4000×3000 landscape → 3000/480 = 6 and
			// 4000/640 = 6, so the sample size is 6.
			int heightRatio=(int) Math.ceil(newOpts.outHeight/hh);
			int widthRatio=(int) Math.ceil(newOpts.outWidth/ww);
			//取两个比例中较小的作为采样率
			int ccc;
			// The smaller ratio is kept, so the decoded image stays at least about the target size
			// on both sides.
			if(heightRatio>=widthRatio){
				ccc=widthRatio;
			}else{
				ccc=heightRatio;
			}
			MyLog.e("tag", "压缩比率:"+ccc);
			// A ratio of 0 means one side is below target, as with 600×400 (400/480 = 0); then 3
			// is used.
			if (ccc <= 0)
				newOpts.inSampleSize = 3;
			else 
				newOpts.inSampleSize = ccc;// 设置采样率
			newOpts.inPreferredConfig = Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			newOpts.inJustDecodeBounds = false;
			FileInputStream inputStream = new FileInputStream(srcPath);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
			inputStream.close();
			return bitmap;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}
	//http请求获取车的信息
	private void httpCheData(){
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// GET lookup for this vehicle, with vhcid and uid_qi as query parameters.
					String all_url =fuwuqi_qi_url+"NongJiXinXi.do?m=getOne"
							+"&vhcid="+vhcid+"&u="+uid_qi;
					HttpGetRequest getRe=new HttpGetRequest(NongJiShenSongXinZhiJianActivity.this);
					String result=getRe.httpGetRequest(all_url);	
					MyLog.e("tag","结果:"+result);
					if(result == null || result.length()==0){
						handler_chefail.sendEmptyMessage(5);
					}else{
						try {
							// Success needs ztm "0" and a data object containing chezhu; phone,
							// xian and hezuoshe are read with getString, which throws
							// JSONException if any is missing, landing in handler_chefail.
							JSONObject jObj=new JSONObject(result);
							if(jObj.has("ztm")){
								if(jObj.getString("ztm").equals("0")){
									if(jObj.has("data")){
										JSONObject dataObj=jObj.getJSONObject("data");
										if(dataObj.has("chezhu")){
											String chezhu=dataObj.getString("chezhu");
											String phone=dataObj.getString("phone");
											String xian=dataObj.getString("xian");
											String hezuoshe=dataObj.getString("hezuoshe");
											Message mess=new Message();
											// Order xian, hezuoshe, chezhu, phone matches the
											// indices 0–3 handler_chesuccess reads.
											mess.obj=new String[]{xian,hezuoshe,chezhu,phone};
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
	private Handler handler_chefail=new Handler(){
		// Only hides the overlay and reports; the cached draft is not applied on this path.
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenSongXinZhiJianActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler_chesuccess=new Handler(){
		public void handleMessage(Message msg) {
			// For each of the four fields a non-empty cached value wins over the fetched one.
			String[] ches_arr=(String[]) msg.obj;
			blackView.setVisibility(View.GONE);
    		proBar.setVisibility(View.GONE);
    		//如果缓存里面的值为空才显示数据库的值,否则显示缓存的值
    		if(!hcShare.getString("xian","").equals("")){
    			edit_xiangmuqu.setText(hcShare.getString("xian",""));
    		}else{
    			edit_xiangmuqu.setText(ches_arr[0]);
    		}
    		if(!hcShare.getString("hezuoshe","").equals("")){
    			edit_hezuoshe.setText(hcShare.getString("hezuoshe",""));
    		}else{
    			edit_hezuoshe.setText(ches_arr[1]);
    		}
    		if(!hcShare.getString("name","").equals("")){
    			edit_name.setText(hcShare.getString("name",""));
    		}else{
    			edit_name.setText(ches_arr[2]);
    		}
    		if(!hcShare.getString("dianhua","").equals("")){
    			edit_dianhua.setText(hcShare.getString("dianhua",""));
    		}else{
    			edit_dianhua.setText(ches_arr[3]);
    		}
    		//下面两个没有缓存就不显示
    		if(!hcShare.getString("beizhu","").equals("")){
    			edit_beizhu.setText(hcShare.getString("beizhu",""));
    		}
    		if(!hcShare.getString("photos","").equals("")){
    			//有值就显示
    			String[] temp_=hcShare.getString("photos","").split("[$]");
    			for(int i=0;i<temp_.length;i++){
    				if(temp_[i].equals("0")){
    					imageArr[i]="";
    				}else{
    					imageArr[i]=temp_[i];
    				}
    			}
    			mAdapter.notifyDataSetChanged();
    		}
		};
	};
	  //判断网络是否连接
    public boolean isNetConnected(Context context) {
		// Null context, no active network or a network not connected all give false; otherwise the
		// result is isAvailable().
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
    	// Starts GPS updates only for request 103 when either location permission was granted; the
    	// locManager check covers onDestroy having cleared it.
    	if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
    		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
    	}
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// These fields describe a capture in progress and are restored at the top of onCreate.
    	outState.putString("photo_name", photo_name);
    	outState.putInt("index", index);
    	outState.putString("loc_lat", loc_lat);
    	outState.putString("loc_lng", loc_lng);
    	outState.putStringArray("imageArr", imageArr);
    }
    @Override
    protected void onDestroy() {
    	// isStop keeps new lookup and form threads from starting; threads already running still
    	// post to the handlers.
    	isStop=true;
    	if(locManager!=null){
			// Stops GPS callbacks so onLocationChanged no longer runs for this instance.
			locManager.removeUpdates(gpsListener);
			locManager=null;
		}
    	if(gpsListener!=null){
    		gpsListener=null;
    	}
    	super.onDestroy();
    	
    }
}
