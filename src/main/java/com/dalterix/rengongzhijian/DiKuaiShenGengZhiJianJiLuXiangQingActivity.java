/*
 * Shows one plot's inspection record, lets the user edit its fields and attach up to thirteen
 * location-stamped photos, and sends everything back to the server. On start it reads the user id
 * and the passed record id, starts GPS updates and fetches the record on a worker thread. The
 * fetch handler fills each field from a per-record SharedPreferences cache when that holds a
 * non-empty value, otherwise from the server. Text watchers and the camera result write into that
 * cache, so unsent work survives leaving the screen. Tapping upload sends the filled photo slots
 * one at a time, each success handler starting the next, then posts the form with the server photo
 * paths joined by "$"; worker threads report back through Handlers, which update the views.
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
import com.dalterix.adapter.DiKuaiShenGengZhiJianJiLuXiangQingBaseAdapter;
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

//地块深耕质检记录详情界面
public class DiKuaiShenGengZhiJianJiLuXiangQingActivity extends Activity implements View.OnClickListener, DiKuaiShenGengZhiJianJiLuXiangQingBaseAdapter.MyDiKuaiSGJLXQZhaoPianListener{
	
	private TextView biaotiText,rightText1,rightText2,text_riqi,text_weizhi,text_weizhi2;
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_zjmj,edit_zjrq,edit_zysj,edit_beizhu;
	private ImageView blackImage,bigImage;
	private ListView mListView;
	private ProgressBar proBar;
	
	private LocationManager locManager;
	private LocationListener gpsListener;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	/**
	 * Set by the first location callback so reverse geocoding runs for the first position only,
	 * not on every two-second update.
	 */
	private boolean isFanMa=false;//是否开启了反编码方法
	
	
	/**
	 * fuwuqi_url is the base prefix for every endpoint here, including the file upload servlet;
	 * uid comes from the login preferences and is sent as "u" with each request.
	 */
	private String fuwuqi_url,uid;
    
    /**
     * Fetch and save go to the same endpoint; the "m" parameter ("find" or "check") is what tells
     * them apart.
     */
    private String huoqu_url="NZhijian.do";//获取地块信息
    private String upload_url="NZhijian.do";//上传基本信息
    
    private DiKuaiShenGengZhiJianJiLuXiangQingBaseAdapter mAdapter;
    /**
     * Both stay empty until the first GPS callback; the upload button and the camera callback
     * refuse to proceed while loc_lat is empty, because both need the coordinates.
     */
    private String loc_lat="",loc_lng="";//纬度、经度
    private View blackView;
    
    //--回传来的id,存储，编辑,存储前面几个编辑内容,还有照片
  	private SharedPreferences hcShare;
  	/**
  	 * The preferences file name includes the record id, so each record keeps its own cache of
  	 * unsent edits and photo paths.
  	 */
  	private SharedPreferences.Editor hcEditor;
  	
  	private String chuan_id;//传过來的地块id
  	
  	/**
  	 * Server values for the form, written on the fetch thread and read by handler_hqsuc only where
  	 * the local cache is empty.
  	 */
  	private String upXian,upHezuoshe,upXingming,upDianhua,upZJMJ,upZYSJ,upZJRQ,upBeizhu;
    
    /**
     * Local file path for each of the 13 photo slots, with an empty string marking an empty slot;
     * the same array object is handed to the adapter, and notifyDataSetChanged is called after its
     * entries change.
     */
    private String[] imageArr={"","","","","","","","","","","","",""};//存储照片
    /**
     * Server-side path for each slot, filled either by a successful upload or from the "photos"
     * value of the fetched record; these, not the local paths, are what the save request sends.
     */
    private String[] upImageArr={"","","","","","","","","","","","",""};//上传成功后拼接路径存储
    /**
     * Next slot to upload. The value 13, one past the last slot, means every photo has been sent
     * and a later tap posts only the form.
     */
    private int upindex=0;//上传的第几张照片
    /**
     * Set in onDestroy; httpData and upJiBenXinXi check it before starting a thread.
     */
    private Boolean isStop=false;
    
    private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";//照片的地址
  	/**
  	 * photo_name and index are set when the camera is launched and read back in onActivityResult
  	 * to know which file to stamp and which slot it fills.
  	 */
  	private String photo_name;
    private int index;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// Initialises the map SDK before fanbianmaFun can use its coordinate converter and
		// geocoder.
		SDKInitializer.initialize(getApplicationContext());//初始化地图
		
		setContentView(R.layout.dikuaishengengzhaopian);
		
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		SharedPreferences sharePreferences=getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
	    uid=sharePreferences.getString("userid", "");
		
		chuan_id=getIntent().getStringExtra("id");//传过來的id
		MyLog.e("tag", "传过来的id----"+chuan_id);
	    // Keyed by the record id so that two records never share cached text or photos.
	    hcShare=getSharedPreferences("dkshengengzjhc"+chuan_id, Context.MODE_PRIVATE);
		hcEditor=hcShare.edit();
		
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		 
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检地块");
		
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
		edit_zjmj=(EditText)findViewById(R.id.nongjichezhaopian_edit_zhijianmianji);
		edit_zjrq=(EditText)findViewById(R.id.nongjichezhaopian_edit_zhijianriqi);
		edit_zysj=(EditText)findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);
		edit_beizhu=(EditText)findViewById(R.id.nongjichezhaopian_edit_beizhu);
		
		mListView=(ListView)findViewById(R.id.nongjichezhaopian_listview);
		// The activity is passed as the listener so the adapter can call back paizhaoclickFun for
		// a slot's camera button and imageclickFun to enlarge a photo.
		mAdapter=new DiKuaiShenGengZhiJianJiLuXiangQingBaseAdapter(this,imageArr,upImageArr,this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		
		bigImage=(ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		
		//获取到LocationManager对象  
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
		
		//判断GPS模块是否开启，如果没有则提示  
		if(!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){  
		    // Only a hint; the code still goes on to request GPS updates, which produce nothing
		    // until GPS is switched on.
		    Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "请打开GPS定位",  
		            Toast.LENGTH_LONG).show(); 
		}
		
		//GPS定位监听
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
		        //位置改变时触发，更新数据 
		    	loc_lat=String.format(Locale.US, "%.6f",loc.getLatitude());
		    	loc_lng=String.format(Locale.US, "%.6f",loc.getLongitude());
		    	text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
		    	MyLog.e("tag",loc_lat+"--"+loc_lng);
		    	if(!isFanMa){//进来就触发一次反编码
		    		isFanMa=true;
		    		fanbianmaFun();
		    	}
		    }  
		};
		
		// Without either location permission it is requested here, and location updates start
		// once it is granted. The date, the server fetch and the cache watchers below are set up
		// either way.
		if (ActivityCompat.checkSelfPermission(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		} else {
			// Updates at most every 2000 ms with a minimum distance of 0 m, so each callback
			// overwrites the coordinates even when standing still.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,  
                2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		
		// The date is shown only; it is not sent with the form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");  
        Date curDate = new Date(System.currentTimeMillis());
        text_riqi.setText("日期:"+sdf.format(curDate));
        
        // The overlay and spinner stay up until one of the fetch handlers hides them. With no
        // network at start they are hidden again at once.
        blackView.setVisibility(View.VISIBLE);
        proBar.setVisibility(View.VISIBLE);
        
        if(isNetConnected(this)==false){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}else{
			httpData();
		}
		
		// Each watcher commits on every edit. They also fire when handler_hqsuc calls setText, so
		// server values loaded into a field are written into the cache as well.
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {//项目区
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
					
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {//合作社
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_name.addTextChangedListener(new TextWatcher() {//机主姓名
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_dianhua.addTextChangedListener(new TextWatcher() {//电话
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_zjmj.addTextChangedListener(new TextWatcher() {//质检面积
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_zysj.addTextChangedListener(new TextWatcher() {//作业时间
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_zjrq.addTextChangedListener(new TextWatcher() {//质检日期
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("zjrq", edit_zjrq.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_beizhu.addTextChangedListener(new TextWatcher() {//备注
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
		
	}

	@Override
	public void onClick(View arg0) {
		// The back arrow, the upload text in the title bar and the enlarged image are the only
		// views that register this listener.
		switch(arg0.getId()){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton2:
			if(isNetConnected(this)==false){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else{
				if(loc_lat.equals("")){
					Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
					return;
				}
				// County, cooperative, name and phone are required; the other fields may be left
				// empty.
				if(edit_xiangmuqu.getText().toString().length()!=0&&edit_hezuoshe.getText().toString().length()!=0&&edit_name.getText().toString().length()!=0&&edit_dianhua.getText().toString().length()!=0){
					// A "$" is refused in these fields; the same character is the separator
					// between photo entries in the photos parameter and in the cache.
					if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")||edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$")){
						Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
						return;
					}
					if(edit_beizhu.getText().toString().length()!=0){
						if(edit_beizhu.getText().toString().contains("$")){
							Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// The overlay blocks further taps until one of the upload handlers hides it
					// again.
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					// Finds the first filled slot from upindex on. Example: slots 2 and 5 filled
					// and upindex 0 gives upindex 2 and an upload of slot 2.
					int i=0;
					for(i=upindex;i<imageArr.length;i++){
						if(!imageArr[i].equals("")){
							upindex=i;
							break;
						}
					}
					// Either no slot from upindex on holds a photo (the loop runs to 13), or
					// upindex is already 13 after an earlier complete photo upload and the loop
					// never runs; both go straight to the form.
					if(i==13||upindex==13){
						upJiBenXinXi();
					}else{
						uploadImage();
					}
				}else{
					Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
			
		case R.id.nongjichezhaopian_bigimage://关闭大图
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Uploads the single file at imageArr[upindex] on a worker thread and hands the raw response
	 * string to the success or failure handler.
	 */
	private void uploadImage(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				String RequestURL =fuwuqi_url +"FileUploadServlet";
				File file=new File(imageArr[upindex]);
				
				String res=UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				// The upload helper returns this fixed marker when it wants a retry, and it is
				// treated as a failure.
				if(res.equals("重新上传")){
					handler_pfail.sendEmptyMessage(2);
				}else{
					String[] arr=res.split(",");
					// A success response has exactly two comma-separated parts, and handler_psucc
					// keeps the second as the server path; any other shape counts as a failure.
					if(arr.length==2){//上传成功状态
						Message mess=new Message();
						mess.obj=res;
						handler_psucc.sendMessage(mess);
					}else{//失败状态	
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
			
		}).start();
	}
	/**
	 * Leaves upindex at the failed slot, so the next tap on upload resumes from that photo instead
	 * of starting over.
	 */
	private Handler handler_pfail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this,"上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	/**
	 * Runs on the main thread after each uploaded photo, records its server path, then either
	 * uploads the next filled slot or moves on to the form. Continuing the example: after slot 2
	 * the scan from 3 finds 5; after slot 5 the scan from 6 finds nothing and the form is posted.
	 */
	private Handler handler_psucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String[] arr=((String)msg.obj).split(",");
			upImageArr[upindex]=arr[1];
			int i=0;
			for(i=upindex+1;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex=i;
					break;
				}
			}
			if(i==13){
				// Without this, a failed form post would make the next tap upload the last photo
				// again.
				upindex=13;//照片全部上传完后置为13，再次点击上传时不会重复上传照片
				upJiBenXinXi();
			}else{
				uploadImage();
			}
		}
		
	};
	
	//照片上传完成后或没有照片时，上传基本信息
	private void upJiBenXinXi(){
		if(!isStop){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String all_url=fuwuqi_url+upload_url;
					// Joins all 13 server paths with "$", writing "0" for an empty slot. Example:
					// only slot 1 filled with p gives "0$p" followed by eleven "$0" entries.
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
								zhStr=zhStr+"$0";
							}else{
								zhStr=zhStr+"$"+upImageArr[i];
							}
						}
					}
					// The field values are read from the EditTexts at send time, so edits made
					// while photos were uploading are included.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m","check"));
					params.add(new BasicNameValuePair("id",chuan_id));
					params.add(new BasicNameValuePair("xian",edit_xiangmuqu.getText().toString()));
	        		params.add(new BasicNameValuePair("hezuoshe",edit_hezuoshe.getText().toString()));
	        		params.add(new BasicNameValuePair("xingming",edit_name.getText().toString()));
	        		params.add(new BasicNameValuePair("dianhua",edit_dianhua.getText().toString()));
	        		params.add(new BasicNameValuePair("lng",loc_lng));
	        		params.add(new BasicNameValuePair("lat",loc_lat));
	        		params.add(new BasicNameValuePair("leixing","2"));
	        		params.add(new BasicNameValuePair("zuoye","8"));
	        		// The key is "biezhu", the same key httpData reads back from the fetched
	        		// record.
	        		params.add(new BasicNameValuePair("biezhu",edit_beizhu.getText().toString()));
	        		params.add(new BasicNameValuePair("zjmj",edit_zjmj.getText().toString()));
	        		params.add(new BasicNameValuePair("zjrq",edit_zjrq.getText().toString()));
	        		params.add(new BasicNameValuePair("zysj",edit_zysj.getText().toString()));
	        		params.add(new BasicNameValuePair("photos",zhStr));
	        		params.add(new BasicNameValuePair("u",uid));
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url,params);
					MyLog.e("tag", "结果:"+result);
					// A null or empty response goes to handler_null; a body that does not parse,
					// or that has no "ztm" key, goes to handler_ztm.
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
	
	
	/**
	 * This handler, handler_ztm and handler_data all hide the overlay and set upindex to 13, so a
	 * retry after any form result resends only the form, not the photos already uploaded.
	 */
	private Handler handler_null=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_ztm=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_data=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			String ztm=(String)msg.obj;
			// Some known non-zero codes get their own message; any other non-zero code is shown as
			// it is.
			if(ztm.equals("001101")){
				Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000103")){
				Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000102")){
				Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("0")){
				// On success every cached value is reset to an empty string, which handler_hqsuc
				// treats as absent, and the screen closes.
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
				Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void paizhaoclickFun(int position) {
		if(loc_lat.equals("")){
			Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else{
			index=position;
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    File path1 = new File(camera_path);
		    if (!path1.exists()) {
		            path1.mkdirs();
		    }
		    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date(System.currentTimeMillis());
            // The file name is "MT" plus a 14-digit timestamp to the second and ".jpg", inside
            // camera_path.
            photo_name="MT"+format.format(date)+".jpg";
		    File file = new File(path1, photo_name);
		    itent_pai.putExtra("orientation", 0);
		    // With EXTRA_OUTPUT the camera writes the full image to this file, so onActivityResult
		    // reads it from disk rather than from the returned intent.
		    itent_pai.putExtra(MediaStore.EXTRA_OUTPUT,
		              Uri.fromFile(file));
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
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	            
	            Bitmap bit = compressImageFromFile(camera_path+"/" + photo_name);
	            // compressImageFromFile returns null if the file cannot be opened or decoded;
	            // nothing is stored for the slot in that case.
	            if (bit == null) {
	            	Toast.makeText(this, "照片读取失败", Toast.LENGTH_SHORT).show();
	            	return;
	            }
	            
	            //在照片上打上坐标
	            Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
	            // bit.copy with true gives a mutable bitmap, which a Canvas needs to draw on.
	            Canvas mCanvas = new Canvas(newBit);
	            mCanvas.drawBitmap(bit, 0f, 0f, null);
	            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	            textPaint.setColor(Color.RED);
	            textPaint.setTextSize(26);
	            String familyName ="宋体";
	            Typeface typeFace =Typeface.create(familyName,Typeface.BOLD);
	            textPaint.setTypeface(typeFace);
	            textPaint.setTextAlign(Paint.Align.LEFT);

	            // Longitude comes first, both rounded to four decimals, drawn in red at x=20 with
	            // the baseline 30 px above the bottom edge.
	            mCanvas.drawText("坐标: " + String.format("%.4f", Double.parseDouble(loc_lng))+","+String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight()-30, textPaint);
	            mCanvas.save(Canvas.ALL_SAVE_FLAG);
	            mCanvas.restore();

	            if (!bit.isRecycled()) {
	            	bit.recycle();//回收bitmap空间
	            	System.gc();
	            }
	            
	            
	            File dir = new File(camera_path);
	            if (!dir.exists()) {
	                dir.mkdir();
	            }
	            File file = new File(dir, photo_name);
	            try {
	                // The stamped image replaces the camera's file under the same name at JPEG
	                // quality 70, so the upload sends the stamped version.
	                BufferedOutputStream bos = new BufferedOutputStream(
	                        new FileOutputStream(file));
	                // 把打上坐标的图片保存到指定的文件夹
	                newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
	                bos.flush();
	                bos.close();
	            } catch (FileNotFoundException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            imageArr[index]=camera_path+"/" + photo_name;
	            // Moves the upload cursor back so a newly taken photo is sent on the next tap.
	            // Example: after all photos were sent upindex is 13; a new photo in slot 4 sets it
	            // to 4.
	            if(index<upindex){
	            	upindex=index;
	            }
	            mAdapter.notifyDataSetChanged();
	            
	            MyLog.e("tag", "照片的路径:"+imageArr[index]);
	            
	            // Same "$" and "0" format as the form's photos parameter, but built from local
	            // file paths; handler_hqsuc restores imageArr from this value.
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
							zhStr=zhStr+"$0";
						}else{
							zhStr=zhStr+"$"+imageArr[i];
						}
					}
				}
				hcEditor.putString("photos", zhStr);
				hcEditor.commit();
	            
	            if (!newBit.isRecycled()) {
	            	newBit.recycle();//回收bitmap空间
	            	System.gc();
	            }
	            if (!bit.isRecycled()) {
	            	bit.recycle();//回收bitmap空间
	            	System.gc();
	            }
	        } else {
	            Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
	        }
	    }
	}
	
	//按比例压缩大图片
	private Bitmap compressImageFromFile(String srcPath) {
	 	// Downscales by a whole-number sample size so that only a reduced bitmap is held in
	 	// memory.
	 	try{
	 		BitmapFactory.Options newOpts = new BitmapFactory.Options();
	 		//只读取图片的宽高
	    	newOpts.inJustDecodeBounds = true;  
	    	// With inJustDecodeBounds set, this call fills only outWidth and outHeight and
	    	// allocates no pixels.
	    	BitmapFactory.decodeFile(srcPath,newOpts);
	
	    	int heightRatio;
	    	int widthRatio;
	     	// A portrait image is measured against a 480 by 640 box, a landscape or square one
	     	// against 640 by 480. Integer division truncates first: a 3000 by 4000 portrait gives
	     	// 3000/480=6 and 4000/640=6.
	     	if (newOpts.outHeight > newOpts.outWidth) {
	    		heightRatio=(int)Math.ceil(newOpts.outHeight / 640);
	 	        widthRatio=(int)Math.ceil(newOpts.outWidth / 480);
	     	}else {
	    		heightRatio=(int)Math.ceil(newOpts.outHeight / 480);
	 	        widthRatio=(int)Math.ceil(newOpts.outWidth / 640);
	     	}
	
	     	//取较小的比率
	     	int be;
	     	// Taking the smaller ratio keeps the result at least as large as the box on one side.
	     	// A 600 by 400 image gives ratios of 0, so the else branch below uses a sample size of
	     	// 3.
	     	if (heightRatio >= widthRatio) {
	     		be = widthRatio;
	     	}else {
	     		be = heightRatio;
	     	}
	     	MyLog.e("tag", "压缩比率:"+be);
	     	if (be > 0) {
	     		newOpts.inSampleSize = be;
	     	}else {
	     		newOpts.inSampleSize = 3;
	     	}
	     	// RGB_565 uses two bytes per pixel, half of ARGB_8888.
	     	newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB888到RGB565
	     	
	     	newOpts.inPurgeable = true;// 同时设置才会有效
	     	newOpts.inInputShareable = true;//当系统内存不够时候图片自动被回收
	     	newOpts.inJustDecodeBounds = false;  
	     	
	     	// The second decode reads the pixels with the sample size chosen above.
	     	FileInputStream is = new FileInputStream(srcPath);
	    	Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
	    	is.close();
	    	return bitmap;
	 	}catch(FileNotFoundException ex){
	 		ex.printStackTrace();
	 	}catch(IOException ex){
	 		ex.printStackTrace();
	 	}
	 	return null;
	}

	/**
	 * Fetches the record on a worker thread with m=find, the record id and the user id; only the
	 * first element of "data" is used.
	 */
	private void httpData() {//获取地块信息
		if(!isStop){
			new Thread(new Runnable() {

				@Override
				public void run() {
					String all_url=fuwuqi_url+huoqu_url;
					MyLog.e("tag", "获取url:"+all_url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m","find"));
					params.add(new BasicNameValuePair("leixing","2"));
					params.add(new BasicNameValuePair("zuoye","8"));
					params.add(new BasicNameValuePair("id",chuan_id));
					params.add(new BasicNameValuePair("u",uid));
					params.add(new BasicNameValuePair("pageNo","1"));
					params.add(new BasicNameValuePair("pageSize","30"));
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url,params);
					MyLog.e("tag", "返回数据:"+result);
					if(result==null||result.length()==0){
						handler_hqnull.sendEmptyMessage(0);
					}else{
						try {
							JSONObject obj=new JSONObject(result);
							if(obj.has("ztm")){
								String ztm=obj.getString("ztm");
								if(ztm.equals("0")){
									JSONArray arr=obj.getJSONArray("data");
									// An empty data array makes getJSONObject(0) throw
									// JSONException, which is reported through handler_hqztm like
									// a non-zero ztm.
									JSONObject obj2=arr.getJSONObject(0);
									upXian=obj2.getString("xian");
									upHezuoshe=obj2.getString("hezuoshe");
									upXingming=obj2.getString("xingming");
									upDianhua=obj2.getString("dianhua");
									upZJMJ=obj2.getString("zjmj");
									upZYSJ=obj2.getString("zysj");
									upZJRQ=obj2.getString("zjrq");
									upBeizhu=obj2.getString("biezhu");
									// "$" is a regex anchor, so it is wrapped in a character class
									// to split on the literal character.
									String[] rr=(obj2.getString("photos")).split("[$]");
									for(int i=0;i<rr.length;i++){
										// "0" marks an empty slot; position i in the string
										// corresponds to photo slot i.
										if(!rr[i].equals("0")){
											upImageArr[i]=rr[i];//照片拼接路径
										}
									}
									// The up fields are assigned before this message is sent, so
									// the handler reads complete values.
									handler_hqsuc.sendEmptyMessage(2);
								}else{
									handler_hqztm.sendEmptyMessage(1);
								}
							}else{
								handler_hqztm.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_hqztm.sendEmptyMessage(1);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * On either fetch failure the form is left empty and the cache is not read, since only
	 * handler_hqsuc restores cached values.
	 */
	private Handler handler_hqnull=new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		};
	};
	private Handler handler_hqztm=new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		};
	};
	/**
	 * Fills the form once the fetch succeeds, taking each field from the local cache when that
	 * holds a non-empty value and from the server otherwise.
	 */
	private Handler handler_hqsuc=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			//首先调出本地的存储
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
			if(!hcShare.getString("zjrq", "").equals("")){
				edit_zjrq.setText(hcShare.getString("zjrq", ""));
			}else{
				edit_zjrq.setText(upZJRQ);
			}
			if(!hcShare.getString("beizhu", "").equals("")){
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}else{
				edit_beizhu.setText(upBeizhu);
			}
			//照片
			if(!hcShare.getString("photos", "").equals("")){
				String[] aa=(hcShare.getString("photos", "")).split("[$]");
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
	
	//判断网络是否连接
	public boolean isNetConnected(Context context) {  
	    // Returns true only for a non-null context with an active network that is both connected
	    // and available; otherwise false.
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
	
	/**
	 * Converts the first GPS position into the map SDK's coordinate system and reverse-geocodes
	 * it, showing the resulting address or a failure text in the second location line.
	 */
	private void fanbianmaFun(){
		//对定位的地址进行反编码
		LatLng gps_latlng=new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
		CoordinateConverter converter= new CoordinateConverter();
		// Raw GPS coordinates are converted first because the reverse geocoding request takes
		// coordinates in the SDK's own system.
		converter.from(CoordinateConverter.CoordType.GPS);
		// gps_latlng待转换坐标
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();
		
		// 创建 GeoCoder 实例对象  
        geoCoder = GeoCoder.newInstance();
        // 设置查询结果监听者  
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {  
            @Override  
            public void onGetGeoCodeResult(GeoCodeResult result) {  
            } 
            
            @Override  
            public void onGetReverseGeoCodeResult(  
                    ReverseGeoCodeResult reverseGeoCodeResult) { 
                // A null result or any error code other than NO_ERROR shows the failure text
                // instead of an address.
                if (reverseGeoCodeResult == null  
            		|| reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {  
            		text_weizhi2.setText("反编码失败!");  
            	}else{
            		text_weizhi2.setText("位置描述:"+reverseGeoCodeResult.getAddress());
            	}  
            }  
        });
        
        // 设置反地理经纬度坐标,请求位置时,需要一个经纬度  
        // 实例化一个地理编码查询对象  
        op = new ReverseGeoCodeOption();
        // 设置反地理编码位置坐标  
        op.location(baidu_dkLatLng);
        // 发起反地理编码请求(经纬度->地址信息)  
        geoCoder.reverseGeoCode(op);
    
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 103 is the code used by the request in onCreate. Either permission is enough to start
		// updates, and locManager is checked because onDestroy sets it to null.
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(DiKuaiShenGengZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	
	@Override  
	protected void onDestroy() {  
		// Set first so that no new fetch or save thread starts; a thread already running still
		// posts its result to the handlers.
		isStop=true;
	    //取消定位监听，防止内存泄露  
	    if(locManager != null){  
	    	// Removing the listener stops GPS callbacks from reaching this activity after it is
	    	// destroyed.
	    	locManager.removeUpdates(gpsListener);  
	        locManager = null;  
	    }
	    if(gpsListener!=null){
	    	gpsListener = null; 
	    }
	    super.onDestroy();
	      
	}
	
}
