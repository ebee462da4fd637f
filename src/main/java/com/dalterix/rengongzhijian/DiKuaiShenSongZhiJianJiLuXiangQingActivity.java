/*
 * Shows one plot inspection record, picked by the "id" intent extra, where the user fills in text
 * fields and takes up to 13 photos, each stamped with the coordinates, then uploads the whole
 * record. On start it fetches the last saved record over HTTP and merges it with a per-record
 * SharedPreferences draft. Every text watcher and each new photo write to that draft, and a
 * non-empty draft value wins over the server value. GPS fixes fill loc_lat and loc_lng, which both
 * photo taking and upload wait for, and the first fix also starts a Baidu reverse geocode for a
 * readable address. Upload is a chain on worker threads: each filled photo slot goes through
 * uploadImage and handler_psucc in turn, then upJiBenXinXi posts the form with the collected
 * server file names, and Handler callbacks bring every result back to the UI thread.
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
import com.dalterix.adapter.DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter;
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
 * Also acts as the adapter's listener, so the adapter's photo rows call paizhaoclickFun to take a
 * photo for a slot and imageclickFun to show a photo enlarged.
 */
public class DiKuaiShenSongZhiJianJiLuXiangQingActivity extends Activity implements View.OnClickListener, DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter.MyDiKuaiSSJLXQZhaoPianListener {
	/**标题中间显示文字**/
	private TextView biaotiText;
	/**标题栏黑色图片**/
	private ImageView blackImage;
	/**标题右侧按钮**/
	private TextView rightText1,rightText2;
	private TextView text_riqi,text_weizhi,text_weizhi2;
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_zjmj,edit_zjrq,edit_zysj,edit_beizhu;
	private ListView mListView;
	private DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter mAdapter;
	/**数据**/
	private String fuwuqi_url,huoqu_url="NZhijian.do",upload_url="NZhijian.do",uid;
	/**
	 * Empty until the first GPS fix. Upload and photo taking both test for the empty string, and
	 * the values are always written with a dot decimal point so Double.parseDouble can read them
	 * back.
	 */
	private String loc_lat="",loc_lng="";
	/**是否开始反编码**/
	private boolean isFanMa=false;
	/**图片路径数组**/
	private String[] imageArr={"","","","","","","","","","","","",""};
	/*上传图片*/
	private View blackView;
	/**
	 * The overlay and spinner are shown together while any network request runs, and hidden
	 * together by every result handler.
	 */
	private ProgressBar proBar;
	/**
	 * Server file names per slot. They are filled from the fetched record or by handler_psucc, and
	 * upJiBenXinXi sends these names rather than the local paths.
	 */
	private String[] upImageArr={"","","","","","","","","","","","",""};
	/**
	 * Next slot to upload. The value 13, the array length, means no image is left, so the next
	 * upload posts only the form. Taking a new photo in an earlier slot lowers it again.
	 */
	private int upindex=0;
	/**
	 * Set in onDestroy so that no new fetch or upload thread starts afterwards.
	 */
	private Boolean isStop=false;
	/*照相*/
	private SharedPreferences hcShare; 
	private SharedPreferences.Editor hcEditor;
	private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image";
	/**
	 * photo_name and index are set when the camera is launched. onActivityResult reads them back
	 * to know which file and which slot the result belongs to.
	 */
	private String photo_name,chuan_id;
	private int index;
	private ImageView bigImage;
	/*百度地图*/
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	/*定位*/
	private LocationManager locManager;
	private LocationListener gpsListener;
	/*上次信息*/
	private String upXian,upHezuoshe,upXingming,upDianhua,upZJMJ,upZJRQ,upZYSJ,upBeizhu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView. The Baidu SDK is initialized
		// here, before fanbianmaFun can create a GeoCoder.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.dikuaishengengzhaopian);
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		/**读取配置文件用户个人信息*/
		SharedPreferences loginShare=getSharedPreferences("rgzjzhlogin_success",Context.MODE_PRIVATE);
		uid=loginShare.getString("userid", "");
		// Record id from the caller. It keys the draft file and is sent with both the fetch and
		// the upload.
		chuan_id=getIntent().getStringExtra("id");
		MyLog.e("tag", "传过来的id----"+chuan_id);
		hcShare=getSharedPreferences("dkshensongzjhc"+chuan_id,Activity.MODE_PRIVATE);
		hcEditor=hcShare.edit();
		/*标题**/
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检地块");
		/**左侧黑色图片*s*/
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		/**右侧按钮**/
		rightText1=(TextView)findViewById(R.id.biaoti_title_rightbutton2);
		// rightbutton2 serves as the upload button, and rightbutton1 is hidden.
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2=(TextView)findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);
		/*文本*/
		text_riqi=(TextView)findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi=(TextView)findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2=(TextView)findViewById(R.id.nongjichezhaopian_text_weizhi2);
		/*输入框*/
		edit_xiangmuqu=(EditText)findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe=(EditText)findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name=(EditText)findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua=(EditText)findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_zjmj=(EditText)findViewById(R.id.nongjichezhaopian_edit_zhijianmianji);
		edit_zjrq=(EditText)findViewById(R.id.nongjichezhaopian_edit_zhijianriqi);
		edit_zysj=(EditText)findViewById(R.id.nongjichezhaopian_edit_zuoyeshijian);
		edit_beizhu=(EditText)findViewById(R.id.nongjichezhaopian_edit_beizhu);
		/*listview*/
		mListView=(ListView)findViewById(R.id.nongjichezhaopian_listview);
		/****数据适配器**/
		mAdapter=new DiKuaiShenSongZhiJianJiLuXiangQingBaseAdapter(this,imageArr,upImageArr,this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		/*上传*/
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjichezhaopian_probar);
		/*放大显示图片*/
		bigImage=(ImageView)findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only a warning: the listener is registered below whether GPS is on or not.
		boolean gps_status = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(!gps_status)
        {
        	Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
        }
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
				 // Locale.US keeps a dot as the decimal separator, so the parses in fanbianmaFun
				 // and in the watermark succeed. Six decimals are kept, so a latitude of
				 // 39.9087241 becomes "39.908724".
				 loc_lat=String.format(Locale.US,"%.6f",loc.getLatitude());
		        loc_lng=String.format(Locale.US,"%.6f",loc.getLongitude());
		        text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
		        MyLog.e("tag", loc_lat+"--"+loc_lng);
		        // Only the first fix after start reaches fanbianmaFun, because isFanMa is never
		        // reset.
		        if(!isFanMa)
			        {
			        	isFanMa=true;
			        	fanbianmaFun();
			        }
			}
		};
        // Without a location permission it is requested here, and updates start once it is
        // granted. The date, the first fetch and the cache-saving text watchers are set up either
        // way.
        if (ActivityCompat.checkSelfPermission(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
        } else {
            locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
            text_weizhi.setText("GPS定位中......");
        }
		// Today's date is for display only and is not sent with the upload.
		SimpleDateFormat format_now = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate_now = new Date(System.currentTimeMillis());
		text_riqi.setText("日期:"+format_now.format(curDate_now));
		// The overlay and spinner stay up until one of the handler_hq* handlers hides them. With
		// no network they are hidden again at once.
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		if(!isNetConnected(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this))
		{
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}
		else
		{
			httpData();
		}
		/*文本框监听*/
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjmj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("zjmj", edit_zjmj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zysj.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("zysj", edit_zysj.getText().toString());
				hcEditor.commit();
			}
		});
		edit_zjrq.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("zjrq", edit_zjrq.getText().toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The three clickable views are told apart by id: back, upload and the enlarged image.
		int id=v.getId();
		if(id==R.id.biaoti_titleblack_image)//标题黑色图片
		{
			finish();
		}
		else if(id==R.id.biaoti_title_rightbutton2)//上传
		{
					// The checks run in order, and the first one that fails shows its toast and
					// stops the upload. The order is network, then a GPS fix, then the four
					// required fields, then "$" in those fields or in the remark.
					if(!isNetConnected(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this))
					{
						Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
					}
					else if(loc_lat.equals(""))
					{
						Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
					}
					else if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0||edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0)
					{
						Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
					}
					else if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")||edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$"))
					{
						Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();//$为分割判断
					}
					else if(edit_beizhu.getText().toString().length()!=0&&edit_beizhu.getText().toString().contains("$"))
					{
						Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
					}
					else
					{
						blackView.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						/*判断图片是否为空*/
						int i;
						// The search starts at upindex, so images already sent before a failed
						// upload are not sent again. Example: slots 0 and 4 are filled, slot 0 was
						// sent and slot 4 failed, leaving upindex at 4. The loop starts at 4,
						// finds it filled and uploads it.
						for(i=upindex;i<imageArr.length;i++)
						{
							if(!imageArr[i].equals(""))
							{
								upindex=i;
								break;
							}
						}
						// i reaches 13 when no filled slot exists from upindex on. An upindex of
						// 13 makes the loop skip entirely, so in either case only the form is
						// posted.
						if(i==imageArr.length||upindex==13)//全为空,或图片已全部上传过
						{
							upJiBenXinXi();
						}
						else
						{
							uploadImage();
						}
					}
		}
		else if(id==R.id.nongjichezhaopian_bigimage)
		{
				// Closing the enlarged view puts the default drawable back before hiding it, so
				// the view no longer holds the photo bitmap.
				bigImage.setImageResource(R.drawable.moren);
				System.gc();
				bigImage.setVisibility(View.GONE);
		}
	}
	/**图片上传handler*/
	private Handler handler_pfail=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**图片上传成功*/
	private Handler handler_psucc=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// uploadImage has already checked that res has exactly two comma-separated parts. The
			// second part is kept as the server name of slot upindex.
			String res=(String)msg.obj;
			String[] arr2=res.split(",");
			upImageArr[upindex]=arr2[1];
			/*判断图片是否全部上传完成*/
			int i;
			// Looks for the next filled slot after the one just sent. Example: with slots 2 and 7
			// filled, after slot 2 succeeds the loop stops at 7 and uploads it. After slot 7 the
			// loop runs to 13 and the form is posted.
			for(i=upindex+1;i<imageArr.length;i++)
			{
				if(!imageArr[i].equals(""))
				{
					upindex=i;
					break;
				}
			}
			/*判断图片是否全部*/
			if(i==13)//上传完,等于imageArr.length
			{
				// Marks every image as sent, so a retry of a failed form post skips the image
				// uploads.
				upindex=13;
				upJiBenXinXi();
			}
			else
			{
				uploadImage();
			}
		}
	};
	/**
	 * This handler and the next two answer the form post. Each sets upindex to 13, so the next
	 * press of upload posts only the form and reuses the names already in upImageArr.
	 */
	private Handler handler_null=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_ztm=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Receives the ztm status of the form post. Only "0" counts as success, and any other value
	 * shows a toast and keeps both the form and the draft.
	 */
	private Handler handler_data=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex=13;
			String ztm=(String)msg.obj;
			if(ztm.equals("001101"))
			{
				Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}
			else if(ztm.equals("000103"))
			{
				Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}
			else if(ztm.equals("000102"))
			{
				Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}
			else if(ztm.equals("0"))
			{
				// On success every draft key is cleared, photos included, so reopening this record
				// starts from the server's data. The activity then closes.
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
				Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**获取上次记录handler*/
	private Handler handler_hqnull=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Covers a reply with no ztm as well as a ztm other than "0".
	 */
	private Handler handler_hqztm=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Runs after httpData has filled the up* fields and upImageArr. The first notifyDataSetChanged
	 * lets the adapter show the server photos.
	 */
	private Handler handler_hqsuc=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			/*上次的编辑框内容*/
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
			if(!hcShare.getString("zjmj", "").equals(""))
			{
				edit_zjmj.setText(hcShare.getString("zjmj", ""));
			}
			else
			{
				edit_zjmj.setText(upZJMJ);
			}
			if(!hcShare.getString("zysj", "").equals(""))
			{
				edit_zysj.setText(hcShare.getString("zysj", ""));
			}
			else
			{
				edit_zysj.setText(upZYSJ);
			}
			if(!hcShare.getString("zjrq", "").equals(""))
			{
				edit_zjrq.setText(hcShare.getString("zjrq", ""));
			}
			else
			{
				edit_zjrq.setText(upZJRQ);
			}
			if(!hcShare.getString("beizhu", "").equals(""))
			{
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}
			else
			{
				edit_beizhu.setText(upBeizhu);
			}
			if(!hcShare.getString("photos", "").equals(""))
			{
				// The cached local paths are split on a literal "$"; the brackets stop it acting
				// as a regex anchor. "0" marks an empty slot, so "0$/x/MT1.jpg" leaves slot 0
				// empty and puts that file in slot 1.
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
	/**图片上传*/
	private void uploadImage()
	{
		new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						// Runs on a worker thread and reports to handler_psucc or handler_pfail.
						// The caller must first set upindex to a filled slot.
						String RequestURL=fuwuqi_url+"FileUploadServlet";
						File file=new File(imageArr[upindex]);
						String res=UploadImageUtil.uploadFile(file, RequestURL);
						MyLog.e("tag", "res:"+res);
						// A successful reply is two comma-separated file names. The literal retry
						// text, or a reply of any other shape, counts as a failure.
						if(res.equals("重新上传"))
						{
							handler_pfail.sendEmptyMessage(2);
						}
						else
						{
							String[] arr1=res.split(",");
							if(arr1.length==2)//成功返回两个以逗号分隔的文件名,失败返回:重新上传
							{
								Message mess=new Message();
								mess.obj=res;
								handler_psucc.sendMessage(mess);
							}
							else
							{
								handler_pfail.sendEmptyMessage(2);
							}
						}
					}
				}
			).start();
	}
	/**上传数据*/
	private void upJiBenXinXi()
	{
		// Does nothing once onDestroy has set isStop, so no post starts after the activity is
		// gone.
		if(isStop==false)
		{
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							String all_url=fuwuqi_url+upload_url;
							/*处理图片数组,使成网络请求参数*/
							String zhStr="";
							// Builds the photos parameter as 13 values joined by "$", with "0" for
							// a slot that has no server name. If only slot 1 holds "b.jpg", the
							// result is "0$b.jpg$0$0$0$0$0$0$0$0$0$0$0".
							for(int k=0;k<upImageArr.length;k++)
							{
								if(k==0)
								{
									if(upImageArr[k].equals(""))
									{
										zhStr="0";
									}
									else
									{
										zhStr=upImageArr[k];
									}
								}
								else
								{
									if(upImageArr[k].equals(""))
									{
										zhStr=zhStr+"$"+"0";
									}
									else
									{
										zhStr=zhStr+"$"+upImageArr[k];
									}
								}
							}
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// "m" is "check" here and "find" in httpData, on the same URL. leixing
							// and zuoye carry the same values in both requests.
							params.add(new BasicNameValuePair("m","check"));
							params.add(new BasicNameValuePair("id",chuan_id));
							params.add(new BasicNameValuePair("xian",edit_xiangmuqu.getText().toString()));
							params.add(new BasicNameValuePair("hezuoshe",edit_hezuoshe.getText().toString()));
							params.add(new BasicNameValuePair("xingming",edit_name.getText().toString()));
							params.add(new BasicNameValuePair("dianhua",edit_dianhua.getText().toString()));
							params.add(new BasicNameValuePair("lng",loc_lng));
							params.add(new BasicNameValuePair("lat",loc_lat));
							params.add(new BasicNameValuePair("leixing","2"));
							params.add(new BasicNameValuePair("zuoye","1"));
							params.add(new BasicNameValuePair("biezhu",edit_beizhu.getText().toString()));
							params.add(new BasicNameValuePair("zjmj",edit_zjmj.getText().toString()));
							params.add(new BasicNameValuePair("zjrq",edit_zjrq.getText().toString()));
							params.add(new BasicNameValuePair("zysj",edit_zysj.getText().toString()));
							params.add(new BasicNameValuePair("photos",zhStr));
							params.add(new BasicNameValuePair("u",uid));
							HttpPostRequest postRe=new HttpPostRequest(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this);
							String result=postRe.httpPostRequest(all_url,params);
							MyLog.e("tag", "结果:"+result);
							// A null or empty reply goes to handler_null, and a reply without ztm
							// or with unparsable JSON goes to handler_ztm. Any ztm present goes to
							// handler_data.
							if(result==null||result.length()==0)
							{
								handler_null.sendEmptyMessage(0);
							}
							else
							{
								try {
									JSONObject obj=new JSONObject(result);
									if(!obj.has("ztm"))
									{
										handler_ztm.sendEmptyMessage(1);
									}
									else
									{
										String ztm=obj.getString("ztm");
										Message mess=new Message();
										mess.obj=ztm;
										handler_data.sendMessage(mess);
									}
								} catch (JSONException e)
								{
									e.printStackTrace();
									handler_ztm.sendEmptyMessage(1);
								}
							}
						}
					}
					).start();
		}
	}
	@Override
	public void paizhaoclickFun(int position)
	{
		// Photos are refused until a GPS fix exists, because onActivityResult parses loc_lat and
		// loc_lng for the watermark.
		if(loc_lat.equals(""))
		{
			Toast.makeText(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}
		else
		{
			index=position;
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
			File path1 = new File(camera_path);  
	        if (!path1.exists())
	        {  
	            path1.mkdirs();  
	        }
	        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");  
	        Date curDate = new Date(System.currentTimeMillis());  
	        // The name is "MT" plus the current time to the second, so two photos taken within one
	        // second share a file. The camera writes the full-size image to that file through
	        // EXTRA_OUTPUT.
	        photo_name = "MT" + format.format(curDate) + ".jpg";  
	        File file = new File(path1, photo_name);  
	        itent_pai.putExtra("orientation", 0);  
	        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  
	        // Request code 102. onActivityResult checks only the result code.
	        startActivityForResult(itent_pai, 102);
		}
		
	}
	@Override
	public void imageclickFun(Bitmap bitmap) {
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE);
	}
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{  
	    super.onActivityResult(requestCode, resultCode, data);  
	    // A cancelled capture changes nothing, and the slot keeps its earlier photo.
	    if(resultCode==RESULT_OK)
	    {
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  // 判断sd卡是否存在  
	        	
	            // Decodes a downsampled copy. On null the method returns and the slot stays
	            // unchanged.
	            Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
	            if(bit==null)
	            {
	            	return;
	            }
	            // Drawing needs a mutable RGB_565 copy, and the decoded original is recycled right
	            // after the watermark is drawn.
	            Bitmap newBit=bit.copy(Bitmap.Config.RGB_565, true);
	            Canvas mCanvas=new Canvas(newBit);
	            mCanvas.drawBitmap(bit, 0, 0, null);
		        Paint textPaint=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			    textPaint.setColor(Color.RED);
			    textPaint.setTextSize(26);
			    String familyName="宋体";
			    Typeface typeFace=Typeface.create(familyName, Typeface.BOLD);
			    textPaint.setTypeface(typeFace);
			    textPaint.setTextAlign(Paint.Align.LEFT);
			    // Longitude comes first, then latitude, each rounded to four decimals, so
			    // "116.397128" becomes "116.3971". The text is drawn in red, 20 px from the left
			    // and 30 px above the bottom edge.
			    String strWater="坐标: "+String.format("%.4f", Double.parseDouble(loc_lng))+","+String.format("%.4f", Double.parseDouble(loc_lat));  
			    mCanvas.drawText(strWater, 20, bit.getHeight()-30, textPaint);
			    mCanvas.save(Canvas.ALL_SAVE_FLAG);
			    mCanvas.restore();
			    
			    if(!bit.isRecycled())
		        {
		        	bit.recycle();
		        	System.gc();
		        }
			    
			    File dir = new File(camera_path);  
	            
	            if (!dir.exists())
	            {  
	                dir.mkdir();  
	            }  
	            
	            // Overwrites the camera's full-size file with the watermarked, downsampled JPEG at
	            // quality 70. A write failure is only logged, and the path is still stored below.
	            File file = new File(dir, photo_name);  
	            BufferedOutputStream bos;
				try 
				{
					bos = new BufferedOutputStream(new FileOutputStream(file));
					newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);  
		            bos.flush();  
		            bos.close();  
				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
	            imageArr[index]=camera_path+"/"+photo_name;
	            // If the new photo sits before upindex, the next upload resumes there. So even
	            // after upindex has reached 13, a newly taken photo still gets uploaded.
	            if(index<upindex)
	            {
	            	upindex=index;
	            }
	            mAdapter.notifyDataSetChanged();
	            MyLog.e("tag", "照片的路径:"+imageArr[index]);
				/*处理图片数组,使成网络请求参数*/
				String zhStr="";
				// Uses the same "$" and "0" format as the photos parameter, but with local paths.
				// The result is saved so handler_hqsuc can restore the photos later.
				for(int j=0;j<imageArr.length;j++)
				{
					if(j==0)
					{
						if(imageArr[j].equals(""))
						{
							zhStr="0";
						}
						else
						{
							zhStr=imageArr[j];
						}
					}
					else
					{
						if(imageArr[j].equals(""))
						{
							zhStr=zhStr+"$"+"0";
						}
						else
						{
							zhStr=zhStr+"$"+imageArr[j];
						}
					}
				}
				hcEditor.putString("photos",zhStr);
				hcEditor.commit();
			    if(!newBit.isRecycled())
		        {
		        	newBit.recycle();
		        	System.gc();
		        }
			    // bit was already recycled after drawing, so this check skips it.
			    if(!bit.isRecycled())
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
	/**压缩图片*/
	private Bitmap compressImageFromFile(String srcPath) {       
		try 
		{
			BitmapFactory.Options newOpts = new BitmapFactory.Options();           	       
			// The first pass reads only the image dimensions and allocates no pixels.
			newOpts.inJustDecodeBounds = true;           	               
			BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空            
			int heightRatio=0;
			int widthRatio=0;
	          // Targets 640 by 480 in the photo's own orientation, and the smaller of the two
	          // ratios becomes the sample size. For a photo 1920 wide and 1080 high, heightRatio
	          // is 1080/480 = 2 and widthRatio is 1920/640 = 3, so be is 2.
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
	            //设置压缩比           
	          int be=0;
	          if(heightRatio>=widthRatio)	
	          {
	        	  be=widthRatio;
	          }
	          else
	          {
	        	 be=heightRatio; 
	          }
	          MyLog.e("tag", "压缩比率:"+be);
	          // A ratio of 0 means a side is smaller than the target, as with a 400 by 300 image.
	          // Such images are still sampled by 3.
	          if(be>0)	           
	          {           
	         	 newOpts.inSampleSize = be;   	        
	          }
	          else           
	          {           
	         	 newOpts.inSampleSize =3;  	            
	          }           	            
	          newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB888到RGB565           	            
	          newOpts.inPurgeable = true;// 同时设置才会有效           
	          newOpts.inInputShareable = true;//。当系统内存不够时候图片自动被回收           	              
	          newOpts.inJustDecodeBounds = false;       
	          FileInputStream is = new FileInputStream(srcPath);        
	          // The second pass decodes with the chosen sample size and RGB_565. Any IO error is
	          // caught below and the method returns null.
	          Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);       
	          is.close();    
	          return bitmap1;     
	    } catch (FileNotFoundException e) 
	    {       
	    	e.printStackTrace(); 
	    }     
	    catch (IOException e) 	
	    {           
	    	e.printStackTrace();       
	    }    
		return null;
	}
	/**获取上次记录*/
	private void httpData()
	{
		// Does nothing once onDestroy has set isStop. Otherwise the fetch runs on a worker thread
		// and reports through the handler_hq* handlers.
		if(isStop==false)
		{
			new Thread(
					new Runnable() {
						
						@Override
						public void run() {
							String all_url=fuwuqi_url+huoqu_url;
							MyLog.e("tag", "获取url:"+all_url);
							List<NameValuePair> params = new ArrayList<NameValuePair>();
							// Asks for page 1 with up to 30 rows for this record id, and only the
							// first row is read.
							params.add(new BasicNameValuePair("m","find"));
							params.add(new BasicNameValuePair("leixing","2"));
							params.add(new BasicNameValuePair("zuoye","1"));
							params.add(new BasicNameValuePair("id",chuan_id));
							params.add(new BasicNameValuePair("u",uid));
							params.add(new BasicNameValuePair("pageNo","1"));
							params.add(new BasicNameValuePair("pageSize","30"));
							HttpPostRequest postRe=new HttpPostRequest(DiKuaiShenSongZhiJianJiLuXiangQingActivity.this);
							String result=postRe.httpPostRequest(all_url,params);
							MyLog.e("tag", "返回数据:"+result);
							if(result==null||result.length()==0)
							{
								handler_hqnull.sendEmptyMessage(0);
							}
							else
							{
								try {
									JSONObject obj=new JSONObject(result);
									if(!obj.has("ztm"))
									{
										handler_hqztm.sendEmptyMessage(1);
									}
									else if(obj.getString("ztm").equals("0"))
									{
										JSONArray arr=obj.getJSONArray("data");
										// With ztm "0", the data array is expected to hold at
										// least one row. Otherwise a JSONException is raised and
										// handled as a failed fetch.
										JSONObject obj2=arr.getJSONObject(0);
										upXian=obj2.getString("xian");
										upHezuoshe=obj2.getString("hezuoshe");
										upXingming=obj2.getString("xingming");
										upDianhua=obj2.getString("dianhua");
										upZJMJ=obj2.getString("zjmj");
										upZYSJ=obj2.getString("zysj");
										upZJRQ=obj2.getString("zjrq");
										upBeizhu=obj2.getString("biezhu");
										// Server photo names are split on "$". Slots holding "0"
										// are skipped, so those entries stay "".
										String[] rr=obj2.getString("photos").split("[$]");
										for(int m=0;m<rr.length;m++)
										{
											if(!rr[m].equals("0"))
											{
												upImageArr[m]=rr[m];
											}
										}
									handler_hqsuc.sendEmptyMessage(2);
									}
									else
									{
										handler_hqztm.sendEmptyMessage(1);
									}
								} catch (JSONException e)
								{
									// A parse error, including a missing key in the first row,
									// shows the same toast as an empty reply.
									e.printStackTrace();
									handler_hqnull.sendEmptyMessage(0);
								}
							}
						}
					}
					).start();
		}
	}
	/**判断是否链接网络*/
	public boolean isNetConnected(Context context) {
		// Returns true only when a non-null context has an active network that reports being both
		// connected and available.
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
	/**反编码百度地图gps*/
	private void fanbianmaFun()
	{
		// The raw GPS point goes through the SDK converter set to GPS input, and the converted
		// point is what gets reverse geocoded.
		LatLng	w84Point = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(w84Point);
		LatLng	desPoint = converter.convert();
		geoCoder= GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
			@Override
			public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
				
			}
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
			{
				// The callback writes either the address or a failure note into text_weizhi2.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					text_weizhi2.setText("反编码失败!");
	            }
	            else
	            {	
	            	text_weizhi2.setText("位置描述:"+result.getAddress());
	            }
			}
		});
		op = new ReverseGeoCodeOption();
		op.location(desPoint);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 103 is the request code used in onCreate. Either the fine or the coarse permission is
		// enough to start GPS updates here.
		if (requestCode == 103 && locManager != null
				&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
		{
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}
	@Override
	protected void onDestroy() {
		// Stops new fetch and upload threads from starting. Threads already running still finish
		// and post to their handlers.
		isStop=true;
		if(locManager!=null)
		{
			// Removing the listener keeps fixes from arriving after destruction.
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
