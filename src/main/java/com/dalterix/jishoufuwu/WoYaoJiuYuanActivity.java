/*
 * Android screen that collects and posts a rescue request with contact details, a chosen position
 * and up to four photos. On start, if a network is up, it takes one location fix and then fetches
 * nearby organisations into fjjlbmList; the first entry fills the organisation fields. The
 * pick-position, pick-organisation and camera screens report back through onActivityResult.
 * Publishing checks three required fields, uploads photos one at a time through uploadImage and
 * handler_psucc, then calls httpUpJiBenData. Network calls run on plain threads and report through
 * Handlers, which update views on the main thread.
 */
package com.dalterix.jishoufuwu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.example.dalterix.R;
import com.dalterix.fabu.XuanQuWeiZhiActivity;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.JianKongDaoHangActivity;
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
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我要救援页面
 *
 */
public class WoYaoJiuYuanActivity extends Activity implements OnClickListener {

	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText;
	private EditText edit_glbm;
	private EditText edit_lxdh;
	private EditText edit_gddh;
	private EditText edit_bmwz;
	private EditText edit_fbr;
	private EditText edit_lxfs;
	private EditText edit_weizhi;
	private EditText edit_zysm;

	private ImageButton imbu_lxdh;
	private ImageButton imbu_gddh;
	private ImageButton imbu_bmwz;
	private ImageButton imbu_xqwz;
	private ImageButton imbu_paizhao;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView bigImageView;
	private Button bu_fabu;
	private View blackView;
	private ProgressBar proBar;

	/**
	 * Read from preferences in onCreate, with "" if absent; sent as "u" on both the nearby lookup
	 * and the post.
	 */
	private String uid;
	private String fuwuqi_url;
	/**
	 * Device fix as strings, or null until the first location callback succeeds; the navigation
	 * button checks this.
	 */
	private String dwlat;
	private String dwlng;
	/**
	 * Position chosen on the pick-position screen, or 0.0 if none was chosen; these values, not
	 * dwlat/dwlng, are posted.
	 */
	private double xqlat;
	private double xqlng;
	private String xqwzstr;

	/**
	 * One entry per nearby organisation, each exactly six strings: name, phone, fixed phone,
	 * workplace, lat and lng, in that order.
	 */
	private List<List<String>> fjjlbmList=new ArrayList<List<String>>();
	/**
	 * Index into fjjlbmList of the entry shown in the form; it stays 0 until the list screen
	 * returns another index.
	 */
	private int xqjlbmindex=0;

	/**
	 * Folder where captured photos are written and later rewritten in compressed form.
	 */
	private String camera_path=android.os.Environment.getExternalStorageDirectory()+"/hzs_image";

	/**
	 * Bitmaps for the four thumbnails, in the order the photos were taken; they are also shown in
	 * the large viewer.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	/**
	 * Name of the most recent capture; onActivityResult rebuilds its path from this field and
	 * camera_path.
	 */
	private String photo_name;
	/**
	 * Full paths of captured photos, at most four, since the camera button refuses a fifth.
	 */
	private List<String> imageList=new ArrayList<String>();
	/**
	 * Comma-joined server paths from the photo uploads, built by handler_psucc and sent as
	 * "photo".
	 */
	private String upImagePathStr="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be called before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.woyaojiuyuan);

		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		SharedPreferences sper=getSharedPreferences("zhuce_nongyou", MODE_PRIVATE);
		uid=sper.getString("userid", "");

		biaotiText=(TextView)findViewById(R.id.biaoti_title); biaotiText.setText("我要救援");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image); blackImage.setOnClickListener(this);
		rightText=(TextView)findViewById(R.id.biaoti_title_right); rightText.setText("其他监理");
		rightText.setOnClickListener(this);

		edit_glbm=(EditText)findViewById(R.id.woyaojiuyuan_editglbm);
		edit_lxdh=(EditText)findViewById(R.id.woyaojiuyuan_editphone);
		edit_gddh=(EditText)findViewById(R.id.woyaojiuyuan_editgddh);
		edit_bmwz=(EditText)findViewById(R.id.woyaojiuyuan_editweizhi);
		edit_fbr=(EditText)findViewById(R.id.woyaojiuyuan_editfbr);
		edit_lxfs=(EditText)findViewById(R.id.woyaojiuyuan_editlxfs);
		edit_weizhi=(EditText)findViewById(R.id.woyaojiuyuan_editnjwz);
		edit_zysm=(EditText)findViewById(R.id.woyaojiuyuan_editzysm);

		imbu_lxdh=(ImageButton)findViewById(R.id.woyaojiuyuan_lxdhbu); 
		imbu_gddh=(ImageButton)findViewById(R.id.woyaojiuyuan_gddhbu);
		imbu_bmwz=(ImageButton)findViewById(R.id.woyaojiuyuan_bmwzbu);
		imbu_xqwz=(ImageButton)findViewById(R.id.woyaojiuyuan_xwzbu);
		imbu_paizhao=(ImageButton)findViewById(R.id.woyaojiuyuan_paizhaoBu);
		imageView1=(ImageView)findViewById(R.id.woyaojiuyuan_image1);
		imageView2=(ImageView)findViewById(R.id.woyaojiuyuan_image2);
		imageView3=(ImageView)findViewById(R.id.woyaojiuyuan_image3);
		imageView4=(ImageView)findViewById(R.id.woyaojiuyuan_image4);
		bigImageView=(ImageView)findViewById(R.id.woyaojiuyuan_bigimageview);
		bu_fabu=(Button)findViewById(R.id.woyaojiuyuan_fabuBu);
		blackView=findViewById(R.id.woyaojiuyuan_blackview);
		proBar=(ProgressBar)findViewById(R.id.woyaojiuyuan_probar);

		imbu_lxdh.setOnClickListener(this);
		imbu_gddh.setOnClickListener(this);
		imbu_bmwz.setOnClickListener(this);
		imbu_xqwz.setOnClickListener(this);
		imbu_paizhao.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		bu_fabu.setOnClickListener(this);

		// With no network, no location client is created, so fjjlbmList stays empty and the form
		// is never prefilled.
		boolean netflag = isNetConnected(WoYaoJiuYuanActivity.this);
		if (!netflag) {
			Toast.makeText(WoYaoJiuYuanActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		} else{ 
			mLocationClient=new AMapLocationClient(getApplicationContext());
			AMapLocationListener mLocationListener=new AMapLocationListener(){
				public void onLocationChanged(AMapLocation amapLocation) {
					if (amapLocation != null) {
						int errCode=amapLocation.getErrorCode();
						if (errCode == 0) {
							// The option set below already asks for one fix; stopping here also
							// ends updates before the lookup starts.
							mLocationClient.stopLocation();
							dwlat =""+ amapLocation.getLatitude();
							dwlng =""+ amapLocation.getLongitude();
							// The lookup needs dwlat and dwlng, so it is only started after both
							// are set.
							httpFuJinJianLiBuMen();
						}else{
							//定位失败
							Toast.makeText(WoYaoJiuYuanActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
			mLocationClient.setLocationListener(mLocationListener);
			AMapLocationClientOption mLocationOption=new AMapLocationClientOption();
			//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy);
			//设置是否只定位一次,默认为false
			mLocationOption.setOnceLocation(true);
			//给定位客户端对象设置定位参数
			mLocationClient.setLocationOption(mLocationOption);
			//启动定位
			mLocationClient.startLocation();
		}

	}

	@Override
	public void onClick(View vv) {
		switch(vv.getId()){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_right:
			// The list is empty until the nearby lookup succeeds with at least one entry.
			if(fjjlbmList.size()==0){
				Toast.makeText(WoYaoJiuYuanActivity.this, "没有监理部门", Toast.LENGTH_LONG).show();
			}else{
				MyLog.e("tag", "fujinjianli:"+fjjlbmList.toString());
				// Two parallel lists, names (index 0) and workplaces (index 3), go to the list
				// screen; it returns the chosen index as "xqindex" under request 12.
				ArrayList<String> ll1=new ArrayList<String>();
				ArrayList<String> ll2=new ArrayList<String>();
				for(int i=0;i<fjjlbmList.size();i++){
					ll1.add(fjjlbmList.get(i).get(0));
					ll2.add(fjjlbmList.get(i).get(3));
				}
				Intent ii_qtjl=new Intent(WoYaoJiuYuanActivity.this,QiTaJianLiLieBiaoActivity.class);
				ii_qtjl.putStringArrayListExtra("data1", ll1);
				ii_qtjl.putStringArrayListExtra("data2", ll2);
				startActivityForResult(ii_qtjl, 12);
			}
			break;
		case R.id.woyaojiuyuan_lxdhbu:
			boDaDianHua(edit_lxdh.getText().toString());
			break;
		case R.id.woyaojiuyuan_gddhbu:
			boDaDianHua(edit_gddh.getText().toString());
			break;
		case R.id.woyaojiuyuan_bmwzbu:
			// Navigation needs both the device fix and a chosen entry; lat and lng are read from
			// entry indices 4 and 5.
			if(dwlat==null||dwlng==null||fjjlbmList.size()==0){
				Toast.makeText(WoYaoJiuYuanActivity.this, "没有监理部门", Toast.LENGTH_LONG).show();
				break;
			}
			Intent ii=new Intent(WoYaoJiuYuanActivity.this,JianKongDaoHangActivity.class);
			ii.putExtra("startLat", Double.parseDouble(dwlat));
			ii.putExtra("startLng", Double.parseDouble(dwlng));
			ii.putExtra("endLat", Double.parseDouble(fjjlbmList.get(xqjlbmindex).get(4)));
			ii.putExtra("endLng", Double.parseDouble(fjjlbmList.get(xqjlbmindex).get(5)));
			startActivity(ii);
			break;
		case R.id.woyaojiuyuan_xwzbu:
			Intent ii_xwz=new Intent(WoYaoJiuYuanActivity.this,XuanQuWeiZhiActivity.class);
			startActivityForResult(ii_xwz, 11);
			break;
		case R.id.woyaojiuyuan_paizhaoBu:
			// imageList.size() is also the next thumbnail slot, so a fifth photo would have
			// nowhere to go.
			if(imageList.size()==4){
				Toast.makeText(WoYaoJiuYuanActivity.this, "照片已达上限", Toast.LENGTH_LONG).show();
			}else{
				Intent itent_pai=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File path=new File(camera_path);
				if(!path.exists()){
					path.mkdirs();
				}			
				// Names have one-second resolution, e.g. a shot at 09:05:07 on a given day gives
				// "MT" followed by the fourteen digits and ".jpg".
				SimpleDateFormat simp=new SimpleDateFormat("yyyyMMddHHmmss");
				Date date=new Date(System.currentTimeMillis());
				photo_name="MT"+simp.format(date)+".jpg";
				File file=new File(path,photo_name);
				itent_pai.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				// EXTRA_OUTPUT makes the camera write the full image to this file; the result
				// intent is not read, and onActivityResult loads the file from disk.
				itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(itent_pai, 101);
			}
			break;
		case R.id.woyaojiuyuan_image1:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap1);
			break;
		case R.id.woyaojiuyuan_image2:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap2);
			break;
		case R.id.woyaojiuyuan_image3:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap3);
			break;
		case R.id.woyaojiuyuan_image4:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap4);
			break;
		case R.id.woyaojiuyuan_bigimageview:
			// Clearing the drawable before hiding drops the view's hold on the shown bitmap.
			bigImageView.setImageDrawable(null);
			System.gc(); 
			bigImageView.setVisibility(View.GONE);	
			break;
		case R.id.woyaojiuyuan_fabuBu:
			boolean netflag = isNetConnected(WoYaoJiuYuanActivity.this);
			if (!netflag) {
				Toast.makeText(WoYaoJiuYuanActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			} else{
				// Only publisher, contact and position are required; organisation fields and the
				// remark may be empty.
				if(edit_fbr.getText().toString().length()==0){
					Toast.makeText(WoYaoJiuYuanActivity.this, "发布人不能为空", Toast.LENGTH_SHORT).show();
				}else if(edit_lxfs.getText().toString().length()==0){
					Toast.makeText(WoYaoJiuYuanActivity.this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
				}else if(edit_weizhi.getText().toString().length()==0){
					Toast.makeText(WoYaoJiuYuanActivity.this, "农机位置不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The overlay stays up until a success, publish-failure or upload-failure
					// handler hides it.
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					if(imageList.size()==0){
						httpUpJiBenData();
					}else{
						// Only the first upload is started here; handler_psucc chains the rest, so
						// uploads run one after another in capture order.
						uploadImage(imageList.get(0));
					}
				}
			}
			break;
		}

	}

	private void uploadImage(final String zhaopianPath){
		new Thread(new Runnable(){
			public void run(){
				// Runs on a new thread because the upload blocks; results return only through the
				// two handlers.
				String RequestURL = fuwuqi_url+"FileUploadServlet";
				File file=new File(zhaopianPath);
				String res=UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				// The server signals failure with this exact string; any reply not split into
				// exactly two comma parts also counts as failure.
				if(res.equals("重新上传")){
					handler_pfail.sendEmptyMessage(2);
				}else{
					String[] arr=res.split(",");
					if(arr.length==2){
						Message mess=new Message();
						mess.obj=res;
						// arg1 is the 1-based position of this path in imageList, found by
						// comparing each entry in turn; handler_psucc uses it to choose the next
						// step.
						if(zhaopianPath.equals(imageList.get(0))){
							mess.arg1=1;
						}else if(zhaopianPath.equals(imageList.get(1))){
							mess.arg1=2;
						}else if(zhaopianPath.equals(imageList.get(2))){
							mess.arg1=3;
						}else if(zhaopianPath.equals(imageList.get(3))){
							mess.arg1=4;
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
	 * Shared failure path for uploads and for the final post: it hides the overlay and asks the
	 * user to try again, keeping the form and photos.
	 */
	private Handler handler_pfail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WoYaoJiuYuanActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Keeps the second comma part of each upload reply. Example: replies "x,p1" then "y,p2" give
	 * upImagePathStr "p1,p2". Photo 1 resets the string, so a second publish starts fresh.
	 */
	private Handler handler_psucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String[] arr=((String)msg.obj).split(",");
			int arg=msg.arg1;
			if(arg==1){
				upImagePathStr=arr[1];
				// The chain continues while another photo exists after this one, otherwise it
				// posts the form; after photo 4 it always posts.
				if(imageList.size()>1){
					uploadImage(imageList.get(1));
				}else{
					httpUpJiBenData();
				}
			}else	if(arg==2){
				upImagePathStr=upImagePathStr+","+arr[1];
				if(imageList.size()>2){
					uploadImage(imageList.get(2));
				}else{
					httpUpJiBenData();
				}
			}else	if(arg==3){
				upImagePathStr=upImagePathStr+","+arr[1];
				if(imageList.size()>3){
					uploadImage(imageList.get(3));
				}else{
					httpUpJiBenData();
				}
			}else	if(arg==4){
				upImagePathStr=upImagePathStr+","+arr[1];
				httpUpJiBenData();
			}
		}
	};

	/**
	 * Posts the rescue request with state "0". A reply whose ztm is "0" counts as success; any
	 * other ztm is shown to the user. An empty reply or bad JSON hides the progress overlay
	 * and shows a failure message.
	 */
	private void httpUpJiBenData(){
		new Thread(new Runnable(){
			public void run(){
				String all_url=fuwuqi_url+"XNongJiJiuYuan.do";
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("title", "农机救援"));
				params.add(new BasicNameValuePair("glbm", edit_glbm.getText().toString()));
				params.add(new BasicNameValuePair("telephone", edit_lxdh.getText().toString()));
				params.add(new BasicNameValuePair("fixedtel", edit_gddh.getText().toString()));
				params.add(new BasicNameValuePair("address", edit_bmwz.getText().toString()));
				params.add(new BasicNameValuePair("publisher", edit_fbr.getText().toString()));
				params.add(new BasicNameValuePair("lxfs", edit_lxfs.getText().toString()));
				params.add(new BasicNameValuePair("position", edit_weizhi.getText().toString()));
				params.add(new BasicNameValuePair("remark", edit_zysm.getText().toString()));
				params.add(new BasicNameValuePair("state", "0"));
				// Default values of 0.0 are posted when no position was picked, since only request
				// 11 sets these.
				params.add(new BasicNameValuePair("lat", ""+xqlat));
				params.add(new BasicNameValuePair("lng", ""+xqlng));
				params.add(new BasicNameValuePair("u", uid));
				// Empty when there are no photos, because onClick then skips the upload chain.
				params.add(new BasicNameValuePair("photo", upImagePathStr));
				HttpPostRequest postRe=new HttpPostRequest(WoYaoJiuYuanActivity.this);
				String result=postRe.httpPostRequest(all_url, params);
				if(result!=null&&result.length()!=0){
					try {
						JSONObject obj=new JSONObject(result);
						String ztm=obj.getString("ztm");
						if(ztm.equals("0")){
							handler_fabusucc.sendEmptyMessage(1);
						}else{
							Message mess=new Message();
							mess.obj=ztm;
							handler_fabufail.sendMessage(mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler_pfail.sendEmptyMessage(2);
					}

				}else{
					handler_pfail.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Only the overlay is hidden; the form and photos stay in place.
	 */
	private Handler handler_fabusucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WoYaoJiuYuanActivity.this, "发布成功", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Shows the server's non-zero ztm so the user can report it.
	 */
	private Handler handler_fabufail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String ztm=(String)msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WoYaoJiuYuanActivity.this, "发布失败,ztm为"+ztm, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Asks before dialling; the dialog cannot be dismissed by back or by tapping outside, so one
	 * of the two buttons must be pressed.
	 */
	private void boDaDianHua(final String num){
		AlertDialog.Builder builder=new AlertDialog.Builder(WoYaoJiuYuanActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("是否拨打"+num);
		builder.setCancelable(false);
		builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// ACTION_CALL dials at once, not through the dialer screen, which Android allows
				// only with the call-phone permission.
				Intent ii_call=new Intent("android.intent.action.CALL",Uri.parse("tel:"+num));
				startActivity(ii_call);
			}
		});
		// Cancel does nothing beyond closing the dialog.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	}

	private void httpFuJinJianLiBuMen() {
		new Thread(new Runnable(){
			public void run(){
				// The user id and device fix go in the query string, unencoded.
				String all_url=fuwuqi_url+"User.do?m=xget&u="+uid+"&lat="+dwlat+"&lng="+dwlng;
				HttpGetRequest getRe = new HttpGetRequest(WoYaoJiuYuanActivity.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				if(result!=null&&result.length()!=0){
					try {
						JSONObject obj=new JSONObject(result);
						String ztm=obj.getString("ztm");
						// A non-zero ztm, or ztm "0" without "data", goes to the failure handler;
						// an empty reply sends no message.
						if(ztm.equals("0")&&obj.has("data")){
							JSONArray arr=obj.getJSONArray("data");
							for(int i=0;i<arr.length();i++){
								JSONObject obj2=arr.getJSONObject(i);
								List<String> ll=new ArrayList<String>();
								ll.add(obj2.getString("companyname"));
								ll.add(obj2.getString("phone"));
								ll.add(obj2.getString("fixedtel"));
								ll.add(obj2.getString("workplace"));
								// getDouble then string concatenation stores a double form, e.g.
								// "30.5", which onClick later reads back with Double.parseDouble.
								ll.add(""+obj2.getDouble("lat"));
								ll.add(""+obj2.getDouble("lng"));
								// Entries are appended, never cleared; the one-shot fix means this
								// lookup runs once per screen.
								fjjlbmList.add(ll);
							}
							handler_fjjlbmsucc.sendEmptyMessage(1);
						}else{
							handler_fjjlbmfail.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						// A parse error only prints the trace; no handler message is sent, so the
						// user sees no message.
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	/**
	 * Fills the four organisation fields from entry 0, which matches the initial xqjlbmindex of 0.
	 */
	private Handler handler_fjjlbmsucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(fjjlbmList.size()==0){
				Toast.makeText(WoYaoJiuYuanActivity.this, "附近没有监理部门", Toast.LENGTH_LONG).show();
			}else{
				edit_glbm.setText(fjjlbmList.get(0).get(0));
				edit_lxdh.setText(fjjlbmList.get(0).get(1));
				edit_gddh.setText(fjjlbmList.get(0).get(2));
				edit_bmwz.setText(fjjlbmList.get(0).get(3));
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Reached for a non-zero ztm or a missing data array, not for network or parse errors.
	 */
	private Handler handler_fjjlbmfail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(WoYaoJiuYuanActivity.this, "请求附近监理部门失败", Toast.LENGTH_LONG).show();
		}
	};


	/**
	 * Created in onCreate only when a network was found, so it may stay null.
	 */
	private AMapLocationClient mLocationClient = null;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pick-position screen returns with result code 7, not RESULT_OK; it supplies lat, lng
		// and the display text.
		if(requestCode==11&&resultCode==7){
			xqlat=data.getDoubleExtra("xqlat", 0);
			xqlng=data.getDoubleExtra("xqlng", 0);
			xqwzstr=data.getStringExtra("xqwzstr");
			edit_weizhi.setText(xqwzstr);
			return;
		}
		if(requestCode==12&&resultCode==RESULT_OK){
			// The index refers to fjjlbmList in the same order as the lists sent by onClick, so
			// the list must not change while that screen is open.
			xqjlbmindex=data.getIntExtra("xqindex", 0);
			edit_glbm.setText(fjjlbmList.get(xqjlbmindex).get(0));
			edit_lxdh.setText(fjjlbmList.get(xqjlbmindex).get(1));
			edit_gddh.setText(fjjlbmList.get(xqjlbmindex).get(2));
			edit_bmwz.setText(fjjlbmList.get(xqjlbmindex).get(3));			
			return;
		}
		// The camera request 101 is the one that produces photo_name.
		if(requestCode==101&&resultCode==RESULT_OK){
			// The photo is read from and written back to external storage, so the rest is skipped
			// if it is not mounted.
			String flag=android.os.Environment.getExternalStorageState();
			if(!flag.equals(android.os.Environment.MEDIA_MOUNTED)){
				Toast.makeText(WoYaoJiuYuanActivity.this, "sd卡不存在", Toast.LENGTH_LONG).show();
			}else{
				// Decodes a scaled-down bitmap from the file the camera wrote to the path built in
				// onClick.
				Bitmap bit=compressImageFromFile(camera_path+"/"+photo_name);
				if(bit==null){
					Toast.makeText(WoYaoJiuYuanActivity.this, "照片读取失败", Toast.LENGTH_LONG).show();
					return;
				}
				File dir=new File(camera_path);
				if(!dir.exists()){
					dir.mkdir();
				}
				// Overwrites the camera's file with the scaled bitmap as JPEG at quality 70, so
				// the upload sends the smaller image; write errors are only logged, and the
				// thumbnail is still added.
				File file=new File(dir, photo_name);
				try {
					BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(file));
					bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The slot is chosen before the path is added, so a list of size 0 fills slot 1,
				// size 1 fills slot 2, and so on.
				switch(imageList.size()){
				case 0:
					imageView1.setVisibility(View.VISIBLE);
					bitmap1=bit;
					imageView1.setImageBitmap(bitmap1);
					break;
				case 1:
					imageView2.setVisibility(View.VISIBLE);
					bitmap2=bit;
					imageView2.setImageBitmap(bitmap2);
					break;
				case 2:
					imageView3.setVisibility(View.VISIBLE);
					bitmap3=bit;
					imageView3.setImageBitmap(bitmap3);
					break;
				case 3:
					imageView4.setVisibility(View.VISIBLE);
					bitmap4=bit;
					imageView4.setImageBitmap(bitmap4);
					break;
				}
				imageList.add(camera_path+"/"+photo_name);
			}
		}
	}

	private Bitmap compressImageFromFile(String srcPath) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// Bounds-only decode: it fills outWidth and outHeight without allocating pixels.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, newOpts);

			int heightRatio;
			int widthRatio;
			// The target is 480x640 for portrait and 640x480 otherwise; each ratio is an integer
			// quotient, e.g. 3000x4000 gives 4000/640=6 and 3000/480=6.
			if (newOpts.outHeight > newOpts.outWidth) {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
			} else {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
			}
			// The smaller ratio is used, so the image stays at least the target size on its
			// tighter side; e.g. 6 and 6 give inSampleSize 6.
			int be = heightRatio >= widthRatio ? widthRatio : heightRatio;
			// A source smaller than the target gives a ratio of 0, e.g. 400x300, and then a fixed
			// factor of 3 is used.
			if (be > 0) {
				newOpts.inSampleSize = be;
			} else {
				newOpts.inSampleSize = 3;
			}
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;

			// Must be reset to false before the second decode, or it again returns only bounds and
			// no bitmap.
			newOpts.inJustDecodeBounds = false;
			FileInputStream is=new FileInputStream(srcPath);
			Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned when the file cannot be opened or read; decodeStream may also return null, and
		// the caller treats both alike.
		return null;
	}

	/**
	 * True only if the active network is connected and available; a null context or no active
	 * network gives false.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				// 判断网络是否可用
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}
