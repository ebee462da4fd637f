/*
 * Shows and edits a 22-field basic-information form for the vehicle whose vhcid arrives in the
 * launching Intent. On creation a worker thread fetches that vehicle's record from the server URL
 * saved in preferences and copies its fields into jibenList, using the same index as the matching
 * label in titleArr; it then posts to handler. The handler reconciles the list with a copy cached
 * in the "JiBenXinXi" preferences and rebuilds the adapter. For photo rows the adapter calls
 * clickListener to open the camera, onActivityResult saves the picture and records its path, and
 * uploadImage sends it on a worker thread, writing status to "wnt_phone_state" and the returned
 * server path to "server_photo_path" before imageHan refreshes the list.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.BottomListViewBaseAdapter;
import com.torrolor.adapter.WntJiBenXinXiBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.torrolor.other.SerMap;
import com.dalterix.other.UploadImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the adapter's callback: the adapter calls back here to take or upload a photo, to
 * show or hide the progress overlay, and to show an enlarged image.
 */
public class WntJiBenXinXiActivity extends Activity implements View.OnClickListener, WntJiBenXinXiBaseAdapter.MyClickListener {
	private ImageView blackImage;
	private TextView rightButton;
	private TextView biaoti_title;
	private ListView mListView;
	private WntJiBenXinXiBaseAdapter mAdapter;
	private SerMap sermap;
	private String fuwuqi_url;
	private String vhcid;
	/**
	 * Relative query path; the request URL is fuwuqi_url, then this, then vhcid appended directly.
	 */
	private String jiben_url = "NongJiXinXi.do?m=getOne&vhcid=";
	private String shurumoshi = "选择输入";
	private String[] titleArr = { "手机:", "车主:", "车牌号:", "省:", "市:", "县:", "乡镇:", "合作社:", "村:", "颜色:"
			, "品牌:", "有无摄像头:", "定时拍照:", "拍照时间间隔:(分钟,必须大于等于10)", "亩数显示方式:","备注:"
			,"机手与机械合影照片:","机具犁刀照片:","铅封照片:","传感器安装位置照片:","其他照片:","口令" };
	/**
	 * Holds one value per titleArr entry, 22 in all; index 21 (the 口令 row) is never filled from
	 * the server response.
	 */
	private List<String> jibenList = new ArrayList<String>();
	private View backView;// 背景透明层
	private ProgressBar proBar;// 进度加载
	private SharedPreferences path_share;
	private SharedPreferences.Editor path_editor;
	private ListView bottomListView;// 底部ListView
	private BottomListViewBaseAdapter bottomAdapter;// 底部适配器
	private List<String> bottomList;// 底部实体类
	private View bottom_view;
	private FrameLayout ll;
	/**
	 * Set only in onDestroy and read only on entry to httpJibenXinXi, so it blocks new retry
	 * threads but cannot stop a request already running.
	 */
	private boolean isStop = false;
	private SharedPreferences jiben_share;
	private SharedPreferences.Editor editor;
	/**
	 * Created on the main thread, so its no-argument constructor binds it to the main looper and
	 * handleMessage may touch views even though the network thread posts to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// q becomes 1 as soon as any of the 22 values is non-empty, which in practice means
			// the server returned data.
			int q = 0;
			for(int i=0;i<22;i++){
				if(!jibenList.get(i).equals("")){
					q = 1;
					break;
				}
			}
			SharedPreferences share = getSharedPreferences("wnt_phone_state", Context.MODE_PRIVATE);
			SharedPreferences sharedpart = getSharedPreferences("wntbeforejilu",Context.MODE_PRIVATE);
			// zhangStr names the record being worked on now, while baoZhangStr names the record
			// the cached form values belong to; both default to "无".
			String zhangStr = sharedpart.getString("wnt_before_jilu", "无");
			String baoZhangStr = jiben_share.getString("jibenxinxiWho", "无");
			// Server data arrived: cache it under the current record and clear the upload status
			// of photo rows 16 to 20 (status keys 116 to 120) and their server paths, so stale
			// uploads from a previous form are not shown.
			if(q==1){
				editor.putString("jibenxinxiWho", zhangStr);
				for(int i=0;i<22;i++){
					editor.putString("jibenxinxi"+i, jibenList.get(i));
				}
				editor.commit();
				SharedPreferences.Editor editor_wnt = share.edit();
				for(int i=116;i<121;i++){
					editor_wnt.putString("phone_sate"+i, "");
				}
				editor_wnt.commit();
				for(int i=16;i<21;i++){
					path_editor.putString("server_photo_path"+i, "");
				}
				path_editor.commit();
			}else if(baoZhangStr.equals(zhangStr)&&!baoZhangStr.equals("无")){
				for(int i=0;i<22;i++){
					jibenList.set(i, jiben_share.getString("jibenxinxi"+i, ""));
				}
			}else if(!baoZhangStr.equals(zhangStr)&&!baoZhangStr.equals("无")){
				editor.putString("jibenxinxiWho", zhangStr);
				for(int i=0;i<22;i++){
					editor.putString("jibenxinxi"+i, "");
				}
				editor.commit();
				SharedPreferences.Editor editor_wnt = share.edit();
				for(int i=116;i<121;i++){
					editor_wnt.putString("phone_sate"+i, "");
				}
				editor_wnt.commit();
				for(int i=16;i<21;i++){
					path_editor.putString("server_photo_path"+i, "");
				}
				path_editor.commit();
			}else if(baoZhangStr.equals("无")&&!zhangStr.equals("无")){
				editor.putString("jibenxinxiWho", zhangStr);
				editor.commit();
			}
			// A fresh adapter is built because jibenList may have been replaced entry by entry
			// above, and the adapter is rebuilt with the current list and input mode.
			mAdapter = null;
			mAdapter = new WntJiBenXinXiBaseAdapter(ll, sermap, WntJiBenXinXiActivity.this, titleArr, shurumoshi, jibenList
					,WntJiBenXinXiActivity.this,vhcid);
			mListView.setAdapter(mAdapter);
			// 获取到数据之后隐藏进度条
			hideProgressBar();
		}
	};

	/**
	 * Posted to from the upload thread so the list refresh runs on the main thread.
	 */
	private Handler imageHan = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mAdapter.notifyDataSetChanged();
		}
	};

	@SuppressLint("CutPasteId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_jibenxinxi);
		// Registers this screen in a shared static list held by CloseActivityClass.
		CloseActivityClass.activityList.add(WntJiBenXinXiActivity.this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		sermap = (SerMap) bundle.get("shengshixian");
		vhcid = bundle.getString("vhcid");
		fuwuqi_url = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE).getString("fuwuqi_url", null);
		// Pre-fills 22 empty strings so later set(i, ...) calls from the network thread and the
		// handler have slots to replace.
		for (int i = 0; i < 22; i++) {
			jibenList.add("");
		}
		path_share = getSharedPreferences("server_photo_path", Context.MODE_PRIVATE);
		path_editor = path_share.edit();
		jiben_share = getSharedPreferences("JiBenXinXi", Context.MODE_PRIVATE);
		editor = jiben_share.edit();
		fd_imageview = (ImageView)findViewById(R.id.wnt_jibenxinxi_imageView);
		fd_imageview.setOnClickListener(this);
		// 背景透明层
		backView = findViewById(R.id.wnt_jibenxinxi_backview);
		// 进度加载
		proBar = (ProgressBar) findViewById(R.id.wnt_jibenxinxi_progressbar);
		// 显示进度条
		showProgressBar();
		// 进入界面时加载一次数据
		httpJibenXinXi();
		biaoti_title = (TextView) findViewById(R.id.biaoti_title);
		biaoti_title.setText("wnt农机信息");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightButton = (TextView) findViewById(R.id.biaoti_title_right);
		rightButton.setText("切换输入");
		rightButton.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.wnt_jibenxinxi_listView);
		ll = (FrameLayout) findViewById(R.id.wnt_jibenxinxi_layout);
		// This first adapter shows the empty list; the handler swaps in a new adapter once the
		// fetch finishes.
		mAdapter = new WntJiBenXinXiBaseAdapter(ll, sermap, WntJiBenXinXiActivity.this, titleArr, shurumoshi, jibenList
				,this,vhcid);
		mListView.setAdapter(mAdapter);
	}

	private ImageView fd_imageview;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_right) {
			// The title bar's right button hands the input-mode switch to the adapter.
			mAdapter.shuruClick();
		} else if (id == R.id.wnt_jibenxinxi_imageView) {
			// The enlarged image shown by fangDaImageView is dismissed by tapping it.
			fd_imageview.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void uploadImage(final int index, final String path) {
		SharedPreferences share = getSharedPreferences("wnt_phone_state", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = share.edit();
		editor.putString("phone_sate"+(100+index), "上传中...");
		editor.commit();
		mAdapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The upload runs off the main thread because it does network I/O; the editor
				// captured here is a local shadowing the field of the same name.
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(path);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				if(res.equals("重新上传")){
					editor.putString("phone_sate"+(100+index), res);
					editor.commit();
				}else{
					// A reply like "status,path" splits into two parts: the first becomes the
					// row's status text and the second is saved as the row's server photo path;
					// any other shape is recorded as "重新上传".
					String[] arr = res.split(",");
					if(arr.length==2){
						editor.putString("phone_sate"+(100+index), arr[0]);
						editor.commit();
						path_editor.putString("server_photo_path"+index, arr[1]);
						path_editor.commit();
					}else{
						editor.putString("phone_sate"+(100+index), "重新上传");
						editor.commit();
					}
				}
				// Runs after every outcome, so the row's status text always refreshes.
				imageHan.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	public void clickListener(int index) {
		Intent intent_camer=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Adding 100 to the row index lets onActivityResult recover the row from requestCode, e.g.
		// row 17 gives request code 117.
		startActivityForResult(intent_camer, 100+index);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理拍照返回的图片
		if (resultCode == RESULT_OK) {
			// 判断是否存在sdcard
			String sdState = Environment.getExternalStorageState();
			if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(WntJiBenXinXiActivity.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				FileOutputStream out = null;
				// Photos go into a wnt_image folder on external storage; mkdir creates just that
				// one level.
				String savaDir =Environment.getExternalStorageDirectory()+"/wnt_image";
				File dir = new File(savaDir);
				if (!dir.exists()) {
					dir.mkdir();
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				java.util.Date date = new java.sql.Date(System.currentTimeMillis());
				// File names follow "MT" + yyyyMMddHHmmss + ".png", so two photos taken within the
				// same second get the same name and the later one overwrites the earlier.
				String filename = "MT" + format.format(date) + ".png";
				File file = new File(dir, filename);
				try {
					out = new FileOutputStream(file);
					Bitmap bitmap = (Bitmap)bundle.get("data");
					bitmap.compress(Bitmap.CompressFormat.PNG, 30, out);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					try {
						out.flush();
						out.close();
					} catch (Exception e2) {
					}
				}
				SharedPreferences share = getSharedPreferences("wnt_phone_state", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor_wnt = share.edit();
				// Marks the row as captured but not yet uploaded.
				editor_wnt.putString("phone_sate"+requestCode, "上传");
				editor_wnt.commit();
				// The local file path goes into the cached form values rather than into jibenList,
				// at the row index recovered as requestCode - 100.
				editor.putString("jibenxinxi"+(requestCode-100), file.getPath());
				editor.commit();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 请求网络
	 */
	private void  httpJibenXinXi(){
		if(!isStop){
		 new Thread(new Runnable() {
			@Override
			public void run() {
				// A null result skips JSON parsing and still posts to the handler so the progress
				// overlay is hidden and cached values can be restored.
				String all_url = fuwuqi_url + jiben_url + vhcid;
				HttpGetRequest getRe = new HttpGetRequest(WntJiBenXinXiActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag","获取数据:"+result);	
				if(result==null){
					handler.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// If "data" is missing, or "phone" is missing, a fresh request thread is
					// started at once, with no delay and no limit. Only a null reply, a JSONException
					// or destroying the screen ends this loop; the first two still post to the
					// handler, so the progress bar is hidden.
					if(obj.has("data") && !obj.isNull("data")){//http请求成功,并有数据
						JSONObject obj2 = obj.getJSONObject("data");
						if(obj2.has("phone") && !obj2.isNull("phone")){
							String phone = obj2.getString("phone");
							// Only fields that are present and non-null overwrite their slot, so
							// absent fields keep their earlier value, usually the empty string.
							jibenList.set(0, phone);
							if(obj2.has("chezhu") && !obj2.isNull("chezhu")){
								String chezhu = obj2.getString("chezhu");
								jibenList.set(1, chezhu);
							}
							if(obj2.has("chehao") && !obj2.isNull("chehao")){
								String chehao = obj2.getString("chehao");
								jibenList.set(2, chehao);
							}
							if(obj2.has("sheng") && !obj2.isNull("sheng")){
								String sheng = obj2.getString("sheng");
								jibenList.set(3, sheng);
							}
							if(obj2.has("shi") && !obj2.isNull("shi")){
								String shi = obj2.getString("shi");
								jibenList.set(4, shi);
							}
							if(obj2.has("xian") && !obj2.isNull("xian")){
								String xian = obj2.getString("xian");
								jibenList.set(5, xian);
							}
							if(obj2.has("xiang") && !obj2.isNull("xiang")){
								String xiang = obj2.getString("xiang");
								jibenList.set(6, xiang);
							}
							if(obj2.has("hezuoshe") && !obj2.isNull("hezuoshe")){
								String hezuoshe = obj2.getString("hezuoshe");
								jibenList.set(7, hezuoshe);
							}
							if(obj2.has("cun") && !obj2.isNull("cun")){
								String cun = obj2.getString("cun");
								jibenList.set(8, cun);
							}
							if(obj2.has("yanse") && !obj2.isNull("yanse")){
								String yanse = obj2.getString("yanse");
								jibenList.set(9, yanse);
							}
							if(obj2.has("pinpai") && !obj2.isNull("pinpai")){
								String pinpai = obj2.getString("pinpai");
								jibenList.set(10, pinpai);
							}
							if(obj2.has("takepic") && !obj2.isNull("takepic")){
								int takeValue = obj2.getInt("takepic");
								// takepic maps onto three rows: 1 to 9 selects only row 11; 10 or
								// more selects rows 11 and 12 and puts the number in row 13, so 15
								// gives "选中", "选中", "15"; 0 or less clears both.
								if(takeValue>=1&&takeValue<10){
									jibenList.set(11, "选中");
									jibenList.set(12, "无选中");
								}else if(takeValue>=10){
									jibenList.set(11, "选中");
									jibenList.set(12, "选中");
									jibenList.set(13, ""+takeValue);
								}else{
									jibenList.set(11, "无选中");
									jibenList.set(12, "无选中");
								}
							}
							if(obj2.has("showway") && !obj2.isNull("showway")){
								// Only 0 and 1 are mapped; any other showway value leaves row 14
								// unchanged.
								int m = obj2.getInt("showway");
								if(m==0){
									jibenList.set(14, "指示灯版");
								}else if(m==1){
									jibenList.set(14, "数码版");
								}
							}
							if(obj2.has("beizhu") && !obj2.isNull("beizhu")){
								String beizhu = obj2.getString("beizhu");
								jibenList.set(15, beizhu);
							}
							if(obj2.has("photo_jixie") && !obj2.isNull("photo_jixie")){
								String photo_jixie = obj2.getString("photo_jixie");
								jibenList.set(16, photo_jixie);
							}
							if(obj2.has("photo_lidao") && !obj2.isNull("photo_lidao")){
								String photo_lidao = obj2.getString("photo_lidao");
								jibenList.set(17, photo_lidao);
							}
							if(obj2.has("photo_qianfeng") && !obj2.isNull("photo_qianfeng")){
								String photo_qianfeng = obj2.getString("photo_qianfeng");
								jibenList.set(18, photo_qianfeng);
							}
							if(obj2.has("photo_sensor") && !obj2.isNull("photo_sensor")){
								String photo_sensor = obj2.getString("photo_sensor");
								jibenList.set(19, photo_sensor);
							}
							if(obj2.has("photo_other") && !obj2.isNull("photo_other")){
								String photo_other = obj2.getString("photo_other");
								jibenList.set(20, photo_other);
							}
							// Posted only after every field has been copied, since the handler
							// reads the whole list.
							handler.sendEmptyMessage(0);
						}else{
							httpJibenXinXi();
						}
					}else{
						httpJibenXinXi();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply still posts to the handler, so the progress overlay is
					// hidden.
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
		}
	}
	
	@Override
	public void showProgressBar() {
		backView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgressBar() {
		backView.setVisibility(View.GONE);
		proBar.setVisibility(View.GONE);
	}

	@Override
	public void fangDaImageView(Drawable drawable) {
		fd_imageview.setVisibility(View.VISIBLE);
		fd_imageview.setImageDrawable(drawable);
	}
	
	@Override
	protected void onDestroy() {
		// Flagged before super.onDestroy so any later retry in httpJibenXinXi sees it and starts
		// no new thread.
		isStop = true;
		super.onDestroy();
	}

}
