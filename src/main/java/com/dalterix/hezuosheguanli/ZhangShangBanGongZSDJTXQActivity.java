/*
 * Shows the detail page of one article: it fetches the title, body, publisher, date and a
 * comma-separated photo list from the server, then downloads up to four photos one after another.
 * Network work runs on plain threads and hands results to Handler fields, which update views on
 * the thread that created the activity. The photos are chained: each finished download shows its
 * thumbnail, bumps the shared imageindex and starts the next one. Tapping a thumbnail shows its
 * bitmap in the large overlay view, and tapping the overlay hides it again.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhangShangBanGongZSDJTXQActivity extends Activity implements OnClickListener {
	private ImageView blackImage, bigImageV;
	private TextView biaotiText, btText, nrText, fbtText;	
	private ImageView imageV1, imageV2, imageV3, imageV4;
	private View blackView;
	private ProgressBar proBar;
	
	/**
	 * Hold the downloaded photos so a thumbnail tap can show the same bitmap full size; each stays
	 * null until its download finishes.
	 */
	private Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
	
	/**
	 * Photos are served from the "photos2" folder under the server root, not under the API path in
	 * fuwuqi_url.
	 */
	private String fuwuqi_url, imageUrl = "photos2", imageFuwuqi_url;
	private String uid, wzid, btStr, nrStr, fbtStr, photoStr;
	private String[] imageArr;

	/**
	 * Set in onDestroy and checked before each photo download starts, so the chain of downloads
	 * stops after the activity closes.
	 */
	private boolean isStop = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zsbgzhishidajiangtangxiangqing_new);
		// Registers this activity in a shared static list, where other code can reach it.
		CloseActivityClass.activityList.add(this);
		
		wzid = getIntent().getStringExtra("wzid");
		// The user id comes from the login preferences, and is empty if nobody has logged in.
		SharedPreferences spPreferences = getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
		uid = spPreferences.getString("userid2", "");		
		
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		String [] one = fuwuqi_url.split("//");
		String [] two = one[1].split("/");
		imageFuwuqi_url = one[0]+"//"+two[0]+"/";
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("文章详情");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
				
		blackView = findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_blackview);
		proBar = (ProgressBar) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_probar);		
		bigImageV = (ImageView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_bigimageview);
		btText = (TextView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_title);
		nrText = (TextView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_neirong);
		fbtText = (TextView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_fbtime);	
		imageV1 = (ImageView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_image1);	
		imageV2 = (ImageView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_image2);	
		imageV3 = (ImageView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_image3);	
		imageV4 = (ImageView) findViewById(R.id.zsbgzhishidajiangtangxiangqing_new_image4);	
		imageV1.setOnClickListener(this);
		imageV2.setOnClickListener(this);
		imageV3.setOnClickListener(this);
		imageV4.setOnClickListener(this);
		bigImageV.setOnClickListener(this);
				
		// With no network the page keeps its progress bar and dark overlay, because only the
		// success handler hides them.
		if(!isNetConnected(this)){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		httpData();		
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();			
			break;			
		case R.id.zsbgzhishidajiangtangxiangqing_new_image1:
			// If the photo has not loaded yet, the bitmap is null and the overlay shows empty.
			bigImageV.setVisibility(View.VISIBLE);
			bigImageV.setImageBitmap(bitmap1);
			break;
		case R.id.zsbgzhishidajiangtangxiangqing_new_image2:
			bigImageV.setVisibility(View.VISIBLE);
			bigImageV.setImageBitmap(bitmap2);
			break;
		case R.id.zsbgzhishidajiangtangxiangqing_new_image3:
			bigImageV.setVisibility(View.VISIBLE);
			bigImageV.setImageBitmap(bitmap3);
			break;
		case R.id.zsbgzhishidajiangtangxiangqing_new_image4:
			bigImageV.setVisibility(View.VISIBLE);
			bigImageV.setImageBitmap(bitmap4);
			break;
		case R.id.zsbgzhishidajiangtangxiangqing_new_bigimageview:
			// Drops the reference to the large bitmap before hiding the view, so the view no
			// longer holds it.
			bigImageV.setImageDrawable(null);
			System.gc();
			bigImageV.setVisibility(View.GONE);
			break;
		default:
			break;
		}		
	}	

	/**
	 * Runs after a successful detail request: it hides the loading views, fills in the text and
	 * starts the first photo download when the photo list is not empty.
	 */
	private Handler handler_qqsucc = new Handler(){
		public void handleMessage(Message msg) {		
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);		
			btText.setText(btStr);			
			nrText.setText(nrStr);
			fbtText.setText(fbtStr);	
			if(!photoStr.equals("")){
				// For "a.jpg,b.jpg", imageArr becomes {"a.jpg","b.jpg"} and downloads go in order
				// from index 0.
				imageArr = photoStr.split(",");
				imageindex = 0;
				httpImageBitMap();
			}
		}
	};
	
	/**
	 * Shared between the download thread, which reads it to build the URL, and handler_succ, which
	 * advances it; only one download runs at a time, so they do not overlap.
	 */
	private int imageindex;
	private Handler handler_succ = new Handler(){	
		@Override
		public void handleMessage(Message msg) {			
			// May be null when the server did not answer 200, in which case the thumbnail is made
			// visible with no image.
			Bitmap bb = (Bitmap) msg.obj;			
			switch (imageindex) {
			case 0:
				imageV1.setVisibility(View.VISIBLE);
				imageV1.setImageBitmap(bb);
				bitmap1 = bb;				
				// The next download starts only when more names remain, so two photos stop the
				// chain after the second.
				if(imageArr.length > 1){
					imageindex = 1;
					httpImageBitMap();
				}					
				break;
			case 1:
				imageV2.setVisibility(View.VISIBLE);
				imageV2.setImageBitmap(bb);
				bitmap2 = bb;				
				if(imageArr.length > 2){
					imageindex = 2;
					httpImageBitMap();
				}
				break;
			case 2:
				imageV3.setVisibility(View.VISIBLE);
				imageV3.setImageBitmap(bb);
				bitmap3 = bb;
				if(imageArr.length > 3){
					imageindex = 3;
					httpImageBitMap();
				}
				break;
			case 3:
				// The fourth slot ends the chain, so any photo names after the fourth are never
				// loaded.
				imageV4.setVisibility(View.VISIBLE);
				imageV4.setImageBitmap(bb);
				bitmap4 = bb;
				break;
			default:
				break;
			}			
		}
	};
	
	/**
	 * Shows the non-zero status code the server sent back.
	 */
	private Handler handler_qqfail = new Handler(){
		public void handleMessage(Message msg) {
			String ztm = (String) msg.obj;
			Toast.makeText(ZhangShangBanGongZSDJTXQActivity.this, "返回失败,返回ztm为"+ztm, Toast.LENGTH_LONG).show();
		}
	};
	
	//======================================函数区===============================================================
		private void httpData(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The article id comes from the starting intent and the user id from
					// preferences; either may be null or empty as passed.
					String all_url = fuwuqi_url + "HzsZskt.do?m=xiangxi&id=" + wzid + "&u=" + uid;
					HttpGetRequest getRe = new HttpGetRequest(ZhangShangBanGongZSDJTXQActivity.this);
					String result = getRe.httpGetRequest(all_url);					
					MyLog.e("tag", "结果:" + result);
					// An empty or failed response ends silently, and the loading views stay on
					// screen.
					if(result == null || result.length() == 0){
						return ;
					}					
					try {
						JSONObject obj = new JSONObject(result);						
						String ztm = obj.getString("ztm");						
						// A status of "0" means success; the fields are stored before the message
						// is sent so the handler reads them filled in.
						if(ztm.equals("0")){
							JSONObject obj2 = obj.getJSONObject("data");
							btStr = obj2.getString("title");
							nrStr = obj2.getString("neirong");
							// Publisher name and date are joined with two spaces into one line.
							fbtStr = obj2.getString("fbrname")+"  "+obj2.getString("fbdate");
							photoStr = obj2.getString("photo");
							handler_qqsucc.sendEmptyMessage(0);
						}else{
							Message mes = new Message();
							mes.obj = ztm;
							handler_qqfail.sendMessage(mes);
						}
					} catch (JSONException e) {						
						// Malformed JSON is only printed, so the page stays in its loading state.
						e.printStackTrace();
					}					
				}
			}).start();
		}
		
		private void httpImageBitMap(){			
			if(isStop){				
				return ;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						// Reads imageindex when the thread runs, and it has not changed by then,
						// because the handler advances it only after this download's message
						// arrives.
						String url = imageFuwuqi_url + imageUrl + "/" + imageArr[imageindex];
						MyLog.e("tag", "照片url:" + url);
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();	
						conn.setConnectTimeout(8*1000);
						conn.setRequestMethod("GET");
						MyLog.e("tag", "状态码:" + conn.getResponseCode());
						// Only a 200 reply is decoded; decodeStream returns null if the bytes are
						// not an image.
						if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
							InputStream ins = conn.getInputStream();
							Bitmap bb = BitmapFactory.decodeStream(ins);						
							Message mess = new Message();
							mess.obj = bb;
							handler_succ.sendMessage(mess);
						}else{
							// 请求失败时跳过当前图片,继续加载下一张
							Message mess = new Message();
							mess.obj = null;
							handler_succ.sendMessage(mess);
						}
					}catch(Exception e){
					}
				}
			}).start();
		}
		
		/**
		 * Returns true only when there is an active network that is both connected and available;
		 * a null context gives false.
		 */
		public boolean isNetConnected(Context context) {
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
		
		@Override
		protected void onDestroy() {
			// Downloads already running still finish and post to the handler; the flag only stops
			// the next one from starting.
			isStop = true;			
			super.onDestroy();
		}
}
