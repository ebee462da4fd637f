/*
 * Shows one record received through the launching Intent as an editable form, lets the user attach
 * up to 15 camera photos stamped with the current GPS coordinates, and reports the record to the
 * server. Every text edit, spinner or radio change and new photo is committed at once to a
 * SharedPreferences draft named after the township, village and record id, and onCreate prefers a
 * non-empty draft value over the Intent data. Submitting uploads local photos one at a time on
 * worker threads, with Handler callbacks on the main thread advancing upindex, and posts the form
 * once no local photo is left to send. A status of "0" clears the draft, returns result code 1 and
 * closes the screen.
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.adapter.TongYongBanZhiJianJiLuXiangQingBaseAdapter;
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

//旱厕改造质检详情
public class HanCeGaiZaoZhiJianXiangQingActivity extends Activity implements View.OnClickListener, TongYongBanZhiJianJiLuXiangQingBaseAdapter.MyTYBJLXQZhaoPianListener{
	
	private EditText edit_hzxm, edit_sfzh, edit_lxdh, edit_sgfzr, edit_csbh, edit_beizhu;
	private Spinner sgdwSpinner;
	private RadioGroup mRadioGroup;
	private RadioButton rb_tg, rb_zg, rb_xxbq, rb_wr, rb_bhg;
	/**
	 * Shown together with proBar while an upload runs; every handler that ends a run hides both
	 * again.
	 */
	private View blackView; //页面变黑
	private ProgressBar proBar;
	
	private String upload_url = "Ncsgz.do"; //上传接口
	private TextView biaotiText, rightText1, rightText2;
	private ImageView blackImage;
	/**
	 * loc_lat stays empty until the first GPS fix arrives; paizhaoclickFun refuses to open the
	 * camera while it is empty, and onActivityResult parses both strings as doubles to stamp the
	 * photo.
	 */
	private String uid, fuwuqi_url, xiang, cun, loc_lat="", loc_lng=""; //uid（用户id），服务器地址，乡，村，经纬度
	private ArrayList<String> dataList; //上一个界面传过来的数据
	
	/**
	 * An empty string marks a slot with no photo. Both arrays are handed to the adapter, only ever
	 * changed in place, and followed by notifyDataSetChanged.
	 */
	private String[] imageArr = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""}; //显示的图片的路径(本地或服务端)
	private String[] upImageArr = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""}; //本地图片都上传到服务端后的服务端图片路径集合
	/**
	 * upindex equal to 15 (the array length) means no upload is pending; the next submit then
	 * skips straight to the form post unless a new photo lowered it.
	 */
	private int index, upindex=0; //index,图片放哪的下标，upindex上传图片时循环的下标
	private String photo_name;
	private ListView mListView;
	private TongYongBanZhiJianJiLuXiangQingBaseAdapter mAdapter;
	/**
	 * yslx holds a code from "1" to "5" tied to the five radio buttons; sgdw holds the spinner's
	 * item text, while the draft stores its position.
	 */
	private String yslx="1", sgdw="";
	private Boolean isStop=false;
	private String camera_path = Environment.getExternalStorageDirectory() + "/zj_image"; //拍照路径
	private ImageView bigImage; //点击的图片显示成大图 
	
	//定位
	private LocationManager locManager;
	private LocationListener gpsListener;
	
	/**
	 * One draft per record, because the preference file name ends with the record id from dataList
	 * index 10.
	 */
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		super.onCreate(savedInstanceState);
		// Restores the pending photo name, target slot and last fix so a camera result delivered
		// after the process was recreated still lands in the right file and slot.
		if(savedInstanceState != null){
			photo_name = savedInstanceState.getString("photo_name");
			index = savedInstanceState.getInt("index", 0);
			loc_lat = savedInstanceState.getString("loc_lat", "");
			loc_lng = savedInstanceState.getString("loc_lng", "");
		}
		setContentView(R.layout.hancegaizaotianbao);
		
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		
		SharedPreferences share = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
		uid = share.getString("userid", "");
		
		Intent ii = getIntent();
		xiang = ii.getStringExtra("xiang");
		cun = ii.getStringExtra("cun");
		// Positions used below: 0 householder name, 1 ID number, 2 phone, 3 unit text, 4 person in
		// charge, 5 number field, 6 status code, 7 remark, 8 "$"-joined server photo paths with
		// "0" for empty slots, 10 record id.
		dataList = ii.getStringArrayListExtra("data");
		
		// Example: xiang "A", cun "B" and id "17" give the file "hanceA-B17" after the fixed
		// prefix, so each village and record keeps a separate draft.
		hcShare = getSharedPreferences("hancegaizao" + xiang + "-" + cun + dataList.get(10), Context.MODE_PRIVATE);
		hcEditor = hcShare.edit();
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(xiang + cun);
		
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightText1 = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("上报");
		rightText1.setOnClickListener(this);
		
		rightText2 = (TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);
		
		edit_hzxm = (EditText) findViewById(R.id.hancegaizaotianbao_huzhuxingming);
		edit_sfzh = (EditText) findViewById(R.id.hancegaizaotianbao_shenfenxzhenghao);
		edit_lxdh = (EditText) findViewById(R.id.hancegaizaotianbao_lianxidianhua);
		edit_csbh = (EditText) findViewById(R.id.hancegaizaotianbao_cesuobianhao);
		sgdwSpinner = (Spinner) findViewById(R.id.hancegaizaotianbao_shigongdanwei);
		edit_sgfzr = (EditText) findViewById(R.id.hancegaizaotianbao_shigongfuzeren);
		mRadioGroup = (RadioGroup) findViewById(R.id.hancegaizaotianbao_radiogroup);
		rb_tg = (RadioButton) findViewById(R.id.hancegaizaotianbao_tongguo);
		rb_zg = (RadioButton) findViewById(R.id.hancegaizaotianbao_zhenggai);
		rb_xxbq = (RadioButton) findViewById(R.id.hancegaizaotianbao_xinxibuquan);
		rb_wr = (RadioButton) findViewById(R.id.hancegaizaotianbao_wuren);
		rb_bhg = (RadioButton) findViewById(R.id.hancegaizaotianbao_buhege);
		edit_beizhu = (EditText) findViewById(R.id.hancegaizaotianbao_beizhu);
		
		ArrayAdapter<CharSequence> sgdwAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.shigongdanwei, R.layout.item_spinner_new);
		sgdwAdapter.setDropDownViewResource(R.layout.item_spinner_new);
		sgdwSpinner.setAdapter(sgdwAdapter);
		// Saves the position rather than the text; the restore step below turns it back into text
		// with getItem.
		sgdwSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Spinner spinner = (Spinner) arg0;
				sgdw = (String) spinner.getItemAtPosition(arg2);
				
				hcEditor.putString("sgdw", "" + arg2);
				hcEditor.commit();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Maps each button to its code; the restore step below uses the same mapping in
				// reverse.
				switch(arg1){
				case R.id.hancegaizaotianbao_tongguo:
					yslx = "1";
					break;
				case R.id.hancegaizaotianbao_zhenggai:
					yslx = "2";
					break;
				case R.id.hancegaizaotianbao_xinxibuquan:
					yslx = "3";
					break;
				case R.id.hancegaizaotianbao_wuren:
					yslx = "4";
					break;
				case R.id.hancegaizaotianbao_buhege:
					yslx = "5";
					break;
				}
				
				hcEditor.putString("yslx", yslx);
				hcEditor.commit();
			}
		});
		
		mListView = (ListView) findViewById(R.id.hancegaizaotianbao_listview);
		mAdapter = new TongYongBanZhiJianJiLuXiangQingBaseAdapter(this, imageArr, upImageArr, this, fuwuqi_url);
		mListView.setAdapter(mAdapter);
		
		blackView = findViewById(R.id.hancegaizaotianbao_blackview);
		proBar = (ProgressBar) findViewById(R.id.hancegaizaotianbao_probar);
		
		bigImage = (ImageView) findViewById(R.id.hancegaizaotianbao_bigimage);
		bigImage.setOnClickListener(this);
		
		//定位
		locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only warns; location updates are still requested, and photos stay blocked until a fix
		// comes in.
		if(!locManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){
			Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
		}
		
		gpsListener = new LocationListener() {
			@Override
			public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
			}
			
			@Override
			public void onProviderEnabled(String arg0) {
			}
			
			@Override
			public void onProviderDisabled(String arg0) {
			}
			
			@Override
			public void onLocationChanged(Location loc) {
				// Locale.US forces a dot as the decimal separator so Double.parseDouble in
				// onActivityResult can read the value back.
				loc_lat = String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng = String.format(Locale.US, "%.6f", loc.getLongitude());
				MyLog.e("tag", loc_lat + "--" +loc_lng);
			}
		};
		
		// Without either location permission no updates are requested, loc_lat stays empty and
		// taking photos is refused for the life of this screen.
		if(ActivityCompat.checkSelfPermission(HanCeGaiZaoZhiJianXiangQingActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(HanCeGaiZaoZhiJianXiangQingActivity.this,
				Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
			// Asks for a fix every 2000 ms with no minimum distance; the listener is removed in
			// onDestroy.
			locManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, 2000, 0, gpsListener);
		}
		
		// These watchers are attached before the prefill below, so the setText calls also write
		// the prefilled values into the draft.
		edit_hzxm.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("hzxm", edit_hzxm.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_sfzh.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("sfzh", edit_sfzh.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_lxdh.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("lxdh", edit_lxdh.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_sgfzr.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("sgfzr", edit_sgfzr.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_csbh.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("csbh", edit_csbh.getText().toString());
				hcEditor.commit();
			}
		});
		
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				hcEditor.putString("beizhu", edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});
		
		// A non-empty draft value wins; an empty one falls back to the Intent data, so a field the
		// user cleared shows the server value again when the screen reopens.
		if(!hcShare.getString("hzxm", "").equals("")){
			edit_hzxm.setText(hcShare.getString("hzxm", ""));
		}else{
			edit_hzxm.setText(dataList.get(0));
		}
		
		if(!hcShare.getString("sfzh", "").equals("")){
			edit_sfzh.setText(hcShare.getString("sfzh", ""));
		}else{
			edit_sfzh.setText(dataList.get(1));
		}
		
		if(!hcShare.getString("lxdh", "").equals("")){
			edit_lxdh.setText(hcShare.getString("lxdh", ""));
		}else{
			edit_lxdh.setText(dataList.get(2));
		}
		
		if(!hcShare.getString("sgfzr", "").equals("")){
			edit_sgfzr.setText(hcShare.getString("sgfzr", ""));
		}else{
			edit_sgfzr.setText(dataList.get(4));
		}
		
		if(!hcShare.getString("csbh", "").equals("")){
			edit_csbh.setText(hcShare.getString("csbh", ""));
		}else{
			edit_csbh.setText(dataList.get(5));
		}
		
		// The draft holds a spinner position as text, for example "2", which is parsed and
		// selected directly.
		if(!hcShare.getString("sgdw", "").equals("")){
			Integer id = Integer.parseInt(hcShare.getString("sgdw", ""));
			sgdwSpinner.setSelection(id);
			sgdw = (String) sgdwAdapter.getItem(id);
		}else{
			// Looks the server's unit text up in the resource array; the last match wins, and with
			// no match position 0 is selected while sgdw keeps the server text.
			String[] rr = getResources().getStringArray(R.array.shigongdanwei);
			int index = 0;
			for(int i=0; i<rr.length; i++){
				if(rr[i].equals(dataList.get(3))){
					index = i;
				}
			}
			sgdwSpinner.setSelection(index);
			sgdw = dataList.get(3);
		}
		
		// A code outside 1 to 5 checks no button but yslx still keeps it and is sent as is.
		if(!hcShare.getString("yslx", "").equals("")){
			yslx = hcShare.getString("yslx", "");
			switch(Integer.valueOf(Integer.parseInt(yslx))){
			case 1:
				mRadioGroup.check(rb_tg.getId());
				break;
			case 2:
				mRadioGroup.check(rb_zg.getId());
				break;
			case 3:
				mRadioGroup.check(rb_xxbq.getId());
				break;
			case 4:
				mRadioGroup.check(rb_wr.getId());
				break;
			case 5:
				mRadioGroup.check(rb_bhg.getId());
				break;
			}
		}else{
			yslx = dataList.get(6);
			switch(Integer.valueOf(Integer.parseInt(yslx))){
			case 1:
				mRadioGroup.check(rb_tg.getId());
				break;
			case 2:
				mRadioGroup.check(rb_zg.getId());
				break;
			case 3:
				mRadioGroup.check(rb_xxbq.getId());
				break;
			case 4:
				mRadioGroup.check(rb_wr.getId());
				break;
			case 5:
				mRadioGroup.check(rb_bhg.getId());
				break;
			}
		}
		
		if(!hcShare.getString("beizhu", "").equals("")){
			edit_beizhu.setText(hcShare.getString("beizhu", ""));
		}else{
			edit_beizhu.setText(dataList.get(7));
		}
		
		// The draft uses the same "$"-joined format with "0" for empty; for example
		// "0$/sdcard/a.jpg$0" puts a path in slot 1 only. These are local paths from earlier
		// photos.
		if(!hcShare.getString("photos", "").equals("")){
			String[] aa = hcShare.getString("photos", "").split("[$]");
			for(int i=0; i<aa.length; i++){
				if(aa[i].equals("0")){
					imageArr[i] = "";
				}else{
					imageArr[i] = aa[i];
				}
			}
			
			mAdapter.notifyDataSetChanged();
		}
		{
			// Server data fills upImageArr as well, so untouched photos are shown from the server
			// and sent again without uploading. The index assumes at most 15 fields.
			String[] rr = dataList.get(8).split("[$]");
			for(int i=0; i<rr.length; i++){
				// Slots whose photo exists only on the server have an empty imageArr entry, so the
				// upload loop skips them and this path is sent unchanged.
				if(!rr[i].equals("0")){
					upImageArr[i] = rr[i];
				}
			}
			
			mAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton2:
			// Checks run in order: network, required householder name, then no "$" in any of the
			// six text fields; the first failing check shows its message and nothing is uploaded.
			if(!isNetConnected(this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else{
				if(edit_hzxm.getText().toString().length() == 0){
					Toast.makeText(this, "户主姓名必填", Toast.LENGTH_SHORT).show();
				}else{
					if(edit_hzxm.getText().toString().contains("$") || edit_sfzh.getText().toString().contains("$") || edit_lxdh.getText().toString().contains("$") || 
							edit_sgfzr.getText().toString().contains("$") || edit_csbh.getText().toString().contains("$") || 
							edit_beizhu.getText().toString().contains("$")){
						Toast.makeText(this, "不能含有$符号", Toast.LENGTH_SHORT).show();
					}else{
						blackView.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						
						// Finds the first photo slot at or after upindex. Example: upindex 0 and a
						// photo only in slot 3 sets upindex to 3 and starts uploadImage; no photo
						// leaves i at 15 and posts the form directly.
						int i;
						for(i=upindex; i<imageArr.length; i++){
							if(!imageArr[i].equals("")){
								upindex = i;
								break;
							}
						}
						if(i == 15 || upindex == 15){
							upJiBenXinXi();
						}else{
							uploadImage();
						}
					}
				}
			}
			break;
		case R.id.hancegaizaotianbao_bigimage:
			// Replacing the bitmap with the default drawable before hiding drops the view's
			// reference to the large image.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void paizhaoclickFun(int position) {
		if(loc_lat.equals("")){
			Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "定位成功后再拍照", Toast.LENGTH_SHORT).show();
		}else{
			index = position;
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
			if(!path1.exists()){
				path1.mkdirs();
			}
			// File names have one-second resolution, for example "MT20240101120000.jpg";
			// photo_name is kept so onActivityResult can find the same file.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			photo_name = "MT" + format.format(date) + ".jpg";
			File file = new File(path1, photo_name);
			// The full-size photo is written to the file passed as EXTRA_OUTPUT, which
			// onActivityResult then reads from camera_path.
			itent_pai.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 102);
		}
	}
	
	@Override
	public void imageclickFun(Bitmap bitm) {
		bigImage.setImageBitmap(bitm);
		bigImage.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler_pfail = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler_psucc = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String[] arr = ((String) msg.obj).split(",");
			upImageArr[upindex] = arr[1];
			
			int i=upindex+1;
			for(; i<imageArr.length; i++){
				if(!imageArr[i].equals("")){
					upindex = i;
					break;
				}
			}
			
			if(i==15){
				upindex = 15;
				upJiBenXinXi();
			}else{
				uploadImage();
			}
		}
	};
	
	/**
	 * Reads imageArr[upindex] when the thread runs; the reply text "重新上传" or any reply that does
	 * not split into exactly two comma parts counts as failure. Handlers were created on the main
	 * thread, so their callbacks touch views there.
	 */
	private void uploadImage(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String RequestURL=fuwuqi_url + "FileUploadServlet";
				File file = new File(imageArr[upindex]);
				
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				if(res.equals("重新上传")){
					handler_pfail.sendEmptyMessage(2);
				}else{
					String[] arr = res.split(",");
					if(arr.length == 2){
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					}else{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler_null = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 15;
			Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler_ztm = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 15;
			Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler_data = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			upindex = 15;
			String ztm = (String) msg.obj;
			if(ztm.equals("001101")){
				Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000103")){
				Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000102")){
				Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000002")){
				Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "服务器异常,请稍后重新上传", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("111105")){
				Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "身份证号已存在", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("0")){
				// Blanking all draft keys makes the next opening of this record prefill from the
				// Intent data again.
				hcEditor.putString("hzxm", "");
				hcEditor.putString("sfzh", "");
				hcEditor.putString("lxdh", "");
				hcEditor.putString("sgfzr", "");
				hcEditor.putString("csbh", "");
				hcEditor.putString("sgdw", "");
				hcEditor.putString("yslx", "");
				hcEditor.putString("beizhu", "");
				hcEditor.putString("photos", "");
				hcEditor.commit();

				Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				
				Intent intent = new Intent();
				// Result code 1 tells the caller the record was saved.
				HanCeGaiZaoZhiJianXiangQingActivity.this.setResult(1, intent);
				HanCeGaiZaoZhiJianXiangQingActivity.this.finish();
			}else{
				Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "ztm为:" + ztm +",上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Builds cscontent from upImageArr in the same format as the draft: "0" for an empty slot,
	 * joined by "$". Example: only slot 1 filled gives "0$p" followed by thirteen "$0".
	 */
	private void upJiBenXinXi(){
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String all_url = fuwuqi_url + upload_url;
					String zhStr = "";
					for(int i=0; i<upImageArr.length; i++){
						if(i==0){
							if(upImageArr[i].equals("")){
								zhStr = "0";
							}else{
								zhStr = upImageArr[i];
							}
						}else{
							if(upImageArr[i].equals("")){
								zhStr = zhStr + "$0";
							}else{
								zhStr = zhStr + "$" + upImageArr[i];
							}
						}
					}
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "save")); // 方法名
					// The county parameter is a fixed value, not taken from the Intent.
					params.add(new BasicNameValuePair("xian", "任丘市")); //固定写死
					params.add(new BasicNameValuePair("xiang", xiang));
					params.add(new BasicNameValuePair("cun", cun));
					params.add(new BasicNameValuePair("hzxm", edit_hzxm.getText().toString()));
					params.add(new BasicNameValuePair("idcard", edit_sfzh.getText().toString()));
					params.add(new BasicNameValuePair("lxfs", edit_lxdh.getText().toString()));
					params.add(new BasicNameValuePair("sgdw", sgdw));
					params.add(new BasicNameValuePair("sgfzr", edit_sgfzr.getText().toString()));
					params.add(new BasicNameValuePair("csbh", edit_csbh.getText().toString()));
					params.add(new BasicNameValuePair("yslx", yslx));
					params.add(new BasicNameValuePair("cscontent", zhStr)); //照片拼接路径$$$$
					params.add(new BasicNameValuePair("remark", edit_beizhu.getText().toString()));
					
					// The same record id that names the draft file.
					params.add(new BasicNameValuePair("id", dataList.get(10)));
					params.add(new BasicNameValuePair("u", uid)); //用户id
					
					HttpPostRequest postRe = new HttpPostRequest(HanCeGaiZaoZhiJianXiangQingActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:"+result);
					// An empty or null reply resets the overlay through handler_null; a reply that
					// does not parse as JSON falls into the catch below and does the same.
					if(result == null || result.length()==0){
						handler_null.sendEmptyMessage(0);
					}else{
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							// A reply without ztm and a reply that is not JSON each send a
							// message that takes the progress overlay down.
							if(!obj.has("ztm")){
								handler_ztm.sendEmptyMessage(1);
							}else{
								String ztm = obj.getString("ztm");
								Message mess = new Message();
								mess.obj = ztm;
								handler_data.sendMessage(mess);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler_null.sendEmptyMessage(0);
						}
					}
				}
			}).start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
			}else{
				Toast.makeText(HanCeGaiZaoZhiJianXiangQingActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}

			// The result is null if the file is missing; the photo is then dropped.
			Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
			if (bit == null) {
				return;
			}
			// Decoded bitmaps are immutable, so a mutable RGB_565 copy is made for the Canvas to
			// draw on.
			Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.RED);//画笔颜色
			textPaint.setTextSize(26.0f);//大小
			String familyName = "宋体";
			Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Paint.Align.LEFT);
			// Stamps longitude then latitude at four decimals, in red, 20 px from the left and 30
			// px above the bottom edge.
			mCanvas.drawText("坐标: " + String.format("%.4f", Double.parseDouble(loc_lng)) + "," + String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight()-30, textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);
	        mCanvas.restore();
	        // The source bitmap is no longer needed once its pixels are in newBit.
	        if(!bit.isRecycled()){
	        	bit.recycle();
	        	System.gc();
	        }
	        
	        File dir = new File(camera_path);
			if(!dir.exists()) dir.mkdir();
			// Overwrites the camera's original file with the stamped, downscaled JPEG at quality
			// 70.
			File file = new File(dir, photo_name);
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			imageArr[index] = camera_path + "/" + photo_name;
			// Makes the new photo part of the next upload round. Example: upindex 15 after a
			// finished round and a new photo in slot 2 gives upindex 2.
			upindex = Math.min(upindex, index);
			mAdapter.notifyDataSetChanged();
			
			MyLog.e("tag", "照片的路径:" + imageArr[index]);
			
			// Same "$"/"0" format as the upload string but with the displayed paths, so the
			// onCreate restore can rebuild imageArr.
			String zhStr = "";
			for(int i=0; i<imageArr.length; i++){
				if(i==0){
					if(imageArr[i].equals("")){
						zhStr = "0";
					}else{
						zhStr = imageArr[i];
					}
				}else{
					if(imageArr[i].equals("")){
						zhStr = zhStr + "$0";
					}else{
						zhStr = zhStr + "$" + imageArr[i];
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
	 * Two passes: the first reads only the dimensions, the second decodes with a sample size.
	 * Example: 3000x4000 portrait gives 4000/640=6 and 3000/480=6, so 6; the smaller of the two
	 * ratios is used, and when it is 0 (a side shorter than its target) the size is 3.
	 */
	private Bitmap compressImageFromFile(String srcPath) {  
		try{
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
	        newOpts.inJustDecodeBounds = true;//只读边,不读内容  
	        Bitmap bitmap;  
	        BitmapFactory.decodeFile(srcPath, newOpts);  
	  
			int widthRatio, heightRatio;
			if(newOpts.outHeight > newOpts.outWidth){
				// The division is between ints, so the quotient is already truncated before
				// Math.ceil sees it.
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);//获取大于等于值的最小整数值
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
			}else{
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
			}
			int level = 0;
			if(heightRatio >= widthRatio)
				level = widthRatio;
			else
				level = heightRatio;
			MyLog.e("tag", "压缩比率:"+level);
			if(level > 0){
				newOpts.inSampleSize = level;  
			}else{	
				newOpts.inSampleSize = 3;  
			}
	        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB888到RGB565  
	        newOpts.inPurgeable = true;//同时设置才会有效  
	        newOpts.inInputShareable = true;//当系统内存不足时可以被回收  
	        newOpts.inJustDecodeBounds = false;  
	        
	        // A missing file throws FileNotFoundException here, which ends in the null return
	        // below.
	        FileInputStream is = new FileInputStream(srcPath);
			bitmap=BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	    return null;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_name", photo_name);
		outState.putInt("index", index);
		outState.putString("loc_lat", loc_lat);
		outState.putString("loc_lng", loc_lng);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the GPS updates requested in onCreate.
		locManager.removeUpdates(gpsListener);
	}
	
	/**
	 * 判断是否联网
	 */
	public boolean isNetConnected(Context context){
		if(context != null){
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			
			if(mNetInfo != null && mNetInfo.isConnected()){
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	
}
