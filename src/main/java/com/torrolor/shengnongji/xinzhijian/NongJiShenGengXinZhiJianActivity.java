/*
 * Collects a quality-inspection record for one farm machine, identified by the "vhcid" extra, and
 * posts it to a server. On start it requests GPS fixes and loads the machine's owner details with
 * a GET, while the form fields and photo paths are saved to a per-machine SharedPreferences draft
 * as they change. Photos come from the camera through the adapter callbacks; each one is
 * downscaled, stamped with the current coordinates and written back over its file. On upload, the
 * filled photo slots are sent one at a time on worker threads, chained through main-thread
 * Handlers with the cursor upindex. After the last photo, the form and the "$"-joined photo URLs
 * are posted. A server reply of "0" clears the draft and closes the screen.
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
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.NongJiShenGengZhiJianBaseAdapter;
import com.dalterix.adapter.NongJiShenGengZhiJianBaseAdapter.MyNongJiSGZhaoPianListener;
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
 * 农机质检信息上传
 */
public class NongJiShenGengXinZhiJianActivity extends Activity implements OnClickListener,MyNongJiSGZhaoPianListener{
	private TextView biaotiText,rightText1,rightText2;
	private ImageView blackImage,bigImage;
	private EditText edit_xiangmuqu,edit_hezuoshe,edit_name,edit_dianhua,edit_beizhu;
	private TextView text_riqi,text_weizhi,text_weizhi2;
	private ListView mListView;
	private NongJiShenGengZhiJianBaseAdapter mAdapter;
	private View blackView;
	private ProgressBar proBar;
	
	/**
	 * vhcid selects both the machine record fetched from the server and the draft file name;
	 * uid_rgzj is sent as "u" with the inspection post.
	 */
	private String vhcid,uid_rgzj;
	/**
	 * Both stay empty until the first GPS fix, and the upload and camera paths test loc_lat for
	 * emptiness to mean "not located yet".
	 */
	private String loc_lat="",loc_lng="";
	private LocationManager locManager;    //GPS定位管理器
	private LocationListener gpsListener;  //GPS定位监听
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	private boolean isFanMa=false;  //是否反编码,只编码一次
	/**
	 * Thirteen slots, one per adapter row; a slot holds the local path of a compressed, stamped
	 * photo, or "" when nothing has been taken for that row.
	 */
	private String[] imageArr=new String[]{"","","","","","","","","","","","",""};//要压缩的图片
	/**
	 * Index-aligned with imageArr: slot i receives the URL the server returned for imageArr[i],
	 * and empty slots are sent as "0".
	 */
	private String[] upImageArr=new String[]{"","","","","","","","","","","","",""};//上传成功后的图片地址
	/**
	 * Cursor into imageArr for the next photo to upload; 13 (the array length) means every photo
	 * is done and only the form post is left.
	 */
	private int upindex=0;
	private String upload_url="NZhijian.do";
	/**
	 * fuwuqi_qi_url (from preferences) serves the GET for machine data and is also sent as
	 * host_url; fuwuqi_url is the base for both upload endpoints.
	 */
	private String fuwuqi_qi_url,fuwuqi_url,uid_qi;
	/**
	 * Set only in onDestroy; the network methods test it before starting a thread, but a thread
	 * that is already running still posts to the handlers.
	 */
	private Boolean isStop=false;
	/**
	 * The slot that the pending camera shot belongs to; it is set before launching the camera and
	 * read in onActivityResult.
	 */
	private int index;
	/**
	 * Draft store named per vhcid, so each machine keeps its own unsent form text and photo list
	 * across restarts.
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// The map SDK is initialized here, before fanbianmaFun can create a GeoCoder on the first
		// location fix.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.nongjicheshengengzhaopian);
		
		SharedPreferences sharedqipingfuwuqi = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
		fuwuqi_qi_url = sharedqipingfuwuqi.getString("fuwuqi_url", "");
		SharedPreferences shareuid_qi = getSharedPreferences("userid", Context.MODE_PRIVATE);
		uid_qi = shareuid_qi.getString("userid", "");
		PublicClass pc=new PublicClass();
		// Upload base URL from PublicClass.TDFUWUQI; the adapter gets the same value.
		fuwuqi_url=pc.TDFUWUQI;
		
		SharedPreferences shareget = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
		uid_rgzj = shareget.getString("userid", "");
		Intent itn=getIntent();
		vhcid=itn.getStringExtra("vhcid");
		//获取sp文件中保存的数据
		hcShare = getSharedPreferences("qipingtainjshengengzjhc"+vhcid, Context.MODE_PRIVATE);
		hcEditor=hcShare.edit();
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("质检农机");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText1= (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上传");
		rightText1.setOnClickListener(this);
		rightText2= (TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);
		
		text_riqi=(TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi=(TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2=(TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);
		edit_xiangmuqu=(EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe=(EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_name=(EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua=(EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_beizhu=(EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
		mListView=(ListView) findViewById(R.id.nongjichezhaopian_listview);
        mAdapter=new NongJiShenGengZhiJianBaseAdapter(this,imageArr,this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		bigImage=(ImageView) findViewById(R.id.nongjichezhaopian_bigimage);
		bigImage.setOnClickListener(this);
		
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 判断GPS是否开启
		if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		// 创建GPS定位监听
		gpsListener = new LocationListener() {
			@Override  
			public void onStatusChanged(String provider, int status, Bundle extras) {}
			@Override
			public void onProviderEnabled(String provider) {}
			@Override
			public void onProviderDisabled(String provider) {}
			@Override
			public void onLocationChanged(Location loc) {
				// 定位成功后回调
				loc_lat=String.format(Locale.US, "%.6f",  loc.getLatitude());  //得到纬度
				loc_lng=String.format(Locale.US, "%.6f",  loc.getLongitude());   //得到经度
				text_weizhi.setText("定位(GPS):"+loc_lat+"---"+loc_lng);
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				// The reverse address lookup runs only on the first fix; later fixes update only
				// the coordinate text.
				if(!isFanMa){
					isFanMa=true;
					fanbianmaFun();
				}
			}
		};
		// 注册GPS定位监听,每2秒，距离0米
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, 103);
		} else {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2*1000,0, gpsListener); 
		}
		text_weizhi.setText("GPS定位中......");
		SimpleDateFormat format = new SimpleDateFormat  ("yyyy.MM.dd");
		Date date = new Date(System.currentTimeMillis());
		text_riqi.setText("日期:"+format.format(date));
		
		// The loading overlay shown here stays up until handler_chesuccess or handler_chefail
		// hides it.
		if(!isNetConnected(this)){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
		}else{
			blackView.setVisibility(View.VISIBLE);
	        proBar.setVisibility(View.VISIBLE);
			httpCheData();
		}
		

		//每输入一个字符保存一下
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("xian", edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		//每输入一个字符保存一下
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("hezuoshe", edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		//每输入一个字符保存一下
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("name", edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		//每输入一个字符保存一下
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("dianhua", edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		//每输入一个字符保存一下
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
	}

	/**
	 * Back finishes the screen; the right title button validates the form and starts the upload
	 * chain; tapping the enlarged image hides it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
        case R.id.biaoti_title_rightbutton1:
        	break;
        case R.id.biaoti_title_rightbutton2:
        	if(!isNetConnected(this)){
        		Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	// Uploads are blocked until a GPS fix exists, because lng and lat are required post
        	// parameters.
        	if(loc_lat.equals("")){
        		Toast.makeText(this, "正在定位中,请稍等", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	// Only the remarks field may be empty; the other four are required.
        	if(edit_xiangmuqu.getText().toString().length()==0||edit_hezuoshe.getText().toString().length()==0||edit_name.getText().toString().length()==0||edit_dianhua.getText().toString().length()==0){
        		Toast.makeText(this, "项目县、合作社、姓名、电话必填", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	if(edit_xiangmuqu.getText().toString().contains("$")||edit_hezuoshe.getText().toString().contains("$")
        			||edit_name.getText().toString().contains("$")||edit_dianhua.getText().toString().contains("$")){
        		Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	if(edit_beizhu.getText().toString().length()!=0&&edit_beizhu.getText().toString().contains("$")){
        		Toast.makeText(this, "备注不能含有$符号", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	//上传开始
        	blackView.setVisibility(View.VISIBLE);
	        proBar.setVisibility(View.VISIBLE);
        	// Advances upindex to the first non-empty slot at or after its current value. Example:
        	// slots 2 and 5 filled, upindex 0, so index_up stops at 2 and upload begins with slot
        	// 2. With no photos, or with upindex already at 13 after an earlier attempt, index_up
        	// ends at 13 and only the form is posted.
        	int index_up;
        	for(index_up=upindex;index_up<imageArr.length;index_up++){
        		if(!imageArr[index_up].equals("")){
        			upindex=index_up;
        			break;
        		}
			}
            if(upindex==13||index_up==13){
            	//上传基本信息
            	upJiBenXinXi();
            }else{
            	//上传图片
            	uploadImage();
            }
        	break;
        case R.id.nongjichezhaopian_bigimage:
        	// The placeholder image replaces the large bitmap before the view is hidden.
        	bigImage.setImageResource(R.drawable.moren);
        	System.gc();
        	bigImage.setVisibility(View.GONE);
        	break;
		default:
			break;
		}
	}

	// 上传图片,子线程上传图片到服务器，然后获取到图片的url
	private void uploadImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				if (res.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
				} else {
					String[] arr = res.split(",");
					if (arr.length == 2) {
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					} else {
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}
	//上传基本信息
	private void upJiBenXinXi() {
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url=fuwuqi_url+upload_url;
					String zhStr="";
					for(int a=0;a<upImageArr.length;a++){
						if(a==0){
							if(upImageArr[a].equals("")){
								zhStr="0";
							}else{
								zhStr=upImageArr[a];
							}
						}else{
							if(upImageArr[a].equals("")){
								zhStr=zhStr+"$"+"0";
							}else{
								zhStr=zhStr+"$"+upImageArr[a];
							}
						}
					}
					List<NameValuePair> params = new ArrayList<NameValuePair>(); //存储要传递的参数
					// The fixed values m=check, id=0, leixing=1 and zuoye=8 are sent unchanged on
					// every post.
					params.add(new BasicNameValuePair("m","check"));
					params.add(new BasicNameValuePair("id", "0"));
					params.add(new BasicNameValuePair("xian", edit_xiangmuqu.getText().toString()));
					params.add(new BasicNameValuePair("hezuoshe", edit_hezuoshe.getText().toString()));
					params.add(new BasicNameValuePair("xingming", edit_name.getText().toString()));
					params.add(new BasicNameValuePair("dianhua", edit_dianhua.getText().toString()));
					params.add(new BasicNameValuePair("lng", loc_lng));
					params.add(new BasicNameValuePair("lat", loc_lat));
					params.add(new BasicNameValuePair("leixing", "1"));
					params.add(new BasicNameValuePair("zuoye", "8"));
					params.add(new BasicNameValuePair("vhcid", vhcid));
					params.add(new BasicNameValuePair("host_url", fuwuqi_qi_url));
					params.add(new BasicNameValuePair("host_u", uid_qi));
					params.add(new BasicNameValuePair("biezhu", edit_beizhu.getText().toString()));
					params.add(new BasicNameValuePair("photos", zhStr));
					params.add(new BasicNameValuePair("u", uid_rgzj));
					HttpPostRequest postRe = new HttpPostRequest(NongJiShenGengXinZhiJianActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:"+result);
					if(result==null||result.length()==0){
						handler_null.sendEmptyMessage(0);
					}else{
						JSONObject obj;
						try {
							obj = new JSONObject(result);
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
	 * Adapter callback for a row's camera button. A fix is required first, because
	 * onActivityResult parses loc_lat/loc_lng to stamp the photo; the row and the file name are
	 * kept in fields until the result arrives.
	 */
	@Override
	public void paizhaoclickFun(int position) {
		if (loc_lat.equals("")) {
			Toast.makeText(this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		index=position;
		Intent itent_pai=new Intent("android.media.action.IMAGE_CAPTURE");
		File path=new File(camera_path);
		if (!path.exists()) {
			path.mkdirs();
		}
		SimpleDateFormat format = new SimpleDateFormat  ("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		// The name comes from the current time to the second, e.g. "MT" + "20240101120000" +
		// ".jpg", and the camera writes the full-size shot to that file.
		photo_name="MT"+format.format(date)+".jpg";
		File file=new File(path,photo_name);
		itent_pai.putExtra("orientation", 0);
		itent_pai.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(itent_pai, 102);
	}
	
	@Override
	public void imageclickFun(Bitmap bitmap) {
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE);
	}
	
	private String photo_name,camera_path=Environment.getExternalStorageDirectory()+"/zj_image";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is tested; any cancelled capture leaves imageArr unchanged.
		if(resultCode==RESULT_OK){
			//相机
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			Bitmap bit = compressImageFromFile(camera_path+"/"+photo_name);
			if (bit == null) {
				Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			// A mutable RGB_565 copy is needed because Canvas can only draw into a mutable bitmap.
			Bitmap newBit = bit.copy(Bitmap.Config.RGB_565,true);
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26);
			String familyName = "宋体";
			Typeface typeFace = Typeface.create(familyName,Typeface.BOLD);
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Align.LEFT);
			// Stamps "坐标: lng,lat" with 4 decimals in red, 20 px from the left and 30 px above the
			// bottom edge.
			mCanvas.drawText("坐标: "+String.format("%.4f",Double.parseDouble(loc_lng))+","+String.format("%.4f",Double.parseDouble(loc_lat)),20, bit.getHeight()-30,textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			if(!bit.isRecycled()){   
	            bit.recycle();   
	            System.gc();   
	        }

			//保存图片到新文件
			File dir = new File(camera_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// The stamped JPEG at quality 70 overwrites the original camera file under the same
			// name, so the slot path points to the smaller stamped image.
			File file = new File(dir,photo_name);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				// 将Bitmap的像素点压缩到指定输出流中
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			imageArr[index]=camera_path+"/"+photo_name;
			// Taking a photo in a slot before the cursor moves the cursor back, so a slot added
			// after a partial or finished upload is still sent on the next tap.
			upindex=Math.min(upindex, index);
			mAdapter.notifyDataSetChanged();
			MyLog.e("tag", "照片的路径:"+imageArr[index]);
			// The local paths are saved to the draft in the same 13-entry "$"/"0" format that
			// handler_chesuccess splits apart on the next launch.
			String zhStr="";
			for(int a=0;a<imageArr.length;a++){
				if(a==0){
					if(imageArr[a].equals("")){
						zhStr="0";
					}else{
						zhStr=imageArr[a];
					}
				}else{
					if(imageArr[a].equals("")){
						zhStr=zhStr+"$"+"0";
					}else{
						zhStr=zhStr+"$"+imageArr[a];
					}
				}
			}
			hcEditor.putString("photos", zhStr);
			hcEditor.commit();
			
			if(!newBit.isRecycled()){   
	            newBit.recycle();
	            System.gc();   
	        }
			if(!bit.isRecycled()){   
	            bit.recycle();   
	            System.gc();   
	        }
			
		}
	}
	
	/**
	 * The first decode reads only the dimensions, then picks a sample size against a 640x480
	 * target turned to match the photo's orientation. Example: 4000x3000 landscape gives
	 * 3000/480=6 and 4000/640=6, so inSampleSize 6; a 400x300 image gives 0 for both, which falls
	 * back to 3. Returns null when the file cannot be opened.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			int hh = 640;
			int ww = 480;
			int be = 1;
			int ratio1 = 0;
			int ratio2 = 0;
			if (h > w) {
				ratio1 = (int) Math.ceil(newOpts.outHeight / hh);
				ratio2 = (int) Math.ceil(newOpts.outWidth / ww);

			} else {
				ratio1 = (int) Math.ceil(newOpts.outHeight / ww);
				ratio2 = (int) Math.ceil(newOpts.outWidth / hh);
			}
			// The smaller of the two ratios is used, so neither side drops below its target
			// because of sampling.
			if (ratio1 >= ratio2) {
				be = ratio2;
			} else {
				be = ratio1;
			}
			MyLog.e("tag", "压缩比率:" + be);
			if (be > 0) {
				newOpts.inSampleSize = be;
			} else {
				newOpts.inSampleSize = 3;
			}
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	//从服务器获取农机信息
	private void httpCheData() {
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url=fuwuqi_qi_url+"NongJiXinXi.do?m=getOne&vhcid="+vhcid+"&u="+uid_qi;
					HttpGetRequest getRe = new HttpGetRequest(NongJiShenGengXinZhiJianActivity.this);
					String result = getRe.httpGetRequest(all_url);
					MyLog.e("tag", "结果:"+result);
					if(result == null || result.length()==0){
						handler_chefail.sendEmptyMessage(5);
					}else{
						JSONObject obj;
						try {
							obj = new JSONObject(result);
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
											mess.obj=new String[]{xian,hezuoshe,chezhu,phone};
											handler_chesuccess.sendMessage(mess);
										}else{
											handler_chefail.sendEmptyMessage(5);
										}
									}else{
										handler_chefail.sendEmptyMessage(5);
									}
								}else{
									handler_chefail.sendEmptyMessage(5);
								}
							}else{
								handler_chefail.sendEmptyMessage(5);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_chefail.sendEmptyMessage(5);
						}
					}
				}
			}).start();
		}
	}
	//上传图片失败
	private Handler handler_pfail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
        	proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	//上传图片成功
	private Handler handler_psucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Stores the second comma part as this slot's URL, then looks for the next filled slot
			// after it. When none is left, upindex becomes 13 and the form is posted; otherwise
			// the next photo is uploaded.
			String mess=(String) msg.obj;
			String[] mArr=mess.split(",");
			upImageArr[upindex]=mArr[1];
			int index_up;
			for(index_up=upindex+1;index_up<imageArr.length;index_up++){
				if(!imageArr[index_up].equals("")){
					upindex=index_up;
					break;
				}
			}
			if(index_up==13){
				upindex=index_up;
				//上传基本信息
	        	upJiBenXinXi();
			}else{
				uploadImage();
			}
		}
	};
	private Handler handler_null=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
        	proBar.setVisibility(View.GONE);
			// Resetting to 13 makes the next tap post only the form, reusing the URLs already in
			// upImageArr without uploading the photos again.
			upindex=13;
			Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_ztm=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
        	proBar.setVisibility(View.GONE);
			upindex=13;
			Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Every outcome hides the overlay and sets upindex to 13. Only "0" clears all draft keys and
	 * finishes; each other code shows its message and keeps the draft.
	 */
	private Handler handler_data=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
        	proBar.setVisibility(View.GONE);
        	upindex=13;
			String ztm=(String) msg.obj;
			if(ztm.equals("001101")){
				Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000103")){
				Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000102")){
				Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("0")){
				//上传成功,清除sp中的内容
				hcEditor.putString("xian", "");
				hcEditor.putString("hezuoshe", "");
				hcEditor.putString("name", "");
				hcEditor.putString("dianhua", "");
				hcEditor.putString("beizhu", "");
				hcEditor.putString("photos", "");
				hcEditor.commit();
				Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	//获取信息失败
	private Handler handler_chefail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiShenGengXinZhiJianActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
		}
	};
	//获取车所有信息成功
	private Handler handler_chesuccess=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String[] mArr=(String[]) msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			//获取sp中保存的数据
			if(!hcShare.getString("xian", "").equals("")){
				edit_xiangmuqu.setText(hcShare.getString("xian", ""));
			}else{
				edit_xiangmuqu.setText(mArr[0]);
			}
			if(!hcShare.getString("hezuoshe", "").equals("")){
				edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
			}else{
				edit_hezuoshe.setText(mArr[1]);
			}
			if(!hcShare.getString("name", "").equals("")){
				edit_name.setText(hcShare.getString("name", ""));
			}else{
				edit_name.setText(mArr[2]);
			}
			if(!hcShare.getString("dianhua", "").equals("")){
				edit_dianhua.setText(hcShare.getString("dianhua", ""));
			}else{
				edit_dianhua.setText(mArr[3]);
			}
			if(!hcShare.getString("beizhu", "").equals("")){
				edit_beizhu.setText(hcShare.getString("beizhu", ""));
			}
			if(!hcShare.getString("photos", "").equals("")){
				// The "[$]" regex is needed because "$" alone is an end-of-input anchor in split.
				// A "0" entry is turned back into an empty slot.
				String[] aa=hcShare.getString("photos", "").split("[$]");
				for(int a=0;a<aa.length;a++){
					if(aa[a].equals("0")){
						imageArr[a]="";
					}else{
						imageArr[a]=aa[a];
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	//反编码
	private void fanbianmaFun() {
		// 将GPS设备采集的原始GPS坐标转换成百度坐标
		LatLng sourceLatLng = new LatLng(Double.parseDouble(loc_lat), Double.parseDouble(loc_lng));
		// 传人指定原始坐标的type
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		converter.coord(sourceLatLng);
		LatLng desLatLng = converter.convert();
		// 反查地址
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					@Override  
					public void onGetGeoCodeResult(GeoCodeResult res) {}
					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		                if(result == null || result.error != SearchResult.ERRORNO.NO_ERROR){    
		                    text_weizhi2.setText("反编码失败!");    
		                }else{
		                	text_weizhi2.setText("位置描述:"+result.getAddress());   
		                }
					}
				});
		op = new ReverseGeoCodeOption();
		op.location(desLatLng);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
		geoCoder.reverseGeoCode(op);
	}
	/**
	 * 获取网络状态。
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 获取NetworkInfo对象
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			// 判断NetworkInfo对象是否为空
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2*1000,0, gpsListener);
		}
	}

	@Override
    protected void onDestroy() {
		// Stops any new network thread from starting and removes the location listener, so no more
		// fixes reach this finished activity.
		isStop=true;
		if (locManager != null) {
            // 注销监听函数
        	locManager.removeUpdates(gpsListener);
        	locManager = null;
        }
        if (gpsListener != null) {
        	gpsListener = null;
        }
    	super.onDestroy();
    }
}
