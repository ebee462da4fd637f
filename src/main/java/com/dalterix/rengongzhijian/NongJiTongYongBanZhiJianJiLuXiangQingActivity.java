/*
 * Shows one machinery quality-inspection record and lets the user photograph up to 15 slots, edit
 * its text fields and send everything back to the server. On start it loads the record on a worker
 * thread, then restores any unsent draft kept in per-record SharedPreferences. Upload runs as a
 * chain: each filled photo slot goes to a file servlet in index order, and the server name it
 * returns is stored. When no slot is left, the text fields, location and '$'-joined photo names
 * are posted. Worker threads report back only through the Handler fields, so all view changes
 * happen on the main thread. GPS fixes feed a one-time reverse geocode and the coordinate
 * watermark drawn on each photo.
 */
package com.dalterix.rengongzhijian;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.dalterix.adapter.NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter;
import com.dalterix.adapter.NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter.MyNongJiTYBJLXQZhaoPianListener;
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
 * 农机通用版质检记录(查看详情)
 */
public class NongJiTongYongBanZhiJianJiLuXiangQingActivity extends Activity implements OnClickListener,MyNongJiTYBJLXQZhaoPianListener{
	private TextView biaotiText;//标题文本
	private ImageView blackImage;//返回图片
	private TextView rightText1;//右边文字
	private TextView rightText2;//右边文字
	private TextView text_riqi;//日期
	private TextView text_weizhi;//位置
	private TextView text_weizhi2;//位置2
	private EditText edit_xiangmuqu;//项目区
	private EditText edit_hezuoshe;//合作社
	private EditText edit_name;//名称
	private EditText edit_dianhua;//电话
	private EditText edit_beizhu;//备注
	private ListView mListView;//listview
	private NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter mAdapter;//适配器
	private String fuwuqi_url;//服务器
	private String uid;//用户id
	private View blackView;//黑色背景
	private ProgressBar proBar;//进度条
	private ImageView bigImage;//大图片
	/**
	 * Record id from the launching Intent's "id" extra; it is sent as "id" on both the fetch and
	 * the final post.
	 */
	private String chuan_id;//传过来的id
	/**
	 * Value of the Intent's "zylx" extra, sent as "zuoye" and also passed to the adapter.
	 */
	private String chuan_zylx;
	/**
	 * The fetch and the upload use the same endpoint; the "m" parameter ("find" or "check")
	 * selects the action.
	 */
	private String huoqu_url="NZhijian.do";//获取
	private String upload_url="NZhijian.do";//上传
	/**
	 * Draft cache for this record only, because the file name built in onCreate includes both
	 * chuan_id and chuan_zylx.
	 */
	private SharedPreferences hcShare;//缓存
	private Editor hcEditor;
	private LocationManager locManager;//位置
	private LocationListener gpsListener;//位置
	/**
	 * Both stay empty until the first GPS fix. The upload and camera paths test loc_lat for "" to
	 * wait for a fix.
	 */
	private String loc_lat="";
	private String loc_lng="";
	private GeoCoder geoCoder;//反编码
	private ReverseGeoCodeOption op;
	/**
	 * Set on the first fix so the reverse geocode runs once per activity, not once per location
	 * update.
	 */
	private boolean isFanMa=false;//是否反编码
	/**
	 * Local file paths of the photos, one per slot, with "" for a slot that has no new picture to
	 * upload. It is shared with the adapter, so the list must be notified after each change.
	 */
	private String[] imageArr={"","","","","","","","","","","","","","",""};
	/**
	 * Server-side names returned by the file servlet, one per slot, filled by the fetch or by each
	 * successful image upload; it is the source of the "photos" field that gets posted.
	 */
	private String[] upImageArr={"","","","","","","","","","","","","","",""};
	/**
	 * Slot chosen in paizhaoclickFun, read back in onActivityResult to place the new photo.
	 */
	private int index;//点击的拍照的位置
	private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";//图片路径
	//上传结果失败
	private Handler handler_pfail=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
			
		}
	};
	//上传结果成功
	private Handler handler_psucc=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String stt=(String) msg.obj;
			// The upload thread only sends responses with exactly two comma-separated parts, so
			// ss[1] always exists; the part after the comma is kept as the server name.
			String[] ss=stt.split(",");
			upImageArr[upindex]=ss[1];
			//修改上传的位置
			int i=0;
			// Finds the next slot after the current one that holds a local photo. If none is
			// found, the loop ends with i equal to the array length.
			for(i=upindex+1;i<imageArr.length;i++) {
				if(!imageArr[i].equals("")) {
					upindex=i;
					break;
				}
			}
			// Example: photos in slots 2 and 5. Slot 2 succeeds, the scan finds 5 and uploads it.
			// The next scan runs from 6 to 15 and finds nothing, so the text fields are posted.
			if(i==15) {
				upindex=15;
				//上传基本信息
				upJiBenXinXi();
			}else{
				//上传图片
				uploadImage();
			}
			
		}
	};
	private String upXian;//获取的县
	private String upHezuoshe;//获取的合作社
	private String upXingming;//获取的姓名
	private String upDianhua;//获取的电话
	private String upBeizhu;//获取的备注
	private String photo_name;//照片名
	/**
	 * Resume cursor for the chained upload; 15 means every photo is done and only the form post
	 * remains.
	 */
	private int upindex=0;//上传的位置
	//上传数据为null
	private Handler handler_null=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// Because of this, the next tap on upload skips straight to the form post, reusing the
			// names in upImageArr. A new photo in a lower slot pulls the cursor back down.
			upindex=15;//置为最后，保证所有图片上传结束
			Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	//上传数据无ztm
	private Handler handler_ztm=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=15;//置为最后，保证所有图片上传结束
			Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	//上传数据
	private Handler handler_data=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=15;//置为最后，保证所有图片上传结束
			String ztm=(String) msg.obj;
			if(ztm.equals("001101")) {
				Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000103")) {
				Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000102")) {
				Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("0")) {
				    hcEditor.putString("xian", "");
				    hcEditor.putString("hezuoshe", "");
				    hcEditor.putString("name", "");
				    hcEditor.putString("dianhua", "");
				    hcEditor.putString("beizhu", "");
				    hcEditor.putString("photos", "");
				    hcEditor.commit();
				Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				NongJiTongYongBanZhiJianJiLuXiangQingActivity.this.finish();
			}else{
				Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	//获取数据为null
	private Handler handler_hqnull=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	//获取数据ztm不为0
	private Handler handler_hqztm=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		}
	};
	//获取成功
	private Handler handler_hqsuc=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			// The worker thread has just written server photo names into upImageArr, which the
			// adapter shares.
			mAdapter.notifyDataSetChanged();
			
			//县、合作社、姓名、电话、备注 一样从缓存里面取
			if(!hcShare.getString("xian", "").equals("")) {
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			}else{
				edit_xiangmuqu.setText(upXian);
			}
			if(!hcShare.getString("hezuoshe", "").equals("")) {
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			}else{
				edit_hezuoshe.setText(upHezuoshe);
			}
			if(!hcShare.getString("name", "").equals("")) {
				edit_name.setText(hcShare.getString("name", ""));
			}else{
				edit_name.setText(upXingming);
			}
			if(!hcShare.getString("dianhua", "").equals("")) {
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			}else{
				edit_dianhua.setText(upDianhua);
			}
			
			if(!hcShare.getString("beizhu", "").equals("")) {
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}else{
				edit_beizhu.setText(upBeizhu);
			}
			//缓存里面 不是每一张都有拍过照
			if(!hcShare.getString("photos", "").equals("")){
				// The cached string holds 15 '$'-joined slots with "0" for an empty one. The
				// bracket form is needed because '$' is a regex metacharacter. Example:
				// "0$/x/a.jpg$0..." restores slot 1 only.
				String[] aa=hcShare.getString("photos", "").split("[$]");
				for(int i=0;i<aa.length;i++) {
					if(aa[i].equals("0")) {
						imageArr[i]="";
					}else{
						imageArr[i]=aa[i];
					}
				}
				mAdapter.notifyDataSetChanged();
			}
			
			
		}
	};
	/**
	 * Set in onDestroy; httpData and upJiBenXinXi check it and start no new request thread once
	 * the activity is gone.
	 */
	private Boolean isStop=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView adds any content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The map SDK is initialised here, before fanbianmaFun creates any GeoCoder or
		// CoordinateConverter.
		SDKInitializer.initialize(getApplicationContext());//初始化地图
		setContentView(R.layout.nongjicheshengengzhaopian);
		
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		SharedPreferences share_user=getSharedPreferences("rgzjzhlogin_success", MODE_PRIVATE);
		 uid=share_user.getString("userid", "");
		Intent ii=getIntent();
		chuan_id=ii.getStringExtra("id");
		 chuan_zylx=ii.getStringExtra("zylx");
		MyLog.e("tag", "传过来的id----"+chuan_id);
		 hcShare=getSharedPreferences("njtongyongbanzjhc"+chuan_id+"and"+chuan_zylx, MODE_PRIVATE);
		hcEditor=hcShare.edit();
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("质检农机");
		
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightText1=(TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		
		rightText2=(TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);
		
		text_riqi=(TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi=(TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2=(TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);
		
		edit_xiangmuqu=(EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe=(EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name=(EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua=(EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_beizhu=(EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
		
		mListView=(ListView) findViewById(R.id.nongjichezhaopian_listview);
		// The adapter gets both photo arrays and this activity as its callback for taking and
		// enlarging photos.
		mAdapter=new NongJiTongYongBanZhiJianJiLuXiangQingBaseAdapter(this, imageArr,upImageArr, this,fuwuqi_url,chuan_zylx);
		mListView.setAdapter(mAdapter);
		
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		
		bigImage=(ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		//获取手机位置
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if(!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		
		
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
				// Locale.US forces '.' as the decimal separator, so Double.parseDouble can later
				// read these strings in fanbianmaFun and in the watermark.
				loc_lat=String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng=String.format(Locale.US, "%.6f", loc.getLongitude());
				
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				//开始反编码；
				if(!isFanMa) {
					isFanMa=true;
					fanbianmaFun();
				}
			}
		};
		
	
		//检测GPS权限
		if(ActivityCompat.checkSelfPermission(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this,permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
				&&ActivityCompat.checkSelfPermission(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this,permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
		{
			// Without location permission, it is requested here and updates start once it is
			// granted. The date, the data load and the text watchers are set up either way.
			ActivityCompat.requestPermissions(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, new String[]{permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION}, 103);
		}
		else
		{
			// Asks for GPS fixes every 2000 ms with no minimum distance. The request code 103 used
			// above is matched in onRequestPermissionsResult.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		
		SimpleDateFormat zhuan=new SimpleDateFormat("yyyy.MM.dd");
		Date curDate=new Date(System.currentTimeMillis());
		text_riqi.setText("日期:"+zhuan.format(curDate));
		// The overlay and spinner stay visible until one of the fetch handlers hides them.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		//获取数据
		if(!isNetConnected(this)) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
		}else{
			httpData();
		}
		//输入内容实时存入缓存
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
		}
	private void fanbianmaFun() {
		// loc_lat and loc_lng were formatted with Locale.US in onLocationChanged, so these parses
		// succeed.
		LatLng sourceLatLng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
        
        // Converts the raw GPS fix into the map SDK's own coordinate system before it is handed to
        // the reverse geocoder.
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        
         LatLng baidu_dkLatLng = converter.convert();
		
		geoCoder = GeoCoder.newInstance();
	        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
	             public void onGetGeoCodeResult(GeoCodeResult result) {
	                 return;
	             }
	             public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
	                  // Callbacks update text_weizhi2: the address on success, and a failure text
	                  // when the result is null or carries an error code.
	                  if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
	                      //获取反地理编码结果
	                  	text_weizhi2.setText("位置描述:"+result.getAddress());
	                      return;
	                  }
	                  text_weizhi2.setText("反编码失败!");
	             }
	         };
	         geoCoder.setOnGetGeoCodeResultListener(listener);
	    	op=new ReverseGeoCodeOption();
	         op.location(baidu_dkLatLng);
	 
	         geoCoder.reverseGeoCode(op);
	         geoCoder.reverseGeoCode(op);
	         geoCoder.reverseGeoCode(op);
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.biaoti_titleblack_image) {//返回
			this.finish();
		}else if(id==R.id.biaoti_title_rightbutton2) {//上传
			//判断网络
			if(!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else if(loc_lat.equals("")){
				Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
			}else if(edit_xiangmuqu.getText().toString().length()==0 ||
					edit_hezuoshe.getText().toString().length()==0 ||
					edit_name.getText().toString().length()==0 ||
					edit_dianhua.getText().toString().length()==0) {
				Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
			}else if(edit_xiangmuqu.getText().toString().contains("$") ||
					edit_hezuoshe.getText().toString().contains("$") ||
					edit_name.getText().toString().contains("$") ||
					edit_dianhua.getText().toString().contains("$")) {
				Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
			}else if(edit_beizhu.getText().toString().length() != 0 &&
					edit_beizhu.getText().toString().contains("$")) {
				Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
			}else{
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				
				//用于断点上传
				int i=upindex;
				for(i=upindex;i<imageArr.length;i++) {
					if(!imageArr[i].equals("")) {
						upindex=i;
						break;
					}
				}
				if(i==15) {
					//没有需要上传的照片
					upJiBenXinXi();
				}else if(upindex==15) {
					upJiBenXinXi();
				}else{
					uploadImage();
				}	
			}
		}else if(id==R.id.nongjichezhaopian_bigimage) {//照片点击 显示大图 时再点击
			// Swapping in the default drawable releases the ImageView's reference to the enlarged
			// bitmap before the view is hidden.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			
			bigImage.setVisibility(View.GONE);
		}
	}
	private void uploadImage() {
		new Thread(new Runnable() {
			public void run() {
				String RequestURL =fuwuqi_url+"FileUploadServlet";
				// Runs on a worker thread and reads the slot at upindex as it stands when the
				// thread starts.
				File file=new File(imageArr[upindex]);
				
				String res= UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				// Two kinds of response go to the failure handler: the literal retry text and
				// anything that does not split into exactly two comma parts.
				if(res.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
				}else{
					
					String[] aa=res.split(",");
					if(aa.length==2) {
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
	private void upJiBenXinXi() {
		if(!isStop) {
		
		new Thread(new Runnable() {
			public void run() {
				String all_url=fuwuqi_url+upload_url;
				String zhStr="";
				// Joins all 15 server names with '$', writing "0" for an empty slot. For example,
				// only slot 1 filled gives "0$name$0$..." with 15 parts in all.
				for(int i=0;i<upImageArr.length;i++) {
					if(i==0) {
						if(upImageArr[i].equals("")) {
							zhStr="0";
						}else{
							zhStr=upImageArr[i];
						}
					}else{
						if(upImageArr[i].equals("")) {
							zhStr=zhStr+"$"+"0";
						}else{
							zhStr=zhStr+"$"+upImageArr[i];
						}
					}
				}
				
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "check"));
				params.add(new BasicNameValuePair("id", chuan_id));
				params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
				params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
				params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
				params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
				params.add(new BasicNameValuePair("lng", loc_lng));
				params.add(new BasicNameValuePair("lat", loc_lat));
				params.add(new BasicNameValuePair("leixing", "1"));
				params.add(new BasicNameValuePair("zuoye", chuan_zylx));
				params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
				params.add(new BasicNameValuePair("photos", zhStr));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe=new HttpPostRequest(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this);
				String result=postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:"+result);
				// A null or empty reply, a reply without "ztm" and unparsable JSON each reach
				// their own handler. Every handler hides the overlay and moves upindex to 15.
				if(result==null || result.length()==0) {
					handler_null.sendEmptyMessage(0);
				}else{
					try {
						JSONObject obj=new JSONObject(result);
						if(obj.has("ztm")) {
							String ztm=obj.getString("ztm");
							Message mess=new Message();
							mess.obj=ztm;
							handler_data.sendMessage(mess);
						}else{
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
	

	//适配器回调(拍照)
	@Override
	public void paizhaoclickFun(int position) {
		// A fix is required first, because onActivityResult parses loc_lng and loc_lat to draw the
		// watermark.
		if(loc_lat.equals("")) {
			Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else{
			index=position;
			Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1=new File(camera_path);
			if(!path1.exists()) {
				path1.mkdirs();
			}
			SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate=new Date(System.currentTimeMillis());
			// The name comes from the current time to the second (yyyyMMddHHmmss). It is kept in
			// photo_name so that onActivityResult can find the file the camera wrote.
			photo_name="MT"+df.format(curDate)+".jpg";
			File file=new File(path1,photo_name);
			itent_pai.putExtra("orientation", 0);//横
			// The camera writes the full-size photo straight to this file under camera_path.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			
			startActivityForResult(itent_pai, 102);
		}
		
	}
	//适配器回调(大图显示)
	@Override
	public void imageclickFun(Bitmap bitm) {
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked; the camera Intent with code 102 is the only activity
		// started for a result here.
		if(resultCode==RESULT_OK) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				//压缩
				Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
				if(bit==null){
					Toast.makeText(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
					return;
				}
				//加水印 目前就经纬度
				Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
				//在压缩后的图上加水印
				Canvas mCanvas = new Canvas(newBit);
		        mCanvas.drawBitmap(bit, 0, 0, null);
		        Paint textPaint =new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);//抗锯齿
				  textPaint.setColor(Color.RED);//设置颜色
				  textPaint.setTextSize(26.0f);//设置字体的大小
				  String familyName = "宋体";
				  Typeface typeFace = Typeface.create(familyName ,Typeface.BOLD);
				  textPaint.setTypeface(typeFace);
				  textPaint.setTextAlign(Paint.Align.LEFT);
				  // Draws longitude then latitude, each to 4 decimals, 20 px from the left and 30
				  // px above the bottom edge, in red 26 px bold text.
				  mCanvas.drawText("坐标: "+String.format("%.4f", Double.parseDouble(loc_lng))+","+String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight()-30, textPaint); //设置字体的位置
				  mCanvas.save( Canvas.ALL_SAVE_FLAG );
				  mCanvas.restore();
				  
				//释放原图
				  if(!bit.isRecycled()){
						 bit.recycle();
						 System.gc();
					}	
				  File dir = new File(camera_path);   
					if(!dir.exists()){
						dir.mkdir();   
					}
					//生成文件
					File file = new File(dir, photo_name);   
				    BufferedOutputStream bos = null;   
				    try {   
				        bos = new BufferedOutputStream(new FileOutputStream(file));   
				        newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);  
				        bos.flush();   
				        bos.close();  
				    } catch (FileNotFoundException e) {   
				        e.printStackTrace();   
				    } catch (IOException e) {   
				        e.printStackTrace();   
				    }
			//加入缓存  下次进来直接显示  和适配器加载的时候显示
				    imageArr[index]=camera_path+"/"+photo_name;//加入显示
				    // Moves the resume cursor back when a slot below it gets a new photo, so the
				    // next upload includes that slot.
				    if(index<upindex) {
				    	upindex=index;
				    }
						mAdapter.notifyDataSetChanged();
						MyLog.e("tag", "照片的路径:"+imageArr[index]);
						// Saves the local paths in the same 15-slot '$' format that handler_hqsuc
						// parses, so new photos reappear on the next visit.
						String zhStr="";
						for(int i=0;i<imageArr.length;i++) {
							if(i==0) {
								if(imageArr[i].equals("")) {
									zhStr="0";
								}else{
									zhStr=imageArr[i];
								}
							}else{
								if(imageArr[i].equals("")) {
									zhStr=zhStr+"$"+"0";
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
					 
			}else{
				Toast.makeText(this,"sd卡不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
//压缩图片
		@SuppressWarnings("deprecation")
		private Bitmap compressImageFromFile(String srcPath) {
					  // Reads only the image size first, then decodes with a sample size computed
					  // from it. A missing or unreadable file returns null.
					  try {
						BitmapFactory.Options newOpts = new BitmapFactory.Options();   
			        	newOpts.inJustDecodeBounds = true; 
			        	BitmapFactory.decodeFile(srcPath,newOpts);//此时只读取尺寸
			        	int w=newOpts.outWidth;
			        	int h=newOpts.outHeight;
			        	int size=0;
			        	int a;
			        	int b;
			        	// The long side is divided by 640 and the short side by 480 (integer
			        	// division, so ceil changes nothing), and the smaller ratio wins. Example:
			        	// 4000x3000 gives 6 and 6, so size 6.
			        	if(h>w){
			        		a= (int) Math.ceil(h/640);
							b=(int) Math.ceil(w/480);
			        	}else
			        	{
			        	     a= (int) Math.ceil(h/480);
							b=(int) Math.ceil(w/640);
			        	 }
						if(a>=b){
							size=b;
						}else 
						{
							size=a;
						}
						MyLog.e("tag", "压缩比率:"+size);
						// A ratio of 0, which happens when a side is below its limit (for example
						// a 600 px long side), falls back to sampling by 3.
						if(size>0){
							newOpts.inSampleSize = size;
						}else{
							newOpts.inSampleSize = 3;
						}
						
				        // 压缩格式   
				        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;   
				        // These deprecated options are the reason for the method's
				        // SuppressWarnings.
				        newOpts.inPurgeable = true;  
				        newOpts.inInputShareable = true;  
				        newOpts.inJustDecodeBounds = false;   
				        FileInputStream is = new FileInputStream(srcPath);
				        Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
				        is.close();
						return bitmap1;
						
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// A null return means the file could not be read; the caller checks for it.
					return null;
					
			}
		private void httpData() {
			if(!isStop) {
			new Thread(new Runnable() {
				public void run() {
					String all_url=fuwuqi_url+huoqu_url;
					MyLog.e("tag", "获取url:"+all_url);
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "find"));
					params.add(new BasicNameValuePair("leixing", "1"));
					params.add(new BasicNameValuePair("zuoye", chuan_zylx));
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("u", uid));
					params.add(new BasicNameValuePair("pageNo", "1"));
					params.add(new BasicNameValuePair("pageSize", "30"));
					HttpPostRequest postRe=new HttpPostRequest(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this);
					String result=postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "返回数据:"+result);
					if(result==null || result.length()==0) {
						handler_hqnull.sendEmptyMessage(0);
					}else{
						try {
							JSONObject obj=new JSONObject(result);	
							// Only a reply with ztm "0" is read, and then only the first element
							// of "data".
							if(obj.has("ztm") && obj.getString("ztm").equals("0")) {
								JSONArray arr=obj.getJSONArray("data");
								//数据库查询  数组下标为0
								JSONObject obj2=arr.getJSONObject(0);
								upXian=obj2.getString("xian");	
								upHezuoshe=obj2.getString("hezuoshe");	
								upXingming=obj2.getString("xingming");	
								upDianhua=obj2.getString("dianhua");	
								upBeizhu=obj2.getString("biezhu");	
								
								String str=obj2.getString("photos");
								//图片
								String[] rr=str.split("[$]");					
								// Slot order from the server is kept, so part i fills
								// upImageArr[i]; "0" parts leave their slot empty.
								for(int i=0;i<rr.length;i++) {
									if(!rr[i].equals("0")) {
										upImageArr[i]=rr[i];
									}
								}
								handler_hqsuc.sendEmptyMessage(2);
							}else{
								handler_hqztm.sendEmptyMessage(1);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							// A JSON error still goes to the success handler, which hides the
							// overlay and fills the fields from the cache, or from whatever upX
							// values were set before the error.
							handler_hqsuc.sendEmptyMessage(2);
						}
					}
				}
	          }).start();
			}
		}
		 /**
		  * Returns true only for a non-null context whose active network is connected and
		  * available; otherwise it returns false.
		  */
		 public boolean isNetConnected(Context context) { 
		        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理） 
		        if(context!=null){
		        	ConnectivityManager mCnnManager = (ConnectivityManager) context 
		                    .getSystemService(Context.CONNECTIVITY_SERVICE); 
		            // 获取NetworkInfo对象 
		        	NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo(); 
		            // 判断NetworkInfo对象是否为空 并且网络是否已经连接 
		            if (mNetInfo != null && mNetInfo.isConnected()) { 
		                return mNetInfo.isAvailable(); 
		            } 
		        }
		        return false;
		    }
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// Starts GPS updates if either location permission was granted; any other request code
			// is ignored. locManager is null-checked because onDestroy clears it.
			if (requestCode == 103 && locManager != null
					&& (ActivityCompat.checkSelfPermission(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this,permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(NongJiTongYongBanZhiJianJiLuXiangQingActivity.this,permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
			{
				locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
				text_weizhi.setText("GPS定位中......");
			}
		}
		@Override
		protected void onDestroy() {
			// Blocks new request threads from starting and stops location updates so that the
			// listener no longer reaches this activity's views.
			isStop=true;
			if(locManager!=null) {
				locManager.removeUpdates(gpsListener);
				locManager=null;
			}
			if(gpsListener!=null) {
			gpsListener=null;
			}
			super.onDestroy();
		}
	

}
