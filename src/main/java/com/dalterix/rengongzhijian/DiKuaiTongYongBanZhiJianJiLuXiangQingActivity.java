/*
 * Shows one inspection record of a plot, chosen by the id and zylx extras. The user can edit its
 * text fields, take up to 13 GPS-stamped photos and post the record back. On start a background
 * thread fetches the stored record, and handler_hqsuc fills each field from a per-record
 * SharedPreferences draft when that holds text, otherwise from the server. TextWatchers rewrite
 * the draft on every edit. Upload sends each filled photo slot in turn through handler_psucc,
 * collecting server names in upImageArr, then posts all fields with the joined photo list and
 * clears the draft on success.
 */
package com.dalterix.rengongzhijian;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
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
import com.dalterix.adapter.DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter;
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
 * Implements the adapter's listener so taps in the list come back here: paizhaoclickFun opens the
 * camera for a slot and imageclickFun shows a bitmap enlarged over the screen.
 */
public class DiKuaiTongYongBanZhiJianJiLuXiangQingActivity extends Activity implements
		View.OnClickListener,DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter.MyDiKuaiTYBJLXQZhaoPianListener
{
	private TextView biaotiText,rightText1,rightText2,text_riqi,text_weizhi,text_weizhi2;
	private ImageView blackImage,bigImage;
	private DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter mAdapter;
	private ListView mListView;
	private View blackView;
	private ProgressBar proBar;
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	/**
	 * Each of these eight fields has a TextWatcher that commits its text to hcShare under its own
	 * key (xian, hezuoshe, name, dianhua, zjmj, zysj, zjrq, beizhu) after every change.
	 */
	private EditText edit_name,edit_dianhua,edit_xiangmuqu,edit_hezuoshe,edit_zjmj,edit_zysj,edit_zjrq,edit_beizhu;
	private LocationManager locManager;
	private LocationListener gpsListener;
	private GeoCoder geoCoder;// 地理编码搜索
	private ReverseGeoCodeOption op;// 反地理编码参数
	/**
	 * Photo slot chosen in paizhaoclickFun; onActivityResult stores the new file path at this
	 * position once the camera returns.
	 */
	private int index;
	private String chuan_id,uid,fuwuqi_url;
	/**
	 * Fetch and upload go to the same endpoint; the m parameter, find or check, selects the action
	 * on the server.
	 */
	private String huoqu_url="NZhijian.do";
	private String upload_url="NZhijian.do";
	/**
	 * Empty until the first GPS fix, and an empty loc_lat blocks both photos and upload. Both are
	 * formatted with Locale.US so they always use a dot, which Double.parseDouble in fanbianmaFun
	 * and onActivityResult needs.
	 */
	private String loc_lat="",loc_lng="";
	/**
	 * Set on the first fix so the reverse geocode runs once per activity, not on every two-second
	 * update.
	 */
	private boolean isFanMa=false;
	private String chuan_zylx;
	/**
	 * Server values from the fetched record, used by handler_hqsuc only where the draft has no
	 * text for that field.
	 */
	private String upXian,upHezuoshe,upXingming,upDianhua,upZJMJ,upZYSJ,upZJRQ,upBeizhu;
	
	/**
	 * Local file paths of the photos, one per slot, with an empty string for an empty slot. The
	 * upload code compares indexes with the literal 13, so the length and that number must change
	 * together.
	 */
	private String[] imageArr=new String[]{"","","","","","","","","","","","",""};
	/**
	 * Names returned by the server per slot, filled from the fetched record's photos list and from
	 * each successful upload. Both arrays are handed to the adapter, and the code calls
	 * notifyDataSetChanged after changing them.
	 */
	private String[] upImageArr=new String[]{"","","","","","","","","","","","",""};
	/**
	 * Next slot to upload. The value 13 means every photo has been sent. The result handlers set
	 * it back to 13 after each metadata attempt, so the next press of upload rescans from the end
	 * and goes straight to the metadata post, unless a new photo has been taken since.
	 */
	private int upindex=0;
	/**
	 * Set in onDestroy; httpData and upJiBenXinXi start no new thread once it is true, but a
	 * thread already running still posts to its handler.
	 */
	private Boolean isStop=false;
	/**
	 * Folder for camera output; the camera writes each shot here and onActivityResult then
	 * overwrites it with the stamped copy.
	 */
	private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";
	/**
	 * File name of the shot in progress, set before the camera opens and read back in
	 * onActivityResult.
	 */
	private String photo_name;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The Baidu map SDK is initialised with the application context before GeoCoder is created
		// in fanbianmaFun.
		SDKInitializer.initialize(getApplicationContext()); 
		setContentView(R.layout.dikuaishengengzhaopian);
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		SharedPreferences share=getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
		uid=share.getString("userid","");
		Intent ii=getIntent();
		chuan_id=ii.getStringExtra("id");
		chuan_zylx=ii.getStringExtra("zylx");
		MyLog.e("tag", "传过来的id----"+chuan_id);
		// Draft store keyed by record id and work type, so each record keeps its own unsent edits
		// and photo paths.
		hcShare=getSharedPreferences("dktongyongbanzjhc"+chuan_id+"and"+chuan_zylx, Context.MODE_PRIVATE);
		hcEditor=hcShare.edit();
		//控件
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
		mAdapter=new DiKuaiTongYongBanZhiJianJiLuXiangQingBaseAdapter(this,imageArr,upImageArr,this,fuwuqi_url,chuan_zylx);
		mListView.setAdapter(mAdapter);
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		bigImage=(ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		locManager=(LocationManager)getSystemService(Service.LOCATION_SERVICE);
		// Only a warning; updates are still requested on the GPS provider while it is off, and no
		// fix arrives until the user turns it on.
		if(!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		gpsListener = new LocationListener() {
			public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
				
			}
			public void onProviderEnabled(String arg0) {
				
			}
			public void onProviderDisabled(String arg0) {
				
			}

			public void onLocationChanged(Location loc) {
				// Six decimals per update; for example a latitude of 39.9087243 is stored as
				// 39.908724 and shown in the position label.
				loc_lat=String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng=String.format(Locale.US, "%.6f", loc.getLongitude());
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				if(!isFanMa){
					isFanMa=true;
					fanbianmaFun();
				}
			}
		};
		//检查定位权限，两种都没有则先申请
		if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
				&& ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) 
		{
			// Without either location permission it is requested, and updates start once it is
			// granted. The date, the record fetch and the draft-saving text watchers are set up
			// either way.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		}
		else
		{
			// At most one update every 2000 ms with no minimum distance, so the coordinates keep
			// refreshing while the user stands still.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			
			text_weizhi.setText("GPS定位中......");
		}
		// The date label is display only; the record sends the text of edit_zjrq instead.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM.dd");
		Date curDate=new Date(System.currentTimeMillis());
		String str = sdf.format(curDate);// 获取当前时间
		text_riqi.setText("日期:" + str);
		 
		// The overlay and spinner block the screen until one of the fetch handlers hides them.
		// Without a network no fetch runs, so neither the server record nor the saved draft is
		// loaded into the form.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		
		if (!isNetConnected(this))
		{
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}else
		{
			httpData();
		}
		
		//edittext事件
		edit_xiangmuqu.addTextChangedListener(new TextWatcher()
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
				// Fires on every keystroke and also when handler_hqsuc sets the text, so server
				// values shown in a field are copied into the draft as well.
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
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}

	@Override
	public void onClick(View vv)
	{
		switch (vv.getId())
		{
		case R.id.biaoti_titleblack_image:
			DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this.finish();
			break;
		case R.id.biaoti_title_rightbutton2:
			// Checks run in order and stop at the first failure: network, a GPS fix, the four
			// required fields, a dollar sign in them, then a dollar sign in the remarks.
			if ( !isNetConnected(this))
			{
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else if(loc_lat.equals(""))
			{
				Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
			}else if(edit_xiangmuqu.getText().toString().length() == 0
					|| edit_hezuoshe.getText().toString().length() == 0
					|| edit_name.getText().toString().length() == 0
					|| edit_dianhua.getText().toString().length() == 0
					)
			{
				Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
			}else if(edit_xiangmuqu.getText().toString().contains("$")
					|| edit_hezuoshe.getText().toString().contains("$")
					|| edit_name.getText().toString().contains("$")
					|| edit_dianhua.getText().toString().contains("$")
					)
			{
				Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
			}else if(edit_beizhu.getText().toString().length() != 0 && (edit_beizhu.getText().toString().contains("$")))
			{
				Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
			}else
			{
				//上传
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				int i;
				// Finds the first filled slot from upindex on. With photos in slots 2 and 5 and
				// upindex 0 it stops at 2. With no filled slot at or after upindex, the loop ends
				// with i at 13 and upindex keeps its value.
				for (i = upindex; i < imageArr.length; i++)
				{
					if (!imageArr[i].equals(""))
					{
						upindex=i;
						break;
					}
				}
				// Either value being 13 goes straight to the metadata post, so a record with no
				// photo left to send is still posted.
				if(i!=13 && upindex!=13)
				{
					uploadImage();
				}else
				{
					upJiBenXinXi();
				}
			}
			break;
		case R.id.biaoti_title_rightbutton1:
			
			break;
		case R.id.nongjichezhaopian_bigimage:
			// The default drawable replaces the big bitmap before hiding so the view no longer
			// holds it.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		}
	}
	
	//上传图片
		private void uploadImage()
		{
			new Thread(new Runnable()
			{
				@SuppressWarnings("static-access")
				@Override
				public void run()
				{
					String RequestURL=fuwuqi_url+"FileUploadServlet";
					// Sends only the file at upindex; each call uploads one slot, and
					// handler_psucc starts the next.
					File file=new File(imageArr[upindex]);
					String res=UploadImageUtil.uploadFile(file, RequestURL);
					MyLog.e("tag", "res:"+res);
					if(res.equals("重新上传"))
					{
						handler_pfail.sendEmptyMessage(2);
					}else
					{
						// Any reply other than the retry text counts as success only when it
						// splits on commas into exactly two parts; the second part is the name
						// kept for the slot.
						String[] arr=res.split(",");
						if(arr.length == 2)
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
			}).start();
		}
		private Handler handler_pfail=new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				// upindex stays at the failed slot, so the next press of upload resumes there and
				// earlier slots are not sent again.
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"上传失败,请重新上传", Toast.LENGTH_SHORT).show();
			};
		};
		private Handler handler_psucc=new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				String res=(String)msg.obj;
				String[] arr=res.split(",");
				// Stores the server name for the slot just sent, then looks for the next filled
				// slot after it. In the example, after slot 2 it finds 5 and uploads again; after
				// slot 5 nothing is left, i reaches 13 and the metadata post starts.
				upImageArr[upindex]=arr[1];
				int i;
				for(i=upindex+1;i<imageArr.length;i++)
				{
					if(!imageArr[i].equals(""))
					{
						upindex=i;
						break;
					}
				}
				if(i == 13)
				{
					upindex=13;
					upJiBenXinXi();
				}else
				{
					uploadImage();
				}
			};
		};
	
	//上传基本信息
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
						// Lists all 13 slots of upImageArr joined by dollar signs, with 0 for an
						// empty slot; names a in slot 0 and b in slot 2 give
						// a$0$b$0$0$0$0$0$0$0$0$0$0.
						String zhStr = "";
						for (int i = 0; i < upImageArr.length; i++)
						{
							if (i == 0)
							{
								if (upImageArr[i].equals(""))
								{
									zhStr = "0";
								} else
								{
									zhStr = upImageArr[i];
								}
							} else
							{
								if (upImageArr[i].equals(""))
								{
									zhStr = zhStr + "$0";
								} else
								{
									zhStr = zhStr + "$" + upImageArr[i];
								}
							}
						}
						// Field text is read when this thread runs, not when upload was pressed;
						// leixing is fixed at 2, the same value the fetch sends.
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m","check"));
						params.add(new BasicNameValuePair("id",chuan_id));
						params.add(new BasicNameValuePair("xian",edit_xiangmuqu.getText().toString()));//项目县
						params.add(new BasicNameValuePair("hezuoshe",edit_hezuoshe.getText().toString()));//合作社
						params.add(new BasicNameValuePair("xingming",edit_name.getText().toString()));//姓名
						params.add(new BasicNameValuePair("dianhua",edit_dianhua.getText().toString()));//电话
						params.add(new BasicNameValuePair("lng",loc_lng));//经度
						params.add(new BasicNameValuePair("lat",loc_lat));//纬度
						params.add(new BasicNameValuePair("leixing","2"));
						params.add(new BasicNameValuePair("zuoye",chuan_zylx));
						params.add(new BasicNameValuePair("biezhu",edit_beizhu.getText().toString()));//备注
						params.add(new BasicNameValuePair("zjmj",edit_zjmj.getText().toString()));//质检面积
						params.add(new BasicNameValuePair("zjrq",edit_zjrq.getText().toString()));//质检日期
						params.add(new BasicNameValuePair("zysj",edit_zysj.getText().toString()));//作业时间
						params.add(new BasicNameValuePair("photos",zhStr));//照片
						params.add(new BasicNameValuePair("u",uid));// 用户id
						
						HttpPostRequest postRe = new HttpPostRequest(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this);
						String result = postRe.httpPostRequest(all_url, params);
			
						MyLog.e("tag","结果:" + result);
						// A null or empty reply goes to handler_null, a reply that is not JSON or
						// has no ztm to handler_ztm, and any ztm value to handler_data.
						if (result != null && result.length() != 0)
						{
							try
							{
								JSONObject obj = new JSONObject(result);
								if(!obj.has("ztm"))
								{
									handler_ztm.sendEmptyMessage(1);
									return;
								}
								String ztm=obj.getString("ztm");
								Message mess=new Message();
								mess.obj=ztm;
								handler_data.sendMessage(mess);
							} catch (JSONException e)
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
		private Handler handler_null=new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				upindex=13;
				Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
			};
		};
		private Handler handler_ztm=new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				upindex=13;
				Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
			};
		};
		private Handler handler_data=new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				upindex=13;
				String ztm=(String)msg.obj;
				// Known error codes show their own message and 0 means success. Any other code is
				// shown as it came; on every non-zero code the form and the uploaded names stay,
				// so upload can be pressed again.
				if(ztm.equals("001101"))
				{
					Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"用户登录超时", Toast.LENGTH_SHORT).show();
				}else if(ztm.equals("000103"))
				{
					Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"参数错误", Toast.LENGTH_SHORT).show();
				}else if(ztm.equals("000102"))
				{
					Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"无效访问", Toast.LENGTH_SHORT).show();
				}else if(ztm.equals("0"))
				{
					// Empty strings rather than removed keys, since every reader of the draft
					// treats an empty value as no draft.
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
					Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"上传成功", Toast.LENGTH_SHORT).show();
					DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this.finish();
				}else
				{
					Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
				}
			};
		};
	
	@Override//拍照的接口方法
	public void paizhaoclickFun(int position)
	{
		// A fix is required first because onActivityResult stamps the current coordinates on the
		// photo.
		if(loc_lat.equals(""))
		{
			Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else
		{
			 index=position;
			 Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 File path1 = new File(camera_path);
			 if (!path1.exists())
			 {
			  //新建文件夹zj_image
			  path1.mkdirs();
			 }
			 //时间
			 SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmmss");
			 Date curDate=new Date(System.currentTimeMillis());
			 String str = sdf.format(curDate);
			 //新建照片文件
			 photo_name = "MT" + str + ".jpg";
			 File file_pai = new File(path1, photo_name);
			 //方向
			 itent_pai.putExtra("orientation", 0);
			 // The output extra makes the camera write the full image to this file, which
			 // onActivityResult then reads by camera_path and photo_name.
			 itent_pai.putExtra("output", Uri.fromFile(file_pai));
			 startActivityForResult(itent_pai, 102);
		}
	}
	@Override//照片的接口方法
	public void imageclickFun(Bitmap bitm)
	{
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}
	//回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any RESULT_OK result is treated as the photo for
		// slot index.
		if (resultCode == Activity.RESULT_OK)
		{
			//未挂载到sd卡，存不了照片
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				Toast.makeText(this,"sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			//处理
			Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
			if(bit == null)
			{
				Toast.makeText(this,"照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			// BitmapFactory returns an immutable bitmap, so a mutable RGB_565 copy is made to draw
			// on; the decoded one is recycled once the text is drawn.
			Bitmap newBit=bit.copy(Bitmap.Config.RGB_565, true);
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit,0,0,null);
			// Red bold text of size 26, placed 20 px from the left edge and 30 px above the
			// bottom, showing longitude then latitude to four decimals.
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);//画笔
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26);
			String familyName ="宋体";
			Typeface typeFace =Typeface.create(familyName,Typeface.BOLD); 
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Paint.Align.LEFT);
			//左下角加坐标
			mCanvas.drawText("坐标: "
					+ String.format("%.4f", Double.parseDouble(loc_lng))+ ","
					+ String.format("%.4f", Double.parseDouble(loc_lat)),
					20,bit.getHeight()-30,textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			if(bit != null && !bit.isRecycled()){
				bit.recycle();
				bit = null;
				System.gc();
			}
			
			//保存
			File dir = new File(camera_path);// camera_path文件夹获取  
				if (!dir.exists()) {// 如果文件夹不存在  
					dir.mkdir();// 建立文件夹
				}
				// Overwrites the camera's file with the stamped image at JPEG quality 70. If
				// writing fails, the error is only logged and the path is still recorded below.
				File file = new File(dir, photo_name);// 文件名称
		        BufferedOutputStream bos;
				try
				{
					bos = new BufferedOutputStream(new FileOutputStream(file));
					newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);// 把位图输出到指定的文件中
			        bos.flush();
			        bos.close();
				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
		    imageArr[index]=camera_path+"/"+photo_name;
		    // A photo in a slot before the resume point moves upindex back to it, so the next
		    // upload starts there; filled slots after it are sent again as the chain moves
		    // forward.
		    if(index<upindex) upindex=index;
			mAdapter.notifyDataSetChanged();
			MyLog.e("tag","照片的路径:"+imageArr[index]);
			//保存
			String zhStr = "";
			// The draft keeps local paths in the same 13-slot dollar-joined form as the photos
			// parameter, so handler_hqsuc can split it back into imageArr by position.
			for (int i = 0; i < imageArr.length; i++)
			{
				if (i == 0)
				{
					if (imageArr[i].equals(""))
					{
						zhStr = "0";
					} else
					{
						zhStr = imageArr[i];
					}
				} else
				{
					if (imageArr[i].equals(""))
					{
						zhStr = zhStr + "$0";
					} else
					{
						zhStr = zhStr + "$" + imageArr[i];
					}
				}
			}
			hcEditor.putString("photos", zhStr);
			hcEditor.commit();
			if(newBit != null && !newBit.isRecycled()){
				newBit.recycle();
				newBit = null;
				System.gc();
			}
			if(bit != null && !bit.isRecycled()){
				bit.recycle();
				bit = null;
				System.gc();
			}
		}
	}
	///采样压缩 解决 ：缩略图太大 内存溢出
	private Bitmap compressImageFromFile(String srcPath) {
	    // Reads only the image size first, then decodes once with a sample size taken from the
	    // smaller of two ratios against 640 by 480, long side against 640.
	    BitmapFactory.Options newOpts = new BitmapFactory.Options();
	    newOpts.inJustDecodeBounds = true;//只读边,不读内容
	    BitmapFactory.decodeFile(srcPath, newOpts);

	    int be;
	    int heightRatio=0,widthRatio=0;
	    if (newOpts.outHeight > newOpts.outWidth) {//如果高大于宽
	    	// Integer division happens before Math.ceil, so each ratio is rounded down. A
	    	// 3000x4000 portrait gives 4000/640 = 6 and 3000/480 = 6, so be is 6; a 1080x1920
	    	// portrait gives 3 and 2, so be is 2.
	    	heightRatio = (int) Math.ceil(newOpts.outHeight/640);
	    	widthRatio = (int) Math.ceil(newOpts.outWidth/480);
	    } else {
	        heightRatio = (int) Math.ceil(newOpts.outHeight/480);
	        widthRatio = (int) Math.ceil(newOpts.outWidth/640);
	    }
	    if (heightRatio>=widthRatio) {
	        be = widthRatio;
	    } else {
	        be = heightRatio;
	    }
	    MyLog.e("tag", "压缩比率:"+be);
	    // When both ratios are 0, as for an image under 640 by 480 or a file whose size cannot be
	    // read, the sample size falls back to 3.
	    if (be > 0) {
	        newOpts.inSampleSize = be;
	    } else {
	        newOpts.inSampleSize = 3;
	    }
	    newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
	    newOpts.inPurgeable=true;//同时设置才会有效  
	  	newOpts.inInputShareable=true;//当系统内存不够时候图片自动被回收
	    newOpts.inJustDecodeBounds = false;
	    Bitmap bitmap=null;
	    try
		{
			FileInputStream is = new FileInputStream(srcPath);
			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		// Null when the file is missing or cannot be decoded; onActivityResult checks for that
		// before drawing.
		return bitmap;
	}

	//获取原来的数据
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
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						// Asks for page 1 of up to 30 records, but only the first element of data
						// is read below.
						params.add(new BasicNameValuePair("m","find"));
						params.add(new BasicNameValuePair("leixing","2"));
						params.add(new BasicNameValuePair("zuoye",chuan_zylx));
						params.add(new BasicNameValuePair("id",chuan_id));
						params.add(new BasicNameValuePair("u",uid));//用户id
						params.add(new BasicNameValuePair("pageNo","1"));//页
						params.add(new BasicNameValuePair("pageSize","30"));//每页数量
						
						HttpPostRequest postRe = new HttpPostRequest(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this);
						String result = postRe.httpPostRequest(all_url, params);
						MyLog.e("tag", "返回数据:"+result);
						if (result != null && result.length() != 0)
						{
							try
							{
								JSONObject obj = new JSONObject(result);
								if(!obj.has("ztm"))
								{
									handler_hqztm.sendEmptyMessage(1);
									return;
								}
								String ztm=obj.getString("ztm");
								if(ztm.equals("0"))
								{
									JSONArray arr=obj.getJSONArray("data");
										JSONObject obj2=arr.getJSONObject(0);
									upXian=obj2.getString("xian");
									upHezuoshe=obj2.getString("hezuoshe");
									upXingming=obj2.getString("xingming");
									upDianhua=obj2.getString("dianhua");
									upZJMJ=obj2.getString("zjmj");
									upZYSJ=obj2.getString("zysj");
									upZJRQ=obj2.getString("zjrq");
									upBeizhu=obj2.getString("biezhu");
									// Splits on a literal dollar sign, the brackets making it a
									// plain character in the regex. Entries of 0 mean an empty
									// slot and leave it unchanged; the others are server names
									// placed in upImageArr by position.
									String[] rr=obj2.getString("photos").split("[$]");
									for(int i=0;i<rr.length;i++)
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
								// A parse error, including an empty data array, still goes to
								// handler_hqsuc, so the draft is applied along with whatever
								// server fields were read before the error.
								e.printStackTrace();
								handler_hqsuc.sendEmptyMessage(2);
							}
						}else
						{
							handler_hqnull.sendEmptyMessage(0);
						}
					
					}
				}).start();
			}
		}
		private Handler handler_hqnull=new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				// After a null reply, as after a non-zero ztm below, the draft is not applied, so
				// the form stays empty.
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"返回数据为null", Toast.LENGTH_LONG).show();
			};
		};
		private Handler handler_hqztm=new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.this,"返回ztm不为0", Toast.LENGTH_LONG).show();
			};
		};
		//更新所有字段的方法
		private Handler handler_hqsuc=new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				// Redraws the list with the server photo names before the draft is applied. Each
				// setText below fires that field's TextWatcher, so afterwards the draft holds
				// every value shown.
				mAdapter.notifyDataSetChanged();
				//更新输入框，本地缓存优先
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
				//更新照片
				if(!hcShare.getString("photos", "").equals(""))
				{
					// Only imageArr is restored from the draft, as local paths with 0 clearing a
					// slot; upImageArr keeps the server names from the fetch.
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
			};
		};
		
	public boolean isNetConnected(Context context)
	{
		// False for a null context, for no active network or for one that is not connected;
		// otherwise isAvailable decides.
		if (context != null)
		{
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo == null || !mNetInfo.isConnected())
			{
				return false;
			} else
			{// 获取网络连接状态
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	/** 方法描述 ：反编码 */
	private void fanbianmaFun()
	{
		// 把拿到的gps数据 坐标转成百度地图的坐标
		final LatLng gps_latlng = new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));
		final CoordinateConverter converter = new CoordinateConverter();
		// Marks the input as raw GPS coordinates so convert returns them in the Baidu map's system
		// for the reverse geocode below.
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(gps_latlng);
		final LatLng baidu_dkLatLng = converter.convert();
		// 把转化好的地图经纬度 获取中文地址
		geoCoder = GeoCoder.newInstance();//百度地图初始化
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener()
		{

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
			{
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
				{
					text_weizhi2.setText("位置描述:" + result.getAddress());
				} else
				{
					text_weizhi2.setText("反编码失败!");
				}
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult arg0)
			{
				
			}
		});
		op = new ReverseGeoCodeOption();// 反地理编码参数类型化
		op.location(baidu_dkLatLng);
		// The same request is sent three times. Each answer reaches the listener above and sets
		// the same label, so the last one to arrive is what stays shown.
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Re-checks the permissions instead of reading grantResults; either permission is enough
		// to start the same GPS updates as onCreate.
		if (requestCode == 103 && locManager != null
				&& (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
		{
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	
	@Override
	protected void onDestroy()
	{
		isStop=true;
		if(locManager != null){
			// Removing the listener stops further fixes from updating the views of a finished
			// activity.
			locManager.removeUpdates(gpsListener);
			locManager = null;
		}
		if(gpsListener != null){
			gpsListener = null;
		}
		super.onDestroy();
	}
}
