/*
 * Runs a field-inspection form for one plot: it tracks the GPS position, fills owner fields from a
 * server lookup or a per-plot cache, takes up to 13 coordinate-stamped photos and posts everything
 * to the server. onCreate reads base URLs and user ids from preferences and intent extras, starts
 * GPS updates and the owner lookup on a worker thread, and attaches watchers that save each edit
 * to the cache. Worker threads report back through Handlers created on the main thread, so every
 * result is applied on the UI thread. An upload sends each photo in slot order through uploadImage
 * and handler_psucc, keeping the server names in upImageArr, then upJiBenXinXi posts the text
 * fields with those names joined. The shared cursor upindex marks the next slot to send, and 13
 * means the photos are done.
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
import com.dalterix.adapter.DiKuaiTongYongBanZhiJianBaseAdapter;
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
 * Implements the adapter's listener interface so the list rows can ask for a photo in a given slot
 * or show a full-size image.
 */
public class DiKuaiTongYongBanXinZhiJianActivity extends Activity implements View.OnClickListener,DiKuaiTongYongBanZhiJianBaseAdapter.MyDiKuaiTYBZhaoPianListener{

	private TextView biaotiText;//标题
	private ImageView blackImage;//标题back
	private TextView rightText1,rightText2;//右侧文本
	private TextView text_riqi,text_weizhi,text_weizhi2;//日期  位置
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_zjmj,edit_zjrq,edit_zysj,edit_beizhu;//项目区输入框
	private ListView mListView;//listview
	private DiKuaiTongYongBanZhiJianBaseAdapter mAdapter;//adapter
	
	private View blackView;//黑色
	private ProgressBar proBar;//进度条
	/**
	 * Relative path appended to fuwuqi_url to form the endpoint that receives the text post.
	 */
	private String upload_url="NZhijian.do";//上传基本信息的地址
	
	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * Both coordinates stay empty until the first fix. The empty latitude blocks both uploading
	 * and taking photos.
	 */
	private String loc_lat="";//纬度
	private String loc_lng="";//经度
	
	/**
	 * Set by the first GPS fix so reverse geocoding starts once, not on every two-second update.
	 */
	private boolean isFanMa=false;
	/**
	 * fuwuqi_url serves the photo and text uploads. fuwuqi_qi_url serves the owner lookup and is
	 * also sent as host_url in the text post.
	 */
	private String fuwuqi_url,fuwuqi_qi_url,uid_qi,uid_rgzj;//服务器地址  整个APP的服务器地址  整个APP的userid  重新注册返回的userid
	private String vhcid,dkid,biaozhi,zjms,zylx;//农机ID  地块id  界面标识  质检描述  作业类型
	
	//imageView
	private ImageView bigImage;
	//后台反编码
	private GeoCoder geoCoder;//地址检索
	private ReverseGeoCodeOption op;//反向地理编码参数
	
	/**
	 * Thirteen slots of local photo paths, with "" for an empty slot. The slot index matches the
	 * adapter position passed to paizhaoclickFun. After the adapter is built, entries are only
	 * changed in place; the array is never replaced.
	 */
	private String[] imageArr={"","","","","","","","","","","","",""};
	/**
	 * Server-side names for each slot, filled by handler_psucc. A slot left "" is sent as "0" in
	 * the photos parameter.
	 */
	private String[] upImageArr={"","","","","","","","","","","","",""};
	/**
	 * upindex is the next slot to upload, and 13 (the array length) means no photos remain. index
	 * is the slot the camera is currently filling, kept across recreation.
	 */
	private int upindex=0,index;//上传到第几张
	//退出
	private Boolean isStop=false;
	/**
	 * Camera output folder on external storage. Every photo path stored in imageArr starts with
	 * it.
	 */
	private String camera_path = Environment.getExternalStorageDirectory()+"/zj_image";//拍照图片保存的路径
	private String photo_name;//拍照图片的名字
	
	/**
	 * Draft cache whose file name joins biaozhi, dkid and zylx, so each plot and work type keeps
	 * its own drafts. It uses the keys xian, hezuoshe, name, dianhua, zjmj, zysj, zjrq, beizhu and
	 * photos. A null extra ends up in the name as the text "null".
	 */
	private SharedPreferences hcShare;//缓存上传的信息
	private SharedPreferences.Editor hcEditor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// After recreation (for example, while the camera app is in front), this restores the slot
		// being shot, the file name, the fix and the photo paths. It runs before the adapter is
		// built, so the list shows the restored paths. upindex and upImageArr are not saved, so
		// uploads start again from slot 0.
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index");
			photo_name = savedInstanceState.getString("photo_name");
			loc_lat = savedInstanceState.getString("loc_lat", "");
			loc_lng = savedInstanceState.getString("loc_lng", "");
			imageArr = savedInstanceState.getStringArray("imageArr");
		}
		//初始化百度地图调用
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.dikuaishengengzhaopian);//布局
		//整个APP的地址
		SharedPreferences sPreferences4=getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_qi_url=sPreferences4.getString("fuwuqi_url","");
		//整个APP的userid
		SharedPreferences sPreferences5=getSharedPreferences("userid", MODE_PRIVATE);
		uid_qi=sPreferences5.getString("userid","");
		//服务器的地址
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		//重新注册返回的userid
		SharedPreferences sPreferences8=getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
		uid_rgzj=sPreferences8.getString("userid", "");
		//农机id
		Intent ii=getIntent();
		vhcid=ii.getStringExtra("vhcid");
		dkid=ii.getStringExtra("dkid");
		zjms=ii.getStringExtra("zjms");//质检描述
		biaozhi=ii.getStringExtra("bz");
		zylx=ii.getStringExtra("zylx");//业务类型
		
		//缓存上传
		hcShare =getSharedPreferences("qipingtaidktongyongbanzjhc"+biaozhi+dkid+"and"+zylx, MODE_PRIVATE);
		hcEditor = hcShare.edit();
		//标题
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检地块");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		//右侧
		rightText1=(TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2=(TextView)findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);
		//日期位置
		text_riqi=(TextView)findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi=(TextView)findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2=(TextView)findViewById(R.id.nongjichezhaopian_text_weizhi2);
		//输入框
		edit_xiangmuqu=(EditText)findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe=(EditText)findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name=(EditText)findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua=(EditText)findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_zjmj=(EditText)findViewById(R.id.nongjichezhaopian_edit_zhijianmianji);
		edit_zjrq=(EditText)findViewById(R.id.nongjichezhaopian_edit_zhijianriqi);
		edit_zysj=(EditText)findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);
		edit_beizhu=(EditText)findViewById(R.id.nongjichezhaopian_edit_beizhu);
		//listview  adapter
		mListView=(ListView)findViewById(R.id.nongjichezhaopian_listview);
		// Passes this activity as both the context and the listener, so taps in the rows reach
		// paizhaoclickFun and imageclickFun.
		mAdapter=new DiKuaiTongYongBanZhiJianBaseAdapter(DiKuaiTongYongBanXinZhiJianActivity.this, imageArr, DiKuaiTongYongBanXinZhiJianActivity.this, fuwuqi_url, zylx);
		mListView.setAdapter(mAdapter);
		//加载圈
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		//初始隐藏
		bigImage=(ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		
		//GPS
		locManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		//gps检测
		if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {// 判断GPS模块是否开启，没有则提示
			Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		// Each fix is formatted to six decimals, so a latitude of 39.9042 becomes "39.904200". The
		// first fix also triggers reverse geocoding.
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
				// Locale.US keeps '.' as the decimal mark. Double.parseDouble in fanbianmaFun and
				// onActivityResult reads these strings back, and a comma would make it throw.
				loc_lat=String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng=String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag",loc_lat+"--"+loc_lng);
				
                if (!isFanMa) {
                	isFanMa=true;
                	fanbianmaFun();//开启反编码
				}
				
			}
		};
		// Without either location permission, it is requested and updates start once it is
		// granted. The date label, the owner lookup and the text watchers below are set up
		// either way.
		if (ActivityCompat.checkSelfPermission(DiKuaiTongYongBanXinZhiJianActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(DiKuaiTongYongBanXinZhiJianActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Request code 103 is the one onRequestPermissionsResult checks before starting
			// updates.
			ActivityCompat.requestPermissions(DiKuaiTongYongBanXinZhiJianActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		}else {
			locManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);//每隔2秒获取一次
			text_weizhi.setText("GPS定位中......");
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd");     
    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
    	String str = formatter.format(curDate);  
    	text_riqi.setText("日期:"+str);
    	/**
    	 * 联网查询农机信息
    	 */
    	//判断是否有网络
    	boolean isNetWorkConnect=isNetConnected(DiKuaiTongYongBanXinZhiJianActivity.this);
    	// Cached drafts are applied only in handler_chesuccess. When offline, or when the lookup
    	// fails, the fields start empty and cached photos are not reloaded.
    	if (isNetWorkConnect==false) {
    		Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
		}else {
			// The overlay and spinner stay up until handler_chesuccess or handler_chefail hides
			// them.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			httpCheData();
		}
		
        
		/**
		 * 各种输入框监听器
		 */
		//项目区
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		//合作社
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		//姓名
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		//电话
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		//质检面积
		edit_zjmj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});
		//作业时间
		edit_zysj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});
		
		//质检日期
		edit_zjrq.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("zjrq", edit_zjrq.getText().toString());
				hcEditor.commit();
			}
		});
		
		
		//备注
				edit_beizhu.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					@Override
					public void afterTextChanged(Editable s) {
						hcEditor.putString("beizhu", edit_beizhu.getText().toString());
						hcEditor.commit();
					}
				});
		
		
	}
	/**
	 * 反编码
	 */
	private void fanbianmaFun(){
      // Runs only from the location listener, after loc_lat and loc_lng hold a parsable fix. The
      // raw GPS coordinates are converted into the map SDK's coordinate system before the reverse
      // geocoder uses them.
      LatLng gps_latlng=new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));//GPS
      CoordinateConverter converter  = new CoordinateConverter();
      converter.from(CoordinateConverter.CoordType.GPS);//当前gps坐标
      converter.coord(gps_latlng);//经纬度
      LatLng baidu_dkLatLng = converter.convert();//转换后的坐标
      /**
       * 反向地理编码（反编码）
       */
      geoCoder = GeoCoder.newInstance();
      // Only the reverse callback does anything: it writes the address into the second position
      // label, or a failure text if the result is null or has an error code.
      geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				
			}
			//反编码回调
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					text_weizhi2.setText("反编码失败!");
				}else {
					text_weizhi2.setText("位置描述:"+result.getAddress());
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
		// The back arrow finishes the activity, the upload button validates and starts the chain,
		// and the enlarged image hides itself.
		int id=v.getId();
		if (id==R.id.biaoti_titleblack_image) {
			finish();
		}else if (id==R.id.biaoti_title_rightbutton1) {
			
		}else if (id==R.id.biaoti_title_rightbutton2) {
			// Checks run in this order: network, GPS fix, the four required fields not empty, then
			// no '$' in them. '$' is also the slot separator in the photos parameter and the
			// cache.
			boolean de=isNetConnected(DiKuaiTongYongBanXinZhiJianActivity.this);
    		if (de==false) {
    			Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else if (loc_lat.equals("")) {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
			}else if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0||edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0){
				Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
			}else if (edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")||edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$")) {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
			}else {
				// The note is optional: an empty note passes, while a note containing '$' stops
				// the upload before the overlay appears.
				if (edit_beizhu.getText().toString().length()==0) {
				}else if (edit_beizhu.getText().toString().contains("$")) {
					Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
					return;
				}
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				// Finds the first slot at or after upindex that holds a photo. With upindex 0 and
				// only slot 2 filled, upindex becomes 2 and uploadImage runs. If no slot is
				// filled, the loop ends with i at 13 and only the text is posted; an upindex
				// already at 13 skips the loop with the same result.
				int i;
				for (i = upindex; i < imageArr.length; i++) {
					if (!imageArr[i].equals("")) {
						upindex=i;
						break;
					}
				}
				/**
				 * 判断后面还有没有数据
				 */
				if (i==13||upindex==13) {
					upJiBenXinXi();//直接上传文本数据
				}else {
					uploadImage();//上传图片
				}
				
				
			}
			
			
		}else if (id==R.id.nongjichezhaopian_bigimage) {
			// Swaps in the default drawable before hiding, so the view stops holding the large
			// bitmap.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		}
		
	}
	/**
	 * 上传图片  imageArr
	 */
	private Handler handler_pfail=new Handler(){
		// Leaves upindex on the failed slot, so the next upload press resumes there and keeps the
		// names already stored in upImageArr.
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Expects the "a,b" reply checked in uploadImage and stores the second part, so "x,name.jpg"
	 * puts "name.jpg" into upImageArr. It then advances to the next filled slot and either uploads
	 * it or posts the text.
	 */
	private Handler handler_psucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String getS=(String)msg.obj;
			String[] getAr=getS.split(",");
			upImageArr[upindex]=getAr[1];
			int i;
			for (i = upindex+1; i < imageArr.length; i++) {
				if (!imageArr[i].equals("")) {//后面还有
					upindex=i;
					break;
				}
			}
			// The loop ran off the end, so every photo is uploaded; upindex is set to 13 so a
			// later retry posts only the text, unless a photo is taken since.
			if (i==13) {//后面没有图片了
				upindex=13;
				upJiBenXinXi();//上传基本信息
			}else {//后面还有图片
				uploadImage();
			}
			
		}
	};
	
	/**
	 * Reads imageArr[upindex] on the worker thread and uploads that file. The sentinel reply
	 * "重新上传", or any reply that does not split into exactly two comma-separated parts, goes to
	 * handler_pfail.
	 */
	private void uploadImage() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String RequestURL=fuwuqi_url+"FileUploadServlet";
				File imageF=new File(imageArr[upindex]);
				String responseUrl=UploadImageUtil.uploadFile(imageF, RequestURL);
				MyLog.e("tag", "res:"+responseUrl);
				if (responseUrl.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
				}else {
					String[] getAr=responseUrl.split(",");
					if (getAr.length==2) {
						// Passes the whole reply. handler_psucc splits it again to take the stored
						// name.
						Message ms=new Message();
						ms.obj=responseUrl;
						handler_psucc.sendMessage(ms);
					}else {
						handler_pfail.sendEmptyMessage(2);
					}
				}
				
			}
		}).start();
		


	}
	/**
	 * 图片上传成功后上传基本信息
	 */
	private Handler handler_ztm=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// After any text-post outcome, upindex becomes 13, so pressing upload again resends
			// only the text with the image names already collected, unless a photo is taken since.
			upindex=13;
			Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Maps the server's ztm code to a toast. On "0" it blanks every cached key, so the next visit
	 * falls back to server values and empty slots, and then closes the screen. Any other code is
	 * shown as it is.
	 */
	private Handler handler_data=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			String getS=(String)msg.obj;
			if (getS.equals("001101")) {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if (getS.equals("000103")) {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if (getS.equals("000102")) {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if (getS.equals("0")) {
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
				Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "ztm为:"+getS+",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private Handler handler_null=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	//具体信息  文本
	private void upJiBenXinXi() {
		// Skipped once onDestroy has set isStop, so a chain that ends after the screen is gone
		// posts nothing.
		if (isStop==false) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url=fuwuqi_url+upload_url;
					String upStr="";
					// Joins the 13 server names with '$', using "0" for empty slots. If only slots
					// 0 and 2 hold "a.jpg" and "c.jpg", the result is "a.jpg$0$c.jpg" followed by
					// ten more "$0".
					for (int i = 0; i < upImageArr.length; i++) {
						if (i==0) {
							if (upImageArr[i].equals("")) {
								upStr="0";
							}else {
								upStr=upImageArr[i];
							}
						}else {
							if (upImageArr[i].equals("")) {
								upStr=upStr+"$"+"0";
							}else {
								upStr=upStr+"$"+upImageArr[i];
							}
						}
					}
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", "0"));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));//经度
					params.add(new BasicNameValuePair("lat", loc_lat));//纬度
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", zylx));//业务类型
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));//备注
					params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText().toString()));//质检面积
					params.add(new BasicNameValuePair("zjrq", edit_zjrq.getText().toString()));
					
					params.add(new BasicNameValuePair("zysj", edit_zysj.getText().toString()));//作业时间
					params.add(new BasicNameValuePair("photos", upStr));
					params.add(new BasicNameValuePair("alias", dkid));//地块id
					
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u", uid_qi));//整个APP的userid
					params.add(new BasicNameValuePair("u", uid_rgzj));//重新注册返回的userid
					HttpPostRequest postRe=new HttpPostRequest(DiKuaiTongYongBanXinZhiJianActivity.this);
					// The reply is parsed on this worker thread, and only the outcome is handed to
					// a main-thread Handler.
					String result=postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:"+result);
					// A null or empty reply goes to handler_null. A reply without ztm, or one that is
					// not JSON, goes to handler_ztm.
					if (result==null||result.length()==0) {
						handler_null.sendEmptyMessage(0);
					}else {
						try {
							JSONObject obj=new JSONObject(result);
							if (obj.has("ztm")) {
								String ztm=obj.getString("ztm");
								Message ms=new Message();
								ms.obj=ztm;
								handler_data.sendMessage(ms);
							}else {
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
	
	//照片监听
	@Override
	public void paizhaoclickFun(int position) {
		// Photos require a fix because the coordinates are drawn onto them in onActivityResult.
		// The slot and the timestamped file name are kept in fields, and onSaveInstanceState saves
		// them, because the camera result comes back later, possibly to a recreated activity.
		if (loc_lat.equals("")) {
			Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else {
			index=position;
			Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
			if (!path1.exists()) {
				path1.mkdirs();
			}
			
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");     
	    	Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
	    	String str = formatter.format(curDate);
	    	photo_name="MT"+str+".jpg";//图片的名字
			File file = new File(path1,photo_name);
			itent_pai.putExtra(MediaStore.Images.Media.ORIENTATION,0);
			// The camera writes the full image to this file. onActivityResult reads the file by
			// path and ignores the returned intent.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);
		}
		
		
	}
	@Override
	public void imageclickFun(Bitmap bitmap) {
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this,
						"sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
			if (bit == null) {
				Toast.makeText(this, "照片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The copy is a mutable RGB_565 bitmap, because a Canvas can only draw into a mutable
			// bitmap.
			Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);

			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26);

			String familyName = "宋体";
			Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Paint.Align.LEFT);
			// Draws longitude then latitude at four decimals, in red, 20 px from the left and 30
			// px above the bottom. For example, 116.397428 and 39.909230 print as
			// 116.3974,39.9092.
			mCanvas.drawText("坐标: "
					+ String.format("%.4f", Double.parseDouble(loc_lng)) + ","
					+ String.format("%.4f", Double.parseDouble(loc_lat)), 20,
					bit.getHeight() - 30, textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			if (!bit.isRecycled()) {
				bit.recycle();
				System.gc();
			}
			File dir = new File(camera_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// Writes the stamped image over the original camera file as JPEG at quality 70. The
			// path stored in imageArr therefore points to the stamped version.
			File file = new File(dir,photo_name );
			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			imageArr[index]= camera_path + "/" + photo_name;
			// Moves the upload cursor back to the new photo. If upindex was 13 after an earlier
			// post and slot 4 is reshot, uploading restarts at slot 4, and later filled slots are
			// sent again too.
			upindex = Math.min(upindex, index);
			mAdapter.notifyDataSetChanged();
			MyLog.e("tag","照片的路径:"+imageArr[index]);
			/**
			 * 存入缓存  里面图片的路径
			 */
			String s="";
			// Uses the same '$' and "0" encoding as the photos parameter, but with local paths.
			// handler_chesuccess splits this string back into imageArr.
			for (int i = 0; i < imageArr.length; i++) {
				if (i==0) {
					if (imageArr[i].equals("")) {
						s="0";
					}else {
						s=imageArr[i];
					}
					
				}else {
					if (imageArr[i].equals("")) {
						s=s+"$"+"0";
					}else {
						s=s+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", s);
			hcEditor.commit();
			//释放内存
			if (!newBit.isRecycled()) {
				newBit.recycle();
				System.gc();
			}
			if (!bit.isRecycled()) {
				bit.recycle();
				System.gc();
			}

			break;
		default:
			break;
		}

	}
	private Bitmap compressImageFromFile(String srcPath) {
		// The first decode only reads the dimensions. The sample size compares the long side with
		// 640 and the short side with 480 and keeps the smaller ratio. A 3264×2448 portrait gives
		// 3264/640 = 5 and 2448/480 = 5, so it samples at 5. A ratio of 0 falls back to 3. The
		// method returns null if the file is missing or cannot be decoded.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();    
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		try {
			BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空
			int be=0;
			if (newOpts.outHeight>newOpts.outWidth) {
				be=(int) Math.ceil(newOpts.outHeight/640);
			int bw=(int) Math.ceil(newOpts.outWidth/480);
				be = (be>bw)?bw : be;  
			}else {
				be=(int) Math.ceil(newOpts.outHeight/480);
			int bw=(int) Math.ceil(newOpts.outWidth/640);
				be = (be>bw)?bw : be;
			}
			
			MyLog.e("tag","压缩比率:"+be);
			if (be>0) {
				newOpts.inSampleSize = be;
			}else {
				newOpts.inSampleSize = 3;
			}
			// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves the bitmap's
			// memory.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true; //同时设置才会有效
			newOpts.inInputShareable = true; //当系统内存不够时候图片自动被回收

			newOpts.inJustDecodeBounds = false;

			FileInputStream is = new FileInputStream(srcPath);
			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
		}
	
	/**
	 * 联网查询农机信息
	 */
	private Handler handler_chefail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiTongYongBanXinZhiJianActivity.this, "获取信息失败", Toast.LENGTH_LONG).show();
		}
	};
	//主线程
	private Handler handler_chesuccess=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The array order is xian, hezuoshe, chezhu, phone, as built in httpCheData. A
			// non-empty cached value takes priority over the server value. Area falls back to the
			// zjms extra, while work time, inspection date and note come only from the cache.
			String[] getar=(String[])msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			if (!hcShare.getString("xian", "").equals("")) {
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			}else {
				edit_xiangmuqu.setText(getar[0]);//项目区  
			}
			if (!hcShare.getString("hezuoshe", "").equals("")) {
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			}else {
				edit_hezuoshe.setText(getar[1]);//合作社
			}
			if (!hcShare.getString("name", "").equals("")) {
				edit_name.setText(hcShare.getString("name", ""));
			}else {
				edit_name.setText(getar[2]);//机主
			}
			if (!hcShare.getString("dianhua", "").equals("")) {
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			}else {
				edit_dianhua.setText(getar[3]);//电话
			}
			if (!hcShare.getString("zjmj", "").equals("")) {
				edit_zjmj.setText(hcShare.getString("zjmj", ""));
			}else {
				edit_zjmj.setText(zjms);//质检面积
			}
			if (!hcShare.getString("zysj", "").equals("")) {
				edit_zysj.setText(hcShare.getString("zysj", ""));//作业时间
			}
			if (!hcShare.getString("zjrq", "").equals("")) {
				edit_zjrq.setText(hcShare.getString("zjrq", ""));//质检日期
			}
			if (!hcShare.getString("beizhu", "").equals("")) {
				edit_beizhu.setText(hcShare.getString("beizhu", ""));//备注
			}
			if (!hcShare.getString("photos", "").equals("")) {
				// The separator is written as "[$]" because a bare '$' is a regex end anchor.
				// Entries of "0" become empty slots again.
				String[] aa=hcShare.getString("photos", "").split("[$]");
				for (int i = 0; i < aa.length; i++) {
					if (aa[i].equals("0")) {
						imageArr[i]="";
					}else {
						imageArr[i]=aa[i];
					}
				}
				mAdapter.notifyDataSetChanged();//界面刷新
			}
		}
	};
	
	/**
	 * Requests the owner record for vhcid from fuwuqi_qi_url. Success needs ztm "0" and a data
	 * object containing chezhu. A missing phone, xian or hezuoshe makes getString throw, and the
	 * catch routes that to handler_chefail as well.
	 */
	private void httpCheData() {
		if (isStop==false) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url=fuwuqi_qi_url+"NongJiXinXi.do?m=getOne&vhcid="+vhcid+"&u="+uid_qi;
					HttpGetRequest getRe=new HttpGetRequest(DiKuaiTongYongBanXinZhiJianActivity.this);
					String result=getRe.httpGetRequest(all_url);
					MyLog.e("tag", "结果:"+result);
					if (result == null || result.length()==0) {
						handler_chefail.sendEmptyMessage(5);
					}else {
						try {
							JSONObject obj=new JSONObject(result);
							if (obj.has("ztm")&&obj.getString("ztm").equals("0")) {
								if (obj.has("data")) {
									JSONObject obj2=obj.getJSONObject("data");
									if (obj2.has("chezhu")) {
										String chezhu=obj2.getString("chezhu");
										String phone=obj2.getString("phone");
										String xian=obj2.getString("xian");
										String hezuoshe=obj2.getString("hezuoshe");
										Message ms=new Message();
										ms.obj=new String[]{xian,hezuoshe,chezhu,phone};
										handler_chesuccess.sendMessage(ms);
									}else {
										handler_chefail.sendEmptyMessage(5);
									}
								}else {
									handler_chefail.sendEmptyMessage(5);
								}
							}else {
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
	 * 检测是否有网络链接   true: 有网络      false:  无网络
	 * @param context
	 * @return
	 */
	public boolean isNetConnected(Context context) {
	    // Returns true only when an active network exists, is connected and reports itself
	    // available. A null context gives false.
	    if(context != null) {
	        ConnectivityManager mCnnManager = (ConnectivityManager)context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
	        if(mNetInfo != null && mNetInfo.isConnected()) {
	            return mNetInfo.isAvailable();
	        }
	    }
	    return false;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Starts the same two-second GPS updates as onCreate once either location permission has
		// been granted for request 103.
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(DiKuaiTongYongBanXinZhiJianActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(DiKuaiTongYongBanXinZhiJianActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves exactly what onCreate restores: the slot being shot, the photo name, the fix and
		// the local paths.
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
		outState.putString("photo_name", photo_name);
		outState.putString("loc_lat", loc_lat);
		outState.putString("loc_lng", loc_lng);
		outState.putStringArray("imageArr", imageArr);
	}

	/**
	 * 退出
	 */
	@Override
	protected void onDestroy() {
		// isStop stops the lookup and the text post from starting new threads; threads already
		// running are not interrupted. Removing the updates detaches the listener before the
		// location manager reference is dropped.
		isStop=true;
		if (locManager!=null) {
			locManager.removeUpdates(gpsListener);// 解除gps监听
			locManager=null;
		}
		if (gpsListener!=null) {
			gpsListener=null;
		}
		
		
		super.onDestroy();
	}
}
