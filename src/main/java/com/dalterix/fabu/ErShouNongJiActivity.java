/*
 * Runs a form screen for posting a used farm machine for sale. It collects text fields, a machine
 * type, a purchase date, a location returned by a picker activity, and up to four camera photos.
 * On submit it checks the fields and shows a dark overlay. It then uploads the photos one at a
 * time on background threads; each success handler appends the returned path and starts the next
 * upload. After the last photo, or at once when there are none, it posts the form. Worker threads
 * report back only through Handler messages, which run on the main thread, hide the overlay and
 * toast the result.
 */
package com.dalterix.fabu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.UploadImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch handles every clickable view, keyed by view id.
 */
public class ErShouNongJiActivity extends Activity implements View.OnClickListener{
	private Calendar cal;
	/**
	 * Set once in onCreate and used as the date the picker opens at; mMonth is zero-based, as
	 * Calendar returns it.
	 */
	int mYear,mMonth,mDay;//日历用的
	private EditText edit_weizhi;//详情位置
	private EditText edit_gglx,edit_njpp,edit_csjg,edit_zysm,edit_name,edit_phone;//规格型号，农机品牌，出售价格，主要说明,name,phone
	private Button bu_fabu;
	private Button bu_gmtime;//购进时间
	private ImageButton imbu_xqwz,imbu_paizhao;//详情位置、拍照
	private ImageView blackImage,imageView1,imageView2,imageView3,imageView4,bigImageView;//返回;拍照后的显示
	private TextView biaotiText;//title的名字
	private View blackView;//黑色背景
	private ProgressBar proBar;
	/**
	 * Stay 0 until the location picker returns, so a post without a picked location sends "0.0"
	 * for lat and lng.
	 */
	private double xqlat=0,xqlng=0;
	private String xqwzstr ;
	/**
	 * File name the camera is told to write to; onActivityResult reads the same name back, so it
	 * must not change between launching the camera and getting the result.
	 */
	private String photo_name;
	private Bitmap bitmap1,bitmap2,bitmap3,bitmap4;//照片
	private String camera_path = Environment.getExternalStorageDirectory() + "/hzs_image";//照相临时图片存放目录
	/**
	 * Local photo paths in capture order. Index i shows in imageView(i+1) and uploads with arg1 =
	 * i+1. The photo button keeps the size at four or less.
	 */
	private List<String> imageList = new ArrayList<String>();//要上传的 图片路径集合
	/**
	 * Comma-joined server paths built by handler_psucc and sent as the "photo" parameter; it stays
	 * empty when no photo was taken.
	 */
	private String upImagePathStr = "";
	private String fuwuqi_url,uid;
	//收到的数据的数据
	private Spinner spinner_njzl;
	private SimpleAdapter njzlAdapter = null;
	/**
	 * Machine type names and their ids as strings, filled together on the request thread so that
	 * index i of both lists is the same item.
	 */
	private List<String> njzldataList = new ArrayList<String>();
	private List<String> njzldataidList = new ArrayList<String>(); 
	/**
	 * Rows shown by the spinner adapter, one map per name under the key "title", built from
	 * njzldataList on the main thread.
	 */
	private List<Map<String, Object>> njzlList = new ArrayList<Map<String, Object>>();
	/**
	 * Id of the chosen machine type; null until data loads or the user picks an item.
	 */
	private String xznjzlid;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this must
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabu_ershounongji);
		CloseActivityClass.activityList.add(this);
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		SharedPreferences sp = getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE);
		// The user id defaults to "" when none is stored; it is sent as "u" in both the list
		// request and the post.
		uid = sp.getString("userid", "");
		//逐个初始化各控件
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("二手农机");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		edit_name = (EditText)findViewById(R.id.fabu_ershounongji_editname);
		edit_phone = (EditText)findViewById(R.id.fabu_ershounongji_editphone);
		spinner_njzl = (Spinner)findViewById(R.id.fabu_ershounongji_spinnernjzl);
		
		edit_gglx = (EditText)findViewById(R.id.fabu_ershounongji_editgglx);
		edit_njpp = (EditText)findViewById(R.id.fabu_ershounongji_editnjpp);
		edit_csjg = (EditText)findViewById(R.id.fabu_ershounongji_editcsjg);
		bu_gmtime = (Button)findViewById(R.id.fabu_ershounongji_gmtimeBu);
		edit_weizhi = (EditText)findViewById(R.id.fabu_ershounongji_editjywz);
		imbu_xqwz = (ImageButton)findViewById(R.id.fabu_ershounongji_xwzbu);
		edit_zysm = (EditText)findViewById(R.id.fabu_ershounongji_editzysm);
		imbu_paizhao = (ImageButton)findViewById(R.id.fabu_ershounongji_paizhaoBu);
		imageView1 = (ImageView)findViewById(R.id.fabu_ershounongji_image1);
		imageView2 = (ImageView)findViewById(R.id.fabu_ershounongji_image2);
		imageView3 = (ImageView)findViewById(R.id.fabu_ershounongji_image3);
		imageView4 = (ImageView)findViewById(R.id.fabu_ershounongji_image4);
		bigImageView = (ImageView)findViewById(R.id.fabu_ershounongji_bigimageview);
		bu_fabu = (Button)findViewById(R.id.fabu_ershounongji_fabuBu);
		blackView = findViewById(R.id.fabu_ershounongji_blackview);
		proBar = (ProgressBar)findViewById(R.id.fabu_ershounongji_probar);
		//添加监听
		bu_gmtime.setOnClickListener(this);
		imbu_xqwz.setOnClickListener(this);
		imbu_paizhao.setOnClickListener(this);
		bu_fabu.setOnClickListener(this);		
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		bigImageView.setOnClickListener(this);	
		//初始化
		getDate();
		zhengLiSpinner();
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			httpNJZLData();
		}
	}
	//获得当前年月日
	private void getDate(){
		cal = Calendar.getInstance();		
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
	}
	private void zhengLiSpinner(){
		//农机种类的Spinner相关
		njzlAdapter = new SimpleAdapter(this, njzlList, R.layout.item_spinner,
				new String[] { "title" }, new int[] { R.id.item_spinner_textView });
		spinner_njzl.setAdapter(njzlAdapter);
		spinner_njzl.setSelection(0, true);
		spinner_njzl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// Assumes the spinner position matches njzldataidList, which holds because
				// njzlList is built from njzldataList in the same order.
				xznjzlid = njzldataidList.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.fabu_ershounongji_gmtimeBu:
			DatePickerDialog.OnDateSetListener dateListener =new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The picker gives a zero-based month, hence +1. The text has no zero padding,
					// so picking the 5th of March gives "year-3-5".
					bu_gmtime.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				}
			};
			// Theme 0 selects the default dialog theme. The dialog always opens at the date read
			// in onCreate, not at a date picked earlier.
			DatePickerDialog dia_picker = new DatePickerDialog(this, 0, dateListener, mYear, mMonth, mDay);
			dia_picker.show();
			break;
		case R.id.fabu_ershounongji_xwzbu://选取位置
			Intent ii_xwz = new Intent(ErShouNongJiActivity.this,XuanQuWeiZhiActivity.class);
			// Request code 8 is matched in onActivityResult to read the chosen coordinates and
			// address.
			startActivityForResult(ii_xwz, 8);
			break;
		case R.id.fabu_ershounongji_paizhaoBu: //拍照
			// Four is the limit because there are four thumbnail views and four upload slots in
			// handler_psucc.
			if(imageList.size()==4){
				Toast.makeText(this, "照片已达上限", Toast.LENGTH_LONG).show();
				return;
			}
			Intent itent_pai = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE); 
			File path1 = new File(camera_path);
			if (!path1.exists()) {
				path1.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			// The name is "MT" plus a timestamp to the second, so each capture normally gets a new
			// file in camera_path.
			photo_name = "MT" + format.format(date) + ".jpg";
			File file = new File(path1,photo_name);

			itent_pai.putExtra("orientation", 0);
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// The camera writes the full-size photo to the EXTRA_OUTPUT file. onActivityResult
			// does not check code 101; any non-8 request that returns RESULT_OK is treated as a
			// photo.
			startActivityForResult(itent_pai, 101);
			break;
		case R.id.fabu_ershounongji_fabuBu: //发布
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// The checks run in screen order, and the first empty field shows a toast and stops
			// the submit.
			if(edit_name.getText().toString().length()==0){
				Toast.makeText(this, "发布人姓名不能为空", Toast.LENGTH_LONG).show();
				return;				
			}else if(edit_phone.getText().toString().length()==0){
				Toast.makeText(this, "联系电话不能为空", Toast.LENGTH_LONG).show();
				return;				
			}
			if(edit_gglx.getText().toString().length()==0){
				Toast.makeText(this, "规格类型不能为空", Toast.LENGTH_LONG).show();
				return;				
			}else if(edit_njpp.getText().toString().length()==0){
				Toast.makeText(this, "农机品牌不能为空", Toast.LENGTH_LONG).show();
				return;				
			}else if(edit_csjg.getText().toString().length()==0){
				Toast.makeText(this, "出售价格不能为空", Toast.LENGTH_LONG).show();
				return;				
			}else if(bu_gmtime.getText().toString().equals("购买时间")){
				Toast.makeText(this, "请选择购买时间", Toast.LENGTH_LONG).show();
				return;				
			}
			if(edit_weizhi.getText().toString().length()==0){
				Toast.makeText(this, "请选择作业位置", Toast.LENGTH_LONG).show();
				return;				
			}else if(edit_zysm.getText().toString().length()==0){
				Toast.makeText(this, "主要说明不能为空", Toast.LENGTH_LONG).show();
				return;				
			}
			// The overlay stays up until one of the handlers ending the upload or post chain hides
			// it.
			blackView.setVisibility(View.VISIBLE);//黑背景
			proBar.setVisibility(View.VISIBLE);
			// With no photos the form is posted directly; otherwise only the first upload starts
			// here, and handler_psucc moves the chain on.
			if(imageList.size() == 0){
				httpUpJiBenData();
			}else{
				uploadImage(imageList.get(0));
			}
			break;
		case R.id.fabu_ershounongji_image1:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap1);
			break;
		case R.id.fabu_ershounongji_image2:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap2);
			break;
		case R.id.fabu_ershounongji_image3:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap3);
			break;
		case R.id.fabu_ershounongji_image4:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap4);
			break;
		case R.id.fabu_ershounongji_bigimageview:
			// Clearing the drawable and hiding the view closes the full-size preview opened by
			// tapping a thumbnail.
			bigImageView.setImageDrawable(null);
			System.gc();
			bigImageView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	//上传图片
	private void uploadImage(final String zhaopianPath){
		new Thread(new Runnable() {
			public void run() {
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(zhaopianPath);
				// The result is read two ways: the literal "重新上传" means failure; otherwise it must
				// split on commas into exactly two parts, and handler_psucc uses the second part
				// as the stored path.
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+ res);
				if(res.equals("重新上传")){
					handler_pfail.sendEmptyMessage(2);
				}else{
					String[] arr = res.split(",");
					// For example, "a,b" is accepted, while "a" or "a,b,c" goes to the failure
					// handler.
					if(arr.length==2){
						Message mess = new Message();
						mess.obj = res;
						// The slot number comes from comparing this path with imageList entries in
						// order, so a path that matches an earlier entry gets that earlier slot.
						if(zhaopianPath.equals(imageList.get(0))){
							mess.arg1 =1;
						}else if(zhaopianPath.equals(imageList.get(1))){
							mess.arg1 =2;
						}else if(zhaopianPath.equals(imageList.get(2))){
							mess.arg1 =3;
						}else if(zhaopianPath.equals(imageList.get(3))){
							mess.arg1 =4;
						}
						handler_psucc.sendMessage(mess);
					}else{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();	
	}
	//请求农机种类数据
	private void httpNJZLData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A GET with type=4 and the user id. An empty reply ends the thread with no
				// message, which leaves the spinner empty.
				String all_url = fuwuqi_url+"XLeiXingPeiZhi.do?m=list&type=4&u="+uid;
				HttpGetRequest getRe = new HttpGetRequest(ErShouNongJiActivity.this);
				String result = getRe.httpGetRequest(all_url);
				if(result==null||result.length()==0){
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					String ztm=obj.getString("ztm");
					// "ztm" equal to "0" marks success; any other value is shown to the user in
					// handler_sxdatafail. A JSON parse error is only printed.
					if(ztm.equals("0")){
						JSONArray arr = obj.getJSONArray("data");
						for(int i=0;i<arr.length();i++){
							JSONObject obj2 = arr.getJSONObject(i);
							njzldataList.add(obj2.getString("name"));
							// Ids are stored as strings because they are sent unchanged as the
							// "njzl" form value.
							njzldataidList.add(obj2.getInt("id")+"");
						}
						handler_sxdatasucc.sendEmptyMessage(0);
					}else{
						Message mess = new Message();
						mess.obj =ztm;
						handler_sxdatafail.sendMessage(mess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	//上传基本数据数据
	private void httpUpJiBenData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Posts every form field as name/value pairs with m=save and type=1. The photo
				// value holds whatever upImagePathStr had gathered when this was called.
				String all_url = fuwuqi_url+"XNongJiJiaoYi.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("title", "农机交易"));
				params.add(new BasicNameValuePair("username", edit_name.getText().toString()));
				params.add(new BasicNameValuePair("lxfs", edit_phone.getText().toString()));				
				params.add(new BasicNameValuePair("njzl", xznjzlid));
				params.add(new BasicNameValuePair("ggxh", edit_gglx.getText().toString()));
				params.add(new BasicNameValuePair("njpp", edit_njpp.getText().toString()));
				params.add(new BasicNameValuePair("csjg", edit_csjg.getText().toString()));
				params.add(new BasicNameValuePair("gmsj", bu_gmtime.getText().toString()));				
				params.add(new BasicNameValuePair("position", edit_weizhi.getText().toString()));
				params.add(new BasicNameValuePair("remark", edit_zysm.getText().toString()));
				params.add(new BasicNameValuePair("lat", xqlat+""));
				params.add(new BasicNameValuePair("lng", xqlng+""));
				params.add(new BasicNameValuePair("u", uid));
				params.add(new BasicNameValuePair("type", "1"));//是二手农机还是农机交易
				params.add(new BasicNameValuePair("photo", upImagePathStr));

				HttpPostRequest postRe = new HttpPostRequest(ErShouNongJiActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				// An empty reply hides the black overlay and progress bar and shows the failure
				// toast.
				if(result==null||result.length()==0){
					handler_pfail.sendEmptyMessage(2);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					String ztm=obj.getString("ztm");
					// Same status rule as the list request: "0" is success, and any other code is
					// shown in the failure toast.
					if(ztm.equals("0")){
						handler_fabusucc.sendEmptyMessage(1);
					}else{
						Message mess = new Message();
						mess.obj =ztm;
						handler_fabufail.sendMessage(mess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply also hides the overlay, through the same handler that
					// upload failures use.
					handler_pfail.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	//请求农机种类数据失败
	private Handler handler_sxdatafail = new Handler(){
		public void handleMessage(Message msg) {
			String ztm =(String)msg.obj;
			Toast.makeText(ErShouNongJiActivity.this, "请求所需数据失败,ztm为"+ztm, Toast.LENGTH_LONG).show();
		};
	};
	//请求页面数据成功
	private Handler handler_sxdatasucc = new Handler(){
		public void handleMessage(Message msg) {
			// Builds the spinner rows from the names that the request thread added; the ids list
			// is left as it is.
			for(int i=0;i<njzldataList.size();i++){
				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("title", njzldataList.get(i));
				njzlList.add(map1);
			}
			// The first id is taken only when the server returned at least one item.
			if(!njzldataidList.isEmpty()){
				xznjzlid = njzldataidList.get(0);
			}
			//spinner中数据刷新
			njzlAdapter.notifyDataSetChanged();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		};
	};
	//发布失败
	private Handler handler_fabufail = new Handler(){
		public void handleMessage(Message msg) {
			String ztm = (String)msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ErShouNongJiActivity.this, "发布失败,ztm为"+ztm, Toast.LENGTH_LONG).show();
		};
	};
	//发布成功
	private Handler handler_fabusucc = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ErShouNongJiActivity.this, "发布成功,可在首页查看", Toast.LENGTH_LONG).show();
		};
	};
	//上传 图片失败
	private Handler handler_pfail = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ErShouNongJiActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	//上传 图片成功后,再去上传下一张图片
	private Handler handler_psucc = new Handler(){
		public void handleMessage(Message msg) {
			// A reply of "x,p1" contributes p1; arr[1] exists because uploadImage only sends
			// replies with two parts.
			String[] arr = ((String)msg.obj).split(",");//服务器返回的上传结果,取[1]拼接
			int arg = msg.arg1 ;
			// Slot 1 assigns rather than appends, so the joined string starts fresh with each
			// first photo. For three uploads returning "x,p1", "x,p2" and "x,p3", photo is
			// "p1,p2,p3".
			if(arg==1){// 第一张图片上传成功了
				upImagePathStr = arr[1];
				if(imageList.size()>1){//有第二张照片,传第二张照片
					uploadImage(imageList.get(1));
				}else{//只有一张照片,直接上传基本数据
					httpUpJiBenData();
				}
			}else if(arg==2){
				upImagePathStr += ","+arr[1];
				if(imageList.size()>2){//有第三张照片,传第三张照片
					uploadImage(imageList.get(2));
				}else{
					httpUpJiBenData();
				}
			}else if(arg==3){
				upImagePathStr += ","+arr[1];
				if(imageList.size()>3){//有第四张照片,传第四张照片
					uploadImage(imageList.get(3));
				}else{
					httpUpJiBenData();
				}
			}else if(arg==4){
				upImagePathStr += ","+arr[1];
				httpUpJiBenData();
			}
		}
	};
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 8){//是选取位置返回回来的
			if(data == null){
				return;
			}
			// Request code 8 is handled even when the picker was cancelled, as long as data is
			// present. The coordinates default to 0 when they are missing.
			xqlat = data.getDoubleExtra("xqlat", 0);
			xqlng = data.getDoubleExtra("xqlng", 0);
			xqwzstr = data.getStringExtra("xqwzstr");
			edit_weizhi.setText(xqwzstr);
			return;
		}
		// A cancelled capture leaves imageList unchanged, so the photo
		// counter does not move.
		if(resultCode == RESULT_OK){
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
				return;
			}
			// Decodes a smaller copy of the photo the camera wrote at camera_path/photo_name.
			Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
			if(bit == null){
				Toast.makeText(this, "照片读取失败", Toast.LENGTH_LONG).show();
				return;
			}
			File dir = new File(camera_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File file = new File(dir, photo_name);

			BufferedOutputStream bos;
			try {
				// Overwrites the camera's full-size file with the smaller bitmap as JPEG at
				// quality 70, so the upload sends this smaller version. If the write fails, the
				// error is only printed; the thumbnail is still shown and the path still added.
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The current list size picks the next free slot before the path is added, so the
			// first photo fills imageView1 and bitmap1.
			switch(imageList.size()){
			case 0:
				imageView1.setVisibility(View.VISIBLE);
				bitmap1=bit;
				imageView1.setImageBitmap(bitmap1);break;
			case 1:
				imageView2.setVisibility(View.VISIBLE);
				bitmap2=bit;
				imageView2.setImageBitmap(bitmap2);break;
			case 2:
				imageView3.setVisibility(View.VISIBLE);
				bitmap3=bit;
				imageView3.setImageBitmap(bitmap3);break;
			case 3:
				imageView4.setVisibility(View.VISIBLE);
				bitmap4=bit;
				imageView4.setImageBitmap(bitmap4);break;
			}
			imageList.add(camera_path + "/" + photo_name);
		}
	}
	private Bitmap compressImageFromFile(String srcPath) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// With this flag the first decode only fills outWidth and outHeight and returns no
			// pixels.
			newOpts.inJustDecodeBounds = true;// 只读边,不读内容  
			BitmapFactory.decodeFile(srcPath, newOpts);

			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;

			int hh,ww;
			// The target box is 480x640 for portrait photos and 640x480 for landscape or square
			// ones.
			if(h>w){
				 hh = 640;// 设置高度为640
				 ww = 480;// 设置宽度为480
			}else{
				 hh = 480;// 设置高度为480
				 ww = 640;// 设置宽度为640
			
			}
			
			// h / hh is integer division, so ceil gets an already whole number and the ratio is
			// rounded down. For a 3000x4000 portrait, zoom1 = 4000/640 = 6 and zoom2 = 3000/480 =
			// 6.
			int zoom1 = (int) Math.ceil(h / hh);//计算出缩放比
			int zoom2 = (int) Math.ceil(w / ww);
			int be2;
			// 取两个缩放比中较小的一个
			if(zoom1>=zoom2){
				be2 = zoom2;
			}else{
				be2 = zoom1;
			}
			
		
			
			
			// A ratio of 0 comes from a photo smaller than the box in a dimension; in that case a
			// fixed ratio of 3 is used.
			if (be2 <= 0)
				be2 = 3;// 缩放比，表示该图片长宽都是原来的1/be,即1表示原图
			// The decoder uses powers of two for inSampleSize, so a ratio of 6 decodes as if it
			// were 4.
			newOpts.inSampleSize = be2;// 设置缩放比例

			// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
			// bitmap's memory.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;// 。当系统内存不够时候图片自动被回收

			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			FileInputStream is = new FileInputStream(srcPath);// 获取输入流
			Bitmap bitmapm = BitmapFactory.decodeStream(is, null, newOpts);// 生成缩放后的bitmap
			is.close();
			return bitmapm;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null when the file cannot be opened or read. onActivityResult then shows a
		// read-failure toast and adds no photo.
		return null;
	}
	//判断网络连接
	public boolean isNetConnected(Context context) {// 判断网络连接
		// A null context gives false. Otherwise the method returns true only for an active network
		// that is both connected and available.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();// 判断是否有网络连接
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();// 判断网络是否可用
			}
		}
		return false;
	}
}
