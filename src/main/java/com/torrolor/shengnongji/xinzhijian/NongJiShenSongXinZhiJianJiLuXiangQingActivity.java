/*
 * Shows one quality-inspection record for a machine, selected by the "id" and "vhcid" intent
 * extras, and lets the user fill in county, cooperative, name, phone and remarks, take up to 16
 * location-stamped photos, and upload everything. On start it loads the server's existing record
 * with httpData, starts GPS updates and, on the first fix, reverse-geocodes the position. Field
 * text and local photo paths are autosaved to a per-record SharedPreferences draft, which takes
 * priority over server values when the screen refills. Upload is a chain run by the upload button:
 * uploadImage sends one photo per background thread, handler_psucc moves to the next filled slot,
 * and upJiBenXinXi sends the form once no slots remain. Background threads report back only
 * through the Handler fields, so all UI work stays on the main thread.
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
import com.dalterix.adapter.NongJiShenSongZhiJianJiLuXiangQingBaseAdapter;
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
 * 质检记录详情:拍照、定位并上传质检信息
 */
public class NongJiShenSongXinZhiJianJiLuXiangQingActivity extends Activity implements View.OnClickListener,NongJiShenSongZhiJianJiLuXiangQingBaseAdapter.MyNongJiSSJLXQZhaoPianListener{
	private ProgressBar proBar;
	private ImageView bigImage;
	private ImageView blackImage;
	/**
	 * Folder for camera output; every local path stored in imageArr has the form camera_path + "/"
	 * + photo_name.
	 */
	private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";
	/**
	 * photo_name is chosen in paizhaoclickFun and read back in onActivityResult. It is saved in
	 * the instance state because the activity may be recreated while the camera app is in front.
	 */
	private String photo_name,uid_qi,fuwuqi_url,uid_rgzj;

	private TextView biaotiText;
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
	private NongJiShenSongZhiJianJiLuXiangQingBaseAdapter mAdapter;
	
	/**
	 * Both requests go to the same endpoint; the "m" parameter ("find" in httpData, "check" in
	 * upJiBenXinXi) selects the operation.
	 */
	private String huoqu_url="NZhijian.do";
	private String upload_url="NZhijian.do";
	
	private String fuwuqi_qi_url,chuan_id,chuan_vhcid;
	private LocationListener gpsListener;
	private LocationManager locManager;
	/**
	 * Both stay empty until the first GPS fix, and an empty loc_lat blocks photo taking and
	 * uploading. Both are formatted with a '.' decimal point so Double.parseDouble can read them
	 * back.
	 */
	private String loc_lat="",loc_lng="";
	/**
	 * Set on the first fix so fanbianmaFun runs only once per activity instance.
	 */
	private boolean isFanMa=false;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;

	/**
	 * Sixteen photo slots holding local file paths, with "" meaning the slot is empty. The adapter
	 * receives this array, and the activity changes its entries in place and then calls
	 * notifyDataSetChanged.
	 */
	private String[] imageArr={"","","","","","","","","","","","","","","",""};
	/**
	 * Server-side names for the same 16 slots, taken from the second comma-separated part of an
	 * upload reply or from the record loaded by httpData.
	 */
	private String[] upImageArr={"","","","","","","","","","","","","","","",""};
	/**
	 * index is the slot currently being photographed. upindex is the next slot to upload, and 16
	 * means nothing is left, so the next upload sends only the form.
	 */
	private int index,upindex=0;
	/**
	 * Set in onDestroy, so httpData and upJiBenXinXi start no new thread once the activity is
	 * being torn down.
	 */
	private Boolean isStop=false;
	/**
	 * Values loaded by httpData. They are used only as fallbacks when the draft has nothing for a
	 * field.
	 */
	private String upXian,upHezuoshe,upXingming,upDianhua,upBeizhu;
	/**
	 * Photo upload failed. upindex is left on the failing slot, so the next tap on upload retries
	 * from that photo.
	 */
	private Handler handler_pfail=new Handler(){
		public void handleMessage(Message mess){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		} 
	};
	/**
	 * Continues the photo chain on the main thread. Example: slots 0 and 3 are filled; the reply
	 * for slot 0 is stored, the loop finds 3, upindex becomes 3 and uploadImage runs again; after
	 * slot 3 the loop reaches 16 and the form is sent.
	 */
	private Handler handler_psucc=new Handler(){
		public void handleMessage(Message mess){
			String res=(String)mess.obj;
			String[] arr=res.split(",");
			// uploadImage posts here only when the reply splits into exactly two parts, so arr[1]
			// exists.
			upImageArr[upindex]=arr[1];
			int i=0;
			for(i=(upindex+1);i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex=i;
					break;
				}
			}
			// i reaches 16, the array length, only when no filled slot follows the one just
			// uploaded.
			if(i==16){//说明图片都上传成功了
				upindex=16;
				//上传基本信息
				upJiBenXinXi();
			}else{//否则继续上传图片
				uploadImage();
			}
		} 
	};
	
	/**
	 * Setting upindex to 16 makes the next upload tap skip every photo and resend only the form,
	 * reusing the names already collected in upImageArr.
	 */
	private Handler handler_null=new Handler(){
		public void handleMessage(Message mess){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=16;
			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		} 
	};
	
	/**
	 * Reached when the reply has no "ztm" key or is not valid JSON. The retry behaviour is the
	 * same as for a null reply.
	 */
	private Handler handler_ztm=new Handler(){
		public void handleMessage(Message mess){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=16;
			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		} 
	};
	
	
	/**
	 * Handles the form reply on the main thread. Known status codes each get their own message.
	 * Only "0" counts as success: it clears the draft and closes the screen.
	 */
	private Handler handler_data=new Handler(){
		public void handleMessage(Message mess){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=16;
			String ztm=(String)mess.obj;
			if(ztm.equals("001101")){
				Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000103")){
				Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000102")){
				Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("0")){
				// The draft is emptied so the next opening of this record shows the server values
				// instead of the text just submitted.
				hcEditor.putString("xian", "");
				hcEditor.putString("hezuoshe", "");
				hcEditor.putString("name", "");
				hcEditor.putString("dianhua", "");
				hcEditor.putString("beizhu", "");
				hcEditor.putString("photos", "");
				hcEditor.commit();
				Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		} 
	};
	
	/**
	 * Load failures only hide the overlay. The form stays editable and the draft still applies.
	 */
	private Handler handler_hqnull=new Handler(){
		public void handleMessage(Message mess){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		} 
	};
	private Handler handler_hqztm=new Handler(){
		public void handleMessage(Message mess){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		} 
	};
	/**
	 * Fills each field from the draft when its draft value is non-empty, otherwise from the
	 * server. Each setText also fires that field's TextWatcher, so server values are written into
	 * the draft as well. This handler is also sent when the load reply fails to parse, and in that
	 * case the up* fields keep their previous values.
	 */
	private Handler handler_hqsuc=new Handler(){
		public void handleMessage(Message mess){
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
			
			if(!hcShare.getString("beizhu", "").equals("")){
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}else{
				edit_beizhu.setText(upBeizhu);
			}
			
			if(!hcShare.getString("photos", "").equals("")){
				// The "$" separator is wrapped in a character class because a bare $ is a regex
				// end anchor. For example, "0$/…/MTx.jpg$0" restores a path into slot 1 only, and
				// each "0" entry becomes an empty slot.
				String[] aa=hcShare.getString("photos", "").split("[$]");//截取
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
	};
	/**
	 * Draft store whose file name combines chuan_id and chuan_vhcid, so each record keeps its own
	 * draft.
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Restores the camera state saved in onSaveInstanceState. imageArr is replaced before the
		// adapter is built, so the adapter receives the restored array.
		if(savedInstanceState!=null){
			photo_name=savedInstanceState.getString("photo_name");
			index=savedInstanceState.getInt("index");
			loc_lat=savedInstanceState.getString("loc_lat","");
			loc_lng=savedInstanceState.getString("loc_lng","");
			imageArr=savedInstanceState.getStringArray("imageArr");
		}
		// The map SDK is initialised before GeoCoder or CoordinateConverter can be used in
		// fanbianmaFun.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjicheshengengzhaopian);
		 
		// Server address and user id read from other screens' preferences. They are sent as the
		// host_url, host_u and u parameters.
		fuwuqi_qi_url=getSharedPreferences("fuwuqi_name_url", Activity.MODE_PRIVATE).getString("fuwuqi_url", "");
		uid_qi=getSharedPreferences("userid", Activity.MODE_PRIVATE).getString("userid", "");
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		uid_rgzj=getSharedPreferences("rgzjzhlogin_success", Activity.MODE_PRIVATE).getString("userid", "");
		
		Intent intent=getIntent();
		chuan_id=intent.getStringExtra("id");
		chuan_vhcid=intent.getStringExtra("vhcid");
		MyLog.e("tag", "传过来的id----"+chuan_id);
		
		// Must be set up before the TextWatchers and handler_hqsuc, which read and write it.
		hcShare=getSharedPreferences("pipingtainjshensongzjhc"+chuan_id+chuan_vhcid, Activity.MODE_PRIVATE);
		hcEditor=hcShare.edit();
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检农机");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText1=(TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2=(TextView)findViewById(R.id.biaoti_title_rightbutton1);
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
		// The activity passes itself as the listener, so photo taps reach paizhaoclickFun and
		// thumbnail taps reach imageclickFun.
		mAdapter=new NongJiShenSongZhiJianJiLuXiangQingBaseAdapter(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this,imageArr,upImageArr,this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		
		this.blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		bigImage=(ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		this.locManager=(LocationManager) this.getSystemService(LOCATION_SERVICE);//位置服务
		// Only a warning is shown. Registration below still goes ahead, but no fix arrives until
		// GPS is turned on.
		if(!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		
		gpsListener=new LocationListener(){
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			@Override
			public void onProviderEnabled(String provider) {
				//GPS被打开了
			}
			@Override
			public void onProviderDisabled(String provider) {
				//GPS被关闭了
			}
			@Override
			public void onLocationChanged(Location loc) {
				// Locale.US forces a '.' decimal point. For example, latitude 34.7466 becomes
				// "34.746600", which Double.parseDouble in fanbianmaFun and onActivityResult can
				// read on any device locale.
				loc_lat=String.format(Locale.US, "%.6f",loc.getLatitude()); 
				loc_lng=String.format(Locale.US, "%.6f",loc.getLongitude()); 
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				if(!isFanMa){//首次定位成功时反编码一次
					isFanMa=true;
					fanbianmaFun();
				}
			}
		};
		// Without either location permission, it is requested here and location updates are
		// registered once it is granted. The date, the data load and the draft text watchers are
		// set up either way.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		}else{
			// Updates arrive at most every 2000 ms, with no minimum distance.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000,0, gpsListener);//注册监听器
			text_weizhi.setText("GPS定位中......");
		}
		
		SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd");
		Date date=new Date(System.currentTimeMillis());
		text_riqi.setText("日期:"+format.format(date));
		
		// The overlay blocks input until httpData reports back through one of the hq handlers.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		if(!isNetConnected(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this)){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
		}else{
			httpData();
		}
		
		// Each of the five watchers commits its field to the draft after every edit, under the key
		// that handler_hqsuc reads back.
		edit_xiangmuqu.addTextChangedListener(new TextWatcher(){
			@Override//输入字符串之前调用
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override//输入字符串的时候调用
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override//输入字符串结束调用
			public void afterTextChanged(Editable s) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit(); 
			}
		});
		
		edit_hezuoshe.addTextChangedListener(new TextWatcher(){
			@Override//输入字符串之前调用
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override//输入字符串的时候调用
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override//输入字符串结束调用
			public void afterTextChanged(Editable s) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit(); 
			}
		});
		
		edit_name.addTextChangedListener(new TextWatcher(){
			@Override//输入字符串之前调用
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override//输入字符串的时候调用
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override//输入字符串结束调用
			public void afterTextChanged(Editable s) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit(); 
			}
		});
		
		edit_dianhua.addTextChangedListener(new TextWatcher(){
			@Override//输入字符串之前调用
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override//输入字符串的时候调用
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override//输入字符串结束调用
			public void afterTextChanged(Editable s) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit(); 
			}
		});
		
		edit_beizhu.addTextChangedListener(new TextWatcher(){
			@Override//输入字符串之前调用
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override//输入字符串的时候调用
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override//输入字符串结束调用
			public void afterTextChanged(Editable s) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit(); 
			}
		});
	}

	@Override
	public void onClick(View vv) {
		switch(vv.getId()){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton1://没叼用
			break;
		case R.id.biaoti_title_rightbutton2://上传
			if(!isNetConnected(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this)){
				Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else{
				if(loc_lat.equals("")){
					Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				}else{
					if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0||edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0){
						Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
					}else{
						if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")||edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$")){
							Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
						}else{
							if(edit_beizhu.getText().toString().length()!=0){
								if(edit_beizhu.getText().toString().contains("$")){
									Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
									return;
								}
							}
							blackView.setVisibility(View.VISIBLE);
							proBar.setVisibility(View.VISIBLE);
							// Finds the first filled slot at or after upindex. When upindex is
							// already 16 the loop does not run and i stays 16. When every slot is
							// empty the loop ends with i at 16. In both cases only the form is
							// sent.
							int i=upindex;
							for(i=upindex;i<imageArr.length;i++){
								if(!imageArr[i].equals("")){
									upindex=i;
									break;
								}
							}
							if(i==16||upindex==16){//不执行上传图片
								//直接上传基本信息
								upJiBenXinXi();
							}else{//执行上传图片
								//上传图片
								uploadImage();
							}
						}
					}
				}
			}
			break;
			// Tapping the enlarged photo swaps in a placeholder before hiding it, which releases
			// the displayed bitmap.
			case R.id.nongjichezhaopian_bigimage:
				bigImage.setImageResource(R.drawable.moren);
				System.gc();
				bigImage.setVisibility(View.GONE);
				break;
		}
	}
	/**
	 * Uploads imageArr[upindex] on a background thread. A "重新上传" reply, or any reply that does not
	 * split into exactly two comma-separated parts, goes to handler_pfail; otherwise the raw reply
	 * goes to handler_psucc.
	 */
	private void uploadImage(){//上传图片
		new Thread(new Runnable(){
			@Override
			public void run() {
				String RequestURL=fuwuqi_url+"FileUploadServlet";
				File file=new File(imageArr[upindex]);
				String res=UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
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

	/**
	 * Joins upImageArr into 16 entries separated by '$', writing "0" for an empty slot. For
	 * example, only slot 1 named "a.jpg" gives "0$a.jpg$0…$0" with 15 separators. That string is
	 * posted with the form fields and the GPS position.
	 */
	private void upJiBenXinXi(){//上传基本信息
		if(!isStop){
			new Thread(new Runnable(){
				@Override
				public void run() {
					String all_url=fuwuqi_url+upload_url;

					String zhStr="";
					for(int i=0;i<upImageArr.length;i++){
						if(i==0){
							if(upImageArr[i].equals("")){
								zhStr="0";
							}else{
								zhStr=upImageArr[i];
							}
						}else{
							if(upImageArr[i].equals("")){
								zhStr+="$"+"0";
							}else{
								zhStr+="$"+upImageArr[i];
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
					params.add(new BasicNameValuePair("zuoye", "1"));

					params.add(new BasicNameValuePair("vhcid", chuan_vhcid));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u", uid_qi));

					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("u", uid_rgzj));
					HttpPostRequest postRe=new HttpPostRequest(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this);
					String result=postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:"+result);
					// An empty or null reply goes to handler_null. A reply without "ztm", or one
					// that is not valid JSON, goes to handler_ztm. Otherwise the ztm value is
					// passed to handler_data.
					if(result==null||result.length()==0){
						handler_null.sendEmptyMessage(0);
					}else{
						try {
							JSONObject obj=new JSONObject(result);
							if(obj.has("ztm")){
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
	private View blackView;
	@Override
	public void paizhaoclickFun(int position) {
		if(loc_lat.equals("")){
			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else{
			index=position;
			Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1=new File(camera_path);
			if(!path1.exists()){
				path1.mkdirs();
			}
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
			Date date=new Date(System.currentTimeMillis());
			photo_name="MT"+format.format(date)+".jpg";
			File file=new File(path1, photo_name);
			itent_pai.putExtra("orientation", 0);
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);//拍照
		}
	}

	@Override
	public void imageclickFun(Bitmap bitm) {
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}
	
    @Override   
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	if(resultCode==RESULT_OK){
    		
    		if(!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
    			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "sd卡不存在",Toast.LENGTH_SHORT).show();
    			return;
    		}
    		
    		Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
    		if(bit==null){
    			Toast.makeText(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this, "照片读取失败", Toast.LENGTH_SHORT).show();
    			return;
    		}
			// A bitmap returned by the decoder is immutable, and a Canvas needs a mutable one, so
			// a mutable RGB_565 copy is drawn on.
			Bitmap newBit=bit.copy(Bitmap.Config.RGB_565, true);
			Canvas mCanvas=new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);// 画入背景图片
			
			Paint textPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26);
			String familyName="宋体";
			Typeface typeFace=Typeface.create(familyName, Typeface.BOLD);//粗体
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Paint.Align.LEFT);
			// Stamps "坐标: lng,lat" rounded to 4 decimals in red 26px bold text, 20px from the left
			// and 30px above the bottom edge.
			mCanvas.drawText("坐标: "+String.format("%.4f",Double.parseDouble(loc_lng))+","+String.format("%.4f",Double.parseDouble(loc_lat)), 20,bit.getHeight()-30, textPaint);
			
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			if (!bit.isRecycled()) {
				bit.recycle();   //回收图片所占的内存
				System.gc();
			}
			File dir=new File(camera_path);
			if(!dir.exists()){
				dir.mkdir();
			}
			
			File file=new File(dir,photo_name);  
			try {
				BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos); // 压缩图片到70%
				bos.flush();
				bos.close(); 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			}
			// If the new photo lands before upindex, the chain is rewound to it. For example,
			// after a form error leaves upindex at 16, a new photo in slot 5 sets it to 5, so the
			// next upload sends that photo first.
			imageArr[index]=camera_path+"/"+photo_name;
			if(index<upindex){
				upindex=index;
			}
			mAdapter.notifyDataSetChanged();
			MyLog.e("tag", "照片的路径:"+imageArr[index]);
			
			// Builds the same 16-entry, '$'-separated format as upJiBenXinXi, but from local
			// paths. handler_hqsuc parses it back into imageArr.
			String zhStr="";
			for(int i=0;i<imageArr.length;i++){
				if(i==0){
					if(imageArr[i].equals("")){
						zhStr="0";
					}else{
						zhStr=imageArr[i];
					}
				}else{
					if(imageArr[i].equals("")){
						zhStr+="$"+"0";
					}else{
						zhStr+="$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", zhStr);
			hcEditor.commit(); 
			
			// bit was already recycled after drawing, so only newBit is normally freed here.
			if (!newBit.isRecycled()) {
				newBit.recycle();   //回收图片所占的内存
				System.gc();
			}
			if (!bit.isRecycled()) {
				bit.recycle();   //回收图片所占的内存
				System.gc();
			}
    	}
    }   
	/**
	 * Converts the GPS fix into the map SDK's coordinate system before reverse geocoding, and
	 * shows the resulting address or a failure text in text_weizhi2. reverseGeoCode is called
	 * three times with the same option, and each reply sets the same text.
	 */
	private void fanbianmaFun() {//反编码
		LatLng gps_latlng=new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));
		CoordinateConverter converter= new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng= converter.convert(); 
		
		geoCoder=GeoCoder.newInstance();  
		  geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
		   @Override
		   public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {//地理位置
		   }
		   @Override//反地理编码
		   public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		      if (reverseGeoCodeResult==null||reverseGeoCodeResult.error!= SearchResult.ERRORNO.NO_ERROR) {//获取反向地理编码结果 
				  text_weizhi2.setText("反编码失败!");
		         return;
		      }
			   text_weizhi2.setText("位置描述:"+reverseGeoCodeResult.getAddress());
		   }
		  });
		  
		  op=new ReverseGeoCodeOption();
		  op.location(baidu_dkLatLng);
		  geoCoder.reverseGeoCode(op);
		  geoCoder.reverseGeoCode(op);
		  geoCoder.reverseGeoCode(op);
	}
	/**
	 * Decodes bounds first, then decodes pixels with a sample size taken from the smaller of the
	 * two ratios against a 640x480 box oriented like the image.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts=new BitmapFactory.Options();
		newOpts.inJustDecodeBounds=true;//只读边,不读内容 
		int i=0,j=0;
		FileInputStream is=null;
		Bitmap bitmap=null;
		try {
			BitmapFactory.decodeFile(srcPath, newOpts);
			if(newOpts.outHeight>newOpts.outWidth){
				// The division is integer, so the quotient is already rounded down before
				// Math.ceil. For example, a 3264x2448 portrait gives 3264/640=5 and 2448/480=5, so
				// be=5. Any image with one side under the box size gives be=0, and the sample size
				// falls back to 3.
				i=(int)Math.ceil(newOpts.outHeight/(640));
				j=(int)Math.ceil(newOpts.outWidth/(480));
			}else{
				i=(int)Math.ceil(newOpts.outHeight/(480));
				j=(int)Math.ceil(newOpts.outWidth/(640));
			}
			int be=0;
			if(i>=j){
				be=j;
			}else{
				be=i;
			}
			MyLog.e("tag", "压缩比率:"+be);
			if(be>0){
				newOpts.inSampleSize=be; 
			}else{
				newOpts.inSampleSize=3; 
			}
			newOpts.inPreferredConfig=Bitmap.Config.RGB_565;
			newOpts.inPurgeable=true;
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;//现在压缩好了 分配内存
			is=new FileInputStream(srcPath);
			// The result can still be null if the file is not a decodable image. onActivityResult
			// checks for this.
			bitmap=BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap;
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Loads the record with m=find, page 1 and page size 30, and reads only the first element of
	 * "data". Photo names other than "0" go into upImageArr, so slots already on the server keep
	 * their names for the next form upload. A parse error still posts handler_hqsuc, so the draft
	 * is applied anyway.
	 */
	private void httpData() {
		if(!isStop){
			new Thread(new Runnable(){
				@Override
				public void run() {
					String all_url=fuwuqi_url+huoqu_url; 
					MyLog.e("tag", "获取url:"+all_url);
					List<NameValuePair> par=new ArrayList<NameValuePair>();
					par.add(new BasicNameValuePair("m", "find"));
					par.add(new BasicNameValuePair("leixing", "1"));
					par.add(new BasicNameValuePair("zuoye", "1"));
					
					par.add(new BasicNameValuePair("id", chuan_id));
					par.add(new BasicNameValuePair("vhcid", chuan_vhcid));
					par.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					
					par.add(new BasicNameValuePair("pageNo", "1"));
					par.add(new BasicNameValuePair("pageSize", "30"));
					par.add(new BasicNameValuePair("u", uid_rgzj));
					HttpPostRequest postRe=new HttpPostRequest(NongJiShenSongXinZhiJianJiLuXiangQingActivity.this);
					String result=postRe.httpPostRequest(all_url, par);
					MyLog.e("tag", "返回数据:"+result);
					if(result==null||result.length()==0){
						handler_hqnull.sendEmptyMessage(0);
					}else{
						try {
							JSONObject obj=new JSONObject(result);
							if(obj.has("ztm")&&obj.getString("ztm").equals("0")){
								JSONArray arr=obj.getJSONArray("data");
								JSONObject obj2=arr.getJSONObject(0);
								upXian=obj2.getString("xian");
								upHezuoshe=obj2.getString("hezuoshe");
								upXingming=obj2.getString("xingming");
								upDianhua=obj2.getString("dianhua");
								upBeizhu=obj2.getString("biezhu");
								String[] rr=obj2.getString("photos").split("[$]");
								for(int i=0;i<rr.length;i++){
									if(!rr[i].equals("0")){
										upImageArr[i]=rr[i];
									}
								}
								handler_hqsuc.sendEmptyMessage(2);
							}else{
								handler_hqztm.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_hqsuc.sendEmptyMessage(2);
						}
					}
				}
			}).start();
		}
	}
	/**
	 * Returns false for a null context or when there is no active, connected network.
	 */
	public  boolean isNetConnected(Context context) {
	    if (context != null) {
	        ConnectivityManager mCnnManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
	        if (mNetInfo != null&&mNetInfo.isConnected()) {
	            return mNetInfo.isAvailable();
	        }
	    }
	    return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000,0, gpsListener);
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
		isStop=true;
		if (locManager != null) {
			locManager.removeUpdates(gpsListener);//注销监听器
			locManager = null;
		}
		if (gpsListener != null) {
			gpsListener = null;
		}
		super.onDestroy();
	}

}
