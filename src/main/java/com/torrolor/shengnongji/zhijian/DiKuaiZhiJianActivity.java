/*
 * Collects a field quality check for one plot (two photos, measured depths and area, a pass or
 * fail verdict and notes) and posts it to a server. Each photo is taken by the camera app into a
 * timestamped file, then downsampled, stamped with coordinates and written back over that file.
 * Upload runs as a chain: the first photo goes up on a worker thread, its handler stores the
 * server file name and sends the second photo, and that photo's handler posts the form.
 * Coordinates come from the launching intent when it supplies them, otherwise from GPS updates
 * started in onCreate and removed in onDestroy.
 */
package com.torrolor.shengnongji.zhijian;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click goes through the single onClick below, which dispatches on the view id.
 */
public class DiKuaiZhiJianActivity extends Activity implements OnClickListener{
	private TextView biaotiText,righText;
	private ImageView blackImage;
	/**
	 * Both values are relative: onCreate reads the server base into fuwuqi_url, and the form post
	 * appends upinfo_url to it, just as the photo upload appends "FileUploadServlet".
	 */
	private String fuwuqi_url,upinfo_url="DeepAreaCheck.do";
	private String uStr;
	private EditText edit_ptmushu,edit_ptshendu,edit_changdu,edit_kuandu,edit_sjmushu,edit_sjshendu,edit_sjchanju;
	private Button button,button5;
	private ImageView image_zhaopian,bigImageview,image_zhaopian5;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * chuan_biaozhi picks the form mode: "renwu" prefills the platform values from the intent, and
	 * "bulu" also requires length, width and actual area and adds extra post parameters.
	 */
	private String chuan_biaozhi,chuan_dkid,chuan_zjms,chuan_deep;
	private LocationManager locManager;
	private LocationListener gpsListener;
	private LinearLayout layout1,layout2;
	private TextView text_ptms,text_ptsd;
	/**
	 * When the intent gives no lat, chuan_lat stays null and the loc_gps_* pair is used instead;
	 * that pair remains null until the first GPS fix arrives.
	 */
	private String loc_gps_lat=null,loc_gps_lng=null,chuan_lat=null,chuan_lng=null;
	private String zhaopian_path = "";      //第一张照片的本地路径，上传后服务器返回的文件名赋值给upimage_path
	/**
	 * Stays "" until the first upload succeeds, then holds the second comma-separated part of the
	 * server reply.
	 */
	private String upimage_path ="";
	private String zhaopian_path5 = "";      //第二张照片的本地路径，上传后服务器返回的文件名赋值给upimage_path5
	private String upimage_path5 ="";
	private String mokuai,zjf;
	private RadioGroup radiogroup1,radiogroup2;
	/**
	 * The radio listener only ever assigns "1", so that is the value sent as clsdff.
	 */
	private String clTool="1";					//测量深度方法，1:挖坑
	private String pjHeGe = "0";				//0:合格，1:不合格
	private EditText edit_sjhangju,edit_bcsm;
	/**
	 * onActivityResult reads this to decide which slot receives the new photo; it is saved and
	 * restored together with photo_name.
	 */
	private String bzPaiZhao;				//判断哪次去拍照，1：取第一次的照片，5：去第5次的照片
	/**
	 * The two camera buttons write into this folder and onActivityResult reads back from it, so
	 * all three use the same path.
	 */
	private String camera_path=Environment.getExternalStorageDirectory()+"/zj_image";
	/**
	 * Name of the file the camera was last told to write; it is reset before each capture.
	 */
	private String photo_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dikuaizhijian);
		// The camera app can cause this activity to be recreated, and restoring these two values
		// lets onActivityResult still find the file and the slot.
		if(savedInstanceState != null){
			photo_name = savedInstanceState.getString("photo_name");
			bzPaiZhao = savedInstanceState.getString("bzPaiZhao");
		}
		
		SharedPreferences shared = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_url = shared.getString("fuwuqi_url", "");

		SharedPreferences prefer = getSharedPreferences("userid", MODE_PRIVATE);
		uStr = prefer.getString("userid", "");
		
		SharedPreferences shpre2 = getSharedPreferences("mokuai", MODE_PRIVATE);
		mokuai = shpre2.getString("mokuai", "");
		
		SharedPreferences preferen = getSharedPreferences("xuanZJF", MODE_PRIVATE);
		zjf = preferen.getString("zjf", "");
		
		Intent ii = getIntent();
		// Only the presence of lat decides whether both intent coordinates are taken.
		if(ii.getStringExtra("lat") !=null){
			chuan_lat = ii.getStringExtra("lat");
			chuan_lng = ii.getStringExtra("lng");
		}
		
		chuan_dkid = ii.getStringExtra("dkid");
		chuan_biaozhi = ii.getStringExtra("biaozhi");
		if(chuan_biaozhi.equals("renwu")){
			chuan_zjms = ii.getStringExtra("zjms");
			chuan_deep = ii.getStringExtra("deep");
		}
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("地块质检");
		
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		righText=(TextView) findViewById(R.id.biaoti_title_right);
		righText.setText("上传");
		righText.setOnClickListener(this);
		
		edit_ptmushu = (EditText) findViewById(R.id.dikuaizhijian_edit_ptmushu);
		edit_ptshendu = (EditText) findViewById(R.id.dikuaizhijian_edit_ptdeep);
		
		edit_changdu = (EditText) findViewById(R.id.dikuaizhijian_edit_changdu);
		edit_kuandu = (EditText) findViewById(R.id.dikuaizhijian_edit_kuandu);
		
		layout1 = (LinearLayout) findViewById(R.id.dikuaizhijian_layout_linear1);
		layout2 = (LinearLayout) findViewById(R.id.dikuaizhijian_layout_linear2);
		text_ptms = (TextView) findViewById(R.id.dikuaizhijian_text_ptms);
		text_ptsd = (TextView) findViewById(R.id.dikuaizhijian_text_ptsd);
		
		edit_sjmushu = (EditText) findViewById(R.id.dikuaizhijian_edit_sjmushu);
		edit_sjshendu = (EditText) findViewById(R.id.dikuaizhijian_edit_sjdeep);
		edit_sjchanju = (EditText) findViewById(R.id.dikuaizhijian_edit_sjchanju);
		edit_sjhangju = (EditText) findViewById(R.id.dikuaizhijian_edit_sjhangju);
		
		// In "renwu" mode the platform area and depth come from the task, and TYPE_NULL stops the
		// soft keyboard from editing them; in other modes the same two fields are relabelled for
		// phone number and work time, and two extra rows are shown.
		if(chuan_biaozhi.equals("renwu")){
			edit_ptmushu.setInputType(InputType.TYPE_NULL);
			edit_ptshendu.setInputType(InputType.TYPE_NULL);
			edit_ptshendu.setText(chuan_deep);
			edit_ptmushu.setText(chuan_zjms);
			// Puts the caret after the prefilled text.
			edit_ptmushu.setSelection(edit_ptmushu.getText().length());
			edit_sjmushu.setHint("选填");
		}else{
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			text_ptms.setText("手机号:");
			text_ptsd.setText("作业时间:");
		}
		
		button = (Button) findViewById(R.id.dikuaizhijian_button);
		button.setOnClickListener(this);
		image_zhaopian = (ImageView) findViewById(R.id.dikuaizhijain_image);
		image_zhaopian.setOnClickListener(this);
		
		button5 = (Button) findViewById(R.id.dikuaizhijian_button5);
		button5.setOnClickListener(this);
		image_zhaopian5 = (ImageView) findViewById(R.id.dikuaizhijain_image5);
		image_zhaopian5.setOnClickListener(this);
		
		

		bigImageview = (ImageView) findViewById(R.id.dikuaizhijian_bigimage);
		bigImageview.setOnClickListener(this);
		blackView = findViewById(R.id.dikuaizhijian_blackview);
		proBar = (ProgressBar) findViewById(R.id.dikuaizhijian_probar);
		
		radiogroup1 = (RadioGroup) findViewById(R.id.dikuaizhijian_radiogroup1);
		radiogroup2 = (RadioGroup) findViewById(R.id.dikuaizhijian_radiogroup2);
		edit_bcsm = (EditText) findViewById(R.id.dikuaizhijian_edit_bcsm);
		radiogroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.dikuaizhijian_group1_keng) {
					clTool = "1";
				}
			}
		});
		radiogroup2
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.dikuaizhijian_group2_hege) {
							pjHeGe = "0";
						} else if (checkedId == R.id.dikuaizhijian_group2_buhege) {
							pjHeGe = "1";
						}
					}
				});
		// GPS is only started when the intent gave no coordinates; the toast only warns, and
		// registration still goes ahead.
		if(chuan_lat == null){
			//获得LOcationManager对象
			locManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if(!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
				Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
			}
			
			//定义LocationListener
			gpsListener=new LocationListener() {
				@Override
				public void onProviderDisabled(String arg0) {
				}
				@Override
				public void onProviderEnabled(String arg0) {
				}
				@Override
				public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
				}
				@Override
				public void onLocationChanged(Location loc) {
					// Each fix overwrites both strings, so the stamp and the post use whatever fix
					// came last.
					loc_gps_lat=loc.getLatitude()+"";
					loc_gps_lng=loc.getLongitude()+"";
				}
			};

			//注册定位事件
			//检测定位权限，未授权则不注册定位
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// Asks for updates at most every 1000 ms with no minimum distance.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_right) {
			// The network check runs before any field validation.
			if(isNetConnected(this) == false){
				Toast.makeText(DiKuaiZhiJianActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if(chuan_biaozhi.equals("bulu")){
				// Each text rule rejects empty input or any space or newline, so "12 5" is
				// refused; the first failing field shows its toast and ends the click.
				if(edit_changdu.getText().toString().length() == 0 || edit_changdu.getText().toString().contains(" ") || edit_changdu.getText().toString().contains("\n")){
					Toast.makeText(DiKuaiZhiJianActivity.this, "长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_kuandu.getText().toString().length() == 0 || edit_kuandu.getText().toString().contains(" ") || edit_kuandu.getText().toString().contains("\n")){
					Toast.makeText(DiKuaiZhiJianActivity.this, "宽度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The same field means platform area in "renwu" mode and phone number otherwise, so
			// the message follows the mode.
			if(edit_ptmushu.getText().toString().length() == 0 || edit_ptmushu.getText().toString().contains(" ") || edit_ptmushu.getText().toString().contains("\n")){
				if(chuan_biaozhi.equals("renwu")){
					Toast.makeText(DiKuaiZhiJianActivity.this, "平台亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(DiKuaiZhiJianActivity.this, "手机号不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if(chuan_biaozhi.equals("renwu")){
				if(edit_ptshendu.getText().toString().length() == 0 || edit_ptshendu.getText().toString().contains(" ") || edit_ptshendu.getText().toString().contains("\n")){
					Toast.makeText(DiKuaiZhiJianActivity.this, "平台深度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				// Work time may contain spaces; only empty input and newlines are rejected.
				if(edit_ptshendu.getText().toString().length() == 0 || edit_ptshendu.getText().toString().contains("\n")){
					Toast.makeText(DiKuaiZhiJianActivity.this, "作业时间不能为空、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(chuan_biaozhi.equals("bulu")){
				// Actual area is required only in "bulu" mode; in "renwu" its hint marks it
				// optional and it may be posted empty.
				if(edit_sjmushu.getText().toString().length() == 0 || edit_sjmushu.getText().toString().contains(" ") || edit_sjmushu.getText().toString().contains("\n")){
					Toast.makeText(DiKuaiZhiJianActivity.this, "实际亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(edit_sjshendu.getText().toString().length() == 0 || edit_sjshendu.getText().toString().contains(" ") || edit_sjshendu.getText().toString().contains("\n")){
				Toast.makeText(DiKuaiZhiJianActivity.this, "剖面坑深度1不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_sjhangju.getText().toString().length() == 0 || edit_sjhangju.getText().toString().contains(" ") || edit_sjhangju.getText().toString().contains("\n")){
				Toast.makeText(DiKuaiZhiJianActivity.this, "剖面坑深度2不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			// Both photo slots must be filled before anything is sent.
			if(zhaopian_path.equals("") || zhaopian_path5.equals("")){
				Toast.makeText(DiKuaiZhiJianActivity.this, "两张照片必须全拍", Toast.LENGTH_SHORT).show();
				return;
			}
			// The overlay stays up through the whole chain until a failure handler or handler_data
			// hides it.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// Only the first photo is sent here; handler_psucc sends the second one.
			uploadImage(zhaopian_path);
		} else if (id == R.id.dikuaizhijian_button) {
			bzPaiZhao = "1";
			// 打开手机中的照相机
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 创建File对象用于存储拍照的图片
			File path1 = new File(camera_path);
			if (!path1.exists()) {
				path1.mkdirs();
			}
			// Names follow MT plus a 14-digit timestamp to the second plus ".jpg".
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			photo_name = "MT" + format.format(date) + ".jpg";
			File file = new File(path1, photo_name);
			itent_pai.putExtra("orientation", 0);
			// The camera writes the full-size image to this file, and onActivityResult later
			// overwrites it with the stamped copy.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// Both buttons use request code 101; bzPaiZhao is what tells the result apart.
			startActivityForResult(itent_pai, 101);
		} else if (id == R.id.dikuaizhijain_image) {
			// Shows the thumbnail enlarged, or a default image while the slot is empty; tapping
			// the large view hides it again.
			bigImageview.setVisibility(View.VISIBLE);
			if(zhaopian_path.equals("")){
				bigImageview.setBackgroundResource(R.drawable.moren);
			}else{
				bigImageview.setBackgroundDrawable(image_zhaopian.getDrawable());
			}
		} else if (id == R.id.dikuaizhijian_button5) {
			bzPaiZhao = "5";
			// 打开手机中的照相机
			Intent itent_pai5 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 创建File对象用于存储拍照的图片
			File path5 = new File(camera_path);
			if (!path5.exists()) {
				path5.mkdirs();
			}
			SimpleDateFormat format5 = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date5 = new Date(System.currentTimeMillis());
			photo_name = "MT" + format5.format(date5) + ".jpg";
			File file5 = new File(path5, photo_name);
			itent_pai5.putExtra("orientation", 0);
			itent_pai5.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file5));
			startActivityForResult(itent_pai5, 101);
		} else if (id == R.id.dikuaizhijain_image5) {
			bigImageview.setVisibility(View.VISIBLE);
			if(zhaopian_path5.equals("")){
				bigImageview.setBackgroundResource(R.drawable.moren);
			}else{
				bigImageview.setBackgroundDrawable(image_zhaopian5.getDrawable());
			}
		} else if (id == R.id.dikuaizhijian_bigimage) {
			bigImageview.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果返回结果成功
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			// 加载路径生成Bitmap
			Bitmap oldImage = compressImageFromFile(camera_path + "/" + photo_name);
			if (oldImage == null) {
				Toast.makeText(this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			// A mutable RGB_565 copy gives the canvas something it can draw on.
			Bitmap bit = oldImage.copy(Config.RGB_565, true);
			Canvas mCanvas = new Canvas(bit);
			mCanvas.drawBitmap(oldImage, 0, 0, null);
			
			Paint textPint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			textPint.setColor(Color.RED);
			// The size is in pixels of the downsampled bitmap, not scaled to the bitmap's
			// dimensions.
			textPint.setTextSize(26f);
			textPint.setTypeface(Typeface.create("宋体", Typeface.BOLD));
			textPint.setTextAlign(Paint.Align.LEFT);
			// 未传入坐标时使用GPS定位的坐标
			String markLng = chuan_lat == null ? loc_gps_lng : chuan_lng;
			String markLat = chuan_lat == null ? loc_gps_lat : chuan_lat;
			// With no fix yet the photo is saved without a stamp.
			if(markLng != null && markLat != null){
				// Writes longitude then latitude to four decimals, 20 px from the left with the
				// baseline 30 px above the bottom; for example "116.40739" prints as "116.4074".
				mCanvas.drawText("坐标: "+String.format("%.4f", Double.parseDouble(markLng))+","+String.format("%.4f",Double.parseDouble(markLat)), 20, bit.getHeight() - 30, textPint);
			}
			
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
			mCanvas.restore();
			// The source bitmap is freed before encoding to lower peak memory.
			if(!oldImage.isRecycled()){
				oldImage.recycle();
				System.gc();
			}
			
			File dir = new File(camera_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// Same name as the camera file, so the original is replaced by the downsampled,
			// stamped JPEG at quality 70.
			File file = new File(dir, photo_name);
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
				//不同的路径，对应不同的压缩图，用于上传
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(bzPaiZhao.equals("1")){
				button.setText("重拍");
				button.setBackgroundResource(R.drawable.button_selector3);
				// The stored path is what uploadImage later sends and what onClick checks to
				// require both photos.
				zhaopian_path = camera_path + "/" + photo_name;      //压缩后的路径
				// The thumbnail is decoded again from the rewritten file, so it goes through
				// downsampling a second time.
				image_zhaopian.setImageBitmap(compressImageFromFile(zhaopian_path));
			}else if(bzPaiZhao.equals("5")){
				button5.setText("重拍");
				button5.setBackgroundResource(R.drawable.button_selector3);
				zhaopian_path5 = camera_path + "/" + photo_name;      //压缩后的路径
				image_zhaopian5.setImageBitmap(compressImageFromFile(zhaopian_path5));
			}
			MyLog.e("tag", "照片的路径:"+file.getPath());
			if(!bit.isRecycled()){
				bit.recycle();
				System.gc();
			}
			// Normally skipped, since oldImage was already recycled above.
			if(!oldImage.isRecycled()){
				oldImage.recycle();
				System.gc();
			}
		}
	}
	
	/**
	 * Decodes the file at srcPath downsampled to RGB_565 for display and watermarking; returns
	 * null when the file cannot be opened; the camera result handler checks for that.
	 */
	private Bitmap compressImageFromFile(String srcPath) {   
        BitmapFactory.Options newOpts = new BitmapFactory.Options();   
        // This first pass only reads the dimensions into newOpts and decodes no pixels.
        newOpts.inJustDecodeBounds = true;   
        BitmapFactory.decodeFile(srcPath,newOpts);//此时返回bm为空   
        newOpts.inJustDecodeBounds = false;   
        int w = newOpts.outWidth;   
        int h = newOpts.outHeight;   
        int heightRatio;
        int widthRatio;
        // Portrait images are measured against 480x640 and landscape ones against 640x480, using
        // integer division.
        if (h > w) {   
            heightRatio = (int) Math.ceil(newOpts.outHeight / 640);   
            widthRatio = (int) Math.ceil(newOpts.outWidth / 480);   
        } else {   
            heightRatio = (int) Math.ceil(newOpts.outHeight / 480);   
            widthRatio = (int) Math.ceil(newOpts.outWidth / 640);   
        }   
        int be;//取两个方向中较小的缩放比例
        // Takes the smaller ratio, so the result stays at least the target size along one side;
        // for example a 2000x1000 landscape image gives 1000/480=2 and 2000/640=3, so be=2, and a
        // 3000x4000 portrait gives 6 and 6, so be=6.
        if (heightRatio >= widthRatio) {
            be = widthRatio;
        } else {
            be = heightRatio;
        }
        // A side below its target gives a ratio of 0; for example 400x300 gives 0 and 0, so be
        // falls back to 3.
        if (be <= 0)   
            be = 3;   
        newOpts.inSampleSize = be;//设置缩放比例   
        newOpts.inPreferredConfig = Config.RGB_565;
        newOpts.inPurgeable = true;
        newOpts.inInputShareable = true;
        newOpts.inJustDecodeBounds = false;
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了   
        Bitmap bitmap = null;
		// 根据文件路径获取一个输入流

        FileInputStream fis;

        try {

            // The second pass decodes the pixels with the sample size set above.
            fis = new FileInputStream(srcPath);

            // 将输入流转换成Bitmap

            bitmap = BitmapFactory.decodeStream(fis, null, newOpts);

            fis.close();

        } catch (FileNotFoundException e) {

            e.printStackTrace();
            return null;

        } catch (IOException e) {

            e.printStackTrace();
            return null;

        }
        return bitmap;   
    }
	
	private void uploadImage(final String zhaopianPath){
		// Runs on a new thread; the slot is found by comparing the path with the current
		// zhaopian_path fields.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String RequestURL = fuwuqi_url+"FileUploadServlet";   
		        File file=new File(zhaopianPath);
		        String res = UploadImageUtil.uploadFile(file, RequestURL);
		        //以逗号分割字符串,res:"XROb0yzD1015414139251.jpg,1015414139251.jpg"
		        MyLog.e("tag", "res:"+res);
		        // "重新上传" is the failure marker this check expects back from the upload helper.
		        if(res.equals("重新上传")){
		        	handler_pfail.sendEmptyMessage(2);
		        }else{
		        	String[] arr = res.split(",");
			        // The reply must split into exactly two comma-separated parts; otherwise it
			        // counts as a failure.
			        if(arr.length == 2){
			        	Message mess=new Message();
			        	mess.obj = res;
			        	if(zhaopianPath.equals(zhaopian_path)){
				        	mess.arg1 = 1;
			        	}else if(zhaopianPath.equals(zhaopian_path5)){
				        	mess.arg1 = 5;
			        	}
			        	handler_psucc.sendMessage(mess);
			        }else{
			        	handler_pfail.sendEmptyMessage(2);
			        }
		        }
			}
		}).start();
	}
	/**
	 * These handlers are created while the activity is being built on the main thread, so their
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private Handler handler_pfail =new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiZhiJianActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * For slot 1 it keeps the server name and uploads photo 5; for slot 5 it keeps that name and
	 * posts the form, leaving the overlay visible in both cases.
	 */
	private Handler handler_psucc=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			String arrStr = (String) msg.obj;
			// For a reply like "x.jpg,y.jpg", arr[1] is "y.jpg", and that is what the form sends.
			String[] arr = arrStr.split(",");
			int aa = msg.arg1;
			if(aa == 1){
				upimage_path = arr[1];
				uploadImage(zhaopian_path5);
			}else if(aa == 5){
				upimage_path5 = arr[1];
				upJiBenXinXi();
			}
		};
	};
	
	private void upJiBenXinXi(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread because the post blocks until the server replies.
				String all_url = fuwuqi_url + upinfo_url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("zuoye",mokuai));
				params.add(new BasicNameValuePair("zjf",zjf));
				
				params.add(new BasicNameValuePair("m","check"));	//说明是地块质检
				params.add(new BasicNameValuePair("alias",chuan_dkid));
				params.add(new BasicNameValuePair("area",edit_sjmushu.getText().toString()));
				// Coordinates follow the same rule as the photo stamp, so the GPS values may be
				// null here.
				if(chuan_lat == null){
					params.add(new BasicNameValuePair("lng",loc_gps_lng));
					params.add(new BasicNameValuePair("lat",loc_gps_lat));
				}else{
					params.add(new BasicNameValuePair("lng",chuan_lng));
					params.add(new BasicNameValuePair("lat",chuan_lat));
				}
				
				// The two pit depths are joined with a comma, for example "30,32".
				params.add(new BasicNameValuePair("deep",edit_sjshendu.getText().toString()+","+edit_sjhangju.getText().toString()));
				// The server names of the two photos are joined with "&", for example
				// "y1.jpg&y5.jpg".
				params.add(new BasicNameValuePair("pic",upimage_path+"&"+upimage_path5));
				params.add(new BasicNameValuePair("clsdff",clTool));
				params.add(new BasicNameValuePair("zjrpj",pjHeGe));
				params.add(new BasicNameValuePair("bcsm",edit_bcsm.getText().toString()));
				params.add(new BasicNameValuePair("chanju",edit_sjchanju.getText().toString()));
				params.add(new BasicNameValuePair("hangju",""));
				params.add(new BasicNameValuePair("pic2",""));
				// In "bulu" mode the relabelled phone and work-time fields are sent along with
				// length and width.
				if(chuan_biaozhi.equals("bulu")){
					params.add(new BasicNameValuePair("biaozhi","1"));
					params.add(new BasicNameValuePair("bululength",edit_changdu.getText().toString()));
					params.add(new BasicNameValuePair("buluwidth",edit_kuandu.getText().toString()));
					params.add(new BasicNameValuePair("buluphone",edit_ptmushu.getText().toString()));
					params.add(new BasicNameValuePair("buludotime",edit_ptshendu.getText().toString()));
				}else{
					params.add(new BasicNameValuePair("biaozhi","0"));
				}
				HttpPostRequest postRe = new HttpPostRequest(DiKuaiZhiJianActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:"+result);
				// A null result and a reply without "ztm" each clear the overlay through their own
				// handler; an unparseable reply is handled like one without "ztm".
				if (result == null) {
					handler_null.sendEmptyMessage(0);
					return;
				}
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					if(!obj.has("ztm")){
						handler_ztm.sendEmptyMessage(1);
					}else{
						String ztm = obj.getString("ztm");
						Message mess=new Message();
				        mess.obj = ztm;
						handler_data.sendMessage(mess);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					handler_ztm.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	private Handler handler_null =new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiZhiJianActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	
	private Handler handler_ztm =new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiKuaiZhiJianActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	
	private Handler handler_data =new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			// Only "0" closes the screen; listed error codes get their own message, and any other
			// code is shown as it came.
			if(ztm.equals("099001")){
				Toast.makeText(DiKuaiZhiJianActivity.this, "地块不存在", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("001101")){
				Toast.makeText(DiKuaiZhiJianActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000103")){
				Toast.makeText(DiKuaiZhiJianActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000102")){
				Toast.makeText(DiKuaiZhiJianActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("0")){
				Toast.makeText(DiKuaiZhiJianActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(DiKuaiZhiJianActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * Returns true only when an active network exists, is connected and reports itself available.
	 */
	public boolean isNetConnected(Context context){
		if(context == null){
			return false;
		}
		ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
		if(mNetInfo != null && mNetInfo.isConnected()){
			return mNetInfo.isAvailable();
		}
		return false;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated activity can still find the photo file and slot once the camera
		// returns.
		outState.putString("photo_name", photo_name);
		outState.putString("bzPaiZhao", bzPaiZhao);
	}
	
	@Override
	protected void onDestroy() {
		// locManager is only set when the GPS branch ran, and removing the listener stops further
		// fixes.
		if(locManager!=null){
			locManager.removeUpdates(gpsListener);
			locManager=null;
		}
		if (gpsListener != null) {
			gpsListener = null;
		}
		super.onDestroy();
	}
	
}
