/*
 * Records a loan entry on a remote server: the user picks a borrower, a reason and a payer from
 * lists the server supplies, enters an amount, picks a date and can attach up to four camera
 * photos. onCreate reads the user id and server base URL from shared preferences, then fetches the
 * choice lists on a worker thread. One selection panel serves all three pick fields, and bzindex
 * decides which field a confirmed choice fills. On submit, the photos are uploaded one at a time,
 * each upload result starting the next through handler_psucc. The returned server paths build
 * upImagePathStr, then httpUpJiBenData posts the record. Worker threads report back only through
 * the Handler fields, which update views on the main thread.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button, field and thumbnail, and as the item listener
 * that toggles rows in the selection panel.
 */
public class CaiWuGuanLiJieKuanActivity extends Activity implements OnClickListener, OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private EditText jkrEdit,syEdit,jeEdit,qkccEdit;
	private Button timeBu;
	private ImageButton pzImageBu;
	private ImageView imageView1,imageView2,imageView3,imageView4;
	private ImageView bigImageView;
	private Button jkButton;
	private String uid;
	/**
	 * Base address to which endpoint names are appended directly, with no separator added.
	 */
	private String fuwuqi_url;
	/**
	 * Thumbnails in capture order; tapping a thumbnail shows its bitmap in bigImageView.
	 */
	private Bitmap bitmap1,bitmap2,bitmap3,bitmap4;
	//多选框
	private LinearLayout duoxuanLayout;
	private ListView duoxuanListView;
	/**
	 * dataList holds whichever list the panel is showing; jsrList holds user names, and jsridList
	 * holds their ids at the same indices.
	 */
	private List<String> dataList,jsrList;
	private List<String> jsridList;	
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	/**
	 * One checked flag per dataList row; the adapter holds these same list objects, so they are
	 * cleared and refilled in place and never reassigned.
	 */
	private List<Boolean> clickLsit;
	private Button quxiaoBu,quedingBu;
	private View blackView;
	private ProgressBar proBar;
	//1 借款人, 2 事由, 3 出款人
	private int bzindex = 1;
	/**
	 * An empty string means not chosen yet, which the submit checks test for.
	 */
	private String xzjsridStr = "", xzjkridStr="";
	private String syidStr = "";
	/**
	 * Reason ids and names, parallel by index like the user lists.
	 */
	private List<String> syidList,syList;
	//时间选择
	private Calendar cal;// 当前系统时间  
    /**
     * Initial date for the picker; mMonth is Calendar's zero-based month.
     */
    int mYear;
    int mMonth;
    int mDay;
	//拍照
    private String photo_name;
    private String camera_path = Environment.getExternalStorageDirectory()+ "/hzs_image";//照片的保存路径
    /**
     * Local paths of the captured photos, at most four; its size before adding picks the thumbnail
     * slot.
     */
    private List<String> imageList;
    /**
     * Comma-joined server paths taken from the upload responses; sent as the photo parameter.
     */
    private String upImagePathStr = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Restores the name before onActivityResult needs it to find the photo file.
		if (savedInstanceState != null) {
			photo_name = savedInstanceState.getString("photo_name");
		}
		setContentView(R.layout.caiwuguanlijiezhang);
		CloseActivityClass.activityList.add(this);
		// Both values default to an empty string when the preference has not been written.
		SharedPreferences share_login = getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
		uid = share_login.getString("userid", "");
		fuwuqi_url = share_login.getString("fuwuqi_url", "");
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("借款");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		jkrEdit = (EditText) findViewById(R.id.cwgljiekuan_xuanzejbredit);
		syEdit = (EditText) findViewById(R.id.cwgljiekuan_xuanzesyedit);
		jeEdit = (EditText) findViewById(R.id.cwgljiekuan_jine);
		qkccEdit = (EditText) findViewById(R.id.cwgljiekuan_xuanzeqkccedit);
		timeBu = (Button) findViewById(R.id.cwgljiekuan_timeBu);
		pzImageBu = (ImageButton) findViewById(R.id.cwgljiekuan_paizhaoBu);
		imageView1 = (ImageView) findViewById(R.id.cwgljiekuan_image1);
		imageView2 = (ImageView) findViewById(R.id.cwgljiekuan_image2);
		imageView3 = (ImageView) findViewById(R.id.cwgljiekuan_image3);
		imageView4 = (ImageView) findViewById(R.id.cwgljiekuan_image4);
		bigImageView = (ImageView) findViewById(R.id.cwgljiekuan_bigimageview);
		jkButton = (Button) findViewById(R.id.cwgljiekuan_jkbutton);
		blackView = findViewById(R.id.cwgljiekuan_blackview);
		proBar = (ProgressBar) findViewById(R.id.cwgljiekuan_probar);
		
		jkrEdit.setOnClickListener(this);
		syEdit.setOnClickListener(this);
		qkccEdit.setOnClickListener(this);
		timeBu.setOnClickListener(this);
		pzImageBu.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		jkButton.setOnClickListener(this);
		
		// The picker opens on the date this activity was created, not the date it is shown.
		getDate();
		
		//多选框 相关的
		jsridList = new ArrayList<String>();
		jsrList=new ArrayList<String>();
		syidList = new ArrayList<String>();
		syList=new ArrayList<String>();
		imageList = new ArrayList<String>();
		duoxuanLayout = (LinearLayout) findViewById(R.id.cwgljiekuan_duoxuanlinearlayout);
		duoxuanListView = (ListView) findViewById(R.id.cwgljiekuan_duoxuanlistView);
		quxiaoBu = (Button) findViewById(R.id.cwgljiekuan_quxiaoBu);
		quedingBu = (Button) findViewById(R.id.cwgljiekuan_quedingBu);
		quxiaoBu.setOnClickListener(this);
		quedingBu.setOnClickListener(this);
		dataList = new ArrayList<String>();
		clickLsit = new ArrayList<Boolean>();
		duoxuanAdapter = new DuoXuanKuangBaseAdapter(this, dataList, clickLsit);
		duoxuanListView.setAdapter(duoxuanAdapter);
		duoxuanListView.setOnItemClickListener(this);
	
		
		// All views and listeners are already set up, so returning skips only the list request;
		// the pickers then open empty.
		if (!isNetConnected(CaiWuGuanLiJieKuanActivity.this)) {
			Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpXZData();
	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_name", photo_name);
	}
	
	private void getDate() {
		cal=Calendar.getInstance();
		mYear=cal.get(Calendar.YEAR);
		mMonth=cal.get(Calendar.MONTH);
		mDay=cal.get(Calendar.DAY_OF_MONTH);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cwgljiekuan_bigimageview:
			// Tapping the enlarged image releases its drawable and hides it.
			bigImageView.setImageDrawable(null);
			System.gc();
			bigImageView.setVisibility(View.GONE);
			break;
		case R.id.cwgljiekuan_image1:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap1);
			break;
		case R.id.cwgljiekuan_image2:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap2);
			break;
		case R.id.cwgljiekuan_image3:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap3);
			break;
		case R.id.cwgljiekuan_image4:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap4);
			break;
		case R.id.cwgljiekuan_jkbutton:
			// Checks run in a fixed order, and the first missing value stops the submit with a
			// toast; the date check relies on the button still showing its placeholder text.
			if (!isNetConnected(CaiWuGuanLiJieKuanActivity.this)) {
				Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if (xzjkridStr.equals("")) {
				Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "请选择借款人", Toast.LENGTH_LONG).show();
				return;
			}
			if (syidStr.equals("")) {
				Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "请选择事由", Toast.LENGTH_LONG).show();
				return;
			}
			if (xzjsridStr.equals("")) {
				Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "请选择出款人", Toast.LENGTH_LONG).show();
				return;
			}
			if (jeEdit.getText().toString().length() == 0) {
				Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "请填写金额", Toast.LENGTH_LONG).show();
				return;
			}
			if (timeBu.getText().toString().equals("选择时间")) {
				Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "请选择时间", Toast.LENGTH_LONG).show();
				return;
			}
			// The overlay and spinner stay up until a success or failure handler hides them.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// With no photos the record is posted at once; otherwise only the first upload starts
			// here, and handler_psucc continues the chain.
			if (imageList.size() == 0) {
				httpUpJiBenData();
			}else {
				uploadImage(imageList.get(0));
			}
			break;
		case R.id.cwgljiekuan_paizhaoBu:
			// The cap of four matches the four thumbnail slots.
			if (imageList.size() == 4) {
				Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "照片已达上限", Toast.LENGTH_LONG).show();
				return;
			}
			//拍摄图片  
	        Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	        
	        File path = new File(camera_path);//自己设定的默认照片存储路径  
	        if (!path.exists()) {  
	             path.mkdirs();  
	        }  
	        
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");      
	        

	        Date date = new Date(System.currentTimeMillis());  
	        
	        String str_runtime=formatter.format(date);
	        
	        
	        // The name is MT plus a 14-digit yyyyMMddHHmmss timestamp plus .jpg, so it changes
	        // every second.
	        photo_name = "MT"+str_runtime + ".jpg";  
	        File file = new File(path, photo_name); //保存的图片位置以及图片名称  
	        itent_pai.putExtra("orientation", 0);  
	        // EXTRA_OUTPUT makes the camera write the full image to this file; onActivityResult
	        // reads the file and ignores the returned intent data.
	        itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  
	        startActivityForResult(itent_pai, 101); //忽略onActivityResult第一个参数值  
			break;
		case R.id.cwgljiekuan_quedingBu:
			// Confirm counts the checked rows; a second checked row aborts with a toast and leaves
			// the panel open, and zero checked rows just close it.
			int gs=0;
			for(int j=0;j<clickLsit.size();j++){
				if(clickLsit.get(j)){
					gs=gs+1;
					if(gs>=2){
						Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "不能多选",  Toast.LENGTH_LONG).show();
						return ;
					}
				}
			}
			duoxuanLayout.setVisibility(View.GONE);
			if(clickLsit.contains(true)){

				String str = "";
				switch (bzindex) {
				case 1:
					// Row i maps to id list index i because dataList was filled from the matching
					// source list in the same order.
					for(int i=0;i<clickLsit.size();i++){
						if(clickLsit.get(i)){
							str = dataList.get(i);
							xzjkridStr = jsridList.get(i);
							break;
						}
					}
					jkrEdit.setText(str);
					break;
				case 2:
					for(int i=0;i<clickLsit.size();i++){
						if(clickLsit.get(i)){
							str = dataList.get(i);
							syidStr = syidList.get(i);
							break;
						}
					}
					syEdit.setText(str);
					break;
				case 3:
					for(int i=0;i<clickLsit.size();i++){
						if(clickLsit.get(i)){
							str = dataList.get(i);
							// Borrower and payer both read jsridList because both are picked from
							// the same user list.
							xzjsridStr = jsridList.get(i);
							break;
						}
					}
					qkccEdit.setText(str);
					break;
				default:
					break;
				}
			}
			break;
		case R.id.cwgljiekuan_quxiaoBu:
			duoxuanLayout.setVisibility(View.GONE);
			break;
		case R.id.cwgljiekuan_timeBu:
			OnDateSetListener onDateSetListener = new OnDateSetListener() {
				
				//onDateSet方法会在点击Dialog上的完成按钮时触发，并把dialog上的时间通过参数的形式发送过来。
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1; nothing is zero-padded, so March 5
					// gives a text ending in -3-5.
					timeBu.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			};
			DatePickerDialog DPD = new DatePickerDialog(this,0,onDateSetListener,mYear, mMonth, mDay);
			DPD.show();
			break;
		case R.id.cwgljiekuan_xuanzejbredit:
			// Each opener refills dataList and resets every flag to false, so ticks never carry
			// over between fields.
			bzindex = 1;
			duoxuanLayout.setVisibility(View.VISIBLE);
			
			dataList.clear();
			clickLsit.clear();
			
			for(int i=0;i<jsrList.size();i++){
				dataList.add(jsrList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.cwgljiekuan_xuanzeqkccedit:
			bzindex = 3;
			duoxuanLayout.setVisibility(View.VISIBLE);
			
			dataList.clear();
			clickLsit.clear();
			
			for(int i=0;i<jsrList.size();i++){
				dataList.add(jsrList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.cwgljiekuan_xuanzesyedit:
			bzindex = 2;
			duoxuanLayout.setVisibility(View.VISIBLE);
			
			dataList.clear();
			clickLsit.clear();
			
			for(int i=0;i<syList.size();i++){
				dataList.add(syList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	//上传图片
		private void uploadImage(final String zhaopianPath){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String RequestURL = fuwuqi_url+"FileUploadServlet";

					File file = new File(zhaopianPath);
					
					String res = UploadImageUtil.uploadFile(file, RequestURL);
					MyLog.e("tag", "res:"+res);
					if (res.equals("重新上传")) {
						handler_pfail.sendEmptyMessage(2);
					}else {

						String arr[] = res.split(",");
						if (arr.length==2) {
							Message mess = new Message();
							mess.obj = res;
							
							// arg1 is the photo's 1-based position, found by matching its path
							// against imageList; handler_psucc uses it to choose the next step.
							if (zhaopianPath.equals(imageList.get(0))) {
								mess.arg1 = 1;
							}
							else if (zhaopianPath.equals(imageList.get(1))) {
								mess.arg1 = 2;
							}
							else if (zhaopianPath.equals(imageList.get(2))) {
								mess.arg1 = 3;
							}
							else if (zhaopianPath.equals(imageList.get(3))) {
								mess.arg1 = 4;
							}
							
							handler_psucc.sendMessage(mess);
						}else {
							handler_pfail.sendEmptyMessage(2);
						}
					}
				}
			}).start();
		}
		
		//请求附添加基本数据
		private void httpUpJiBenData() {
			// Reads the field and button text from the worker thread, then posts the record with
			// the fixed type value 1.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String all_url = fuwuqi_url+"HzsCaiwu.do";
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("m", "save"));
					params.add(new BasicNameValuePair("fromuid", xzjkridStr));
					params.add(new BasicNameValuePair("shiyou", syidStr));
					params.add(new BasicNameValuePair("touid", xzjsridStr));
					params.add(new BasicNameValuePair("photo", upImagePathStr));
					params.add(new BasicNameValuePair("je", jeEdit.getText().toString()));
					params.add(new BasicNameValuePair("jksj", timeBu.getText().toString()));
					params.add(new BasicNameValuePair("u", uid));
					params.add(new BasicNameValuePair("type", "1"));
					MyLog.e("tag", "-----"+upImagePathStr);
					HttpPostRequest postRe = new HttpPostRequest(CaiWuGuanLiJieKuanActivity.this);
					String result = postRe.httpPostRequest(all_url, params);
					MyLog.e("tag", "结果:"+result);
					// A null or empty response counts as an upload failure.
					if (result==null||result.length()==0) {
						handler_pfail.sendEmptyMessage(2);
						return;
					}
					JSONObject obj;
					try {
						obj = new JSONObject(result);
						// A ztm of "0" means success; any other code is shown to the user, and bad
						// JSON or a missing ztm counts as failure.
						if (obj.getString("ztm").equals("0")) {
							handler_xxsuccess.sendEmptyMessage(4);
						}else {
							Message mess = new Message();
							mess.obj = obj.getString("ztm");
							handler_xxfail.sendMessage(mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture returns here and leaves imageList unchanged.
		if (resultCode!=RESULT_OK) {
			return;
		}
		if (! Environment.getExternalStorageState().equals(  
		          android.os.Environment.MEDIA_MOUNTED)) {  
		     Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "sd卡不存在", Toast.LENGTH_LONG).show();  
		     return;  
		} 

		// Rebuilds the same path the capture intent was given.
		String filename = camera_path + "/"+photo_name;
        Bitmap bit = compressImageFromFile(filename);
        if (bit == null) {
            return;
        }
        File dir = new File(camera_path);  
        if (!dir.exists()) {  
             dir.mkdir();  
        } 
        
        // Overwrites the camera's file with the downsampled bitmap at JPEG quality 70, so the
        // upload later sends the smaller file.
        File file = new File(dir, photo_name);
        try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // The slot is chosen before the path is added, so the first photo (size 0) goes to
        // imageView1.
        switch (imageList.size()) {
		case 0:
			imageView1.setVisibility(View.VISIBLE);
			bitmap1 = bit; 
			imageView1.setImageBitmap(bitmap1);
			break;
		case 1:
			imageView2.setVisibility(View.VISIBLE);
			bitmap2 = bit;
			imageView2.setImageBitmap(bitmap2);
			break;
		case 2:
			imageView3.setVisibility(View.VISIBLE);
			bitmap3 = bit;
			imageView3.setImageBitmap(bitmap3);
			break;
		case 3:
			imageView4.setVisibility(View.VISIBLE);
			bitmap4 = bit;
			imageView4.setImageBitmap(bitmap4);
			break;
		default:
			break;
		}
        
        imageList.add(camera_path + "/"+photo_name);
	}

	
	
	private void httpXZData(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A GET request carrying the user id; on ztm "0" the users and reasons are
				// appended to the lists without clearing them first.
				String url = fuwuqi_url+"HzsCaiwu.do?m=xuanze&u="+uid;
				HttpGetRequest getRe = new HttpGetRequest(CaiWuGuanLiJieKuanActivity.this);
				String result = getRe.httpGetRequest(url);
				MyLog.e("tag", "结果:"+result);
				
				if (result==null||result.length() == 0) {
					// An empty response, or bad JSON below, ends the request silently and leaves
					// the lists empty.
					return;
				}
				
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					if (ztm.equals("0")) {

						JSONArray userArr = obj.getJSONArray("user");
						JSONArray syArr = obj.getJSONArray("shiyou");
						for (int i = 0; i < userArr.length(); i++) {
							JSONObject obj2 = userArr.getJSONObject(i);
							jsrList.add(obj2.getString("name"));
							// Ids arrive as ints and are stored as strings for the request
							// parameters.
							jsridList.add(obj2.getInt("id")+"");
						}
						for (int i = 0; i < syArr.length(); i++) {
							JSONObject obj2 = syArr.getJSONObject(i);
							syList.add(obj2.getString("name"));
							syidList.add(obj2.getInt("id") + "");
						}
						handler_xzsucc.sendEmptyMessage(0);
					}else {
						Message mess = new Message();
						mess.obj = ztm;
						handler_xzfail.sendMessage(mess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	/**
	 * Hides the overlay and spinner; the lists were already filled on the worker thread.
	 */
	private Handler handler_xzsucc = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		};
	};
	
	private Handler handler_xzfail = new Handler(){
		public void handleMessage(Message msg) {
			String ztm = (String) msg.obj;
			Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "请求失败,返回ztm为"+ztm, Toast.LENGTH_LONG).show();
		};
	};
	
	private Handler handler_pfail = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	
	
	/**
	 * Step k records the k-th server path and uploads photo k+1 if it exists, else posts the
	 * record; with two photos, step 1 sets "p1", and step 2 makes "p1,p2" and posts, since the
	 * size of 2 is not greater than 2.
	 */
	private Handler handler_psucc = new Handler(){
		public void handleMessage(Message msg) {
	
			String []arr = ((String)msg.obj).split(",");
			int arg = msg.arg1;
			if (arg==1) {
				// Step 1 replaces rather than appends, so a new submit after a failure starts the
				// list afresh.
				upImagePathStr = arr[1];
				if (imageList.size()>1) {
					uploadImage(imageList.get(1));
				}else {
					httpUpJiBenData();
				}
			}else if (arg == 2) {
				upImagePathStr = upImagePathStr + ","+arr[1];
				if (imageList.size()>2) {
					uploadImage(imageList.get(2));
				}else {
					httpUpJiBenData();
				}
				
			}else if (arg == 3) {
				upImagePathStr = upImagePathStr + ","+arr[1];
				if (imageList.size()>3) {
					uploadImage(imageList.get(3));
				}else {
					httpUpJiBenData();
				}
				
			}else if (arg == 4) {
				upImagePathStr = upImagePathStr + ","+arr[1];
				httpUpJiBenData();
			}
			
		};
	};
	
	private Handler handler_xxfail = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "上传失败,ztm为"+ztm, Toast.LENGTH_SHORT).show();
		};
	};
	
	private Handler handler_xxsuccess = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(CaiWuGuanLiJieKuanActivity.this, "上传成功", Toast.LENGTH_LONG).show();
		};
	};

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Any number of rows may be ticked here; the single-choice rule is enforced only on
		// confirm.
		if(clickLsit.get(position)){
			clickLsit.set(position, false);
		}else{
			clickLsit.set(position, true);
		}
		duoxuanAdapter.notifyDataSetChanged();
	}
	
	
	/** 
     * 通过绝对路径获取压缩后的图片 
     *  
     * @param srcPath 图片的绝对路径 
     */  
    private Bitmap compressImageFromFile(String srcPath) {  
        // The first decode reads only the dimensions, and the second decode uses a sample size
        // derived from them.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
        newOpts.inJustDecodeBounds = true;//只读边,不读内容  
        Bitmap bitmap;  
        try {  

            FileInputStream is = new FileInputStream(srcPath);  
            BitmapFactory.decodeFile(srcPath, newOpts);  
            
            int heightRatio = 0;  
            int widthRatio = 0;  
            if (newOpts.outHeight > newOpts.outWidth) {  
                // The division is done on ints before ceil, so each ratio is rounded down; for
                // 3264x2448 both ratios are 5, so the sample size is 5.
                heightRatio = (int) Math  
                        .ceil(newOpts.outHeight / 640);  
                widthRatio = (int) Math.ceil(newOpts.outWidth / 480);  
            } else {  
                heightRatio = (int) Math  
                        .ceil(newOpts.outHeight / 480);  
                widthRatio = (int) Math.ceil(newOpts.outWidth / 640);  
            }  
            int ratio = 0;  
            // The smaller ratio is kept; if that rounds to 0 because a side is under 480 or 640, a
            // fixed factor of 3 is used instead.
            if (heightRatio >= widthRatio) {  
                ratio = widthRatio;  
            } else {  
                ratio = heightRatio;  
            }  
            if (ratio > 0) {  
                newOpts.inSampleSize = ratio;  
            } else {  
                newOpts.inSampleSize = 3;  
            }  
            // RGB_565 uses two bytes per pixel, half of ARGB_8888.
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;  
            newOpts.inPurgeable = true;  
            newOpts.inInputShareable = true;  
            newOpts.inJustDecodeBounds = false;  
            
            // The stream is still at its start because the bounds pass decoded from the path; a
            // missing file returns null.
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);  
            is.close();  
              
            return bitmap;   
              
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
        return null;  
    }  
    
    //网络是否连接
  	public boolean isNetConnected(Context context) {
  		// Returns false for a null context or when there is no connected active network.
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
    
    
}
