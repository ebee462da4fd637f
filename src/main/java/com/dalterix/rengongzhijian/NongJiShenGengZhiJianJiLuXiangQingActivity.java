/*
 * Shows and edits one farm-machinery quality-check record whose id arrives in the launching
 * intent. A background POST fetches the record, GPS fixes the position, and the camera fills up to
 * 13 photo slots, each image stamped with the coordinates. Field edits and captured photo paths
 * are kept as a per-record draft in shared preferences, and a draft value wins over the server
 * value when the record loads. The upload button sends photos one at a time through a chain of
 * main-thread handlers, storing each returned server name, then posts the text fields with the
 * joined photo names. Background threads do all network work and report only through handlers,
 * which update the views.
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
import com.dalterix.adapter.NongJiShenGengZhiJianJiLuXiangQingBaseAdapter;
import com.dalterix.adapter.NongJiShenGengZhiJianJiLuXiangQingBaseAdapter.MyNongJiSGJLXQZhaoPianListener;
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

//基本信息
public class NongJiShenGengZhiJianJiLuXiangQingActivity extends Activity implements OnClickListener, MyNongJiSGJLXQZhaoPianListener
{
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText1,rightText2;
	private TextView text_riqi;
	private TextView text_weizhi;
	private TextView text_weizhi2;
	private EditText edit_xiangmuqu;
	private EditText edit_hezuoshe;
	private EditText edit_name;
	private EditText edit_dianhua;
	private EditText edit_beizhu;
	private ListView mListView;
	private NongJiShenGengZhiJianJiLuXiangQingBaseAdapter mAdapter;
	
	/**
	 * Overlay shown with the progress bar while a fetch or upload runs; each handler that ends a
	 * request hides it again.
	 */
	private View blackView;
	private ProgressBar proBar;
	private ImageView bigImage;
	
	/**
	 * Server base address; the fetch, submit and photo-upload URLs are built by appending a path
	 * to it.
	 */
	private String fuwuqi_url;
	private String uid;
	private String chuan_id;
	/**
	 * Fetch and submit post to the same path and are told apart by the "m" parameter, "find" or
	 * "check".
	 */
	private String huoqu_url="NZhijian.do";
	private String upload_url="NZhijian.do";
	
	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * Empty until the first GPS fix; the upload button and the camera both refuse to proceed while
	 * the latitude is empty.
	 */
	private String loc_lat="",loc_lng="";  //纬度、经度
	/**
	 * Set on the first fix so the reverse geocode runs once per activity instance, not on every
	 * 2-second location update.
	 */
	private boolean isFanMa=false;
	
	/**
	 * Local file path of each slot's captured photo, "" for an empty slot; its 13 entries match
	 * the end marker 13 used for upindex and the 13 "$"-separated entries of a photos string.
	 */
	private String[] imageArr={"","","","","","","","","","","","",""};
	/**
	 * Server-side name of each slot's photo, filled from the fetched record and from each
	 * successful upload, and joined into the "photos" parameter on submit; both slot arrays are
	 * handed to the adapter in onCreate.
	 */
	private String[] upImageArr={"","","","","","","","","","","","",""};
	
	/**
	 * Slot the camera is currently filling; onActivityResult reads it to know where the new photo
	 * goes.
	 */
	private int index;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	
	private String photo_name;
	/**
	 * Folder on external storage for photos; the camera writes into it and the stamped copy
	 * overwrites the same file.
	 */
	private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";   //创建的文件夹名
	
	/**
	 * Draft store named per record id, so each record keeps its own unsent field text and photo
	 * paths; it is emptied only after a successful submit.
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	
	/**
	 * Next slot to upload. 13 means nothing is pending: the submit handlers set it so a repeated
	 * press skips photo uploads, and a photo taken in a lower slot moves it back down to that
	 * slot.
	 */
	private int upindex=0;
	
	/**
	 * Field values from the fetched record, used only when the draft holds nothing for that field.
	 */
	private String upXian,upHezuoshe,upXingming,upDianhua,upBeizhu;
	
	/**
	 * Set in onDestroy and checked before a fetch or submit thread is started, so none starts
	 * afterwards; a thread already running is not stopped.
	 */
	private Boolean isStop=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Has to come before setContentView, because a window feature can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Initialized here, before the coordinate converter and reverse geocoder are used in
		// fanbianmaFun.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjicheshengengzhaopian);
		
		PublicClass pc = new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		SharedPreferences sp = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
		// User id saved at login; it is sent as "u" on both the fetch and the submit.
		uid = sp.getString("userid", "");
		Intent itent=getIntent();
		// Record id from the caller; it names the draft store and is sent as "id" in both
		// requests.
		chuan_id=itent.getStringExtra("id");
		MyLog.e("tag", "传过来的id----"+chuan_id);
		
		hcShare=getSharedPreferences("njshengengzjhc"+chuan_id, Context.MODE_PRIVATE);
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
		// The adapter gets both slot arrays and this activity as its listener, which it calls back
		// through paizhaoclickFun and imageclickFun.
		mAdapter=new NongJiShenGengZhiJianJiLuXiangQingBaseAdapter(this,imageArr,upImageArr,this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		bigImage=(ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		
		/*********************  启动GPS定位  ***************************/
		locManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Only a warning; location updates are still requested below even when GPS is off.
		if(!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		
		gpsListener=new LocationListener()
		{
			public void onStatusChanged(String provider, int status,Bundle extras) {}
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
			
			@Override
			public void onLocationChanged(Location loc)
			{
				// Locale.US keeps the decimal point a dot whatever the device language, so the
				// later parseDouble calls can read it back; 39.9042 is stored as "39.904200".
				loc_lat=String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng=String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				
				if(!isFanMa)
				{
					isFanMa=true;
					fanbianmaFun();
				}
			}
		};
		
		// Without either location permission, it is requested here and location updates start
		// once it is granted. The date, the server fetch and the draft-saving text watchers are
		// set up either way.
		if(ActivityCompat.checkSelfPermission(NongJiShenGengZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(NongJiShenGengZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(NongJiShenGengZhiJianJiLuXiangQingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		}
		else
		{
			/*******************  GPS定位  ******************/
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		
		// Display only; the submit does not send a date.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String beginTime = formatter.format(curDate);
		text_riqi.setText("日期:"+beginTime);
		
		// The overlay stays visible while the fetch runs. When there is no network, it is hidden
		// again at once.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		
		if(!isNetConnected(this))
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
		}
		else
		{
			httpData();
		}
		
		// Each of these five watchers writes its field to the draft after every edit, so typed
		// text survives leaving the screen. They also fire when the loaded record is put into the
		// fields, which copies server values into the draft.
		edit_xiangmuqu.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_hezuoshe.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_name.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_dianhua.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_beizhu.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}
	
	private void fanbianmaFun()
	{
		// Runs from onLocationChanged, so both strings already hold six-decimal numbers.
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));
		CoordinateConverter converter = new CoordinateConverter();
		// Baidu reverse geocoding works in its own coordinate system, so the raw GPS fix is
		// converted first.
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		// baidu_dkLatLng即为转换后的百度坐标系数据
		LatLng baidu_dkLatLng = converter.convert();

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
		{
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {}
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult)
			{
				// A null result or any error code shows the failure text instead of an address.
				if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR)
				{
					text_weizhi2.setText("反编码失败!");
				}
				else
				{
					text_weizhi2.setText("位置描述:"+reverseGeoCodeResult.getAddress());
				}
			}
		});

		// The listener above fills the second position line asynchronously when a result arrives.
		op = new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}
	
	@Override
	public void onClick(View view)
	{
		// Back arrow closes the screen, the second right title button starts the upload, and
		// tapping the enlarged photo hides it.
		switch(view.getId())
		{
			case R.id.biaoti_titleblack_image:
				finish();
				break;
			case R.id.biaoti_title_rightbutton1:
				
				break;
			case R.id.biaoti_title_rightbutton2:
				
				// Checks run in order and the first failing one shows its message and returns:
				// network, a GPS fix, the four required fields, then "$" in any field including a
				// non-empty remark.
				if(!isNetConnected(this))
				{
					Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(loc_lat.equals(""))
				{
					Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(edit_xiangmuqu.getText().toString().length()==0 || edit_hezuoshe.getText().toString().length()==0 
						|| edit_name.getText().toString().length()==0 || edit_dianhua.getText().toString().length()==0)
				{
					Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(edit_xiangmuqu.getText().toString().contains("$") || edit_hezuoshe.getText().toString().contains("$") 
						|| edit_name.getText().toString().contains("$") || edit_dianhua.getText().toString().contains("$"))
				{
					Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(edit_beizhu.getText().toString().length()!=0 && edit_beizhu.getText().toString().contains("$"))
				{
					Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Overlay stays up until a handler ends the upload chain.
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				
				// Finds the first slot at or after upindex holding a local photo. Example: upindex
				// 0 and only slot 4 filled sets upindex to 4 and uploading starts there; with no
				// filled slot, i ends at 13 and the fields are submitted straight away.
				int i;
				for(i=upindex;i<imageArr.length;i++)
				{
					if(!imageArr[i].equals(""))
					{
						upindex=i;
						break;
					}
				}
				
				//没有待上传的照片时直接提交基本信息
				if(i==13 || upindex==13)
				{
					upJiBenXinXi();
				}
				else
				{
					uploadImage();
				}
				
				break;
			case R.id.nongjichezhaopian_bigimage:
				// Swapping in the default drawable drops the view's reference to the shown photo
				// bitmap before the view is hidden.
				bigImage.setImageResource(R.drawable.moren);
				System.gc();
				bigImage.setVisibility(View.GONE);
				break;
		}
	}
	
	//上传图片接口
	private Handler handler_pfail=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// upindex is left at the failing slot, so the next press retries from there and keeps
			// the names of slots already uploaded.
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, like every handler here, so
	 * its messages run there and may update views; it advances the upload chain one slot at a
	 * time.
	 */
	private Handler handler_psucc=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The reply has the form "a,b", checked in uploadImage; the second part is the server
			// name for the slot just uploaded.
			String info=(String)msg.obj;
			String[] arr=info.split(",");
			
			upImageArr[upindex]=arr[1];
			
			int i;
			// Looks for the next filled slot after the one just done. Example: slots 1 and 5
			// filled, so after slot 1 the search stops at 5 and that upload starts; with nothing
			// left, upindex becomes 13 and the fields are submitted.
			for(i=upindex+1;i<imageArr.length;i++)
			{
				if(!imageArr[i].equals(""))
				{
					upindex=i;
					break;
				}
			}
			
			if(i==13)
			{
				upindex=13;
				
				upJiBenXinXi();
			}
			else
			{
				uploadImage();
			}
		}
	};
	
	private void uploadImage()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs off the main thread and reports only through handlers, since views can't be
				// touched here.
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(imageArr[upindex]);
				String res=UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				// The util's retry text marks failure; any other reply that does not split into
				// exactly two comma-separated parts also counts as failure.
				if(res.equals("重新上传"))
				{
					handler_pfail.sendEmptyMessage(2);
				}
				else
				{
					String[] arr=res.split(",");
					if(arr.length==2)
					{
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					}
					else
					{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}
	
	//提交服务器
	private Handler handler_null=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// Even on a failed submit the photos count as done, so a retry posts the fields again
			// with the names already in upImageArr and uploads no photo again.
			upindex=13;
			Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_ztm=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_data=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// Any reply ends the chain with upindex at 13.
			upindex=13;
			
			String ztm=(String)msg.obj;
			// Only "0" counts as success: it empties the draft and closes the screen. Three known
			// codes each show their own message, and any other code is shown as it came.
			if(ztm.equals("001101"))
			{
				Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}
			else if(ztm.equals("000103"))
			{
				Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}
			else if(ztm.equals("000102"))
			{
				Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}
			else if(ztm.equals("0"))
			{
				hcEditor.putString("xian", "");
				hcEditor.putString("hezuoshe", "");
				hcEditor.putString("name", "");
				hcEditor.putString("dianhua", "");
				hcEditor.putString("beizhu", "");
				hcEditor.putString("photos", "");
				hcEditor.commit();
				
				Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void upJiBenXinXi()
	{
		if(!isStop)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String all_url=fuwuqi_url+upload_url;
					
					// Joins the 13 server names with "$", writing "0" for an empty slot; with only
					// slot 1 named b.jpg the result is "0$b.jpg$0$…", 13 entries in all.
					String zhStr="";
					for(int i=0;i<upImageArr.length;i++)
					{
						if(i==0)
						{
							if(upImageArr[i].equals(""))
							{
								zhStr="0";
							}
							else
							{
								zhStr=upImageArr[i];
							}
						}
						else
						{
							if(upImageArr[i].equals(""))
							{
								zhStr=zhStr+"$"+"0";
							}
							else
							{
								zhStr=zhStr+"$"+upImageArr[i];
							}
						}
					}
					
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					// The fixed leixing "1" and zuoye "8" are the same values the fetch in
					// httpData sends.
					params.add(new BasicNameValuePair("m", "check"));                                           //action
					params.add(new BasicNameValuePair("id", chuan_id));                                         //id
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));             //项目县
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));         //合作社
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));             //姓名
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));           //电话
					params.add(new BasicNameValuePair("lng", loc_lng));                                         //经度
					params.add(new BasicNameValuePair("lat", loc_lat));                                         //纬度
					params.add(new BasicNameValuePair("leixing", "1"));                 //类型
					params.add(new BasicNameValuePair("zuoye", "8"));                                     //作业
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));             //备注
					params.add(new BasicNameValuePair("photos", zhStr));                                        //照片
					params.add(new BasicNameValuePair("u", uid));                                               //用户id
					
					HttpPostRequest postRe=new HttpPostRequest(NongJiShenGengZhiJianJiLuXiangQingActivity.this);
					String result=postRe.httpPostRequest(all_url, params);
					
					MyLog.e("tag", "结果:"+result);
					
					// An empty or null reply and a reply without `ztm` each get their own handler.
					// A JSON parse error is handled like a reply without `ztm`.
					if(result==null || result.length()==0)
					{
						handler_null.sendEmptyMessage(0);
					}
					else
					{
						try
						{
							JSONObject obj=new JSONObject(result);
							if(!obj.has("ztm"))
							{
								handler_ztm.sendEmptyMessage(1);
								
								return;
							}
							// The code travels to handler_data as the message object, which turns
							// it into a message or a finish.
							String ztm=obj.getString("ztm");
							
							Message mess = new Message();
							mess.obj = ztm;
							handler_data.sendMessage(mess);
						} catch (JSONException e)
						{
							e.printStackTrace();
							handler_ztm.sendEmptyMessage(1);
						}
					}
				}
			}).start();
		}
	}
	
	@Override
	public void paizhaoclickFun(int position)
	{
		// A fix is required first because onActivityResult draws the coordinates onto the photo.
		if(loc_lat.equals(""))
		{
			Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Remembered for onActivityResult and kept across recreation by onSaveInstanceState.
			index=position;
			
			Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");  
			File path = new File(camera_path);
			if(!path.exists())
			{
				path.mkdirs();
			}
			
			SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate=new Date(System.currentTimeMillis());//获取当前时间      
			String beginTime=formatter.format(curDate);
			// Name is "MT" plus the capture time to the second plus ".jpg", kept in photo_name so
			// the result handler can find the file.
			photo_name="MT"+beginTime+".jpg";
			File file = new File(path, photo_name);
			itent_pai.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
			// With EXTRA_OUTPUT the camera app writes the full image to this file rather than
			// returning it in the result intent.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);
		}
	}

	@Override
	public void imageclickFun(Bitmap bitmap) {
		// Shows the tapped slot's bitmap enlarged; tapping it hides it again through onClick.
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the slot unchanged.
		if (resultCode == RESULT_OK)
		{
			// The stamped photo is written back to external storage, so nothing is done without it
			// mounted.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Decodes a downsampled copy to keep memory low; null means the file could not be
			// read, and the slot is then left unchanged.
			Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
			if(bit==null)
			{
				Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The copy is a mutable bitmap a Canvas can draw on, which a decoded bitmap need not
			// be.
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
			
			double lng=Double.parseDouble(loc_lng);
			// Draws longitude then latitude with four decimals, 20 px from the left edge and 30 px
			// above the bottom.
			mCanvas.drawText("坐标: "+String.format("%.4f", lng)+","+String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight()-30, textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			
			// The source bitmap is freed once copied; newBit holds the stamped pixels from here
			// on.
			if(!bit.isRecycled())
			{
				bit.recycle();
				System.gc();
			}
			
			File dir=new File(camera_path);
			if(!dir.exists())
			{
				dir.mkdir();
			}
			File file=new File(dir,photo_name);
			BufferedOutputStream bos;
			try
			{
				bos = new BufferedOutputStream(new FileOutputStream(file));
				// Overwrites the camera's original file with the stamped, downsampled JPEG at
				// quality 70.
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			
			// Slot now points at the stamped file; if it lies before upindex, the upload start
			// moves back so it is sent on the next press.
			imageArr[index]=camera_path+"/"+photo_name;
			if(index<upindex)
			{
				upindex=index;
			}
			mAdapter.notifyDataSetChanged();
			MyLog.e("tag", "照片的路径:"+imageArr[index]);
			
			// Same "$" format as the submit but with local paths, saved so the photos reappear in
			// their slots when the record reloads.
			String zhStr="";
			for(int i=0;i<imageArr.length;i++)
			{
				if(i==0)
				{
					if(imageArr[i].equals(""))
					{
						zhStr="0";
					}
					else
					{
						zhStr=imageArr[i];
					}
				}
				else
				{
					if(imageArr[i].equals(""))
					{
						zhStr=zhStr+"$"+"0";
					}
					else
					{
						zhStr=zhStr+"$"+imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", zhStr);
			hcEditor.commit();
			
			if(!newBit.isRecycled())
			{
				newBit.recycle();
				System.gc();
			}
			
			if(!bit.isRecycled())
			{
				bit.recycle();
				System.gc();
			}
		}
	}
	
	private Bitmap compressImageFromFile(String srcPath)
	{
		try
		{
			// First pass reads only the image size; no pixels are decoded.
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空
			
			int heightRatio;
			int widthRatio;
			// Portrait images are measured against 640 high by 480 wide, landscape ones against
			// 480 high by 640 wide. The quotients are whole numbers from int division, so 2448
			// wide by 3264 high gives 5 and 5.
			if (newOpts.outHeight > newOpts.outWidth)
			{
				heightRatio = (int)Math.ceil(newOpts.outHeight / 640);
				widthRatio = (int)Math.ceil(newOpts.outWidth / 480);
			}
			else
			{
				heightRatio = (int)Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int)Math.ceil(newOpts.outWidth / 640);
			}
			
			//取较小的比率
			int be;
			// Taking the smaller of two rounded-down ratios keeps each side at least its target;
			// 1300 wide by 1000 high gives 2 and 2, so about 650 by 500.
			if (heightRatio >= widthRatio)
			{
				be = widthRatio;
			}
			else
			{
				be = heightRatio;
			}
			
			MyLog.e("tag", "压缩比率:"+be);
			
			// A side shorter than its target gives ratio 0 and a fixed factor of 3 is used
			// instead; 600 wide by 400 high lands here.
			if (be > 0)
			{
				newOpts.inSampleSize = be;
			}
			else
			{
				newOpts.inSampleSize = 3;
			}
			
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			// Second pass decodes the pixels with the chosen sample size.
			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
			
			is.close();
			return bitmap1;
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// Reached after a missing file or a read failure; the decode itself may also return null
		// above.
		return null;
	}
	
	//获取服务器记录信息
	private Handler handler_hqnull=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	
	private Handler handler_hqztm=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenGengZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		}
	};
	
	private Handler handler_hqsuc=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			// upImageArr was filled by the fetch thread before this message was sent, so the list
			// is refreshed first.
			mAdapter.notifyDataSetChanged();
			
			// For each field a non-empty draft value wins over the server value.
			if(!hcShare.getString("xian", "").equals(""))
			{
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			}
			else
			{
				edit_xiangmuqu.setText(upXian);
			}
			
			if(!hcShare.getString("hezuoshe", "").equals(""))
			{
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			}
			else
			{
				edit_hezuoshe.setText(upHezuoshe);
			}
			
			if(!hcShare.getString("name", "").equals(""))
			{
				edit_name.setText(hcShare.getString("name", ""));
			}
			else
			{
				edit_name.setText(upXingming);
			}
			
			if(!hcShare.getString("dianhua", "").equals(""))
			{
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			}
			else
			{
				edit_dianhua.setText(upDianhua);
			}
			
			if(!hcShare.getString("beizhu", "").equals(""))
			{
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}
			else
			{
				edit_beizhu.setText(upBeizhu);
			}
			
			// Draft photo paths replace the slots by position, with "0" meaning empty; split takes
			// "[$]" because a bare "$" is a regex anchor.
			if(!hcShare.getString("photos", "").equals(""))
			{
				String[] aa=hcShare.getString("photos", "").split("[$]");
				for(int i=0;i<aa.length;i++)
				{
					if(aa[i].equals("0"))
					{
						imageArr[i]="";
					}
					else
					{
						imageArr[i]=aa[i];
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private void httpData()
	{
		if(!isStop)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					String all_url=fuwuqi_url+huoqu_url;
					MyLog.e("tag", "获取url:"+all_url);
					
					List<NameValuePair> params=new ArrayList<NameValuePair>();
					// Asks for page 1 of up to 30 records for this id and uses only the first
					// entry of "data".
					params.add(new BasicNameValuePair("m", "find"));                          //action
					params.add(new BasicNameValuePair("leixing", "1"));                       //类型
					params.add(new BasicNameValuePair("zuoye", "8"));                 //作业
					params.add(new BasicNameValuePair("id", chuan_id));                       //id
					params.add(new BasicNameValuePair("u", uid));                             //用户id
					params.add(new BasicNameValuePair("pageNo", "1"));                        //当前页
					params.add(new BasicNameValuePair("pageSize", "30"));                     //每页条数
					
					HttpPostRequest postRe=new HttpPostRequest(NongJiShenGengZhiJianJiLuXiangQingActivity.this);
					String result=postRe.httpPostRequest(all_url, params);
					
					MyLog.e("tag", "返回数据:"+result);
					
					if(result==null || result.length()==0)
					{
						handler_hqnull.sendEmptyMessage(0);
					}
					else
					{
						try
						{
							JSONObject obj=new JSONObject(result);
							if(obj.has("ztm") && obj.getString("ztm").equals("0"))
							{
								JSONArray arr=obj.getJSONArray("data");
								JSONObject obj2=arr.getJSONObject(0);
								
								upXian=obj2.getString("xian");
								upHezuoshe=obj2.getString("hezuoshe");
								upXingming=obj2.getString("xingming");
								upDianhua=obj2.getString("dianhua");
								upBeizhu=obj2.getString("biezhu");
								
								// Server names are placed by position and "0" entries leave the
								// slot as it was; "0$a.jpg" sets only slot 1.
								String[] rr = obj2.getString("photos").split("[$]");
								for(int i=0;i<rr.length;i++)
								{
									if(!rr[i].equals("0"))
									{
										upImageArr[i]=rr[i];
									}
								}
								handler_hqsuc.sendEmptyMessage(2);
							}
							else
							{
								// A missing or non-zero ztm ends the load with a message and fills
								// no field, not even from the draft.
								handler_hqztm.sendEmptyMessage(1);
							}
						}
						catch(JSONException e)
						{
							e.printStackTrace();
							// A parse failure still goes to the success handler, so draft values
							// are shown, and fields without a draft get whatever server values
							// were read before the failure.
							handler_hqsuc.sendEmptyMessage(2);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	* 判断网络是否连接
	*/
	public boolean isNetConnected(Context context)
	{
		// A null context, or no active connected network, gives false.
		if (context != null)
		{
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected())
			{
				return mNetInfo.isAvailable();
			}
		}
		
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the location, the pending photo name and slot, and both slot arrays across
		// recreation, such as while the camera app is in front.
		outState.putString("loc_lat", loc_lat);
		outState.putString("loc_lng", loc_lng);
		outState.putString("photo_name", photo_name);
		outState.putInt("index", index);
		outState.putStringArray("imageArr", imageArr);
		outState.putStringArray("upImageArr", upImageArr);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		loc_lat=savedInstanceState.getString("loc_lat", "");
		loc_lng=savedInstanceState.getString("loc_lng", "");
		photo_name=savedInstanceState.getString("photo_name");
		index=savedInstanceState.getInt("index");
		// Copies into the existing arrays rather than replacing them, so the array objects handed
		// to the adapter stay the ones in use.
		System.arraycopy(savedInstanceState.getStringArray("imageArr"), 0, imageArr, 0, imageArr.length);
		System.arraycopy(savedInstanceState.getStringArray("upImageArr"), 0, upImageArr, 0, upImageArr.length);
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Starts GPS updates for request 103 when either location permission is granted, with the
		// same 2-second interval as onCreate.
		if (requestCode == 103 && locManager != null
				&& (ActivityCompat.checkSelfPermission(NongJiShenGengZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(NongJiShenGengZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
		{
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Blocks new fetch or submit threads from starting.
		isStop=true;
		
		if (locManager != null)
		{
			// Stops GPS callbacks so the listener no longer updates views after destruction.
			locManager.removeUpdates(gpsListener);
			locManager=null;
		}
		
		if (gpsListener != null)
		{
			gpsListener = null;
		}
		
		super.onDestroy();
	}
}
