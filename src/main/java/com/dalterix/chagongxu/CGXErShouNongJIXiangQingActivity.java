/*
 * Shows one used farm-machinery listing that arrives as the string list extra "xinxi", fills its
 * text fields, and lets the user view photos, call the seller or navigate there. Photos download
 * one at a time: httpImage fetches imgArr[imgIndex] on a new thread, and one of two main-thread
 * handlers appends the bitmap (or null) to zpList, advances imgIndex and starts the next fetch. A
 * single location fix stored in dingwei_lat/dingwei_lng is needed before the navigation button
 * does anything.
 */
package com.dalterix.chagongxu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.dalterix.R;
import com.dalterix.adapter.CGXErShouNongJiXiangQingBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.JianKongDaoHangActivity;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 查工序  二手农机详情列表
 *
 */
public class CGXErShouNongJIXiangQingActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView biaotiText;// 标题
	private ImageView blackImage;// 返回
	private ListView zpListView;//照片列表
	private CGXErShouNongJiXiangQingBaseAdapter zpAdapter;
	private List<Bitmap> zpList;
	private ImageView bigImageView;//大图照片展示
	/**
	 * Read by the download thread and changed only by the handlers, after that download has
	 * finished.
	 */
	private int imgIndex=0;//当前加载的图片序号
	private String fuwuqi_url;
	private String imagehttp_url;
	private String[] imgArr;
	/**
	 * Indices used here: 0 poster, 1 phone number, 2–8 detail fields, 9 comma-separated photo
	 * names or "无", 10 publish time, 11 longitude, 12 latitude.
	 */
	private ArrayList<String> itemList;//本页面大量数据
	private TextView text_faburen;
	private TextView text_njzl;
	private TextView text_ggxh;
	private TextView text_njpp;
	private TextView text_csjg;
	private TextView text_gmtime;
	private TextView text_fbtime;
	private TextView text_jywz;
	private TextView text_shuoming;
	private ImageView image_dianhua;
	private ImageView image_daohang;
	// 定位客户端
		private AMapLocationClient mLocationClient = null;
		private double dingwei_lat=0;
		private double dingwei_lng=0;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Must come before setContentView, or the window feature request fails.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.cgxershounongjixiangqing);
			CloseActivityClass.activityList.add(this);//添加关闭的Activity集合
			PublicClass pc= new PublicClass();
			fuwuqi_url=pc.TDFUWUQI;
			String[] one = fuwuqi_url.split("//");
			String[] two= one[1].split("/");
			imagehttp_url=one[0]+"//"+two[0]+"/";
			itemList=getIntent().getStringArrayListExtra("xinxi");
			biaotiText=(TextView) findViewById(R.id.biaoti_title);
			biaotiText.setText("二手农机详情");
			blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
			blackImage.setOnClickListener(this);
			
			zpList=new ArrayList<Bitmap>();
			zpListView=(ListView) findViewById(R.id.cgxershounongjixiangqing_listView);
			zpAdapter=new CGXErShouNongJiXiangQingBaseAdapter(this,zpList);
			zpListView.setAdapter(zpAdapter);
			zpListView.setOnItemClickListener(this);
			
			bigImageView=(ImageView) findViewById(R.id.cgxershounongjixiangqing_bigimageview);
			bigImageView.setOnClickListener(this);
			
			// "无" means the listing has no photos, so no download is started and the list stays
			// empty.
			if(!itemList.get(9).equals("无")){
				boolean isnetok=isNetConnected(this);
				if(isnetok==false){
					Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
					// Without a connection no photos are loaded; the text fields, buttons and
					// location below are still set up.
				}else{
					// For example, "a.jpg,b.jpg" gives two names; a is fetched first, then b.
					imgArr=itemList.get(9).split(",");
					httpImage();
				}
			}
			
			text_faburen=(TextView) findViewById(R.id.cgxershounongjixiangqing_faburen);
			text_njzl=(TextView) findViewById(R.id.cgxershounongjixiangqing_nlzl);
			text_ggxh=(TextView) findViewById(R.id.cgxershounongjixiangqing_ggxh);
			text_njpp=(TextView) findViewById(R.id.cgxershounongjixiangqing_njpp);
			text_csjg=(TextView) findViewById(R.id.cgxershounongjixiangqing_csjg);
			text_gmtime=(TextView) findViewById(R.id.cgxershounongjixiangqing_gmtime);
			text_fbtime=(TextView) findViewById(R.id.cgxershounongjixiangqing_fbtime);
			text_jywz=(TextView) findViewById(R.id.cgxershounongjixiangqing_jywz);
			text_shuoming=(TextView) findViewById(R.id.cgxershounongjixiangqing_shuoming);
			image_dianhua=(ImageView) findViewById(R.id.cgxershounongjixiangqing_dadianhuaBu);
			image_daohang=(ImageView) findViewById(R.id.cgxershounongjixiangqing_daohangBu);
			
			text_faburen.setText(itemList.get(0));
			text_njzl.setText("农机种类:"+itemList.get(2));
			text_ggxh.setText("规格型号:"+itemList.get(3));
			text_njpp.setText("农机品牌:"+itemList.get(4));
			text_csjg.setText("出售价格:"+itemList.get(5));
			text_gmtime.setText("购买时间:"+itemList.get(6));
			text_fbtime.setText("发布时间:"+itemList.get(10));
			text_jywz.setText("交易位置:"+itemList.get(8));
			text_shuoming.setText("说明:"+itemList.get(7));
			
			image_dianhua.setOnClickListener(this);
			image_daohang.setOnClickListener(this);
			
			
			// The client gets the application context, so it does not hold a reference to this
			// activity.
			mLocationClient = new AMapLocationClient(this.getApplicationContext());
			
			//设置定位监听
			 AMapLocationListener mLocationListener=new AMapLocationListener(){
				
				@Override
				public void onLocationChanged(AMapLocation amapLocation) {
					if (amapLocation != null) {
						// Failed fixes are ignored, so the coordinates stay 0 until a successful
						// one arrives.
						if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
							mLocationClient.stopLocation();//只定位一次
							dingwei_lat=amapLocation.getLatitude();
							dingwei_lng=amapLocation.getLongitude();
						}
						}
					}
			 };
			 mLocationClient.setLocationListener(mLocationListener);
			//定位参数配置
			AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// Together with stopLocation in the listener, this limits the client to a single fix.
			mLocationOption.setOnceLocation(true);
			mLocationClient.setLocationOption(mLocationOption);
			mLocationClient.startLocation();//开始定位
			
		}
		@Override
		public void onClick(View vv) {
			switch (vv.getId()) {
			case R.id.biaoti_titleblack_image://返回
				finish();
				break;
			case R.id.cgxershounongjixiangqing_bigimageview://大图点击取消
				bigImageView.setVisibility(View.GONE);
				break;
			case R.id.cgxershounongjixiangqing_dadianhuaBu://打电话
				AlertDialog.Builder builder=new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("是否拨打"+itemList.get(1));
				builder.setCancelable(false);
				builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent ii_call=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+itemList.get(1)));
						startActivity(ii_call);
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
				builder.create().show();
				break;
			case R.id.cgxershounongjixiangqing_daohangBu://监控导航
				// A latitude of exactly 0 is taken to mean no fix has arrived yet, because the
				// fields start at 0.
				if(dingwei_lat==0){
					Toast.makeText(this, "未定位成功", Toast.LENGTH_LONG).show();
					return;
				}
				Intent ii=new Intent(CGXErShouNongJIXiangQingActivity.this,JianKongDaoHangActivity.class);
				ii.putExtra("startLat",dingwei_lat);//定位经纬度
				ii.putExtra("startLng",dingwei_lng);//定位经纬度
				// The listing stores latitude at index 12 and longitude at index 11; the order of
				// these two reads matters.
				ii.putExtra("endLat",Double.parseDouble(itemList.get(12)));
				ii.putExtra("endLng",Double.parseDouble(itemList.get(11)));
				startActivity(ii);
				break;
			}
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
			bigImageView.setVisibility(View.VISIBLE);
			// A null entry marks a photo that failed to download or decode, so a local placeholder
			// is shown instead.
			if(zpList.get(arg2)==null){
				bigImageView.setImageResource(R.drawable.lunbotu);
			}else{
				bigImageView.setImageBitmap(zpList.get(arg2));
			}
			
			
		}
		 /**
		  * Built when the activity is constructed on the main thread, so handleMessage runs there
		  * and zpList and the adapter are changed only on the UI thread.
		  */
		 private Handler handler_succ=new Handler(){
			 @Override
				public void handleMessage(Message msg) {
					Bitmap bb=(Bitmap) msg.obj;
					// Appending in arrival order keeps zpList positions equal to imgArr positions,
					// because the next fetch starts only after this one is handled.
					zpList.add(bb);
					zpAdapter.notifyDataSetChanged();
					// Advancing here instead of on the worker thread keeps the next fetch from
					// reading a stale index.
					imgIndex++;
					if(imgIndex<imgArr.length){
						httpImage();
					}
				}
		 };
		private Handler handler_fail=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// Adds a null entry so later photos keep their positions; the adapter is not
					// notified, so the null row shows up at the next success refresh.
					zpList.add(null);
					imgIndex++;
					if(imgIndex<imgArr.length){
						httpImage();
					}
				}
		};
			private void httpImage() {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Photos are served from "photos2/" under the host base computed in
							// onCreate, not under the full server URL.
							String url=imagehttp_url+"photos2/"+imgArr[imgIndex];
							URL imageUrl= new URL(url);
							HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
							// Only the connect phase is limited to 8 seconds; no read timeout is
							// set.
							conn.setConnectTimeout(8000);
							conn.setRequestMethod("GET");
							MyLog.e("tag", "状态码:"+conn.getResponseCode());
							if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
								InputStream ins=conn.getInputStream();
								// decodeStream returns null for data it cannot decode, and that
								// null goes through the success handler.
								Bitmap bb=BitmapFactory.decodeStream(ins);
								Message mess=new Message();
								mess.obj=bb;
								handler_succ.sendMessage(mess);
							}else{
								handler_fail.sendEmptyMessage(0);
							}
						} catch (Exception exx) {
							
							// An exception counts as a failed download, so imgIndex still
							// advances and the remaining photos are loaded.
							handler_fail.sendEmptyMessage(0);
							return;
						}
						
						
					}
				}).start();
				
			}
			/**
			 * 检查网络是否连接
			 * */
			public boolean isNetConnected(Context context) {
				// A null context, no active network, or a network that is not connected all give
				// false; otherwise the result is whatever isAvailable reports.
				if (context != null) {
					ConnectivityManager mCnnManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					// 正在使用的网络信息
					NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
					if (mNetInfo != null && mNetInfo.isConnected()) {
						// 当前网络服务是否可用
						return mNetInfo.isAvailable();
					}
				}
				return false;
			}
}
