/*
 * Loads one plot's inspection record from the server into an editable form, keeps a per-record
 * draft of every field and photo in SharedPreferences, and sends the record back with up to 13
 * GPS-stamped photos. onCreate starts GPS updates and calls httpData, whose reply fills the fields
 * and the server photo names, with non-empty draft values taking priority. A photo can only be
 * taken after a fix; onActivityResult downsizes it, stamps the coordinate on it and records its
 * local path. The upload button walks imageArr from upindex, sending one photo at a time through
 * uploadImage and handler_psucc, then upJiBenXinXi posts the text fields and photo names; worker
 * threads report back through Handlers that update the views on the main thread.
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
import android.graphics.Bitmap.CompressFormat;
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
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.DiKuaiShenGengZhiJianJiLuXiangQingBaseAdapter;
import com.dalterix.adapter.DiKuaiShenGengZhiJianJiLuXiangQingBaseAdapter.MyDiKuaiSGJLXQZhaoPianListener;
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
 * Implements the adapter's listener so that each photo row calls back into paizhaoclickFun to take
 * a photo and into imageclickFun to show a large view.
 */
public class DiKuaiShenGengXinZhiJianJiLuXiangQingActivity extends Activity implements OnClickListener,MyDiKuaiSGJLXQZhaoPianListener
{
	//   新的  地块深耕的 质检 记录详情
	private TextView biaotiText,rightText1,rightText2,text_riqi,text_weizhi,text_weizhi2;
	private ImageView blackImage,bigImage;
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_zjmj,edit_zjrq,edit_zysj,edit_beizhu;
	private ListView mListView;
	private DiKuaiShenGengZhiJianJiLuXiangQingBaseAdapter mAdapter;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * Both endpoints are the same path; the "m" parameter ("find" or "check") selects loading or
	 * saving. The up* strings hold the loaded server values, which are used only where the draft
	 * cache has no non-empty value.
	 */
	private String chuan_id,chuan_alias,huoqu_url="NZhijian.do",upload_url="NZhijian.do",
			upXian,upHezuoshe,upXingming,upDianhua,upZJMJ,upZYSJ,upZJRQ,upBeizhu,fuwuqi_url,fuwuqi_qi_url,uid_qi,uid_rgzj,chuan_bz;
	
	/**
	 * Stay empty until the first GPS fix; upload and photo taking both refuse to start while
	 * loc_lat is empty. Locale.US formatting keeps a dot decimal separator so Double.parseDouble
	 * can read them back.
	 */
	private String loc_lat="",loc_lng="";
	/**
	 * Makes the reverse geocode run once, on the first fix, rather than on every 2-second update.
	 */
	private boolean isFanMa=false;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	private LocationManager locManager;
	private LocationListener gpsListener;
	
	/**
	 * Local file paths of the 13 photo slots, where "" marks an empty slot; a slot index here
	 * matches the same index in upImageArr.
	 */
	private String[] imageArr={"","","","","","","","","","","","","",};
	/**
	 * Server-side names of the 13 photos, filled from the loaded record and after each successful
	 * file upload; an empty entry is sent as "0".
	 */
	private String[] upImageArr={"","","","","","","","","","","","","",};
	/**
	 * index is the slot of the photo being taken; upindex is the next slot to upload from, and the
	 * value 13 means the photo pass is finished, so a later press sends only the text.
	 */
	private int index,upindex=0;
	/**
	 * Set in onDestroy; httpData and upJiBenXinXi check it only before starting their thread.
	 */
	private Boolean isStop = false;
	/**
	 * Draft cache for this one record, written by the text watchers and by onActivityResult, and
	 * cleared only when the upload returns ztm "0".
	 */
	private SharedPreferences hcShare;
	private Editor hcEditor;
	private String camera_path = Environment.getExternalStorageDirectory()+"/zj_image";
	/**
	 * File name of the pending capture; kept in the saved state so the result can still be found
	 * if the activity is recreated while the camera is open.
	 */
	private String photo_name;
	
	//在反编码方法中使用
	private void fanbianmaFun()
	{
		// Only called from onLocationChanged after loc_lat and loc_lng are set, so both parse as
		// numbers. The fix comes from the GPS provider, so it is converted from the GPS coordinate
		// type before it is handed to the geocoder.
		LatLng baidu_dkLatLng,gps_latlng=new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));
		//将传递过来的GPS坐标转换为百度坐标
		CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordType.GPS);
		converter.coord(gps_latlng);
		baidu_dkLatLng = converter.convert();
		//根据经纬度反编码查询地址
		geoCoder = GeoCoder.newInstance();  
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() 
		{
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) 
			{
				//geo检索监听器  
			}
			
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) 
			{
				//获取反向地理编码结果  
				if(reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR)
				{
					text_weizhi2.setText("位置描述:"+reverseGeoCodeResult.getAddress());
				}else
				{
					text_weizhi2.setText("反编码失败!");
				}
			}
		});
		
		// The request carries the converted point, not the raw GPS point shown in text_weizhi.
		op = new ReverseGeoCodeOption();
		op.location(baidu_dkLatLng); //设置反地理编码位置坐标  
		geoCoder.reverseGeoCode(op);  
		//发起反地理编码请求(经纬度->地址信息)  
		geoCoder.reverseGeoCode(op);
		
		geoCoder.reverseGeoCode(op);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features have to be requested before setContentView further down.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Restores the capture state before the adapter is built, so a camera result that arrives
		// after recreation goes to the right slot and file name.
		if (savedInstanceState != null)
		{
			index = savedInstanceState.getInt("index");
			photo_name = savedInstanceState.getString("photo_name");
			loc_lat = savedInstanceState.getString("loc_lat", "");
			loc_lng = savedInstanceState.getString("loc_lng", "");
			imageArr = savedInstanceState.getStringArray("imageArr");
		}
		
		// Has to run before fanbianmaFun can create a GeoCoder on the first fix.
		SDKInitializer.initialize(getApplicationContext());
		
		setContentView(R.layout.dikuaishengengzhaopian);
		// The server address and the user id are read with "" as the default; both are sent as
		// host_url and host_u in the requests.
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url",MODE_PRIVATE);
		fuwuqi_qi_url = share.getString("fuwuqi_url","");
		share = getSharedPreferences("userid",MODE_PRIVATE);
		uid_qi = share.getString("userid","");
		//获取在PublicClass.java中的服务器地址
		PublicClass pc=new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		//获取用户智慧农业登录后的uid
		share = getSharedPreferences("rgzjzhlogin_success",MODE_PRIVATE);
		uid_rgzj = share.getString("userid","");
		//获取传递过来的值
		Intent ii =getIntent();
		chuan_id = ii.getStringExtra("id");
		chuan_alias= ii.getStringExtra("dkid");
		chuan_bz= ii.getStringExtra("bz");
		
		MyLog.e("tag", "传过来的id----"+chuan_id);
		// The cache name joins bz, id and alias, so each record keeps its own draft; a missing
		// extra is joined as the text "null".
		hcShare = getSharedPreferences("qipingtaidkshengengzjhc"+chuan_bz+chuan_id+chuan_alias,MODE_PRIVATE);
		hcEditor=hcShare.edit();
		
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
		edit_xiangmuqu= (EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe= (EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name = (EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua = (EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
		
		edit_zjmj= (EditText) findViewById(R.id.nongjichezhaopian_edit_zhijianmianji);
		edit_zjrq= (EditText) findViewById(R.id.nongjichezhaopian_edit_zhijianriqi);
		edit_zysj= (EditText) findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);
		edit_beizhu= (EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
		
		mListView = (ListView) findViewById(R.id.nongjichezhaopian_listview);
		// The adapter is given both photo arrays, this activity as its click listener and the
		// server address.
		mAdapter = new DiKuaiShenGengZhiJianJiLuXiangQingBaseAdapter(this,imageArr,upImageArr,this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		
		blackView = findViewById(R.id.nongjichezhaopian_blackview);
		proBar = (ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		
		bigImage = (ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		
		locManager = (LocationManager) getSystemService(LOCATION_SERVICE); //构建位置管理器  
		//判断GPS是否打开
		if (!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER))
		{
			Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,"请打开GPS定位",Toast.LENGTH_LONG).show();
		}
		//“gps”参数是指定位置服务的提供者
		gpsListener = new LocationListener()
		{
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras)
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
				// Six decimals are kept here; the photo stamp later shows four.
				loc_lat = String.format(Locale.US, "%.6f",loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f",loc.getLongitude());
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				if(!isFanMa)
				{
					isFanMa = true;
					fanbianmaFun();
				}
			}
		};
		
		// If neither location permission is granted, it is requested here and location updates
		// start once it is granted. The date, the record load and all the text-change caching
		// below are set up either way.
		if (ActivityCompat.checkSelfPermission(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(
						DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
		{
			// Request code 103 is matched in onRequestPermissionsResult, which starts the same
			// updates once either permission is granted.
			ActivityCompat.requestPermissions(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		}else
		{
			// GPS-only updates every 2000 ms with no minimum distance; they continue until
			// onDestroy removes them.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0,gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		
		// The date is only displayed and is not part of either request.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate   =  new Date(System.currentTimeMillis());//获取当前时间
		String 	str   =   formatter.format(curDate);
		text_riqi.setText("日期:"+str);
		
		// The overlay and spinner stay visible until one of the load handlers hides them. With no
		// network at start they are hidden again at once.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		if(!isNetConnected(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this) )
		{
			Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,"请连接网络",Toast.LENGTH_LONG).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}else
		{
			httpData();
		}
		
		// Each watcher commits its field to the draft cache on every change. setText in
		// handler_hqsuc also fires them, so the loaded values are written to the cache as well.
		edit_xiangmuqu.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				//改变数据后将数据保存起来
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				//改变数据后将数据保存起来
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		edit_name.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				//改变数据后将数据保存起来
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				//改变数据后将数据保存起来
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjmj.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				//改变数据后将数据保存起来
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zysj.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				//改变数据后将数据保存起来
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjrq.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				//改变数据后将数据保存起来
				hcEditor.putString("zjrq", edit_zjrq.getText().toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				//改变数据后将数据保存起来
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// Back arrow closes the screen without saving to the server; drafts stay in the cache.
			case R.id.biaoti_titleblack_image:{finish();}  break;
			case R.id.biaoti_title_rightbutton1:  break;
			// Checks run in order: network, GPS fix, the four required fields non-empty, none of
			// them containing "$", then an optional note that also may not contain "$".
			case R.id.biaoti_title_rightbutton2: 
			{
				if(!isNetConnected(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this))
				{
					Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				}else if(loc_lat.equals(""))
				{
					Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				}else
				{
					if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0||
							edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0)
					{
						Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
					}else if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")||
							edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$"))
					{
						Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
					}else 
					{
						if(edit_beizhu.getText().toString().length()!=0)
						{
							if(edit_beizhu.getText().toString().contains("$"))
							{
								Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						blackView.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						
						// Finds the first photo slot at or after upindex. Example: upindex 0 with
						// photos only in slots 2 and 5 gives upindex 2 and uploadImage; with no
						// photos the loop ends at i 13 and only the text is sent.
						int i;
						for (i = upindex; i < imageArr.length; i++) 
						{
							if(!imageArr[i].equals(""))
							{
								upindex=i;
								break;
							}
						}
						
						// When upindex is already 13 the loop does not run, so after a finished
						// pass the photos are not sent again and only the text is posted.
						if(i!=13&&upindex!=13)
						{
							uploadImage();
						}else
						{
							upJiBenXinXi();
						}
					}
				}
			    break;
			}
			case R.id.nongjichezhaopian_bigimage:
			{
				// Resets the large view to the default drawable before hiding it so the shown
				// bitmap is no longer referenced.
				bigImage.setImageResource(R.drawable.moren);
				System.gc();
				bigImage.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	private void uploadImage()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Uploads the file at slot upindex; the reply "重新上传" or any reply that does not
				// split into exactly two comma parts counts as a failure.
				String RequestURL=fuwuqi_url+"FileUploadServlet";
				File file = new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(file,RequestURL);
				MyLog.e("tag","res:"+res);
				if(res.equals("重新上传"))
				{
					handler_pfail.sendEmptyMessage(2);
				}else
				{
					String[] arr = res.split(",");
					if(arr.length==2)
					{
						Message mess = new Message();
						mess.obj=res;
						handler_psucc.sendMessage(mess);
					}else
					{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}
	//图片上传失败
	private Handler handler_pfail = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// upindex is left at the failed slot, so the next press retries from that photo.
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	
	//图片上传成功
	private Handler handler_psucc = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			// Keeps the second comma part as the server name. Example: reply "a,b" stores "b" in
			// upImageArr[upindex].
			String[] arr= ((String) msg.obj).split(",");
			upImageArr[upindex] = arr[1];
			int i;
			// Searches from the slot after the one just uploaded. With photos in slots 2 and 5,
			// finishing 2 sets upindex 5 and uploads again; finishing 5 leaves i at 13, so the
			// text is posted.
			for (i = upindex+1; i < imageArr.length; i++)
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
			}else
			{
				uploadImage();
			}
		};
	};
	/**
	 * 上传基本数据(只上传文字)
	 */
	private void upJiBenXinXi()
	{
		if (!isStop) 
		{
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Joins all 13 server names with "$", writing "0" for an empty slot. Example:
					// only slot 1 set to "x.jpg" gives "0$x.jpg$0" followed by ten more "$0".
					// Slots loaded from the server with no new local photo keep their old names.
					String all_url=fuwuqi_url+upload_url;
					
					String zhStr="";
					for (int i = 0; i < upImageArr.length; i++)
					{
						if(i==0)
						{
							if(upImageArr[i].equals(""))
							{
								zhStr="0";
							}else
							{
								zhStr=upImageArr[i];
							}
						}else
						{
							if(upImageArr[i].equals(""))
							{
								zhStr=zhStr+"$0";
							}else
							{
								zhStr=zhStr+"$"+upImageArr[i];
							}
						}
					}
					// Same endpoint as httpData; "m" is "check" here. The note is sent under the
					// key "biezhu", the key the load reply also uses.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("id",chuan_id));
					params.add(new BasicNameValuePair("xian",edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe",edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming",edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua",edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng",loc_lng));
					params.add(new BasicNameValuePair("lat",loc_lat));
					params.add(new BasicNameValuePair("leixing","2"));
					params.add(new BasicNameValuePair("zuoye","8"));

					params.add(new BasicNameValuePair("biezhu",edit_beizhu.getText().toString()));
					
					params.add(new BasicNameValuePair("zjmj",edit_zjmj.getText().toString()));
					params.add(new BasicNameValuePair("zjrq",edit_zjrq.getText().toString()));
					params.add(new BasicNameValuePair("zysj",edit_zysj.getText().toString()));
					params.add(new BasicNameValuePair("photos",zhStr));//图片名，每个图片名以$分割
					
					params.add(new BasicNameValuePair("alias",chuan_alias));
					params.add(new BasicNameValuePair("host_url",fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u",uid_qi));
					params.add(new BasicNameValuePair("u",uid_rgzj));
					
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this);
					String result=postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:"+result);
					
					// A JSON parse error is reported like a reply without ztm.
					if(result==null||result.length()==0)
					{
						handler_null.sendEmptyMessage(0);
					}else
					{
						try 
						{
							JSONObject obj = new JSONObject(result);
							if(obj.has("ztm"))
							{
								String ztm=obj.getString("ztm");
								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);
							}else
							{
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
	
	//返回为null
	private Handler handler_null = new Handler()
	{
		// Each result handler sets upindex to 13, so after any text reply the next press skips the
		// photo pass and posts the text again.
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	//返回数据中无ztm
	private Handler handler_ztm = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	//有数据
	private Handler handler_data = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			String ztm=(String) msg.obj;
			// "0" is success: every draft key, photos included, is cleared and the screen closes.
			// Any other code only shows a toast, and the draft is kept.
			if(ztm.equals("001101"))
			{
				Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,"用户登录超时", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000103"))
			{
				Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,"参数错误", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000102"))
			{
				Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,"无效访问", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("0"))
			{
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
				//返回0表示上传成功
				Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,"上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else
			{
				Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this,"ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	//拍照回调
	@Override
	public void paizhaoclickFun(int position) 
	{
		// A fix is required because onActivityResult parses loc_lat and loc_lng to stamp the
		// photo.
		if(loc_lat.equals(""))
		{
			Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else
		{
			index=position;
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
			if (!path1.exists()){  
				path1.mkdirs();  
			}  
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate   =  new Date(System.currentTimeMillis());//获取当前时间
			String 	str   =   formatter.format(curDate);
			// The name has one-second resolution, so two captures within the same second use the
			// same file.
			photo_name = "MT"+str+".jpg";
			File file=new  File(path1, photo_name);			
			itent_pai.putExtra ( "orientation" , 0 ); 
			// The camera writes the full-size image to this file; request code 102 is not checked
			// in onActivityResult, which only looks at the result code.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file)); 
			startActivityForResult(itent_pai, 102) ;
		}
	}
	//大图显示回调
	@Override
	public void imageclickFun(Bitmap bitm) 
	{
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the slot and the cache unchanged.
		if (resultCode==RESULT_OK) 
		{
			//用户点击了从相机获取
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return ;
			}
			Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
			if(bit==null)
			{
				Toast.makeText(this, "照片读取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Decoded bitmaps are immutable, so a mutable RGB_565 copy is made for the Canvas to
			// draw on.
			Bitmap newBit=bit.copy(Bitmap.Config.RGB_565, true);
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26);
			String familyName ="宋体";
			Typeface typeFace =Typeface.create(familyName,Typeface.BOLD);
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Align.LEFT);
		    
		        // Stamps longitude then latitude with four decimals in red, 20 px from the left
		        // and 30 px above the bottom of the image.
		        mCanvas.drawText("坐标: "+String.format("%.4f",Double.parseDouble(loc_lng))+","+String.format("%.4f",Double.parseDouble(loc_lat)), 20, bit.getHeight()-30, textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			if(!bit.isRecycled())
			{
				bit.recycle();
				System.gc();
			}
			File dir =new File(camera_path);  
			if (!dir.exists())
			{
				dir.mkdir();
			}
			// Overwrites the camera's file with the stamped, downsized JPEG at quality 70. A write
			// failure is only logged and the path is still recorded.
			File file=new  File(dir, photo_name); 
			try 
			{
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				newBit.compress(CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}
			imageArr[index]=camera_path+"/"+photo_name;
			// Moves the upload start back to the new photo. Example: after a finished pass
			// (upindex 13), a new photo in slot 4 makes the next press upload slot 4 and every
			// later non-empty slot.
			if(index<upindex)
			{
				upindex=index;
			}
			mAdapter.notifyDataSetChanged();
			
			MyLog.e("tag", "照片的路径:"+imageArr[index]);
			
			//保存图片到缓存数组中
			String zhStr="";
			for (int i = 0; i < imageArr.length; i++)
			{
				if(i==0)
				{
					if(imageArr[i].equals(""))
					{
						zhStr="0";
					}else
					{
						zhStr=imageArr[i];
					}
				}else
				{
					if(imageArr[i].equals(""))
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
	/**
	 * The annotation covers inPurgeable and inInputShareable, which are deprecated.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap compressImageFromFile(String srcPath) 
	{
	    BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	    newOpts.inJustDecodeBounds = true;//只读边,不读内容  
	    Bitmap bitmap;
			try 
			{
				// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
				// pixels are decoded.
				BitmapFactory.decodeFile(srcPath,newOpts);
				int w = newOpts.outWidth;  
				int h = newOpts.outHeight; 
				int hh = 640;
				int ww = 480;
				int be = 0;// be=1表示不缩放  
				int heightRatio,widthRatio;
				// The divisions are integer divisions, so the ratios round down. Example: a
				// 3000x4000 portrait gives 4000/640 = 6 and 3000/480 = 6, so be is 6. The decoder
				// rounds inSampleSize down to a power of two, which makes this 4.
				if (h > w) 
				{
					heightRatio = (int) Math.ceil(newOpts.outHeight / hh);
					widthRatio = (int) Math.ceil(newOpts.outWidth / ww);
				} else 
				{
					heightRatio = (int) Math.ceil(newOpts.outHeight / ww);
					widthRatio = (int) Math.ceil(newOpts.outWidth / hh);
				}
				if (heightRatio >= widthRatio)
					be = widthRatio;
				else
					be = heightRatio;
				MyLog.e("tag", "压缩比率:"+be);
				// be=1表示不缩放  
				if (be > 0) 
				{
					newOpts.inSampleSize = be;
				} else 
				{
					newOpts.inSampleSize = 3;
				}
				newOpts.inPreferredConfig = Config.RGB_565;//降低图片从ARGB888到RGB565  
				newOpts.inPurgeable = true;// 同时设置才会有效  
				newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收 
		
				newOpts.inJustDecodeBounds = false;  
				FileInputStream is = new FileInputStream(srcPath);  
				// Returns null from decodeStream when the file cannot be decoded; the caller
				// checks for null.
				bitmap = BitmapFactory.decodeStream(is, null, newOpts);  
				is.close();  
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			}catch (IOException e) {
				e.printStackTrace();
				return null;
			} 
		return bitmap;
	}
	
	private void httpData() 
	{
		if (!isStop) 
		{
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					String all_url=fuwuqi_url+huoqu_url;
					MyLog.e("tag", "获取url:"+all_url);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// Same endpoint as upJiBenXinXi with "m" set to "find"; only the first element
					// of the returned data array is used.
					params.add(new BasicNameValuePair("m", "find"));
					params.add(new BasicNameValuePair("leixing", "2"));
					params.add(new BasicNameValuePair("zuoye", "8"));
					
					params.add(new BasicNameValuePair("id", chuan_id));
					params.add(new BasicNameValuePair("alias", chuan_alias));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("u", uid_rgzj));
					
					params.add(new BasicNameValuePair("pageNo","1"));
					params.add(new BasicNameValuePair("pageSize","30"));
					
					HttpPostRequest postRe = new HttpPostRequest(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this);
					String result=postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "返回数据:"+result);
					if(result==null||result.length()==0)
					{
						handler_hqnull.sendEmptyMessage(0);
					}else
					{
						try 
						{
							JSONObject obj=new JSONObject(result);
							// Missing ztm and a non-zero ztm both go to handler_hqztm, and so do a
							// JSON error or an empty data array (getJSONObject throws).
							if(obj.has("ztm")&&obj.getString("ztm").equals("0"))
							{
								JSONArray arr=obj.getJSONArray("data");
								JSONObject obj2=arr.getJSONObject(0);
								upXian=obj2.getString("xian");//项目县
								upHezuoshe=obj2.getString("hezuoshe");//合作社
								upXingming=obj2.getString("xingming");//姓名
								upDianhua=obj2.getString("dianhua");//电话
								
								upZJMJ=obj2.getString("zjmj");//质检面积
								upZYSJ=obj2.getString("zysj");//作业时间
								upZJRQ=obj2.getString("zjrq");//质检日期
								upBeizhu=obj2.getString("biezhu");
								
								// "$" is a regex anchor, so it is wrapped in a character class to
								// split on the literal character. Entries of "0" leave that slot
								// of upImageArr unchanged.
								String[] rr=obj2.getString("photos").split("[$]");
								for (int i = 0; i < rr.length; i++) 
								{
									if(!rr[i].equals("0"))
									{
										upImageArr[i]=rr[i];
									}
								}
								handler_hqsuc.sendEmptyMessage(2);
							}else
							{
								handler_hqztm.sendEmptyMessage(1);
							}
							
						} catch (JSONException e) 
						{
							e.printStackTrace();
							handler_hqztm.sendEmptyMessage(1);
						}
					}
				}
			}).start();
		}
		
	}
	//获取时返回数据显示为null
	private Handler handler_hqnull = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		};
	};
	//获取时返回数据中无ztm或ztm不为0
	private Handler handler_hqztm = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			Toast.makeText(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		};
	};
	//获取成功
	private Handler handler_hqsuc = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			// Refreshes the list after upImageArr was filled on the worker thread.
			mAdapter.notifyDataSetChanged();
			//获取到的默认数据都获取到了，为了获取每个地块中最新的数据，将下面数据显示为当前存储在手机中的数据
			//获取手机中存储的数据获取到了，说明在没有上传成功时改变了数据，没成功就不置空
			if(!hcShare.getString("xian", "").equals(""))
			{
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			}else
			{
				edit_xiangmuqu.setText(upXian);
			}
			if(!hcShare.getString("hezuoshe", "").equals(""))
			{
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			}else
			{
				edit_hezuoshe.setText(upHezuoshe);
			}
			if(!hcShare.getString("name", "").equals(""))
			{
				edit_name.setText(hcShare.getString("name", ""));
			}else
			{
				edit_name.setText(upXingming);
			}
			if(!hcShare.getString("dianhua", "").equals(""))
			{
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			}else
			{
				edit_dianhua.setText(upDianhua);
			}
			
			if(!hcShare.getString("zjmj", "").equals(""))
			{
				edit_zjmj.setText(hcShare.getString("zjmj", ""));
			}else
			{
				edit_zjmj.setText(upZJMJ);
			}
			if(!hcShare.getString("zysj", "").equals(""))
			{
				edit_zysj.setText(hcShare.getString("zysj", ""));
			}else
			{
				edit_zysj.setText(upZYSJ);
			}
			if(!hcShare.getString("zjrq", "").equals(""))
			{
				edit_zjrq.setText(hcShare.getString("zjrq", ""));
			}else
			{
				edit_zjrq.setText(upZJRQ);
			}
			if(!hcShare.getString("beizhu", "").equals(""))
			{
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}else
			{
				edit_beizhu.setText(upBeizhu);
			}
			//显示图片
			if(!hcShare.getString("photos", "").equals(""))
			{
				String[] aa=hcShare.getString("photos", "").split("[$]");
				for (int i = 0; i < aa.length; i++)
				{
					if(aa[i].equals("0"))
					{
						imageArr[i]="";
					}else
					{
						imageArr[i]=aa[i];
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	};
	
	/**
	 * Returns false for a null context or no active network, and otherwise the network's
	 * isAvailable value.
	 */
	public boolean isNetConnected(Context context) 
	{
		if (context != null) 
		{
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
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
		// Either permission is enough to start the same GPS-provider updates that onCreate starts
		// when permission is already held.
		if (requestCode == 103 && locManager != null
				&& (ActivityCompat.checkSelfPermission(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(DiKuaiShenGengXinZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
		{
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0,gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// index and photo_name let a camera result find its slot and file after recreation; the
		// fix and imageArr avoid waiting for a new fix or losing paths.
		outState.putInt("index", index);
		outState.putString("photo_name", photo_name);
		outState.putString("loc_lat", loc_lat);
		outState.putString("loc_lng", loc_lng);
		outState.putStringArray("imageArr", imageArr);
	}

	@Override
	protected void onDestroy() 
	{
		// Stops new load or upload threads from starting; threads already running still post to
		// their handlers.
		isStop = true;
		if(locManager != null)
		{
			// Removing the listener stops the 2-second GPS updates that would otherwise keep
			// calling into this destroyed activity.
			locManager.removeUpdates(gpsListener);  //取消位置更新 
			locManager = null;
		}
		if(gpsListener != null)
		{
			gpsListener = null;
		}
		super.onDestroy();
	}
}
