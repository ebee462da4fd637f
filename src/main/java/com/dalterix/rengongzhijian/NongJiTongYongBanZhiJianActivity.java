/*
 * Records one machine inspection: the typed owner details, a GPS fix and up to 15 photos, each
 * stamped with the fix's coordinates, are gathered and then uploaded. The GPS listener fills
 * loc_lat and loc_lng and triggers one reverse geocode. Photo slots in the adapter call
 * paizhaoclickFun, and onActivityResult then stamps the capture and stores its path in imageArr.
 * An upload tap chains uploadImage through handler_psucc over the filled slots, collecting server
 * tokens in upImageArr, and then upJiBenXinXi posts the form. The field handlers report the
 * outcome on the main thread, and the draft is kept in SharedPreferences until the server confirms
 * it.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult.ERRORNO;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明:   质检农机,拍照并上传质检信息
 */
public class NongJiTongYongBanZhiJianActivity extends Activity implements OnClickListener,MyNongJiTYBZhaoPianListener{

	private TextView biaotiText,rightText1,rightText2,text_riqi,text_weizhi,text_weizhi2;
	private ImageView blackImage;
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_beizhu;
	private ListView mListView;
	private NongJiTongYongBanZhiJianBaseAdapter mAdapter;
	/**
	 * Both stay empty until the first GPS fix, and the empty check blocks photos and upload. Once
	 * set, they hold six-decimal strings that Double.parseDouble reads back later.
	 */
	private String loc_lat="",loc_lng="";
	private String uid;
	private View blackView;
	private ProgressBar proBar;
	private ImageView bigImage;
	/**
	 * Slot passed to the last paizhaoclickFun call; onActivityResult writes the new photo into
	 * this slot.
	 */
	private int index;
	/**
	 * Taken from the launching Intent. It selects the draft cache file, is given to the adapter
	 * and is sent as the "zuoye" parameter.
	 */
	private String zylx;
	private SharedPreferences hcShare;
    private SharedPreferences.Editor hcEditor;
    private String fuwuqi_url;
    private String upload_url="NZhijian.do";
    /**
     * Capture folder on external storage; the camera writes here and the stamped JPEG overwrites
     * the same file.
     */
    private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";
    /**
     * Set for each capture and read back in onActivityResult, which must find the same file.
     */
    private String photo_name;
    private LocationManager locManager;
    private LocationListener gpsListener;
    /**
     * Flipped on the first fix so that only one reverse geocode runs, however many location
     * updates follow.
     */
    private boolean isFanMa=false;
    private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;

	/**
	 * Local photo path for each of the 15 slots; "" marks an empty slot, and the array position is
	 * the slot number.
	 */
	private String[] imageArr={"","","","","","","","","","","","","","",""};
	/**
	 * Server token for each slot after its photo is uploaded; "" means no token, which is sent as
	 * "0".
	 */
	private String[] upImageArr={"","","","","","","","","","","","","","",""};
	/**
	 * Next slot to upload. The value 15 means every photo is done, so the next tap skips straight
	 * to the form post.
	 */
	private int upindex=0;
	/**
	 * Set in onDestroy and checked only at the start of upJiBenXinXi.
	 */
	private Boolean isStop=false;

	/**
	 * Used when a photo upload fails or the form reply is not JSON. It leaves upindex alone, so
	 * the next tap resumes at the failed slot, or reposts the form if upindex is already 15.
	 */
	private Handler handler_pfail = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiTongYongBanZhiJianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};

	private Handler handler_psucc = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;  //上传完成返回的值
			String ss[]=str.split(",");
			// uploadImage only forwards replies that split into exactly two comma parts, so ss[1]
			// exists; it becomes this slot's server token.
			upImageArr[upindex]=ss[1];
			
			int i;
			for(i=upindex+1;i<imageArr.length;i++){   //查找下一张待上传的照片
				if(!imageArr[i].equals("")){
						upindex=i;
						break;
				}
			}
			
			// i reaches 15 only when the scan finds no further photo. Example: photos in slots 0
			// and 3 mean slot 0 is uploaded, the scan stops at 3, slot 3 is uploaded, and the next
			// scan runs out, which triggers the form post.
			if(i==15){
				upindex=15;
				upJiBenXinXi();
			}else{
				uploadImage();    //上传下一张照片
			}
			
		};
	};
	
	/**
	 * 数据返回为null
	 */
	private Handler handler_null = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// Marking the photos done means a retry reposts the form with the tokens already
			// collected instead of uploading again.
			upindex=15;
			Toast.makeText(NongJiTongYongBanZhiJianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * 返回数据没有ztm
	 */
	private Handler handler_ztm = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// As with a null reply, the collected tokens are kept for a repost.
			upindex=15;
			Toast.makeText(NongJiTongYongBanZhiJianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * 解析数据
	 */
	private Handler handler_data = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=15;
			String ztm=(String) msg.obj;
			// Three known codes each get their own toast, "0" means success, and any other code is
			// shown raw.
			if (ztm.equals("001101")) {
				Toast.makeText(NongJiTongYongBanZhiJianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("000103")) {
				Toast.makeText(NongJiTongYongBanZhiJianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("000102")) {
				Toast.makeText(NongJiTongYongBanZhiJianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("0")){
				//上传成功,清空缓存的信息
				hcEditor.putString("xian", "");
				hcEditor.putString("hezuoshe", "");
				hcEditor.putString("name", "");
				hcEditor.putString("dianhua", "");
				hcEditor.putString("beizhu", "");
				
				hcEditor.putString("photos", "");
				
				// Clearing the draft keys means the next opening for the same zylx starts blank;
				// only then does finish close the screen.
				hcEditor.commit();  
			
				Toast.makeText(NongJiTongYongBanZhiJianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(NongJiTongYongBanZhiJianActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * Runs only after a fix has set loc_lat and loc_lng, so the parse succeeds. The raw GPS
	 * (WGS-84) point is converted into Baidu's coordinate system before the lookup, and the
	 * address arrives later through the listener.
	 */
	private void fanbianmaFun(){
		/*********反编码**************/
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));  
		CoordinateConverter converter  = new CoordinateConverter();  
		converter.from(CoordType.GPS);  
		converter.coord(gps_latlng);  
		LatLng baidu_dkLatLng = converter.convert();  
      	
		// 初始化搜索模块，注册事件监听  
		geoCoder = GeoCoder.newInstance();  
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
			}
					
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				// A null result or any error code other than NO_ERROR shows the failure text
				// instead of an address.
				if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != ERRORNO.NO_ERROR) {
					text_weizhi2.setText("反编码失败!");
					return;
				}else{
					text_weizhi2.setText("位置描述:"+reverseGeoCodeResult.getAddress());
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
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window-feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Initializes the Baidu SDK with the application context before fanbianmaFun creates any
		// GeoCoder.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjicheshengengzhaopian);
		
		PublicClass pc = new PublicClass();
		// Base server URL; both the photo endpoint and the form endpoint are appended to it.
		fuwuqi_url=pc.TDFUWUQI;
		
		SharedPreferences share = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
		// User id saved by the login screen; it is sent as "u" with the form, or "" if it is
		// absent.
		uid=share.getString("userid", "");
		
		zylx=getIntent().getStringExtra("zylx");
		// One cache file per zylx, so drafts for different work types do not overwrite each other.
		hcShare = getSharedPreferences("njtongyongbanzjhc"+zylx, Context.MODE_PRIVATE);
        hcEditor = hcShare.edit();
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检农机");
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
		edit_beizhu = (EditText)findViewById(R.id.nongjichezhaopian_edit_beizhu);
		
		mListView = (ListView)findViewById(R.id.nongjichezhaopian_listview);
		// The activity is passed as the listener, so photo and thumbnail taps come back through
		// paizhaoclickFun and imageclickFun.
		mAdapter=new NongJiTongYongBanZhiJianBaseAdapter(this, imageArr, this, fuwuqi_url, zylx);
		mListView.setAdapter(mAdapter);
		
		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		
		// Full-screen preview; tapping it hides it again in onClick.
		bigImage = (ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
        
		// 获取GPS位置信息
		locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// A disabled provider only triggers a warning; updates are still requested below.
		boolean status = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(!status){  
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		gpsListener = new LocationListener() {
			//位置发生变化时
			public void onLocationChanged(Location location) {
				// Locale.US forces a '.' decimal separator, which Double.parseDouble in
				// fanbianmaFun and onActivityResult needs.
				loc_lat=String.format(Locale.US, "%.6f",location.getLatitude());
				loc_lng=String.format(Locale.US, "%.6f",location.getLongitude());
				
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag",loc_lat+"--"+loc_lng);
				
				if(isFanMa==false){
					isFanMa=true;
					fanbianmaFun();							//反编码
				}
				
			}
			
			@Override
			public void onProviderDisabled(String provider) {
				
			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}
		};
		// Without either location permission it is requested here, and updates start once it is
		// granted; until then loc_lat stays empty, which blocks photos and upload. The date, text
		// watchers and cached-data restore below run either way.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		} else {
			// GPS only, at most every 2000 ms, with a minimum distance of 0, so a stationary
			// device still gets updates.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,0,gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");  
		Date date = new Date(System.currentTimeMillis());
		// Display only; the form post sends no date.
		text_riqi.setText("日期:"+format.format(date));
		
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke commits synchronously, so the draft survives the activity being
				// killed at any point.
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
		
		
		//恢复缓存的信息
		if(!hcShare.getString("xian", "").equals("")){
			// The watchers are already attached, so each restoring setText writes the same value
			// back into the cache.
			edit_xiangmuqu.setText(hcShare.getString("xian", ""));
		}
		if(!hcShare.getString("hezuoshe", "").equals("")){
			edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
		}
		if(!hcShare.getString("name", "").equals("")){
			edit_name.setText(hcShare.getString("name", ""));
		}
		if(!hcShare.getString("dianhua", "").equals("")){
			edit_dianhua.setText(hcShare.getString("dianhua", ""));
		}
		if(!hcShare.getString("beizhu", "").equals("")){
			edit_beizhu.setText(hcShare.getString("beizhu", ""));
		}
		if(!hcShare.getString("photos", "").equals("")){
			// "[$]" is a regex matching a literal $. Example: "0$/x/a.jpg$0..." gives slot 0 "",
			// slot 1 "/x/a.jpg", and so on, with 15 tokens as written by onActivityResult.
			String aa[]=hcShare.getString("photos", "").split("[$]");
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

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_title_rightbutton2:     //上传
			// Checks run in order: network, GPS fix, the four required fields, then $ in any
			// field. The first failure returns before the overlay is shown.
			if(!isNetConnected(NongJiTongYongBanZhiJianActivity.this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if(loc_lat.equals("")){
				Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0||edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0){
				Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")||edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$")){
				Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
				return;
			}
			// Remarks are optional, but when present they follow the same $ rule.
			if(edit_beizhu.getText().toString().length()!=0){
				if(edit_beizhu.getText().toString().contains("$")){
					Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// The overlay stays up through the whole photo chain, because handler_psucc never
			// hides it; only the failure and final handlers do.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			
			int i;
			// The scan starts at upindex, so slots uploaded before an earlier failure are not sent
			// again.
			for(i=upindex;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex=i;
					break;
				}
			}
			
			// i==15 covers no pending photo, including none taken at all, which posts every slot
			// as "0". upindex==15 covers a repost after an earlier full run, when the loop body
			// never executes.
			if(i==15||upindex==15){
				upJiBenXinXi();
			}else{
				uploadImage();
			}
			
			break;
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.nongjichezhaopian_bigimage:
			// Swapping in the default drawable drops the preview's bitmap before the view is
			// hidden.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Uploads only imageArr[upindex] on a background thread. The next photo is started by
	 * handler_psucc, so uploads run one at a time in slot order.
	 */
	private void uploadImage(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String RequestURL=fuwuqi_url+"FileUploadServlet";
				File file = new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				// A reply equal to this fixed string, or one that does not split into exactly two
				// comma parts, counts as a failure.
				if(res.equals("重新上传")){
					handler_pfail.sendEmptyMessage(2);
					return;
				}else{
					String ff[]=res.split(",");
					if(ff.length==2){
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
	
	private void upJiBenXinXi(){
		// Once onDestroy sets isStop, no new form post starts; uploads already running are not
		// affected.
		if(isStop==false){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url=fuwuqi_url+upload_url;
					
					String zhStr="";
					// Joins the 15 slots with $, writing "0" for slots without a token. Example:
					// tokens only in slots 0 and 2 give "t0$0$t2$0$0..." with 14 separators.
					for (int i = 0; i <upImageArr.length; i++) {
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
					// "m", "id" and "leixing" are fixed for this screen; only the typed fields,
					// location, zylx, photos and uid vary.
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id","0"));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng",loc_lng));
					params.add(new BasicNameValuePair("lat",loc_lat));
					params.add(new BasicNameValuePair("leixing", "1"));
					params.add(new BasicNameValuePair("zuoye",zylx));
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					
					params.add(new BasicNameValuePair("photos",zhStr));
					
					params.add(new BasicNameValuePair("u", uid));
					
					HttpPostRequest postRe = new HttpPostRequest(NongJiTongYongBanZhiJianActivity.this);
					// A blocking HTTP POST, which is why this runs off the main thread.
					String result = postRe.httpPostRequest(all_url, params);
					
					MyLog.e("tag", "结果:"+result);
					// A null or empty reply reports through handler_null, which marks photos done
					// so the retry only reposts.
					if (result == null||result.length() == 0) {
						handler_null.sendEmptyMessage(0);
						return;
					} else {
						try {
							JSONObject obj = new JSONObject(result);
							if (!obj.has("ztm")) {
								handler_ztm.sendEmptyMessage(1);
								return;
							} else {
								String ztm = obj.getString("ztm");
								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);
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

	@Override
	public void paizhaoclickFun(int a) {
		if(loc_lat.equals("")){
			Toast.makeText(NongJiTongYongBanZhiJianActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		index =a;
		
		Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
        File path1 = new File(camera_path);
        if(!path1.exists()) {
        	path1.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");  
        Date date = new Date(System.currentTimeMillis());
        // Named by capture time to the second, prefixed with "MT"; photo_name keeps it for
        // onActivityResult.
        photo_name="MT"+format.format(date)+".jpg";
        
        File file = new File(path1, photo_name);
    	itent_pai.putExtra("orientation", 0);
    	// With EXTRA_OUTPUT set, the camera writes the full-size image to this file, and the
    	// result Intent's data is not used.
    	itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(itent_pai, 102);
	}

	
	@Override
	public void imageclickFun(Bitmap bitm) {
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture leaves the slot unchanged.
        if(resultCode == RESULT_OK){    //拍照成功
        	if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            	Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
            	return;
            }
        	
			Bitmap bit = compressImageFromFile(camera_path+"/"+photo_name);
			if(bit==null){
				Toast.makeText(this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			// Decoded bitmaps are immutable, so a mutable RGB_565 copy is made for the Canvas to
			// draw on.
			Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);  
	        Canvas mCanvas = new Canvas(newBit);  
	        mCanvas.drawBitmap(bit, 0,0,null);  
	        
	        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);  
	        textPaint.setColor(Color.RED);  
	        textPaint.setTextSize(26);   
	        
	        String familyName = "宋体";// 设置字体&样式  
	        Typeface typeFace =Typeface.create(familyName, Typeface.BOLD);  
	        textPaint.setTypeface(typeFace);  
	        textPaint.setTextAlign(Align.LEFT);  
	        
	        // Longitude first, then latitude, at four decimals, with the baseline 30 px above the
	        // bottom edge and 20 px from the left. Example: "116.397128" is drawn as "116.3971".
	        mCanvas.drawText("坐标: "+String.format("%.4f", Double.parseDouble(loc_lng))+","+String.format("%.4f", Double.parseDouble(loc_lat)),20,bit.getHeight()-30,textPaint);//确定文字输出位置
	        mCanvas.save(Canvas.ALL_SAVE_FLAG);
	        mCanvas.restore();
	        
	        if(!bit.isRecycled()&&bit!=null){   
                // The source is no longer needed once copied; newBit carries the stamp.
                bit.recycle();
                System.gc();
            }
	        
	        File dir = new File(camera_path);    //文件路径
      		if(!dir.exists()){				//判断文件路径是否存在
      			dir.mkdir();
      		}
      		File file = new File(dir,photo_name);      //创建文件路径
      		try {
      			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
      			// Overwrites the camera's full-size file with the stamped JPEG at quality 70. A
      			// write error is only logged, and the path is still recorded below.
      			newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);  //压缩并输出
      			bos.flush();
      			bos.close();
      		} catch (FileNotFoundException e) {
      			e.printStackTrace();
      		}catch (IOException e) {
      			e.printStackTrace();
      		}
      		
      		imageArr[index]=camera_path+"/"+photo_name; 
      		// Lowering the cursor makes a photo taken behind it upload on the next tap. Example:
      		// after a completed run (upindex 15), retaking slot 2 sets upindex to 2.
      		if(index<upindex){
      			upindex=index;
      		}
  			mAdapter.notifyDataSetChanged();
  			
  			MyLog.e("tag", "照片的路径:"+imageArr[index]);
      		//缓存照片路径
  			String zhStr="";
  			// Same 15-token $ format that the restore in onCreate parses, but with local paths
  			// instead of server tokens.
  			for (int i = 0; i <imageArr.length; i++) {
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
  			hcEditor.putString("photos", zhStr);//路径
		    hcEditor.commit();
		    

		    if(!newBit.isRecycled()&&newBit!=null){   
                newBit.recycle();
                System.gc();
            }
		    
		    // bit was already recycled above, so this check finds it recycled and does nothing.
		    if(!bit.isRecycled()&&bit!=null){   
                bit.recycle();
                System.gc();
            }
        }
    }
	
	/**
	 * Returns a shrunken RGB_565 bitmap of the file, or null when the file is missing or cannot be
	 * decoded.
	 */
	private Bitmap compressImageFromFile(String srcPath) {    //通过图片路径，把图片压缩返回Bitmap
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;// 只读边,不读内容
        // The first pass fills only outWidth and outHeight, so the sample size can be chosen
        // without loading pixels.
        BitmapFactory.decodeFile(srcPath, newOpts);

        // Portrait images target 480 wide by 640 tall; landscape images swap these targets.
        if(newOpts.outHeight>newOpts.outWidth){
        	//竖照片
            int h1 = (int) Math.ceil(newOpts.outHeight / 640);
            int w1 = (int) Math.ceil(newOpts.outWidth / 480);  
            
            int be1=1;
            // Taking the smaller quotient keeps both sides at or above the target. Example:
            // 1280x720 landscape gives h1=1 and w1=2, so the sample size is 1.
            if (h1 >= w1) {
            	be1=w1;
            } else if (h1 < w1) {
            	be1=h1;
            } 
            MyLog.e("tag", "压缩比率:"+be1);
            // A zero quotient means a side is below its target (for example 400x300 gives 0 and
            // 0), and then a fixed sample size of 3 is used.
            if (be1 > 0) {
            	newOpts.inSampleSize = be1;
            } else {
            	newOpts.inSampleSize = 3;
            }
        }else{
        	//横照片
            int h1 = (int) Math.ceil(newOpts.outHeight / 480); 
            int w1 = (int) Math.ceil(newOpts.outWidth / 640); 
            
            int be1=1;
            if (h1 >= w1) {
            	be1=w1;
            } else if (h1 < w1) {
            	be1=h1;
            } 
            MyLog.e("tag", "压缩比率:"+be1);
            if (be1 > 0) {
            	newOpts.inSampleSize = be1;
            } else {
            	newOpts.inSampleSize = 3;
            }
        }
        
        //设置好缩放比例后，加载图片进内容，得到压缩后的图片
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;    
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        // The second pass decodes the real pixels with the chosen sample size.
        newOpts.inJustDecodeBounds = false;  

        Bitmap bitmap1 = null;
        FileInputStream is;
        try {
            is = new FileInputStream(srcPath);
            bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }

        return bitmap1;
    }

	
	/**
	 * False for a null context or with no active connected network; otherwise the result is the
	 * network's availability.
	 */
	public boolean isNetConnected(Context context) {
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
		// Request code 103 comes from onCreate. locManager is checked because onDestroy nulls it,
		// and either permission being granted is enough to start GPS updates.
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000,0,gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	
	@Override
	protected void onDestroy() {
		// Blocks any later form post; photo uploads already running still finish and post to the
		// handlers.
		isStop=true;
		if (locManager != null) {       //注销监听函数
			// Removing the listener stops GPS callbacks from reaching views after the screen
			// closes.
			locManager.removeUpdates(gpsListener);
			locManager=null;
		}
		if (gpsListener != null) {
			gpsListener = null;
		}
		super.onDestroy();
	}

}
