/*
 * Runs a field quality-check screen for one farm machine: it waits for a GPS fix, fetches the
 * owner's details to pre-fill the form, lets the user take photos for numbered check items, and
 * uploads everything. Photos are stamped with the coordinates, re-saved as compressed JPEGs, and
 * their paths kept in imageArr. Pressing upload validates the form, then a worker-thread chain
 * sends each photo in turn. Each server-returned name goes into upImageArr. A final POST then
 * sends every field joined with "$". Worker threads never touch views directly; each result is
 * posted to a Handler that updates the UI. upindex, shared by the click handler, the upload chain
 * and the camera result, marks the next photo to send.
 */
package com.torrolor.shengnongji.nongji;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.example.dalterix.R;
import com.torrolor.adapter.NongJiZhaoPianBaseAdapter;
import com.torrolor.adapter.NongJiZhaoPianBaseAdapter.MyNongJiZhaoPianListener;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;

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

public class NongJiCheZhaoPianActivity extends Activity implements OnClickListener, MyNongJiZhaoPianListener {
	private String fuwuqi_url;//服务器url
	private String vhcid;//车机id
	/**
	 * zjf and sbcs come from the launching Intent and are passed on unchanged in the final upload
	 * and to the other-implement screen.
	 */
	private String zjf;
	private String sbcs;
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText1;
	private TextView rightText2;
	private String huoqu_url="NNongjiCheck.do?m=getOne&vhcid=";
	
	private TextView text_weizhi;//定位
	private EditText edit_xiangmuqu;//所在区域
	private EditText edit_hezuoshe;//合作社
	private EditText edit_name;//机主姓名
	private EditText edit_dianhua;//电话号码
	private EditText edit_beizhu;//备注

	private ListView mListView;
	private NongJiZhaoPianBaseAdapter mAdapter;
	private View blackView;
	private ProgressBar proBar;
	
	private LocationManager locManager;
	private LocationListener gpsListener;
	/**
	 * An empty string means no GPS fix yet; clicks on take-photo, upload and other-implement are
	 * refused until onLocationChanged fills it.
	 */
	private String loc_lat="";
	private String loc_lng="";
	
	private ImageView bigImage;//大图
	
	private String upload_url="NNongjiCheck.do";//上传内容的接口
	 /**
	  *  所在区域$合作社$机主姓名$电话号码$备注$各照片项$纬度$经度
	 */
	private String[] dataArr=new String[]{"","","","","",
										   "","","","","",
										   "","","","","",
										   "","","","","",
										   "","",""};//存放除了照片外其他数据
	
	/**
	 * Slot k here is the local file path of check item k, which lines up with dataArr[k+5];
	 * dataArr 0 to 4 are the text fields, 5 to 20 the 16 photo items, 21 latitude and 22
	 * longitude.
	 */
	private String[] imageArr=new String[]{"","","","",
			                          "","","","",
									  "","","","",
									  "","","",""};//存放照片的地址
	
	/**
	 * Filled in upload order by handler_psucc with the second comma-separated part of each upload
	 * reply; upJiBenXinXi uses it for items whose dataArr slot is empty.
	 */
	private String[] upImageArr=new String[]{"","","","",
            "","","","",
			"","","","",
			"","","",""};//上传图片后服务器返回的路径名称
	
	/**
	 * Set in paizhaoclickFun and read back in onActivityResult, so the camera result is matched to
	 * the file name and list position of the last launch.
	 */
	private String photo_name;
	private int index;
	
	/**
	 * Position in imageArr of the photo being uploaded or to be uploaded next; 16, one past the
	 * last slot, means no photo is pending.
	 */
	private int upindex=0;//数组图片索引
	/**
	 * Set in onDestroy; upJiBenXinXi and httpCheData check it before starting a new request
	 * thread.
	 */
	private Boolean isStop=false;
	
	/**
	 * Folder on external storage where the camera writes each photo and where the stamped copy
	 * overwrites it.
	 */
	private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes before the layout
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjichezhaopian);
		
		SharedPreferences share=NongJiCheZhaoPianActivity.this.getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		 // Base server address saved under this preferences file; every request URL in this class
		 // is built by appending a path to it, and it is empty if nothing was saved.
		 fuwuqi_url=share.getString("fuwuqi_url", "");
		
		Intent intent=getIntent();
		vhcid=intent.getStringExtra("vhcid");
		sbcs=intent.getStringExtra("sbcs");
		zjf=intent.getStringExtra("zjf");
		
		MyLog.e("tag", "vhcid："+vhcid+"-sbcs:"+sbcs+"-zjf:"+zjf);
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("质检农机");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightText1=(TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		
		rightText2=(TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setText("其他机具质检");
		rightText2.setOnClickListener(this);
		
		text_weizhi=(TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
		edit_xiangmuqu=(EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe=(EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name=(EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua=(EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_beizhu=(EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
		
		mListView=(ListView) findViewById(R.id.nongjichezhaopian_listview);
		// The adapter is handed the same dataArr and imageArr that this class fills, and
		// onActivityResult calls notifyDataSetChanged after each new photo.
		mAdapter=new NongJiZhaoPianBaseAdapter(NongJiCheZhaoPianActivity.this, dataArr,imageArr,this, fuwuqi_url);
		mListView.setAdapter(mAdapter);
		
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		
		bigImage=(ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		
		//注册定位
		locManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		boolean gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		 // A disabled GPS only shows a hint; the listener is still registered below and simply
		 // gets no fixes until GPS is turned on.
		 if(!gpsEnabled){
	        	Toast.makeText(NongJiCheZhaoPianActivity.this, "请打开GPS定位", Toast.LENGTH_LONG).show();
	    }
		 gpsListener=new LocationListener() {
				
				public void onStatusChanged(String provider, int status, Bundle extras) {
					
				}
				
				public void onProviderEnabled(String provider) {
					
				}
				
				public void onProviderDisabled(String provider) {
					
				}
				
				public void onLocationChanged(Location location) {
					// Locale.US keeps a dot as the decimal mark, which Double.parseDouble needs
					// when the watermark is drawn; six decimals, for example 39.904211.
					loc_lat=String.format(Locale.US, "%.6f", location.getLatitude());
					loc_lng=String.format(Locale.US, "%.6f", location.getLongitude());
					
					// The last two dataArr slots carry latitude and longitude so the final upload
					// takes them from dataArr like any other filled item.
					dataArr[dataArr.length-2]=loc_lat;
					dataArr[dataArr.length-1]=loc_lng;
					
					text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
					MyLog.e("tag", loc_lat+"--"+loc_lng);
				}
			};
		 // Location updates start only if a location permission is granted. Without one, the
		 // permissions are asked for and updates start in onRequestPermissionsResult; until then
		 // loc_lat stays empty, which blocks taking photos and uploading. The owner info request is
		 // made either way.
		 if (ActivityCompat.checkSelfPermission(NongJiCheZhaoPianActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			 locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000, 0, gpsListener);
			 text_weizhi.setText("GPS定位中......");
		 }else{
			 ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
		 }
		 
		 // The owner lookup starts at once and does not wait for the location permission or a GPS
		 // fix.
		 httpCheData();//获取户主信息
		
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.biaoti_titleblack_image){
			finish();
		}else if(id==R.id.biaoti_title_rightbutton1){
			// Opens the other-implement check screen, passing the current fix and the same machine
			// and check identifiers; the hint toast is shown each time before it opens.
			if(loc_lat.equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "GPS正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}else{
				Toast.makeText(NongJiCheZhaoPianActivity.this, "第一个犁具质检完成才能使用", Toast.LENGTH_SHORT).show();
				Intent ii_qitaliju=new Intent(NongJiCheZhaoPianActivity.this,NongJiQiTaLiJuZhaoPianActivity.class);
				ii_qitaliju.putExtra("vhcid", vhcid);
				ii_qitaliju.putExtra("lat", loc_lat);
				ii_qitaliju.putExtra("lng", loc_lng);
				ii_qitaliju.putExtra("sbcs", sbcs);
				ii_qitaliju.putExtra("zjf", zjf);
				startActivity(ii_qitaliju);
			}
		}else if(id==R.id.biaoti_title_rightbutton2){
			// Checks run in order: network, GPS fix, four required text fields, no "$" in any
			// text, then photos; the first failing check shows its toast and stops.
			if(!isNetConnected(NongJiCheZhaoPianActivity.this)){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if(loc_lat.equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0||
			  edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "除了备注,其他文字信息不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// "$" is the field separator in check_content, so a "$" typed in any field would shift
			// every later field on the server side.
			if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")||
		       edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "不能含有$符号", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(edit_beizhu.getText().toString().length()!=0){
				if(edit_beizhu.getText().toString().contains("$")){
					Toast.makeText(NongJiCheZhaoPianActivity.this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			//判断照片不能为空
			if(dataArr[5].equals("")&&imageArr[0].equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "拖拉机品牌型号(动力)无照片", Toast.LENGTH_SHORT).show();
				return ;
			}else if(dataArr[6].equals("")&&imageArr[1].equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "拖拉机铭牌无照片", Toast.LENGTH_SHORT).show();
				return ;
			}else if(dataArr[7].equals("")&&imageArr[2].equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "主机位置无照片", Toast.LENGTH_SHORT).show();
				return ;
			}else if(dataArr[8].equals("")&&imageArr[3].equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "深度传感器位置无照片", Toast.LENGTH_SHORT).show();
				return ;
			}else if(dataArr[9].equals("")&&imageArr[4].equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "机具识别器位置无照片", Toast.LENGTH_SHORT).show();
				return ;
			}else if(dataArr[10].equals("")&&imageArr[5].equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "铲间距无照片", Toast.LENGTH_SHORT).show();
				return ;
			}else if(dataArr[11].equals("")&&imageArr[6].equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "拖拉机和深松机整体照无照片", Toast.LENGTH_SHORT).show();
				return ;
			}else if(dataArr[12].equals("")&&imageArr[7].equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "铅封代表照无照片", Toast.LENGTH_SHORT).show();
				return ;
			}
			// Reached only if each of items 0 to 7 has either a value in dataArr[5..12] or a local
			// photo in imageArr[0..7]; items 8 to 15 are optional.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			int i=0;
			// Scans forward from upindex, so after a failed upload the chain resumes at the photo
			// that failed instead of restarting at slot 0.
			for(i=upindex;i<imageArr.length;i++){
				if(!imageArr[i].equals("")){
					upindex=i;
					break;
				}
			}
			// upindex is 16 after a finished chain or one of the basic-info result handlers, unless
			// a photo taken since moved it back to its slot. In that case the photos already named
			// in upImageArr are not sent again.
			if(i==16||upindex==16){
				upJiBenXinXi();//没有待上传的照片时，直接上传基本信息
			}else{
				uploadImage();//有照片且没上传完
			}
		}else if(id==R.id.nongjichezhaopian_bigimage){//大图
			// Swapping in a small drawable before hiding drops the view's hold on the full-size
			// bitmap set by imageclickFun.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 上传图片方法
	 */
	private void uploadImage(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				//访问上传服务器的接口
				String RequestURL=fuwuqi_url+"FileUploadServlet";
				// Runs on a worker thread and reads upindex, which only changes on the main thread
				// after this thread has posted its result.
				File file=new File(imageArr[upindex]);//拿到本地文件路径
				String res=UploadImageUtil.uploadFile(file, RequestURL);//上传返回结果
				MyLog.e("tag", "res:"+res);
				// A reply equal to this marker, or one that does not split into exactly two comma
				// parts, counts as failure; a two-part reply is passed whole to handler_psucc.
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
	
	/*
	 * 图片上传失败时
	 */
	private Handler handler_pfail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// upindex is left on the failed photo, so the next upload press retries that photo
			// first.
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiCheZhaoPianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	 /*
	  * 结果成功时进行下一步
	 */
	  private Handler handler_psucc=new Handler(){
		  @Override
		public void handleMessage(Message msg) {
			  String result=(String) msg.obj;
			  String[] arr=result.split(",");
			  
			  // arr[1] is the server-side name for imageArr[upindex]; for a reply "a,b" the stored
			  // value is "b".
			  upImageArr[upindex]=arr[1];//保存图片名称
			  
			  int i=0;
			  // Looks for the next non-empty slot after the one just sent; if none remains i ends
			  // at 16 and the chain moves on to the text upload.
			  for(i=upindex+1;i<imageArr.length;i++){
					if(!imageArr[i].equals("")){
						upindex=i;
						break;
					}
			  }
			  
			  if(i==16){//上传完了就进行下一步
				  upindex=16;
				  upJiBenXinXi();//上传基本信息
			  }else{
				  uploadImage();//继续上传下一张
			  }
			  
		}
	  };
	  
		  /*
		   * 返回结果为null时
		   */
		  private Handler handler_null=new Handler(){
			  @Override
			public void handleMessage(Message msg) {
				  blackView.setVisibility(View.GONE);
				  proBar.setVisibility(View.GONE);
				  // Setting 16 makes the next press skip photo uploads and resend only the form,
				  // reusing names already in upImageArr.
				  upindex=16;//上传完了
				  Toast.makeText(NongJiCheZhaoPianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
			  }
		  };
		  
		  
		  
		/*
		 * 解析结果时,没有ztm数据结果
		 */
		 private Handler handler_ztm=new Handler(){
			  @Override
			public void handleMessage(Message msg) {
				  blackView.setVisibility(View.GONE);
				  proBar.setVisibility(View.GONE);
				  upindex=16;//上传完了
				  Toast.makeText(NongJiCheZhaoPianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
			  }
		  };
		  
		  
		  
		/*
		 * 解析结果时,得到ztm
		 * ztm
		   001101 用户登录超时
		   000103 参数错误
		   000102 无效访问
		 */
		  private Handler handler_data=new Handler(){
				@Override
			    public void handleMessage(Message msg) {
				  blackView.setVisibility(View.GONE);
				  proBar.setVisibility(View.GONE);
				  // Every ztm outcome ends the chain; only "0" finishes the screen, other codes
				  // leave it open for another try.
				  upindex=16;//上传完了
				  String ztm=(String) msg.obj;
				if(ztm.equals("001101")){
					Toast.makeText(NongJiCheZhaoPianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
					return;
				}else if(ztm.equals("000103")){
					Toast.makeText(NongJiCheZhaoPianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
					return;
				}else if(ztm.equals("000102")){
					Toast.makeText(NongJiCheZhaoPianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
					return;
				}else if(ztm.equals("0")){
					Toast.makeText(NongJiCheZhaoPianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(NongJiCheZhaoPianActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
				}
				  
			  }
		  };
		

		  
		  /*
		   *上传农机基本信息方法
		   */
		  private void upJiBenXinXi(){
			  // The content string is built on the worker thread from the EditText values and the
			  // three arrays, one "$"-separated entry per dataArr slot, 23 in all.
			  if(isStop)//页面已销毁时不再请求
				  return;
			  new Thread(new Runnable() {
				
				@Override
				public void run() {
					String all_url=fuwuqi_url+upload_url;
					String zhStr=null;//拼接参数
					
					// Entries 0 to 3 are the required text fields, entry 4 is the remark or "0"
					// when empty, and from entry 5 on dataArr wins over upImageArr, with "0" when
					// both are empty.
					for(int i=0;i<dataArr.length;i++){
						if(i==0){
							zhStr=edit_xiangmuqu.getText().toString();//所在区域
						}else if(i==1){
							zhStr=zhStr+"$"+edit_hezuoshe.getText().toString();//合作社
						}else if(i==2){
							zhStr=zhStr+"$"+edit_name.getText().toString();//机主姓名
						}else if(i==3){
							zhStr=zhStr+"$"+edit_dianhua.getText().toString();//电话号码
						}else if(i==4){
							if(edit_beizhu.getText().toString().length()==0){
								zhStr=zhStr+"$0";//备注
							}else{
								zhStr=zhStr+"$"+edit_beizhu.getText().toString();//备注
							}
						}else if(!dataArr[i].equals("")){//已有的数据
							zhStr=zhStr+"$"+dataArr[i];
						}else if(!upImageArr[i-5].equals("")){
							zhStr=zhStr+"$"+upImageArr[i-5];
						}else{//其他情况
							zhStr=zhStr+"$0";
						}
					}
					
					 //访问上传内容接口
				      List<NameValuePair> params=new ArrayList<NameValuePair>();
				      // Posted as form fields: m selects the check action on NNongjiCheck.do, and
				      // vhcid, zjf and sbcs identify the machine and check.
				      params.add(new BasicNameValuePair("m", "check"));
				      params.add(new BasicNameValuePair("vhcid", vhcid));
				      params.add(new BasicNameValuePair("check_content", zhStr));
				      params.add(new BasicNameValuePair("zjf", zjf));
				      params.add(new BasicNameValuePair("sbcs", sbcs));
						
						HttpPostRequest  postRe=new HttpPostRequest(NongJiCheZhaoPianActivity.this);
						String result=postRe.httpPostRequest(all_url, params);
						MyLog.e("tag", "结果:"+result);
					    // A null result and a result without ztm have separate handlers. A JSON
					    // parse error is handled like a result without ztm.
					    if(result==null){
					    	handler_null.sendEmptyMessage(0);
					    	return ;
					    }
					    try {
							JSONObject obj=new JSONObject(result);
							if(obj.has("ztm")){
								String ztm=obj.getString("ztm");
								
								 Message mess=new Message();
								 mess.obj=ztm;
								 handler_data.sendMessage(mess);
								
							}else{
								handler_ztm.sendEmptyMessage(1);
								return ;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_ztm.sendEmptyMessage(1);
						}
				}
			}).start();
		  }
		  
		  
		  /*
		   * NongJiZhaoPianBaseAdapter.MyNongJiZhaoPianListener接口
		   */
		@Override
		public void paizhaoclickFun(int position) {
			// A fix is required first because onActivityResult parses dataArr's last two slots to
			// draw the coordinates on the photo.
			if(loc_lat.equals("")){
				Toast.makeText(NongJiCheZhaoPianActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			
			//启动相机拍照
			index=position;
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		    File cameraDir=new File(camera_path);
		    
		    if(!cameraDir.exists()){
		    	cameraDir.mkdirs();
		    }

		    // The name holds the time to the second; it is kept in photo_name until the camera
		    // returns.
		    SimpleDateFormat fomate=new SimpleDateFormat("yyyyMMddHHmmss");
		    Date date=new Date(System.currentTimeMillis());
		    photo_name="MT"+fomate.format(date)+".jpg";
		    
		    File file=new File(cameraDir, photo_name);//在路径写入相片
		    captureIntent.putExtra("orientation", 0);
		    // The camera writes the full picture to this file instead of returning a thumbnail;
		    // onActivityResult then reads it from the same path.
		    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		    startActivityForResult(captureIntent, 102);
			
		}

		/*
		 * NongJiZhaoPianBaseAdapter.MyNongJiZhaoPianListener接口
		 */
		@Override
		public void imageclickFun(Bitmap bitm) {
			// The bitmap comes from the adapter; the overlay stays visible until it is tapped,
			// which runs the bigimage branch of onClick.
			bigImage.setImageBitmap(bitm);
			bigImage.setVisibility(View.VISIBLE);
		}
		
		/*
		 * 启动相机后返回结果
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			 // Any canceled or failed camera result leaves imageArr and upindex unchanged.
			 if(resultCode==Activity.RESULT_OK){
				 
				 if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					 Toast.makeText(NongJiCheZhaoPianActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
					 return ;
				 }
				 // Returns a downscaled bitmap, or null if the file cannot be opened or decoded.
				 Bitmap bit=compressImageFromFile(camera_path+"/"+ photo_name);//异常而返回值为空
				 if(bit==null){
					 Toast.makeText(NongJiCheZhaoPianActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
					 return ;
				 }
				  // The copy is mutable, which a Canvas needs; RGB_565 uses two bytes per pixel.
				  Bitmap newBit = bit.copy(Config.RGB_565, true); 
				  Canvas mCanvas=new  Canvas(newBit);
				  mCanvas.drawBitmap(bit, 0, 0, null);
				
				  // The stamp reads longitude then latitude, each parsed and cut to four decimals,
				  // for example 116.397128 becomes 116.3971, drawn in red 26px bold text at x=20,
				  // 30px above the bottom edge.
				  Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
				  textPaint.setColor(Color.RED);
				  textPaint.setTextSize(26);
				  String familyName = "宋体";
				  Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);//字体加粗
				  textPaint.setTypeface(typeFace);
				  textPaint.setTextAlign(Align.LEFT); 
				  //文字画在距底部30的位置
				  mCanvas.drawText("坐标: "+String.format("%.4f", Double.parseDouble(dataArr[dataArr.length-1]))+","+String.format("%.4f", Double.parseDouble(dataArr[dataArr.length-2])), 20, bit.getHeight()-30, textPaint);

				  mCanvas.save(Canvas.ALL_SAVE_FLAG );
				  mCanvas.restore();
				  
				  // The source bitmap is freed as soon as it has been drawn; only newBit is needed
				  // to write the file.
				  if(!bit.isRecycled()){//销毁
						bit.recycle();
						System.gc();
				  }

					  File dir = new File(camera_path);
					  if(!dir.exists()){//判断文件夹是否存在，不存在则创建一个新的
						  dir.mkdir();
					  }
					  // Same path the camera wrote to, so the full-size original is replaced by
					  // the stamped, downscaled copy.
					  File file = new File(dir, photo_name);
					  try {
						    BufferedOutputStream bos = new BufferedOutputStream(
					                new FileOutputStream(file));
					           // JPEG quality 70; a write error is only printed, and the path
					           // below is still recorded.
					           newBit.compress(CompressFormat.JPEG, 70, bos);
					           bos.flush();
					           bos.close();
					    } catch (FileNotFoundException e) {
					          e.printStackTrace();
					    } catch (IOException e) {
					          e.printStackTrace();
					    }
				  // The slot is overwritten, so retaking a photo replaces the older path for that
				  // item.
				  imageArr[index]=camera_path+"/"+photo_name;
				  // Moving upindex back lets the upload scan pick up a photo taken after an
				  // earlier partial or finished upload.
				  if(index<upindex) upindex=index;
				  mAdapter.notifyDataSetChanged();
				  MyLog.e("tag", "照片的路径:"+imageArr[index]);
				  
				  //释放
				 if(!newBit.isRecycled()){//销毁
					 newBit.recycle();
					 System.gc();
				 }
				 if(!bit.isRecycled()){//销毁
					 bit.recycle();
					 System.gc();
				 }
				 
			 }

			}
		
		
		/*
		 * 压缩图片方法
		 * 返回压缩后的bitmap图片
		 */
		private Bitmap compressImageFromFile(String srcPath) {
		   // The first decode only fills outWidth and outHeight without allocating pixels; the
		   // second one decodes the image with the sample size chosen here.
		   BitmapFactory.Options newOpts = new BitmapFactory.Options();
	       newOpts.inJustDecodeBounds = true;//只读边,不读内容
	       BitmapFactory.decodeFile(srcPath,newOpts);
	
	       newOpts.inJustDecodeBounds = false;
	       int heightRatio,widthRatio;

	       // Targets are 480 by 640 in the image's own orientation; the division is integer, so a
	       // 2448 wide by 3264 high photo gives 3264/640=5 and 2448/480=5.
	       if(newOpts.outHeight>newOpts.outWidth){
	    	   heightRatio=(int)Math.ceil(newOpts.outHeight/640);
		       widthRatio=(int)Math.ceil(newOpts.outWidth/480);
		       
	       }else{
	    	    heightRatio=(int)Math.ceil(newOpts.outHeight/480);
		       widthRatio=(int)Math.ceil(newOpts.outWidth/640);
	       }

		     int value=0;
		     // The smaller of the two ratios is used, so the decoded image stays at least as large
		     // as the target along its less-reduced side.
		     if(heightRatio>=widthRatio){
		    	 value=widthRatio;
		     }else{
		    	 value=heightRatio;
		     }
		     
		    MyLog.e("tag","压缩比率:"+value);
	        // 若 >1, 表示压缩后图片的尺寸是 原图尺寸的(1 / ratio ^ 2)
	        if(value>0){
	         newOpts.inSampleSize = value;
	        }else{
	        	// A ratio of 0 happens when either side is below its target, for example 400 by
	        	// 300; then a sample size of 3 is used instead.
	        	newOpts.inSampleSize=3;
	        }
	       
	        
	        //内存优化
	        newOpts.inPreferredConfig=Config.RGB_565;//使用565,减小内存是8888的一半
	        
	        newOpts.inPurgeable=true;// 同时设置下面两个变量，可以保证当内存不足时，该Bitmap可以及时被回收，
	        newOpts.inInputShareable=true;//防止内存溢出
	        
	        // inPreferredConfig and inSampleSize reduce the memory the decoded bitmap needs; the
	        // stream is closed before returning.
	        try {
				FileInputStream is=new FileInputStream(srcPath);
				Bitmap bitmap1=BitmapFactory.decodeStream(is, null, newOpts);
				
				is.close();
				
				 return bitmap1;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	       // Reached only when opening or closing the file throws.
	       return null;
	    }
		
		
		
		
		  /*
		   * 获取户主信息
		   */
		  private void httpCheData(){
			  if(isStop)//页面已销毁时不再请求
				  return;
			  new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Unlike the upload, this uses NongJiXinXi.do with vhcid in the query string
					// as a GET.
					String all_url=fuwuqi_url+"NongJiXinXi.do?m=getOne&vhcid="+vhcid;
		
					HttpGetRequest getRe=new HttpGetRequest(NongJiCheZhaoPianActivity.this);
					String result=getRe.httpGetRequest(all_url);
					MyLog.e("tag", "结果:"+result);
					
				     // An empty response counts as failure. Every non-success path sends message 5
				     // to handler_chefail, which hides the overlay.
				     if(result.length()==0){
				    	handler_chefail.sendEmptyMessage(5);
				    	return;
					 }
				     try {
						// Success needs ztm "0", a data object and a chezhu key inside it; every
						// other shape or a parse error goes to handler_chefail.
						JSONObject obj=new JSONObject(result);
						if(obj.has("ztm")){
							String ztm=obj.getString("ztm");
							if(ztm.equals("0")){
								if(obj.has("data")){
									JSONObject obj2=obj.getJSONObject("data");
									if(obj2.has("chezhu")){
										String chezhu=obj2.getString("chezhu");
										String phone=obj2.getString("phone");
										String xian=obj2.getString("xian");
										String hezuoshe=obj2.getString("hezuoshe");
										
										 Message mess=new Message();
										 // The four values travel as one comma-joined string in
										 // the order county, cooperative, owner, phone;
										 // handler_chesuccess splits it in that same order.
										 mess.obj=xian+","+hezuoshe+","+chezhu+","+phone;
										 handler_chesuccess.sendMessage(mess);
									}else{
										handler_chefail.sendEmptyMessage(5);
										return ;
									}
								}else{
									handler_chefail.sendEmptyMessage(5);
									return ;
								}
								
							}else{
								handler_chefail.sendEmptyMessage(5);
								return ;
							}
						}else{
							handler_chefail.sendEmptyMessage(5);
							return ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler_chefail.sendEmptyMessage(5);
					}
				}
			}).start();
		  }
		  
		    /**
			 *获取户主信息失败时提示
			 */
			  private Handler handler_chefail=new Handler(){
				  @Override
				  public void handleMessage(Message msg) {
				  // Only hides the overlay and reports failure; the form fields stay as typed and
				  // can be filled by hand.
				  blackView.setVisibility(View.GONE);
				  proBar.setVisibility(View.GONE);
				  Toast.makeText(NongJiCheZhaoPianActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
				  }
			  };  

			  
			    /**
				 *解析收到消息然后赋值
				 */
				  private Handler handler_chesuccess=new Handler(){
					  @Override
					  public void handleMessage(Message msg) {
						  String str=(String) msg.obj;
						  // Field positions match the join order in httpCheData; each value lands
						  // in its EditText, where the user can still edit it before uploading.
						  String[] arr=str.split(",");
				       
						  edit_xiangmuqu.setText(arr[0]);
						  edit_hezuoshe.setText(arr[1]);
						  edit_name.setText(arr[2]);
						  edit_dianhua.setText(arr[3]);
						  
						  blackView.setVisibility(View.GONE);
						  proBar.setVisibility(View.GONE);
					  }
				 };
		  
		/*
		 * 方法:判断网络是否连接
		 */
		public  boolean isNetConnected(Context context){
			   // Returns false for a null context or no active network; otherwise it returns
			   // whether the active network is both connected and available.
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
		// 103 is the request code used in onCreate; either permission is enough, matching the
		// check there, and if both are denied no updates start.
		if(requestCode==103&&locManager!=null&&(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,2000, 0, gpsListener);
			text_weizhi.setText("GPS定位中......");
		}
	}

	@Override
	protected void onDestroy() {
		MyLog.e("tag", "00000000");
		// Set first so request methods called after this point return without starting a thread;
		// threads already running still post to the handlers.
		isStop=true;
		if(locManager!=null){
			// Stops GPS updates; the listener and manager are then cleared so
			// onRequestPermissionsResult skips registering after destruction.
			locManager.removeUpdates(gpsListener);//移除定位
			  locManager = null;
		}
		if(gpsListener!=null){
			gpsListener=null;
		}
		
		super.onDestroy();
	}
	
}
