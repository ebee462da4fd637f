/*
 * Runs a form screen where the user fills nine text fields, takes photos into 15 slots and submits
 * everything to a server once a GPS fix is known. Every text change and every captured photo path
 * is written to the "tongyongbanzjhc" preferences, and onCreate restores them, so an unsent form
 * survives closing the screen. Each captured photo is downsampled, stamped with the current
 * coordinates and rewritten as a JPEG. Submitting runs as a chain: uploadImage posts the photo at
 * upindex on a worker thread, handler_psucc stores the returned server path in upImageArr and
 * moves upindex on, and after the last photo upJiBenXinXi posts the form with the '$'-joined
 * paths. The other handlers hide the progress overlay and report the outcome on the main thread.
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
import com.dalterix.adapter.TongYongBanZhiJianBaseAdapter;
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
 * Besides click handling, the activity receives paizhaoclickFun and imageclickFun from the list
 * adapter, one for taking a photo into a slot and one for previewing a slot's image.
 */
public class TongYongBanZhiJianActivity extends Activity implements View.OnClickListener,TongYongBanZhiJianBaseAdapter.MyTYBZhaoPianListener{
	private TextView biaotiText,rightText1,rightText2,text_riqi;
	private TextView text_weizhi,text_weizhi2;
	private EditText edit_xiangmumc, edit_xiangmuqu, edit_hezuoshe, edit_cun, edit_name;
	private EditText edit_dianhua, edit_shigongdanwei, edit_shigongfuzeren, edit_beizhu;
	
	private ListView mListView;
	private String[] imageArr;//local photo paths per slot, "" for an empty slot
	private TongYongBanZhiJianBaseAdapter mAdapter;
	private View blackView;//dark overlay shown while uploading
	private ProgressBar proBar;
	private ImageView bigImage,blackImage;
	
	private LocationManager locManager;
	private LocationListener gpsListener;
	
	private SharedPreferences hcShare;
	private SharedPreferences.Editor hcEditor;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	
	private int index;//slot of the photo being taken
	private String photo_name;
	private String fuwuqi_url,uid;
	/**
	 * Appended to fuwuqi_url to form the address of the final form post in upJiBenXinXi.
	 */
	private String upload_url="NZhijian.do";
	/**
	 * Both stay empty until the first fix arrives; an empty loc_lat blocks both submitting and
	 * taking photos, so every later parse of these strings has a value to work on.
	 */
	private String loc_lat="",loc_lng="";
	private boolean isFanMa=false;//whether reverse geocoding has been started
	/**
	 * Parallel to imageArr: entry i receives the server path returned for the photo in
	 * imageArr[i], and stays "" for slots that have not been uploaded.
	 */
	private String[] upImageArr={"","","","","","","","","","","","","","","",};//server paths of uploaded photos
	/**
	 * Runs from 0 to 15, where 15 (the slot count) means no photo is left to send and only the
	 * form post remains. A failed photo upload leaves it on that slot, so the next submit resumes
	 * there.
	 */
	private int upindex=0;//slot of the next photo to upload
	/**
	 * Read by upJiBenXinXi so that no form post starts after the activity has been destroyed.
	 */
	private Boolean isStop=false;//set when the activity is destroyed
	/**
	 * The camera writes each photo into this folder, and onActivityResult later overwrites the
	 * same file with the stamped, compressed version.
	 */
	private String camera_path=Environment.getExternalStorageDirectory() + "/zj_image";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which is why it precedes all layout work.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Initializes the map SDK before fanbianmaFun creates its GeoCoder and
		// CoordinateConverter.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.tongyongbanzhijianzhaopian);

        PublicClass pc=new PublicClass();
        // Base address used for both the photo upload servlet and the form post, and also handed
        // to the adapter.
        fuwuqi_url =pc.TDFUWUQI;
		
		SharedPreferences sp = getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE);
		// Sent as the "u" parameter of the form post; it is "" when no login value has been
		// stored.
		uid=sp.getString("userid", "");
		
		hcShare=getSharedPreferences("tongyongbanzjhc",Context.MODE_PRIVATE);
		// One editor is shared by all text watchers, the photo cache in onActivityResult and the
		// success handler, each of which commits right after writing.
		hcEditor=hcShare.edit();
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("\u901a\u7528\u7248\u8d28\u68c0");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText1=(TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText1.setText("\u4e0a\u4f20");
		rightText1.setOnClickListener(this);
		rightText2=(TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText2.setVisibility(View.GONE);
		
		text_riqi=(TextView) findViewById(R.id.nongjichezhaopian_text_riqi);
		text_weizhi=(TextView) findViewById(R.id.nongjichezhaopian_text_weizhi);
		text_weizhi2=(TextView) findViewById(R.id.nongjichezhaopian_text_weizhi2);
		
		edit_xiangmumc=(EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmumingcheng);
		edit_xiangmuqu=(EditText) findViewById(R.id.nongjichezhaopian_edit_xiangmuqu);
		edit_hezuoshe=(EditText) findViewById(R.id.nongjichezhaopian_edit_hezuoshe);
		edit_cun=(EditText) findViewById(R.id.nongjichezhaopian_edit_cun);
		edit_name=(EditText) findViewById(R.id.nongjichezhaopian_edit_jizhuname);
		edit_dianhua=(EditText) findViewById(R.id.nongjichezhaopian_edit_dianhua);
		edit_shigongdanwei=(EditText) findViewById(R.id.nongjichezhaopian_edit_shigongdanwei);
		edit_shigongfuzeren=(EditText) findViewById(R.id.nongjichezhaopian_edit_shigongfuzeren);
		edit_beizhu=(EditText) findViewById(R.id.nongjichezhaopian_edit_beizhu);
		
		// Exactly 15 slots; this length matches upImageArr and the literal 15 used as the finished
		// marker in onClick and handler_psucc.
		imageArr=new String[]{"","","","","","","","","","","","","","",""};
		mListView=(ListView) findViewById(R.id.nongjichezhaopian_listview);
		// imageArr is passed to the adapter, and each later write into it is followed by
		// notifyDataSetChanged so the list is redrawn.
		mAdapter=new TongYongBanZhiJianBaseAdapter(TongYongBanZhiJianActivity.this, imageArr,TongYongBanZhiJianActivity.this,fuwuqi_url);
		mListView.setAdapter(mAdapter);
		
		blackView=findViewById(R.id.nongjichezhaopian_blackview);
		proBar=(ProgressBar) findViewById(R.id.nongjichezhaopian_probar);
		bigImage=(ImageView) findViewById(R.id.nongjichezhaopian_bigimage);//full-size photo preview
		bigImage.setOnClickListener(this);
		
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A disabled GPS provider only triggers a warning toast; updates are still requested
		// below.
		boolean ok = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!ok) {
	       Toast.makeText(TongYongBanZhiJianActivity.this, "\u8bf7\u6253\u5f00GPS\u5b9a\u4f4d",Toast.LENGTH_LONG).show();
        }
        gpsListener = new LocationListener() { 	
  			@Override
  			public void onStatusChanged(String provider, int status, Bundle extras) {}
  			@Override
  			public void onProviderEnabled(String provider) {}  			
  			@Override
  			public void onProviderDisabled(String provider) {}  			
  			@Override
  			public void onLocationChanged(Location loc) {
  				// Locale.US keeps a '.' as the decimal separator, which Double.parseDouble relies
  				// on in fanbianmaFun and in the photo stamp.
  				loc_lat=String.format(Locale.US, "%.6f", loc.getLatitude());
  				loc_lng=String.format(Locale.US, "%.6f", loc.getLongitude());
  				text_weizhi.setText("\u5b9a\u4f4d(GPS):"+loc_lat+"---"+loc_lng);
	  			MyLog.e("tag",loc_lat+"--"+loc_lng);

  				//reverse geocode only for the first fix
  				if(!isFanMa){
  					// The flag is set before the call, so fixes arriving every two seconds
  					// afterwards only refresh the coordinate text and never start another lookup.
  					isFanMa=true;
  					fanbianmaFun();
  				}
  			}		
  		};
  		// Without either location permission, it is requested here and the GPS updates start
  		// once it is granted. The date, text caching and restore below are set up either way.
  		if (ActivityCompat.checkSelfPermission(TongYongBanZhiJianActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(TongYongBanZhiJianActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
  			// Request code 103 is the value onRequestPermissionsResult checks before starting the
  			// same GPS updates.
  			ActivityCompat.requestPermissions(TongYongBanZhiJianActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 103);
  		} else {
			// Asks for a fix at most every 2000 ms with no minimum distance, so loc_lat and
			// loc_lng keep following the device.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 0.0F, gpsListener);
			text_weizhi.setText("GPS\u5b9a\u4f4d\u4e2d......");
  		}

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");   
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		text_riqi.setText("\u65e5\u671f:"+str);
		
		//cache every input as it changes
		edit_xiangmumc.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Each keystroke commits synchronously; the key names used here are the same ones
				// the restore block reads and the success handler clears.
				hcEditor.putString("xiangmu",edit_xiangmumc.getText().toString());
				hcEditor.commit();
			}
		});
		edit_xiangmuqu.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("xian",edit_xiangmuqu.getText().toString());
				hcEditor.commit();
			}
		});
		edit_hezuoshe.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("hezuoshe",edit_hezuoshe.getText().toString());
				hcEditor.commit();
			}
		});
		edit_cun.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("cun",edit_cun.getText().toString());
				hcEditor.commit();
			}
		});
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("name",edit_name.getText().toString());
				hcEditor.commit();
			}
		});
		edit_dianhua.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("dianhua",edit_dianhua.getText().toString());
				hcEditor.commit();
			}
		});
		edit_shigongdanwei.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("sgdw",edit_shigongdanwei.getText().toString());
				hcEditor.commit();
			}
		});
		edit_shigongfuzeren.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("sgfzr",edit_shigongfuzeren.getText().toString());
				hcEditor.commit();
			}
		});
		edit_beizhu.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				hcEditor.putString("beizhu",edit_beizhu.getText().toString());
				hcEditor.commit();
			}
		});

		//restore cached inputs
		if(!hcShare.getString("xiangmu", "").equals("")){
			// These watchers are already attached, so setText fires afterTextChanged and writes
			// the same value straight back into the cache.
			edit_xiangmumc.setText(hcShare.getString("xiangmu", ""));
		}
		if(!hcShare.getString("xian", "").equals("")){
			edit_xiangmuqu.setText(hcShare.getString("xian", ""));
		}
		if(!hcShare.getString("hezuoshe", "").equals("")){
			edit_hezuoshe.setText(hcShare.getString("hezuoshe", ""));
		}
		if(!hcShare.getString("cun", "").equals("")){
			edit_cun.setText(hcShare.getString("cun", ""));
		}
		if(!hcShare.getString("name", "").equals("")){
			edit_name.setText(hcShare.getString("name", ""));
		}
		if(!hcShare.getString("dianhua", "").equals("")){
			edit_dianhua.setText(hcShare.getString("dianhua", ""));
		}
		if(!hcShare.getString("sgdw", "").equals("")){
			edit_shigongdanwei.setText(hcShare.getString("sgdw", ""));
		}
		if(!hcShare.getString("sgfzr", "").equals("")){
			edit_shigongfuzeren.setText(hcShare.getString("sgfzr", ""));
		}
		if(!hcShare.getString("beizhu", "").equals("")){
			edit_beizhu.setText(hcShare.getString("beizhu", ""));
		}
		if(!hcShare.getString("photos", "").equals("")){
			String photo_str=hcShare.getString("photos", "");
			// The regex "[$]" matches a literal '$'. For example "a.jpg$0$b.jpg" gives three
			// parts, which fill slots 0 and 2 while slot 1 becomes "".
			String[] arr=photo_str.split("[$]");
			for(int i=0;i<arr.length;i++){
				if(arr[i].equals("0")){
					imageArr[i]="";
				 }else{
					 imageArr[i]=arr[i];
				 }
			}	
			// upindex stays 0 here, so the first submit after a restore scans all slots from the
			// start.
			mAdapter.notifyDataSetChanged();
		}
	}

	
	@Override
	public void onClick(View v) {
		// Every case handles a view this activity registered itself as listener for.
		switch(v.getId()){
			case R.id.biaoti_titleblack_image:
				finish();
				break;
			case R.id.biaoti_title_rightbutton1:
				
				break;
			case R.id.biaoti_title_rightbutton2:
			// Checks run in order: network, a known GPS fix, the six required fields, no '$' in
			// those six, then no '$' in the remark field when it is filled. Only when all pass
			// does the overlay appear and the upload chain start.
			if(!isNetConnected(TongYongBanZhiJianActivity.this)){
				Toast.makeText(TongYongBanZhiJianActivity.this, "\u8bf7\u8fde\u63a5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
			}else{
				if(loc_lat.equals("")){
					Toast.makeText(TongYongBanZhiJianActivity.this, "\u6b63\u5728\u5b9a\u4f4d\u4e2d,\u8bf7\u7a0d\u7b49", Toast.LENGTH_SHORT).show();
				}else{
					if(edit_xiangmumc.getText().toString().length()==0 || edit_xiangmuqu.getText().toString().length()==0 
							|| edit_hezuoshe.getText().toString().length()==0 || edit_cun.getText().toString().length()==0 
							|| edit_name.getText().toString().length()==0 || edit_dianhua.getText().toString().length()==0){
						Toast.makeText(TongYongBanZhiJianActivity.this, "\u9879\u76ee\u3001\u53bf\u3001\u5408\u4f5c\u793e\u3001\u6751\u3001\u59d3\u540d\u3001\u7535\u8bdd\u5fc5\u586b", Toast.LENGTH_SHORT).show();
					}else{
						//"$" separates photo paths, so it is not allowed in the inputs
						if(edit_xiangmumc.getText().toString().contains("$") || edit_xiangmuqu.getText().toString().contains("$") 
								|| edit_hezuoshe.getText().toString().contains("$") 
								|| edit_name.getText().toString().contains("$") || edit_dianhua.getText().toString().contains("$")
								|| edit_cun.getText().toString().contains("$")){
							Toast.makeText(TongYongBanZhiJianActivity.this, "\u4e0d\u80fd\u542b\u6709$\u7b26\u53f7", Toast.LENGTH_SHORT).show();
						}else{
							if(edit_beizhu.getText().toString().length()!=0){
								if(edit_beizhu.getText().toString().contains("$")){
									Toast.makeText(TongYongBanZhiJianActivity.this, "\u5907\u6ce8\u4e0d\u80fd\u542b\u6709$\u7b26\u53f7", Toast.LENGTH_SHORT).show();
								}else{
									// The overlay and progress bar stay visible until one of the
									// handlers hides them at the end of the chain.
									blackView.setVisibility(View.VISIBLE);
					    			proBar.setVisibility(View.VISIBLE);	
					    			
					    			//find the next photo still to upload, starting at upindex
					    			int i;
									// Searches from upindex for the next filled slot. Example:
									// upindex 0 and only slot 3 filled stops at i = 3, so upindex
									// becomes 3 and uploadImage sends that photo. With no filled
									// slot from upindex on, the loop ends at i = 15 and upindex is
									// left as it was.
									for(i=upindex;i<imageArr.length;i++){
										if(!imageArr[i].equals("")){
											upindex=i;
											break;
										}
									}
					    			// Reached with i at 15 when no photo remains, including a
					    			// retry after all photos were already sent, which starts the
					    			// loop at 15; then only the form post runs.
					    			if(i==15 || upindex==15){
					    				upJiBenXinXi();
					    			}else{
					    				uploadImage();
					    			}
								}
							}else{
								// Same start as the branch above, taken when the remark field is
								// empty.
								blackView.setVisibility(View.VISIBLE);
				    			proBar.setVisibility(View.VISIBLE);	
				    			int i;
								for(i=upindex;i<imageArr.length;i++){
									if(!imageArr[i].equals("")){
										upindex=i;
										break;
									}
								}
				    			if(i==15 || upindex==15){
				    				upJiBenXinXi();
				    			}else{
				    				uploadImage();
				    			}
							}
						}
					}
				}
			}
				break;
			// Tapping the preview swaps in the default drawable before hiding it, so the large
			// photo bitmap no longer stays referenced by the view.
			case R.id.nongjichezhaopian_bigimage:
				bigImage.setImageResource(R.drawable.moren);
				System.gc();
				bigImage.setVisibility(View.GONE);
				break;
		}
	}

	//uploads the photo at upindex
		private void uploadImage(){
			new Thread(new Runnable(){
				@Override
				public void run() {
					// The photo goes to the servlet at the same base address as the form post.
					String RequestURL=fuwuqi_url+"FileUploadServlet";
					File file=new File(imageArr[upindex]);
					String res=UploadImageUtil.uploadFile(file, RequestURL);
					MyLog.e("tag", "res:"+res);
					// A response equal to the fixed retry message in the condition is treated as a
					// failed upload.
					if(res.equals("\u91cd\u65b0\u4e0a\u4f20")){
						handler_pfail.sendEmptyMessage(2);
					}else{
						// Success requires exactly two comma-separated parts; for a response
						// "a,b", handler_psucc stores "b" as the server path, and any other part
						// count is reported as a failure.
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
		
		
		//uploads the form data together with the uploaded photo paths
		private void upJiBenXinXi(){
			// Once onDestroy has set isStop, the form post is skipped; a photo upload already
			// running is not stopped by this.
			if(!isStop){
				new Thread(new Runnable(){
					@Override
					public void run() {
			    		String all_url=fuwuqi_url+upload_url;
			    		
			    		// Builds the same layout as the photo cache: 15 entries joined by '$',
			    		// with "0" for a slot that has no server path. Example: only slots 0 and 2
			    		// uploaded gives "p0$0$p2$0$0$0$0$0$0$0$0$0$0$0$0".
			    		String zhStr="";
			    		for(int i=0;i<upImageArr.length;i++){
			    			if(i==0){
			    				if(upImageArr[i].equals("")){
			    					zhStr="0";
			    				 }else{
			    					 zhStr=upImageArr[i];
			    				 }
			    			}else{
			    				if(upImageArr[i].equals("")){
			    					zhStr=zhStr+"$0";
			    				 }else{
			    					 zhStr=zhStr+"$"+upImageArr[i];
			    				 }
			    			}
			    		}
			    		
			    		List<NameValuePair> params = new ArrayList<NameValuePair>();
			    		// The text fields are read from this worker thread at send time, so their
			    		// current contents are what gets posted.
			    		params.add(new BasicNameValuePair("m","check"));
			    		params.add(new BasicNameValuePair("id","0"));
			    		params.add(new BasicNameValuePair("xian",edit_xiangmuqu.getText().toString()));
			    		params.add(new BasicNameValuePair("hezuoshe",edit_hezuoshe.getText().toString()));
			    		params.add(new BasicNameValuePair("xingming",edit_name.getText().toString()));
			    		params.add(new BasicNameValuePair("dianhua",edit_dianhua.getText().toString()));
			    		params.add(new BasicNameValuePair("xiangmu",edit_xiangmumc.getText().toString()));
			    		params.add(new BasicNameValuePair("cun",edit_cun.getText().toString()));
			    		params.add(new BasicNameValuePair("sgdw",edit_shigongdanwei.getText().toString()));
			    		params.add(new BasicNameValuePair("sgfzr",edit_shigongfuzeren.getText().toString()));
			    		params.add(new BasicNameValuePair("lng",loc_lng));
			    		params.add(new BasicNameValuePair("lat",loc_lat));
			    		params.add(new BasicNameValuePair("leixing","3"));
			    		params.add(new BasicNameValuePair("zuoye","0"));
			    		params.add(new BasicNameValuePair("biezhu",edit_beizhu.getText().toString()));
			    		params.add(new BasicNameValuePair("photos",zhStr));
			    		params.add(new BasicNameValuePair("u",uid));
						
						// The request is built and executed on this worker thread because
						// httpPostRequest blocks until the server answers.
						HttpPostRequest postRe = new HttpPostRequest(TongYongBanZhiJianActivity.this);
						
			    		String result=postRe.httpPostRequest(all_url, params);
			    		MyLog.e("tag", "\u7ed3\u679c:"+result);
						
			    		// A JSONException here is reported as a failed upload.
			    		if(result!=null && result.length()!=0){
			    			try {
			    				JSONObject obj=new JSONObject(result);
			    				// Only the "ztm" value is passed on; a JSON reply without it goes
			    				// to handler_ztm.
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
			    				handler_pfail.sendEmptyMessage(2);
			    			}
			    		}else{
			    			handler_null.sendEmptyMessage(0);
			    		}
					}
				}).start();
			}
		}
		
		@Override
		public void paizhaoclickFun(int position) {
			if(loc_lat.equals("")){
				Toast.makeText(TongYongBanZhiJianActivity.this, "\u5b9a\u4f4d\u6210\u529f\u540e\u518d\u62cd\u7167", Toast.LENGTH_SHORT).show();
			}else{
				// index and photo_name are kept in fields because onActivityResult needs both to
				// find the file and the slot it belongs to.
				index=position;
				Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
				File path1 = new File(camera_path);
				if(!path1.exists()){
					path1.mkdirs();
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");   
				Date curDate = new Date(System.currentTimeMillis());
				String str = format.format(curDate);
				photo_name="MT"+str+".jpg";
				File file = new File(path1, photo_name);
				itent_pai.putExtra("orientation", 0);  					
				// With EXTRA_OUTPUT, the camera writes the full image to this file instead of
				// returning it in the result intent, which is why onActivityResult reads the file
				// by path.
				itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));  
				startActivityForResult(itent_pai,102); 
			}
		}


		@Override
		public void imageclickFun(Bitmap bitm) {
			bigImage.setImageBitmap(bitm);
			bigImage.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled capture leaves the slot and the cache
			// unchanged.
			if(resultCode==RESULT_OK){
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					// A null result means the file could not be opened or decoded; returning then
					// leaves the slot, upindex and the cache unchanged.
					Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
					if(bit==null){
						return;
					}
					//stamp the coordinates onto the photo
					Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);
					Canvas mCanvas = new Canvas(newBit);
					// The original pixels are drawn first, then the coordinates on top, with the
					// text baseline 30 px above the bottom edge and 20 px in from the left.
					mCanvas.drawBitmap(bit, 0, 0, null);
					Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
					textPaint.setColor(Color.RED);
					textPaint.setTextSize(26);
					String familyName = "\u5b8b\u4f53";
					Typeface typeFace =Typeface.create(familyName, Typeface.BOLD);
					textPaint.setTypeface(typeFace);
					textPaint.setTextAlign(Paint.Align.LEFT);
					// Longitude comes before latitude, each rounded to four decimals, so
					// 116.397128 is drawn as 116.3971.
					mCanvas.drawText("\u5750\u6807: " + String.format("%.4f", Double.parseDouble(loc_lng)) +"," + String.format("%.4f", Double.parseDouble(loc_lat)), 20, bit.getHeight()-30, textPaint);
					mCanvas.save(Canvas.ALL_SAVE_FLAG);
					mCanvas.restore();
					
					// The decoded bitmap is no longer needed once its pixels live in newBit, so
					// its memory is released before encoding.
					if (!bit.isRecycled()){
        				bit.recycle();
        				System.gc();
        			}
					
					File dir = new File(camera_path);
					if (!dir.exists()) {
						dir.mkdir();
					}
					File file = new File(dir, photo_name);
					try {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(file));
						// Overwrites the camera's original file with the stamped image at JPEG
						// quality 70; an IO error is only logged, and the slot is still set to
						// this path below.
						newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
						bos.flush();
						bos.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					imageArr[index]=camera_path+"/"+photo_name;
					// Moves upindex back when a slot before it receives a new photo, so the next
					// submit uploads it. Example: upindex 5 after a partial upload and a new photo
					// in slot 2 gives 2; upindex 15 and a new photo in slot 7 gives 7.
					upindex=Math.min(upindex, index);
					mAdapter.notifyDataSetChanged();
					MyLog.e("tag", "\u7167\u7247\u7684\u8def\u5f84:"+imageArr[index]);
					
					//cache the photo paths, "0" for an empty slot
					String zhStr="";
					for(int i=0;i<imageArr.length;i++){
						if(i==0){
							if(imageArr[i].equals("")){
			    				zhStr="0";
			    			 }else{
			    				 zhStr=imageArr[i];
			    			 }
						}else{
							if(imageArr[i].equals("")){
			    				zhStr=zhStr+"$0";
			    			 }else{
			    				 zhStr=zhStr+"$"+imageArr[i];
			    			 }
						}
					}
					// The cached string uses the "0"-for-empty, '$'-joined layout that onCreate
					// splits when restoring the slots.
					hcEditor.putString("photos", zhStr);
					hcEditor.commit();
					
	    			// Both bitmaps are checked before recycling, since bit was already recycled
	    			// above and recycling twice is skipped by the isRecycled test.
	    			if (!newBit.isRecycled()){
	    				newBit.recycle();
	    				System.gc();
	    			}
	    			if (!bit.isRecycled()){
	    				bit.recycle();
	    				System.gc();
	    			}
	    			
				}else{
					Toast.makeText(TongYongBanZhiJianActivity.this, "sd\u5361\u4e0d\u5b58\u5728", Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		/*
		 * Decodes the image downsampled towards 640x480.
		 */
	    private Bitmap compressImageFromFile(String srcPath) {
	        // Two decodes share one Options object: the first only reads width and height, the
	        // second decodes the pixels with a sample size worked out from them.
	        BitmapFactory.Options newOpts = new BitmapFactory.Options();
	        newOpts.inJustDecodeBounds = true;//read the size only
	        Bitmap bitmap = null;
	 
	        try {
				// With inJustDecodeBounds set, this returns null and only fills outWidth and
				// outHeight.
				bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
	 
		        newOpts.inJustDecodeBounds = false;
		        int w = newOpts.outWidth;
		        int h = newOpts.outHeight;
	        	// The long side is measured against 640 and the short side against 480, whichever
	        	// way the photo is oriented.
	        	int hh = 640;
	        	int ww = 480;
	        	
	        	int heightRatio = 0;  
	        	int widthRatio = 0;  
        		int ratio=1;
        		if(h>w){
        			// Both divisions are integer divisions, so ceil gets an already truncated
        			// value. Example: a portrait 2448x3264 photo gives 3264/640 = 5 and 2448/480 =
        			// 5.
        			heightRatio = (int)Math.ceil(newOpts.outHeight/ hh);
	        		widthRatio = (int)Math.ceil(newOpts.outWidth/ ww);
        		}else{
        			heightRatio = (int)Math.ceil(newOpts.outHeight/ ww);
	        		widthRatio = (int)Math.ceil(newOpts.outWidth/ hh);
        		}
	        	
                // The smaller of the two ratios is used, so the image is reduced only as far as
                // the side needing the least reduction allows.
                if(heightRatio >= widthRatio) {  
                	ratio=widthRatio;  
                }else{  
                	ratio=heightRatio;
                }  
                
                MyLog.e("tag","\u538b\u7f29\u6bd4\u7387:"+ratio);
       
                // A ratio of 0 happens when one side is below its target, such as a landscape
                // image under 480 px tall; a fixed sample size of 3 is used then.
                if(ratio > 0) {  
                    newOpts.inSampleSize = ratio;  
                }else{  
                    newOpts.inSampleSize = 3;  
                }  
	        	
	            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
	            newOpts.inPurgeable = true;
	            newOpts.inInputShareable = true;
	            newOpts.inJustDecodeBounds = false;
	            
	            // If the file is missing, the exception is caught and the null from the bounds
	            // pass is returned; if only close fails, the decoded bitmap is still returned.
	            FileInputStream fis = new FileInputStream(srcPath);  
		        bitmap = BitmapFactory.decodeStream(fis, null, newOpts);
		        fis.close();
	        	
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    return bitmap;
	}

		
	    /**
	     * Returns false for a null context or when there is no connected active network.
	     */
	    public boolean isNetConnected(Context context) {
	        if (context != null) {
	        	ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
	        	if (mNetInfo != null && mNetInfo.isConnected()) {	
	        		// Only a network that is both connected and available counts as online.
	        		return mNetInfo.isAvailable();
	        	}
	        }
	        return false;
	    }
	    
	    
	  	// photo uploaded: store its server path and continue with the next one
	  	private Handler handler_psucc = new Handler() {
	  		@Override
	  		public void handleMessage(android.os.Message msg) {
	  			String res=(String) msg.obj;
	  			String[] arr=res.split(",");
	  			// upindex still points at the slot just uploaded, so its server path lands in the
	  			// matching upImageArr entry.
	  			upImageArr[upindex]=arr[1];
	  			int i;
				// The search starts one past the current slot, so the photo just sent is not
				// picked again.
				for(i=upindex+1;i<imageArr.length;i++){
					if(!imageArr[i].equals("")){
						upindex=i;
						break;
					}
				}
	  			// Setting upindex to 15 makes a later retry of a failed form post skip all photo
	  			// uploads.
	  			if(i==15){//no photos left, upload the form data
	  				upindex=15;
	  				upJiBenXinXi();
	  			}else{
	  				uploadImage();
	  			}
	  		};
	  	};
	  	
	  	// photo upload failed
 	  	private Handler handler_pfail = new Handler() {
 	  		@Override
 	  		public void handleMessage(android.os.Message msg) {
 	  			blackView.setVisibility(View.GONE);
	    		proBar.setVisibility(View.GONE);
 	  			Toast.makeText(TongYongBanZhiJianActivity.this, "\u4e0a\u4f20\u5931\u8d25,\u8bf7\u91cd\u65b0\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
 	  		};
 	  	};
	  	 
	  	// empty response
 	  	private Handler handler_null = new Handler() {
 	  		@Override
 	  		public void handleMessage(android.os.Message msg) {
 	  			blackView.setVisibility(View.GONE);
	    		proBar.setVisibility(View.GONE);
	    		//all photos are uploaded, a retry only resends the form data
				upindex=15;
	  			Toast.makeText(TongYongBanZhiJianActivity.this, "\u8fd4\u56de\u6570\u636e\u4e3anull,\u8bf7\u91cd\u65b0\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
 	  		};
 	  	};
	  	 
	  	// response without ztm
 	  	private Handler handler_ztm = new Handler() {
 	  		@Override
 	  		public void handleMessage(android.os.Message msg) {
 	  			blackView.setVisibility(View.GONE);
	    		proBar.setVisibility(View.GONE);
				upindex=15;
	  			Toast.makeText(TongYongBanZhiJianActivity.this, "\u8fd4\u56de\u6570\u636e\u65e0ztm,\u8bf7\u91cd\u65b0\u4e0a\u4f20", Toast.LENGTH_SHORT).show();
 	  		};
 	  	};
	  	
	  	// handles the ztm status code of the response
 	  	private Handler handler_data = new Handler() {
 	  		@Override
 	  		public void handleMessage(android.os.Message msg) {
 	  			blackView.setVisibility(View.GONE);
	    		proBar.setVisibility(View.GONE);
				upindex=15;
	  			String ztm=(String) msg.obj;
	  			// Three specific codes each show their own message, "0" counts as success, and any
	  			// other value is shown along with a generic failure message.
	  			if(ztm.equals("001101")){
	  				Toast.makeText(TongYongBanZhiJianActivity.this, "\u7528\u6237\u767b\u5f55\u8d85\u65f6", Toast.LENGTH_SHORT).show();
	  	    	}else if(ztm.equals("000103")){
	  	    		Toast.makeText(TongYongBanZhiJianActivity.this, "\u53c2\u6570\u9519\u8bef", Toast.LENGTH_SHORT).show();
	  	    	}else if(ztm.equals("000102")){
	  	    		Toast.makeText(TongYongBanZhiJianActivity.this, "\u65e0\u6548\u8bbf\u95ee", Toast.LENGTH_SHORT).show();
	  	    	}else if(ztm.equals("0")){
	  	    		//uploaded, clear the cached form
					hcEditor.putString("xiangmu","");
					// Every key written by the text watchers and by the photo cache is reset, so
					// the next visit starts with an empty form and empty slots.
					hcEditor.putString("xian","");
					hcEditor.putString("hezuoshe","");
					hcEditor.putString("cun","");
					hcEditor.putString("name","");
					hcEditor.putString("dianhua","");
					hcEditor.putString("sgdw","");
					hcEditor.putString("sgfzr","");
					hcEditor.putString("beizhu","");
					hcEditor.putString("photos","");
					hcEditor.commit();
					
					Toast.makeText(TongYongBanZhiJianActivity.this, "\u4e0a\u4f20\u6210\u529f", Toast.LENGTH_SHORT).show();
	  				// The screen closes only on success; in every other case the form stays filled
	  				// for another try.
	  				finish();
	  	    	}else{
	  	    		Toast.makeText(TongYongBanZhiJianActivity.this, "ztm\u4e3a:"+ztm+",\u4e0a\u4f20\u5931\u8d25", Toast.LENGTH_SHORT).show();
	  	    	}
 	  		};
 	  	};
	  	
	  	/*
	  	 * Converts the GPS fix to Baidu coordinates and shows its address.
	  	 */
	  	private void fanbianmaFun(){
			// Called once from the first GPS fix, so loc_lat and loc_lng hold Locale.US numbers
			// that parse cleanly.
			LatLng gps_latlng=new LatLng(Double.parseDouble(loc_lat),Double.parseDouble(loc_lng));
			CoordinateConverter converter = new CoordinateConverter();  
	        // The raw fix is converted from GPS coordinates into the map SDK's own coordinate
	        // system before it is used for the address lookup.
	        converter.from(CoordinateConverter.CoordType.GPS);
	        converter.coord(gps_latlng);
	        LatLng baidu_dkLatLng = converter.convert();  
	        
			// The lookup is asynchronous; the listener below receives the result later and writes
			// the address, or a failure message, into text_weizhi2.
			geoCoder=GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
				@Override
				public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
				}
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
					// A null result or any error code shows the failure text instead of an
					// address.
					if (reverseResult == null || reverseResult.error != SearchResult.ERRORNO.NO_ERROR) {
						text_weizhi2.setText("\u53cd\u7f16\u7801\u5931\u8d25!");
		            }else{
						text_weizhi2.setText("\u4f4d\u7f6e\u63cf\u8ff0:"+reverseResult.getAddress());
		            }
				}
			});
			// The converted position, not the raw GPS one, is what the lookup receives.
			op=new ReverseGeoCodeOption();
			op.location(baidu_dkLatLng);
			geoCoder.reverseGeoCode(op);
			geoCoder.reverseGeoCode(op);
			geoCoder.reverseGeoCode(op);
	  	}
	  		

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			// The request code must be 103 and locManager must still exist, since onDestroy sets
			// it to null; fine or coarse permission is enough.
			if (requestCode == 103 && locManager != null && (ActivityCompat.checkSelfPermission(TongYongBanZhiJianActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(TongYongBanZhiJianActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
				locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000L, 0.0F, gpsListener);
				text_weizhi.setText("GPS\u5b9a\u4f4d\u4e2d......");
			}
		}

		@Override
		protected void onDestroy() {
			// Set first, so that a form post started by a handler after this point is skipped.
			isStop=true;
			if (locManager != null) {
		    	// Stops the two-second GPS updates before the manager reference is dropped.
		    	locManager.removeUpdates(gpsListener);
		    	locManager = null;
			}
			if (gpsListener != null) {
				gpsListener = null;
			}
			super.onDestroy();
		}
	  	
}
