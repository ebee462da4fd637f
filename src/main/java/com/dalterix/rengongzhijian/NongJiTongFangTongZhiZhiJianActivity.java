/*
 * Runs a single inspection-record form: it captures GPS, photos and text fields and sends them to
 * a server. The GPS listener fills the latitude and longitude strings, which gate both taking
 * photos and uploading. A reverse-geocode lookup runs once, on the first fix, to show an address.
 * Each photo is compressed, stamped with the coordinates and stored in one of 13 slots in
 * imageArr. On upload, photos go one at a time on background threads, each server id landing in
 * the matching slot of upImageArr, and the form plus the '$'-joined id list is posted last. Text
 * fields and photo paths are cached in SharedPreferences so an unfinished form survives a restart;
 * the cache is cleared only when the server replies with code "0".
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
import com.dalterix.adapter.NongJiTongFangTongZhiZhiJianBaseAdapter;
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

public class NongJiTongFangTongZhiZhiJianActivity extends Activity implements View.OnClickListener,NongJiTongFangTongZhiZhiJianBaseAdapter.MyNongJiTFTZZhaoPianListener
{
	
	/**
	 * Relative path that upJiBenXinXi appends to the server base URL read in onCreate.
	 */
	private String upload_url="NZhijian.do";
	/**
	 * Both stay "" until the first GPS fix; paizhaoclickFun and the upload click test loc_lat
	 * against "" to refuse work before a fix exists.
	 */
	private String loc_lat="",loc_lng="";//定位的经纬度,分别为纬度、经度
	private TextView biaotiText,text_riqi,text_weizhi,text_weizhi2;//标题text
	private ImageView blackImage;//标题左上角的按钮
	private TextView rightText1,rightText2;//标题中间和右上角的文字
	private LocationManager locManager;
	private LocationListener gpsListener;
	private ListView mListView;
	private NongJiTongFangTongZhiZhiJianBaseAdapter mAdapter;
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_beizhu;
	private View blackView;
	private ProgressBar proBar;
	private ImageView bigImage;//大图显示
	
	private GeoCoder geoCoder;  //存储位置信息
	private ReverseGeoCodeOption op;  //存储查询位置
	private boolean isFanMa=false;//是否已发起反编码
	
	private String uid,fuwuqi_url;
	private int index;//记录点击的是哪个图像
	/**
	 * Local file paths of the 13 photo slots, with "" for an empty slot; the list adapter gets
	 * this same array.
	 */
	private String[] imageArr={"","","","","","","","","","","","",""};
	/**
	 * Server ids for the slots in imageArr, index for index; "" means that slot has not been
	 * uploaded yet.
	 */
	private String[] upImageArr={"","","","","","","","","","","","",""};
	/**
	 * Ranges from 0 to 13; 13 means no photo is left to upload, so the next upload click posts
	 * only the form.
	 */
	private int upindex=0;//下一个要上传的图片的下标
	private String photo_name;//照片的名称
	/**
	 * Set in onDestroy so upJiBenXinXi starts no new post once the activity is gone.
	 */
	private Boolean isStop=false;
	/**
	 * Cache for the unfinished form, under keys xian, hezuoshe, name, dianhua, beizhu and photos.
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	
	
	//照片保存路径
	private String camera_path = Environment.getExternalStorageDirectory()+"/zj_image";
	
	
	//图片上传失败
			private Handler handler_pfail =new Handler()
			{
				// These handlers are built on the main thread, so they run there even when upload
				// threads send to them. upindex is left at the failed slot, so the next upload
				// click tries that same photo again.
				public void handleMessage(Message msg) 
				{
					blackView.setVisibility(View.GONE);
					proBar.setVisibility(View.GONE);
					Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
				};
			};
			//图片上传成功,获取到图片的id值
			private Handler handler_psucc =new Handler()
			{
				public void handleMessage(Message msg)
				{
					// The reply has already been checked to split into exactly two comma parts,
					// and the second part is kept as the photo's server id.
					String res=(String)msg.obj;
					String[] arr=res.split(",");
					upImageArr[upindex]=arr[1];
					int i=upindex+1;
					// Looks for the next slot after the one just uploaded that holds a photo not
					// yet uploaded; empty slots are skipped and keep "" in upImageArr.
					for(i=upindex+1;i<imageArr.length;i++)
					{
						if(!imageArr[i].equals("")&&upImageArr[i].equals(""))
						{
							upindex = i;
							break;
						}
					}
						// When the scan finds no pending photo it runs off the end with i at 13,
						// the array length; then the form is posted.
						if(i==13)
					{
						upindex = 13;
						//上传基本信息
						upJiBenXinXi();
					}else
					{
						//上传图片
						uploadImage();
					}
				};
			};
			
			//返回结果为null
			private Handler handler_null =new Handler()
			{
				public void handleMessage(Message msg)
				{
					blackView.setVisibility(View.GONE);
					proBar.setVisibility(View.GONE);
					// Setting upindex to 13 makes the next upload click skip the photos, which all
					// have ids, and post only the form again.
					upindex = 13;
					Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
				};
			};
			//返回的结果中无ztm
			private Handler handler_ztm =new Handler()
			{
				public void handleMessage(Message msg)
				{
					blackView.setVisibility(View.GONE);
					proBar.setVisibility(View.GONE);
					upindex = 13;
					Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
				};
			};
			//返回的数据中含有ztm
			private Handler handler_data =new Handler()
			{
				public void handleMessage(Message msg)
				{
					blackView.setVisibility(View.GONE);
					proBar.setVisibility(View.GONE);
					// Every reply that reaches this handler ends the photo stage. A failed form
					// post is therefore retried without sending the photos again.
					upindex = 13;
					String ztm=(String)msg.obj;
					if(ztm.equals("001101"))
					{
						Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
					}else if(ztm.equals("000103"))
					{
						Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
					}
					else if(ztm.equals("000102"))
					{
						Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
					}
					else if(ztm.equals("0"))
					{
						// Only a "0" code clears the cached fields and photo list, so a form that
						// failed on the server stays cached for the next attempt.
						hcEditor.putString("xian", "");
						hcEditor.putString("hezuoshe", "");
						hcEditor.putString("name", "");
						hcEditor.putString("dianhua", "");
						hcEditor.putString("beizhu", "");
						hcEditor.putString("photos", "");
						hcEditor.commit();
						Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
						finish();
					}
					else
					{
						Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
					}
				};
			};
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//初始化地图
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjicheshengengzhaopian);
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		// The user id saved at login goes into every form post as parameter "u"; it is "" if none
		// was stored.
		SharedPreferences sre_share=getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
		uid=sre_share.getString("userid", "");
		hcShare=getSharedPreferences("njtongfangtongzhizjhc", Context.MODE_PRIVATE);
		hcEditor=hcShare.edit();
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);//设置标题
		biaotiText.setText("质检农机");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText1=(TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2=(TextView)findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);
		
		TextView t_name=(TextView)findViewById(R.id.nongjichezhaopian_text_name);
		String user_name="操作员姓名";
		t_name.setText(user_name);
		text_riqi=(TextView)findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi=(TextView)findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2=(TextView)findViewById(R.id.nongjichezhaopian_text_weizhi2);
		edit_xiangmuqu=(EditText)findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe=(EditText)findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name=(EditText)findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua=(EditText)findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_beizhu=(EditText)findViewById(R.id.nongjichezhaopian_edit_beizhu);
		mListView=(ListView)findViewById(R.id.nongjichezhaopian_listview);
		// The adapter reads imageArr to draw the photo rows and calls back into this activity
		// through paizhaoclickFun and imageclickFun.
		mAdapter=new NongJiTongFangTongZhiZhiJianBaseAdapter(this,imageArr,this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		bigImage=(ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		//获取经纬度
		locManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// This only warns; updates are still requested below, and loc_lat stays "" until a GPS fix
		// arrives.
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
		{
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		//创建位置监听器
		gpsListener = new LocationListener() 
		{
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			public void onProviderEnabled(String provider) {}
			public void onProviderDisabled(String provider) {}
			//位置发生改变后调用
			public void onLocationChanged(Location loc) 
			{
				// Locale.US makes sure the decimal separator is '.', which Double.parseDouble
				// needs in fanbianmaFun and onActivityResult. Six decimals, for example
				// "39.904200".
				loc_lat=String.format(Locale.US, "%.6f", loc.getLatitude());//纬度
				loc_lng=String.format(Locale.US, "%.6f", loc.getLongitude());//经度
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				
				// The flag makes the address lookup run once, on the first fix, while later fixes
				// only refresh the coordinate text.
				if(!isFanMa)
				{
					isFanMa=true;
					fanbianmaFun();
				}
				
			}
		};
		//判断权限
		if ((ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) 
				|| (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) 
		{
		
			// Updates are requested only if one of the two location permissions is granted.
			// Without them no fix ever arrives and photo taking and upload keep refusing. Updates
			// come from GPS at most every 2000 ms, with no minimum distance.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
		
		// The date is shown only; the form post does not send it.
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String public_time = df.format(curDate);
		text_riqi.setText("日期:"+public_time);
		
		// Each watcher commits on every edit. They are attached before the cached values are
		// restored below, so restoring text writes the same value back once.
		edit_xiangmuqu.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) 
			{
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_hezuoshe.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s)
			{
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		edit_name.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) 
			{
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) 
			{
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) 
			{
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
		
		// An empty cached value is skipped, leaving the field as the layout set it.
		if(!hcShare.getString("xian", "").equals(""))
		{
			edit_xiangmuqu.setText(hcShare.getString("xian", ""));
		}
		if(!hcShare.getString("hezuoshe", "").equals(""))
		{
			edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
		}
		if(!hcShare.getString("name", "").equals(""))
		{
			edit_name.setText(hcShare.getString("name", ""));
		}
		if(!hcShare.getString("dianhua", "").equals(""))
		{
			edit_dianhua.setText(hcShare.getString("dianhua", ""));
		}
		if(!hcShare.getString("beizhu", "").equals(""))
		{
			edit_beizhu.setText(hcShare.getString("beizhu", ""));
		}
		if(!hcShare.getString("photos", "").equals(""))
		{
			// The "[$]" character class splits on a literal '$', which on its own would be a regex
			// anchor. A "0" entry stands for an empty slot, as written by onActivityResult; for
			// example "0$/a.jpg$0" restores slot 1 only.
			String[] aa=hcShare.getString("photos", "").split("[$]");
			for(int i=0;i<aa.length;i++)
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
	}
	
	private void fanbianmaFun()
	{
		//GPS经纬度-》转百度经纬度
		LatLng gps_latlng=new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
		// Turns the GPS fix into the coordinate system used by the Baidu map SDK, which the
		// reverse geocoder below expects.
		CoordinateConverter converter  = new CoordinateConverter();  
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);  
		LatLng baidu_dkLatLng = converter.convert(); 

		//开启经纬度反编码
		geoCoder = GeoCoder.newInstance();   //初始化GeoCoder对象
		// The result arrives by callback, and only the second location line is updated from it.
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() 
		{
			
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) 
			{
				 // A null result or any error code shows a failure text; the coordinates on the
				 // first line are kept.
				 if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) 
				 {
					 text_weizhi2.setText("反编码失败!");
				 }
				 else 
				 {
					 text_weizhi2.setText("位置描述:"+result.getAddress());
				 } 
			}
			
			public void onGetGeoCodeResult(GeoCodeResult result) 
			{
			}
		});
		op = new ReverseGeoCodeOption();  //新建ReverseGeoCodeOption对象,为的是将lnaglat存储为查询对象
		op.location(baidu_dkLatLng); //将经纬度保存在查询对象中
		geoCoder.reverseGeoCode(op);   //开始查询位置信息
		geoCoder.reverseGeoCode(op);   //开始查询位置信息
		geoCoder.reverseGeoCode(op);   //开始查询位置信息
	}
	
	
	public void onClick(View v) 
	{
		int id=v.getId();
		if(id==R.id.biaoti_titleblack_image)
		{
			finish();
		}
		else if(id==R.id.biaoti_title_rightbutton2)
		{
			// The checks run in order: network, GPS fix, the four required fields, then '$' in any
			// field. The first failure shows a message and returns before the overlay is shown.
			if(!isNetConnected(NongJiTongFangTongZhiZhiJianActivity.this))
			{
				Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if(loc_lat.equals(""))
			{
				Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0
					||edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0)
			{
				Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")
					||edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$"))
			{
				Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_beizhu.getText().toString().length()!=0)
			{
				if(edit_beizhu.getText().toString().contains("$"))
				{
					Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			// The overlay and spinner stay up until one of the handlers hides them after a reply.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			//判断有无照片没有上传
			int i;
			// The scan starts at upindex rather than 0, so ids already received are kept and
			// upload resumes at the first pending slot. For example, with photos in slots 0 and 2
			// and only slot 0 uploaded, upindex ends at 2.
			for(i=upindex;i<imageArr.length;i++)
			{
				if(!imageArr[i].equals("")&&upImageArr[i].equals(""))
				{
					upindex = i;
					break;
				}
			}
			// The loop is skipped when upindex is 13, leaving i at 13; both cases mean no photo is
			// pending.
			if(i==13||upindex==13)
			{
				//上传基本信息
				upJiBenXinXi();
			}else
			{
				//上传图片
				uploadImage();
			}
		}
		else if(id==R.id.nongjichezhaopian_bigimage)
		{
			// Closing the full-size view swaps in a default drawable before hiding it, so the
			// shown bitmap is no longer held by the view.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		}
	}
	/**
	 * 上传照片
	 */
	private void uploadImage()
	{
		Thread thread=new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Runs off the main thread because the upload blocks on the network; results come
				// back only through the handlers.
				String RequestURL=fuwuqi_url+"FileUploadServlet";
				File file=new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				// The upload helper returns this fixed text when it fails; any other reply counts
				// as success only if it splits into exactly two comma parts.
				if(res.equals("重新上传"))
				{
					handler_pfail.sendEmptyMessage(2);
				}else
				{
					String[] arr=res.split(",");
					if(arr.length==2)
					{
						Message mess=new Message();
						mess.obj=res;
						handler_psucc.sendMessage(mess);
					}else
					{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 上传基本信息
	 */
	private void upJiBenXinXi()
	{
		// Once onDestroy has run, no post is started, and the overlay stays as it is.
		if(!isStop)
		{
			Thread thread=new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					//上传基本信息
					String all_url=fuwuqi_url+upload_url;
					// Joins the 13 server ids with '$', with "0" for a slot with no id. For
					// example, ids "a" in slot 0 and "b" in slot 2 give
					// "a$0$b$0$0$0$0$0$0$0$0$0$0".
					String zhStr="";
					for(int i=0;i<upImageArr.length;i++)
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
					
					// The field values are read from the views on this background thread, just
					// before the request is built.
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "check"));
					
					params.add(new BasicNameValuePair("id","0"));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng",loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					params.add(new BasicNameValuePair("leixing", "1"));
					params.add(new BasicNameValuePair("zuoye", "2"));
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));			
					
					params.add(new BasicNameValuePair("u", uid));
					HttpPostRequest postRe=new HttpPostRequest(NongJiTongFangTongZhiZhiJianActivity.this);
					// The post blocks this thread until the server replies.
					String result=postRe.httpPostRequest(all_url, params);
					MyLog.e("tag","结果:"+result);
					
					// A null or empty reply, a reply without "ztm", and a reply with "ztm" each go
					// to their own handler. A reply that is not valid JSON goes to the failure
					// handler.
					if(result==null||result.length()==0)
					{
						handler_null.sendEmptyMessage(0);
					}else
					{
						JSONObject obj = null;
						try
						{
							obj = new JSONObject(result);
							if(!obj.has("ztm"))
							{
								handler_ztm.sendEmptyMessage(1);
							}else
							{
								String ztm=obj.getString("ztm");
								Message mess=new Message();
								mess.obj=ztm;
								handler_data.sendMessage(mess);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
							handler_pfail.sendEmptyMessage(2);
						}
					}
				}
			});
			thread.start();
		}
	}
	/**
	 * 自定义接口方法实现,拍照
	 * 拍照
	 */
	
	public void paizhaoclickFun(int position) 
	{
		// Photos need a fix because onActivityResult parses loc_lat and loc_lng to stamp the
		// image.
		if(loc_lat.equals(""))
		{
			Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		// index and photo_name are kept in fields because the camera result in onActivityResult
		// needs them to find the file and the slot.
		index=position;
		Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		//判断路径是否存在
		File path1=new File(camera_path);
		if(!path1.exists())
		{
			path1.mkdirs();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		// Names are made to the second, for example MT20240101093015.jpg, so two shots in the same
		// second get the same file name.
		photo_name = "MT" + format.format(date) + ".jpg";
		File file=new File(path1,photo_name);
		
		itent_pai.putExtra("orientation", 0); // 设置拍照方向
		itent_pai.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file)); // 设置保存路径
		// The camera writes the full-size photo straight to the file given as EXTRA_OUTPUT;
		// onActivityResult reads it back from camera_path and photo_name.
		startActivityForResult(itent_pai,102);
	}
	/**
	 * 自定义接口方法实现,显示大图
	 */
	
	public void imageclickFun(Bitmap bitmap) 
	{
		// Called by the adapter with a bitmap it already holds; tapping the big image hides it
		// again in onClick.
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the slot and the cache untouched.
		if(resultCode==RESULT_OK)
		{
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Decodes a reduced copy of the photo; null means the file could not be read.
			Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
			if(bit==null)
			{
				Toast.makeText(NongJiTongFangTongZhiZhiJianActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//在图片上进行涂鸦,创建一个CameraImage的bit的缓存副本
			Bitmap newBit=bit.copy(Bitmap.Config.RGB_565, true);
			//然后创建这张新图片的画布
			Canvas mCanvas=new Canvas(newBit);
			// The copy already holds the same pixels; the drawing below adds the red coordinate
			// label on top of them.
			mCanvas.drawBitmap(bit, 0,0, null);
			Paint textPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26);
			String familyName="宋体";
			Typeface typeFace=Typeface.create(familyName, Typeface.BOLD);
			textPaint.setTypeface(typeFace);
			// The label is drawn with its baseline 30 px above the bottom edge and 20 px in from
			// the left, longitude first, each with four decimals.
			textPaint.setTextAlign(Paint.Align.LEFT);
			//传入的位置指的是文字的左下角的位置
			mCanvas.drawText("坐标: "+String.format("%.4f", Double.parseDouble(loc_lng))+","+String.format("%.4f", Double.parseDouble(loc_lat)),20,bit.getHeight()-30,textPaint);
			//保存所有涂鸦
			mCanvas.save(Canvas.ALL_SAVE_FLAG);//保存save()
			// The stamped copy is then written over the camera's file, so the stored photo is the
			// smaller labelled version.
			mCanvas.restore();//存储图层restore()
			//将原图释放掉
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
			try
			{
				// Saved as JPEG at quality 70; on a write error the exception is only printed and
				// the slot below still gets the path.
				BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			}catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}catch (IOException e)
			{
				e.printStackTrace();
			}
			
			// A retaken slot gets its new path, and its old server id is cleared so that photo is
			// uploaded again.
			imageArr[index]=camera_path+"/"+photo_name;
			upImageArr[index]="";
			// Resetting to 0 makes the next upload click scan all slots from the start.
			upindex=0;
			mAdapter.notifyDataSetChanged();
			
			MyLog.e("tag","照片的路径:"+imageArr[index]);
			// Builds the same '$'-joined 13-entry list as the form post, but with local paths
			// instead of server ids, so onCreate can restore the slots.
			String zhStr="";
			for(int i=0;i<imageArr.length;i++)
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
			//释放空间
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
			// The first decode reads only the width and height, without loading pixels.
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;//只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);
			
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;		
			//设置想要的大小
			int hh=0;		
			int ww=0;
			// The target is 640x480, turned to match the photo; a portrait photo gets 480 wide by
			// 640 high.
			if(h>w)
			{
				hh = 640;
				ww = 480;
			}else
			{
				hh = 480;
				ww = 640;
			}
			//缩放比,取高、宽比例中较小的一个
			int ratio1 = (int) Math.ceil(newOpts.outHeight / hh);
			int ratio2 = (int) Math.ceil(newOpts.outWidth / ww);
			int ratio;
			// The smaller of the two whole-number quotients becomes the sample size. For example,
			// a 3264x2448 photo gives 2448/480 = 5 and 3264/640 = 5, so every fifth pixel is kept.
			if (ratio1 >= ratio2)
			{
				ratio = ratio2;
			} else
			{
				ratio = ratio1;
			}
			MyLog.e("tag", "压缩比率:"+ratio);
			// A photo smaller than the target on either side gives a quotient of 0, and then a
			// sample size of 3 is used.
			if (ratio > 0)
			{
				newOpts.inSampleSize = ratio;
			} else
			{
				newOpts.inSampleSize = 3;
			}
			// RGB_565 stores two bytes per pixel instead of four, which halves the memory used by
			// the decoded copy.
			newOpts.inPreferredConfig=Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;
			// The second decode reads the pixels with the sample size set; an open or read failure
			// returns null, as a failed decode does.
			FileInputStream is=new FileInputStream(srcPath);
			Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap1;
			
		}catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 判断网络是否连接可用
	 * 
	 * @param context
	 * @return
	 */
	public boolean isNetConnected(Context context) 
	{
		// Returns false for a null context or when there is no active network; otherwise it
		// returns the network's availability.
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
	protected void onDestroy() 
	{
		// This stops only new form posts; an upload thread already running still finishes and
		// sends to the handlers.
		isStop=true;
		if(locManager!=null)
		{
			// Stops the GPS updates requested in onCreate so the listener is no longer called
			// after the activity is gone.
			locManager.removeUpdates(gpsListener);
			locManager=null;
		}
		if(gpsListener!=null)
		{
			gpsListener=null;
		}
		super.onDestroy();
	}

}
