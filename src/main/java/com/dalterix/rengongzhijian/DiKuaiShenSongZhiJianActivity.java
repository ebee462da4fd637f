/*
 * Screen for recording a plot inspection: the user fills in text fields, takes up to 13 photos
 * with the GPS coordinates stamped on them, and uploads everything to the server. Location comes
 * from GPS updates, and the first fix is also turned into an address through the Baidu SDK. Upload
 * is a chain: uploadImage sends one photo on a worker thread, handler_psucc stores the returned
 * name and starts the next non-empty slot, and when none is left upJiBenXinXi posts the form with
 * the list of uploaded names. imageArr, upImageArr and upindex hold the state this chain shares.
 * Field text and photo paths are mirrored into the "dkshensongzjhc" preferences, restored in
 * onCreate, and cleared after a successful upload.
 */
package com.dalterix.rengongzhijian;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.dalterix.adapter.DiKuaiShenSongZhiJianBaseAdapter;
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
 * Implements the adapter's listener so the photo list can ask the activity to take a photo for a
 * slot (paizhaoclickFun) or to show a bitmap enlarged (imageclickFun).
 */
public class DiKuaiShenSongZhiJianActivity extends Activity implements View.OnClickListener, DiKuaiShenSongZhiJianBaseAdapter.MyDiKuaiSSZhaoPianListener
{
	private TextView biaotiText,rightText1,rightText2;//标题，上传，隐藏的右按钮
	private ImageView blackImage,bigImage;//标题返回，图片更大
	
	private TextView text_riqi,text_weizhi,text_weizhi2;//日期，位置，反编码位置
	
	// url设置
	private String fuwuqi_url;// 服务器地址
	/**
	 * Path appended to fuwuqi_url in upJiBenXinXi when posting the form fields.
	 */
	private String upload_url = "NZhijian.do";// 基本信息上传部分

	
	// 定位
	private LocationManager locManager;// 地理位置管理器
	private LocationListener gpsListener;// 监听器
	/**
	 * Both stay "" until the first GPS fix; onClick and paizhaoclickFun test loc_lat for "" to
	 * block upload and photo taking until then.
	 */
	private String loc_lat = "";// 纬度
	private String loc_lng = "";// 经度
	/**
	 * Set on the first fix so reverse geocoding runs once; later fixes only refresh the coordinate
	 * text.
	 */
	private boolean isFanMa=false;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_zjmj,edit_zysj,edit_zjrq,edit_beizhu;//项目县，面积
	
	private ListView mListView;
	private DiKuaiShenSongZhiJianBaseAdapter mAdapter;
	/**
	 * Slot chosen in paizhaoclickFun, kept here because the photo comes back later in
	 * onActivityResult.
	 */
	private int index;//拍照对应的图片位置
	/**
	 * photo_name likewise carries the file name from paizhaoclickFun to onActivityResult; uid is
	 * read from the login preferences and sent as "u".
	 */
	private String uid,photo_name;
	
	private View blackView;
	private ProgressBar proBar;
	
	// 照片
	private String[] imageArr = {"", "", "", "", "", "", "", "", "","", "", "", ""};// 图片地址,0默认时
	/**
	 * Parallel to imageArr: the name the server returned for each uploaded photo, "" when not
	 * uploaded; joined into the "photos" parameter.
	 */
	private String[] upImageArr = {"", "", "", "", "", "", "", "", "","", "", "", ""};//上传后的图片名字
	/**
	 * Cursor of the upload chain, from 0 to 13, where 13 means every photo is handled and only the
	 * form remains. handler_pfail leaves it on the failed slot, so the next tap retries that
	 * photo.
	 */
	private int upindex=0;//最新上传图片的位置
	/**
	 * Set in onDestroy; upJiBenXinXi checks it so a chain that finishes after the screen is gone
	 * starts no form upload.
	 */
	private Boolean isStop = false;

	/**
	 * The camera writes photos here, and onActivityResult then overwrites each with the stamped
	 * version.
	 */
	private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";// 拍照路径
	
	//缓存文本内容
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;

	/**
	 * The handlers are created while the activity is constructed on the main thread, so messages
	 * from the worker threads are handled on the UI thread, where views may be touched.
	 */
	private Handler handler_pfail = new Handler()// 图片上传失败
	{
		public void handleMessage(Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler_psucc = new Handler()// 图片上传成功
	{
		public void handleMessage(Message msg) 
		{
			// A successful reply has exactly two comma-separated fields (checked in uploadImage);
			// the second is kept as the server name of the photo in slot upindex.
			String[] arr=((String)msg.obj).split(",");
			upImageArr[upindex]=arr[1];
			
			// 不为空的照片，继续上传照片
			int i=0;
			// Looks for the next non-empty slot after the one just uploaded. E.g. with slots 0 and
			// 4 filled and upindex 0, the loop stops at i = 4 and slot 4 is uploaded next.
			for (i=upindex+1; i<imageArr.length; i++)
			{
				if (!imageArr[i].equals(""))
				{
					upindex=i;
					break;
				}
			}
			// The loop ran off the end (i equals the array length, 13), so no photo is left and
			// the form is posted.
			if (i==13)
			{
				upindex=13;
				upJiBenXinXi();
			}else
			{
				uploadImage();
			}
			
		};
	};
	private Handler handler_null = new Handler()// 返回数据为null
	{
		@Override
		public void handleMessage(Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// The cursor is set to 13 here and in the next two handlers: the photos already have
			// server names, so a new tap goes straight to the form upload, unless a new photo has
			// rewound the cursor in onActivityResult.
			upindex=13;
			Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler_ztm = new Handler()// 返回数据没有ztm
	{
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_data = new Handler()// 基本信息完成后
	{
		@Override
		public void handleMessage(Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			// Status code taken from the server's JSON reply.
			String ztm=(String)msg.obj;
			if (ztm.equals("001101"))
			{
				Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"用户登录超时", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("000103"))
			{
				Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"参数错误", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("000102"))
			{
				Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"无效访问", Toast.LENGTH_SHORT).show();
			}else
			{
				// "0" is success: the cached form and photo list are blanked so the next visit
				// starts empty, and the screen closes; any other code is shown in the toast.
				if (ztm.equals("0"))
				{
					hcEditor.putString("xian","");
					hcEditor.putString("hezuoshe","");
					hcEditor.putString("name","");
					hcEditor.putString("dianhua","");
					hcEditor.putString("zjmj","");
					hcEditor.putString("zysj","");
					hcEditor.putString("zjrq","");
					hcEditor.putString("beizhu","");
					hcEditor.putString("photos","");
					hcEditor.commit();
					Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"上传成功", Toast.LENGTH_SHORT).show();
					finish();
				}else
				{
					Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// requestWindowFeature has to come before the content view is set, so it runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Initialises the Baidu SDK, which GeoCoder and CoordinateConverter in fanbianmaFun use.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.dikuaishengengzhaopian);
		// 服务器地址
		PublicClass pc=new PublicClass();
		// Base server URL; both upload paths are appended to it.
		fuwuqi_url=pc.TDFUWUQI;
		SharedPreferences share = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
		uid = share.getString("userid", "");
		
		hcShare=getSharedPreferences("dkshensongzjhc",Activity.MODE_PRIVATE);
		hcEditor=hcShare.edit();
		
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
		// The adapter gets imageArr itself, this activity as its listener, and the server URL.
		mAdapter=new DiKuaiShenSongZhiJianBaseAdapter(DiKuaiShenSongZhiJianActivity.this,imageArr, this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		
		bigImage=(ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		// 初始化位置管理器
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only a notice; updates are still requested with GPS off, and loc_lat stays "" until a
		// fix arrives.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
		{
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		gpsListener = new LocationListener() 
		{
			@Override
			public void onStatusChanged(String provider, int status,Bundle extras) 
			{
			}

			@Override
			public void onProviderEnabled(String provider) 
			{

			}

			@Override
			public void onProviderDisabled(String provider) 
			{
			}

			@Override
			public void onLocationChanged(Location loc) 
			{
				// Locale.US keeps '.' as the decimal separator, so Double.parseDouble in
				// fanbianmaFun and onActivityResult can read the string back; six decimals, e.g.
				// 39.9 becomes "39.900000".
				loc_lat = String.format(Locale.US, "%.6f",loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f",loc.getLongitude());
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				if (!isFanMa)
				{
					isFanMa=true;
					fanbianmaFun();
				}
			}
		};
		
        // Without either location permission it is requested first and updates start once it is
        // granted; until then loc_lat stays "", and upload and photo taking both wait for a fix.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			// 103 is the request code matched in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		}else
		{
			// Asks for GPS fixes no more often than every 2000 ms, with no minimum distance.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000,0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		
		// Shows today's date on screen only; the date is not part of the upload.
		SimpleDateFormat format=new SimpleDateFormat("yyyy.MM.dd");
		Date date=new Date(System.currentTimeMillis());
		text_riqi.setText("日期:"+format.format(date));
		
		// Each watcher commits the field's whole text to the cache after every edit, so an
		// unfinished form survives leaving the screen.
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void afterTextChanged(Editable edt) 
			{
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void afterTextChanged(Editable edt) 
			{
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		edit_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void afterTextChanged(Editable edt) 
			{
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void afterTextChanged(Editable edt) 
			{
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjmj.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void afterTextChanged(Editable edt) 
			{
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zysj.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void afterTextChanged(Editable edt) 
			{
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjrq.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void afterTextChanged(Editable edt) 
			{
				hcEditor.putString("zjrq", edit_zjrq.getText().toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) 
			{}
			
			@Override
			public void afterTextChanged(Editable edt) 
			{
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
		
		// 从缓存中取东西
		if (!hcShare.getString("xian", "").equals(""))
		{
			edit_xiangmuqu.setText(hcShare.getString("xian", ""));
		}
		if (!hcShare.getString("hezuoshe", "").equals(""))
		{
			edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
		}
		if (!hcShare.getString("name", "").equals(""))
		{
			edit_name.setText(hcShare.getString("name", ""));
		}
		if (!hcShare.getString("dianhua", "").equals(""))
		{
			edit_dianhua.setText(hcShare.getString("dianhua", ""));
		}
		if (!hcShare.getString("zjmj", "").equals(""))
		{
			edit_zjmj.setText(hcShare.getString("zjmj", ""));
		}
		if (!hcShare.getString("zysj", "").equals(""))
		{
			edit_zysj.setText(hcShare.getString("zysj", ""));
		}
		if (!hcShare.getString("zjrq", "").equals(""))
		{
			edit_zjrq.setText(hcShare.getString("zjrq", ""));
		}
		if (!hcShare.getString("beizhu", "").equals(""))
		{
			edit_beizhu.setText(hcShare.getString("beizhu", ""));
		}
		if (!hcShare.getString("photos", "").equals(""))
		{
			// Cache format written in onActivityResult: slot paths joined by '$', with "0" for an
			// empty slot; "[$]" is a regex class matching a literal '$'. E.g. "0$/x/a.jpg" fills
			// slot 1 only.
			String[] photos=hcShare.getString("photos", "").split("[$]");
			for (int i=0; i<photos.length; i++)
			{
				if (photos[i].equals("0"))
				{
					imageArr[i]="";
				}else
				{
					imageArr[i]=photos[i];
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	private void fanbianmaFun()
	{
		// Built from the strings of the fix that set isFanMa.
		LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));
		CoordinateConverter converter = new CoordinateConverter();
		// Converts the raw GPS coordinate into Baidu's coordinate system before GeoCoder is asked
		// for an address.
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();
		
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0) {}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
			{
				// A null or failed result shows a failure text; the callback itself makes no new
				// request.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
				{
					text_weizhi2.setText("位置描述:"+ result.getAddress());
				}else
				{
					text_weizhi2.setText("反编码失败!");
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
	public void onClick(View v) 
	{
		int id = v.getId();
		if (id == R.id.biaoti_title_rightbutton1)
		{
			// 隐藏的按钮，不做处理
		}
		else if (id == R.id.biaoti_title_rightbutton2)//上传
		{
			// Checks in order: network, GPS fix, required fields, then '$' in the fields; only
			// after all of them does the upload chain start.
			if (!isNetConnected(this))
			{
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			else
			{
				if (loc_lat.equals(""))
				{
					Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				}else
				{
					// The four required fields; zjmj, zysj, zjrq and beizhu may be empty.
					if (edit_xiangmuqu.getText().toString().length()==0 ||
							edit_hezuoshe.getText().toString().length()==0 ||
							edit_name.getText().toString().length()==0 || edit_dianhua.getText().toString().length()==0)
					{
						Toast.makeText(DiKuaiShenSongZhiJianActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
					}else if (edit_xiangmuqu.getText().toString().contains("$") ||
							edit_hezuoshe.getText().toString().contains("$") ||
							edit_name.getText().toString().contains("$") ||
							edit_dianhua.getText().toString().contains("$"))
					{
						Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"不能含有$符号", Toast.LENGTH_SHORT).show();
					}else if (edit_beizhu.getText().toString().length()!=0 && edit_beizhu.getText().toString().contains("$"))
					{
						Toast.makeText(DiKuaiShenSongZhiJianActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
					}else
					{
						// The overlay and progress bar stay up until a failure or final handler
						// hides them.
						blackView.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						// 找到下一张待上传的照片，没有则直接上传基本信息
						int i=0;
						// Resumes from upindex: from 0 on a first tap, from the failed slot after
						// an image failure.
						for (i=upindex; i<imageArr.length; i++)
						{
							if (!imageArr[i].equals(""))
							{
								upindex=i;
								break;
							}
						}
						// Either no photo is left from upindex onward, or upindex is already 13
						// and the loop did not run.
						if (i==13 || upindex==13)
						{
							upJiBenXinXi();
						}else
						{
							uploadImage();
						}
					}
				}
			}
		}
		else if (id == R.id.biaoti_titleblack_image)//返回
		{
			finish();
		}
		else if (id == R.id.nongjichezhaopian_bigimage)
		{
			// Swapping in the default drawable drops the enlarged bitmap before the view is
			// hidden.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		}
	}
	private void uploadImage()
	{
		// The network work runs off the main thread, and results come back through the handlers.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				String RequestURL=fuwuqi_url + "FileUploadServlet";
                // upindex points to a non-empty slot here, because onClick and handler_psucc only
                // call this after finding one.
                File file = new File(imageArr[upindex]);
                String res = UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag","res:"+res);
                // The util's retry text, or a reply without exactly two comma fields, counts as
                // failure.
                if (res.equals("重新上传"))
                {
                	handler_pfail.sendEmptyMessage(2);
                }else
                {
                	String[] arr=res.split(",");
                	if (arr.length==2) 
                	{
                		Message mess = new Message();
                		mess.obj = res;
                		handler_psucc.sendMessage(mess);
					}else
					{
						handler_pfail.sendEmptyMessage(2);
					}
                }
			}
		}).start();
	}
	private void upJiBenXinXi()
	{
		if (!isStop)
		{
			new Thread(new Runnable() 
			{
				@Override
				public void run()
				{
					String all_url = fuwuqi_url + upload_url;// 上传的地址
					String zhStr="";//上传的字符串
					// Same '$' format as the cached photo list, but with server names and always
					// 13 entries. E.g. only slot 1 uploaded as "b.jpg" gives
					// "0$b.jpg$0$0$0$0$0$0$0$0$0$0$0".
					for (int i=0; i<upImageArr.length; i++)
					{
						if (i==0)
						{
							if (upImageArr[i].equals(""))
							{
								zhStr="0";
							}else
							{
								zhStr=upImageArr[i];
							}
						}else
						{
							if (upImageArr[i].equals(""))
							{
								zhStr=zhStr+"$0";
							}else
							{
								zhStr=zhStr+"$"+upImageArr[i];
							}
						}
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// m, id, leixing and zuoye are constant for this screen; the other values come
					// from the fields, the last fix and the login.
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id", "0"));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", "1"));
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("zjmj", edit_zjmj.getText().toString()));
					params.add(new BasicNameValuePair("zjrq", edit_zjrq.getText().toString()));
					params.add(new BasicNameValuePair("zysj", edit_zysj.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("u", uid));

					HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenSongZhiJianActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:" + result);

					// A null or empty reply goes to handler_null. A reply that is not JSON goes to
					// handler_ztm.
					if (result != null && result.length() != 0)
					{
						try
						{
							JSONObject obj = new JSONObject(result);
							if (obj.has("ztm"))
							{
								String ztm=obj.getString("ztm");
								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);
							}else
							{
								handler_ztm.sendEmptyMessage(1);
							}
							
						}catch (JSONException e)
						{
							e.printStackTrace();
							handler_ztm.sendEmptyMessage(1);
						}
					}else
					{
						handler_null.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}
	@Override
	public void paizhaoclickFun(int num) 
	{
		// A fix is needed first because onActivityResult stamps the coordinates onto the photo.
		if (loc_lat.equals(""))
		{
			Toast.makeText(DiKuaiShenSongZhiJianActivity.this,"定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else
		{
			index=num;//选中的图片对应的位置
			// 添加选取照片的点击事件
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Creates the photo folder, with any missing parents.
			File path1 = new File(camera_path);
			if (!path1.exists())
			{
				path1.mkdirs();
			}
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
			Date date=new Date(System.currentTimeMillis());
			// File name is "MT" plus a 14-digit local timestamp plus ".jpg", kept in photo_name
			// for onActivityResult.
			photo_name = "MT"+ format.format(date) + ".jpg";
			File file = new File(path1, photo_name);// 留一个成员变量来传递文件名称
			itent_pai.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
			// The camera writes its full-size output to this file rather than returning a
			// thumbnail.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);
		}
	}
	@Override
	public void imageclickFun(Bitmap bitmap) 
	{
		// Called by the adapter to show a photo large; tapping it again in onClick hides it.
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE);
	}
	/**
	 * 拍照返回后，在照片上标注坐标并保存、缓存照片路径
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK return is treated as the camera photo for slot index, stored under
		// photo_name.
		if (resultCode == Activity.RESULT_OK)
		{
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				// Decoded downsampled; if decoding fails, the slot stays unchanged.
				Bitmap bit=compressImageFromFile(camera_path + "/" + photo_name);
				if (bit == null)
				{
					return;
				}
				//将标注写在图上
				Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);  
		        Canvas mCanvas = new Canvas(newBit);  
		        mCanvas.drawBitmap(bit, 0, 0, null); 
		        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);  
		        textPaint.setColor(Color.RED);
		        textPaint.setTextSize(26.0f);  
		        String familyName = "宋体";  
		        Typeface typeFace =Typeface.create(familyName,Typeface.BOLD);  
		        textPaint.setTypeface(typeFace);  
		        textPaint.setTextAlign(Align.LEFT);  
		        // Stamps longitude then latitude, 4 decimals, in bold red 26 px text at x 20 with
		        // its baseline 30 px above the bottom edge.
		        mCanvas.drawText("坐标: "+String.format("%.4f", Double.parseDouble(loc_lng))+","+String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight()-30, textPaint);
		        mCanvas.save(Canvas.ALL_SAVE_FLAG);
		        mCanvas.restore();
		        //将原图回收
		        if (!bit.isRecycled())
		        {
					bit.recycle();
					System.gc();
				}
		        // 压缩新图片
				File dir = new File(camera_path);
				if (!dir.exists())
					dir.mkdir();
				// Overwrites the camera file with the stamped image as JPEG at quality 70.
				File file = new File(dir, photo_name);
				BufferedOutputStream bos;
				try 
				{
					bos = new BufferedOutputStream(new FileOutputStream(file));
					newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				imageArr[index]=camera_path + "/" + photo_name;
				// Rewinds the upload cursor so the new or replaced photo is sent in the next
				// upload; e.g. upindex 13 after a finished chain and a new photo in slot 2 gives
				// 2.
				upindex=Math.min(upindex, index);
				mAdapter.notifyDataSetChanged();
				MyLog.e("tag", "照片的路径:"+imageArr[index]);
				// 缓存照片路径
				String zhStr="";//上传的字符串
				// Rebuilt from all 13 slots in the format that onCreate splits on '$'.
				for (int i=0; i<imageArr.length; i++)
				{
					if (i==0)
					{
						if (imageArr[i].equals(""))
						{
							zhStr="0";
						}else
						{
							zhStr=imageArr[i];
						}
					}else
					{
						if (imageArr[i].equals(""))
						{
							zhStr=zhStr+"$0";
						}else
						{
							zhStr=zhStr+"$"+imageArr[i];
						}
					}
				}
				hcEditor.putString("photos", zhStr);
				hcEditor.commit();
				
				if (!newBit.isRecycled())
		        {
					newBit.recycle();
					System.gc();
				}
		        if (!bit.isRecycled())
		        {
					bit.recycle();
					System.gc();
				}
			}
			else
			{
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private Bitmap compressImageFromFile(String srcPath) // 压缩图片
	{
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// First pass with inJustDecodeBounds only fills outWidth and outHeight; no pixels are
			// loaded.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, newOpts);// 只读取尺寸

			int w = newOpts.outWidth;
			int h = newOpts.outHeight;

			int hh = 640; // 手机屏幕h
			int ww = 480;

			int ws; // 压缩按宽比
			int hs; // 压缩按高比

			// Target is 480 wide by 640 high for portrait, 640 by 480 otherwise; the quotients are
			// integer divisions. E.g. 3000x4000: 4000/640 = 6 and 3000/480 = 6.
			if (h > w)
			{
				hs = (int) Math.ceil(h / hh);
				ws = (int) Math.ceil(w / ww);
			} else
			{
				hs = (int) Math.ceil(h / ww);
				ws = (int) Math.ceil(w / hh);

			}

			// Takes the smaller of the two ratios, 6 in the example above.
			int sampleSize = hs >= ws ? ws : hs;
			MyLog.e("tag","压缩比率:"+sampleSize);
			// A ratio of 0 comes from an image smaller than the target on that side, e.g. a height
			// of 600 gives 600/640 = 0; then 3 is used.
			if (sampleSize > 0)
			{
				newOpts.inSampleSize = sampleSize;
			}
			else
			{
				newOpts.inSampleSize = 3;
			}
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;

			FileInputStream is = new FileInputStream(srcPath);
			// Second pass decodes the pixels as RGB_565, 2 bytes per pixel; a file error makes the
			// method return null.
			Bitmap bitmap = BitmapFactory.decodeStream(is,null,newOpts);
			is.close();
			return bitmap;

		}
		catch (FileNotFoundException e)
		{

			e.printStackTrace();
		}
		catch (IOException e)
		{

			e.printStackTrace();
		}
		return null;
	}
	public boolean isNetConnected(Context context)
	{
		// A null context, no active network, or one that is not connected gives false.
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission is checked again instead of reading grantResults, and either permission being
		// granted starts GPS updates; locManager is null after onDestroy.
		if (requestCode == 103 && locManager != null
				&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
		{
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000,0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	
	/**
	 * 当Activity销毁时，移除位置监听事件
	 */
	@Override
	protected void onDestroy() {
		// Marks the screen stopped before location updates are released, so a running upload chain
		// ends without posting the form.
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
