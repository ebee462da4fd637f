/*
 * Shows the details of one trace record (QR code, customer name, variety, area, count, total
 * yield, moisture), either from a string list in the launching Intent or by posting a QR code to
 * the server. onCreate reads the mode flag. In list mode it fills the text views at once. In QR
 * mode it shows a dimming overlay and a progress bar, checks connectivity and calls httpYTBData.
 * That method runs the POST on a new thread, parses the JSON into the string fields, and signals
 * one of four Handlers; each hides the overlay and then fills the views, shows the not-found hint
 * or shows a toast.
 */
package com.dalterix.mianbaosuyuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MianBaoSuYuanNewXiangQingActivity extends Activity implements View.OnClickListener{
	private String fuwuqi_url;		//服务器地址
	/**
	 * User id read from SharedPreferences in onCreate; it is null when none is stored, and is sent
	 * as the "u" form parameter.
	 */
	private String uid;
	/**
	 * Appended to fuwuqi_url with no separator inserted, forming the request URL in httpYTBData.
	 */
	private String bufen_url = "caiMian.do";
	
	private ProgressBar proBar;
	private View blackView;
	private LinearLayout tishiLinear;
	private TextView tishierweimaText,tishiText,erweimaText,zzhnameText,pinzhongText,mianjiText,mianbaonumText,zongchanliangText,shuifenText;
	private ImageView blackImage;
	
	private String chuan_bz;		//传入标志，lb从列表传入时使用，ewm使用直接输入二维码进行网络请求数据
	private ArrayList<String> chuan_data;	//从列表传入是传入的代码
	/**
	 * Stays empty in list mode; in QR mode it is posted as "qrcode" and echoed in the not-found
	 * hint.
	 */
	private String chuan_qrcode = "";	//直接输入二维码时传入的二维码
	
	/**
	 * Written by the worker thread in httpYTBData and read by handler_hqsuc on the main thread
	 * after the success message. A key missing from the response leaves the field at its earlier
	 * value, which starts empty.
	 */
	private String erweimastr = "",zzhnamestr="",pinzhongstr = "",mianjistr = "",mianbaonumstr="",
			zongchanliangstr = "",shuifenstr = "";				 
	 //二维码  客户名称   品种 面积   面包数量  总产量  水分            
     //qrcode   name   areacode  area  mbsl zcl  shuifen
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mianbaosuyuanxiangqingnew); 
		
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.MBSYFUWUQI;
		
		SharedPreferences preferences = getSharedPreferences("userid", MODE_PRIVATE);	//读出数据
		uid = preferences.getString("userid", null);
		
		Intent ii = getIntent();
		chuan_bz = ii.getStringExtra("bz");		//传入标志，lb从列表传入时使用，ewm使用直接输入二维码进行网络请求数据
		// The "bz" extra must be present, since equals is called on it. Any value other than "lb"
		// or "ewm" leaves every detail view unset and sends no request.
		if(chuan_bz.equals("lb")){
			chuan_data = ii.getStringArrayListExtra("data");		
		}else if(chuan_bz.equals("ewm")){
			chuan_qrcode = ii.getStringExtra("qrcode");
		}
		
		blackImage = (ImageView) findViewById(R.id.tianbaoshuju_fanhui);
		blackImage.setOnClickListener(this);
		
		blackView = findViewById(R.id.blackview);
		proBar = (ProgressBar) findViewById(R.id.probar);
		tishiLinear = (LinearLayout) findViewById(R.id.tianbaoshuju_tishilinear);
		tishierweimaText = (TextView) findViewById(R.id.tianbaoshuju_tishierweiamtextview);
		tishiText = (TextView) findViewById(R.id.tianbaoshuju_tishitextview);

		erweimaText = (TextView) findViewById(R.id.tianbaoshuju_erweimachuanmatext);		//二维码串码
		zzhnameText = (TextView) findViewById(R.id.tianbaoshuju_zzhnametext);				//客户名称
		pinzhongText = (TextView) findViewById(R.id.tianbaoshuju_pinzhongtext);	//品种
		mianjiText = (TextView) findViewById(R.id.tianbaoshuju_mianjitext);		//面积
		mianbaonumText = (TextView) findViewById(R.id.tianbaoshuju_mianbaonumtext);	//面包数量
		zongchanliangText = (TextView) findViewById(R.id.tianbaoshuju_zongchanliangtext);	//总产量
		shuifenText = (TextView) findViewById(R.id.tianbaoshuju_shuifentext);				//水分
		
		// List mode expects at least seven entries in this fixed order: QR code, name, variety,
		// area, count, total yield, moisture. Fewer entries throw IndexOutOfBoundsException.
		if(chuan_bz.equals("lb")){
			erweimaText.setText("二维码串码: "+chuan_data.get(0));
			zzhnameText.setText(chuan_data.get(1));
			pinzhongText.setText(chuan_data.get(2));
			mianjiText.setText(chuan_data.get(3));
			mianbaonumText.setText(chuan_data.get(4));
			zongchanliangText.setText(chuan_data.get(5));
			shuifenText.setText(chuan_data.get(6));
		}else if(chuan_bz.equals("ewm")){
			blackView.setVisibility(View.VISIBLE);	//黑色背景颜色
			proBar.setVisibility(View.VISIBLE);//进度条设置可见
			boolean net_bz = isNetConnected(MianBaoSuYuanNewXiangQingActivity.this);
			// The overlay and progress bar shown just above are hidden again before this early
			// return.
			if(!net_bz){
				blackView.setVisibility(View.GONE);//黑色背景颜色
				proBar.setVisibility(View.GONE);//进度条隐藏
				Toast.makeText(MianBaoSuYuanNewXiangQingActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
				return;
			}
			// Returns at once; the views are filled later by whichever handler the worker thread
			// signals.
			httpYTBData();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tianbaoshuju_fanhui:
			finish();
			break;
		}
	}
	
	/**
	 * Posts m=findewm, the QR code, view=1 and the user id as a form on a new thread, which keeps
	 * the blocking call off the main thread. A null or empty body, or any JSON error, goes to
	 * handler_hqnull. ztm "0" copies the data fields and goes to handler_hqsuc. ztm "000102" goes
	 * to handler_hqwbd. Any other ztm passes the response's msg text to handler_hqztm.
	 */
	private void httpYTBData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url = fuwuqi_url+bufen_url;
				MyLog.e("tag", "获取url:"+all_url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "findewm"));
				params.add(new BasicNameValuePair("qrcode", chuan_qrcode));
				params.add(new BasicNameValuePair("view", "1"));
				params.add(new BasicNameValuePair("u",uid));
				HttpPostRequest postRe = new HttpPostRequest(MianBaoSuYuanNewXiangQingActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "返回数据:"+result);
				if(result==null||result.length()==0){
					handler_hqnull.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// When ztm is absent this test is false and the getString in the next branch
					// throws, so such a response ends in the catch and handler_hqnull.
					if(obj.has("ztm")&&obj.getString("ztm").equals("0")){
						JSONObject obj2 = obj.getJSONObject("data");
						if(obj2.has("qrcode")){
							erweimastr = obj2.getString("qrcode");
						}
						if(obj2.has("name")){
							zzhnamestr = obj2.getString("name");
						}
						if(obj2.has("areacode")){
							pinzhongstr = obj2.getString("areacode");
						}
						if(obj2.has("area")){
							// getDouble turns a JSON integer into a double, so an area of 12 shows
							// as "12.0" and 12.5 as "12.5"; zcl and shuifen are formatted the same
							// way.
							mianjistr = ""+obj2.getDouble("area");
						}
						if(obj2.has("mbsl")){
							// getInt truncates a fractional number, so 30.7 shows as "30". A value
							// that cannot be read as a number throws JSONException and leads to
							// handler_hqnull.
							mianbaonumstr = ""+obj2.getInt("mbsl");
						}
						if(obj2.has("zcl")){
							zongchanliangstr = ""+obj2.getDouble("zcl");
						}
						if(obj2.has("shuifen")){
							shuifenstr = ""+obj2.getDouble("shuifen");
						}
						// No handler reads the what codes 0, 2 and 3; each outcome is told apart
						// by having its own Handler.
						handler_hqsuc.sendEmptyMessage(2);
					}else if(obj.getString("ztm").equals("000102")){	//二维码未添加
						handler_hqwbd.sendEmptyMessage(3);
					}else{
						Message mes = new Message();
						// This branch needs a msg key. Without it getString throws, and the catch
						// shows the generic server-error toast instead.
						mes.obj=obj.getString("msg");
						handler_hqztm.sendMessage(mes);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_hqnull.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Each Handler is created while the activity is constructed on the main thread and binds to
	 * that thread's looper, so handleMessage can touch views.
	 */
	private Handler handler_hqnull = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The overlay and progress bar are hidden and a toast is shown.
			blackView.setVisibility(View.GONE);//黑色背景颜色
			proBar.setVisibility(View.GONE);//进度条隐藏
			Toast.makeText(MianBaoSuYuanNewXiangQingActivity.this,"服务器异常,请稍后重新上传",Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Shows the server's msg text, carried in msg.obj.
	 */
	private Handler handler_hqztm = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			blackView.setVisibility(View.GONE);//黑色背景颜色
			proBar.setVisibility(View.GONE);//进度条隐藏
			Toast.makeText(MianBaoSuYuanNewXiangQingActivity.this, str, Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Handles ztm 000102. Instead of a toast, it reveals the hint panel with the QR code that was
	 * posted.
	 */
	private Handler handler_hqwbd = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);//黑色背景颜色
			proBar.setVisibility(View.GONE);//进度条隐藏
			tishiLinear.setVisibility(View.VISIBLE);
			tishierweimaText.setText(chuan_qrcode);
			tishiText.setText("此二维码非天下农事App提供");
		}
	};
	/**
	 * Copies the strings the worker thread filled into the views, using the same "二维码串码: " prefix
	 * as list mode.
	 */
	private Handler handler_hqsuc = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);//黑色背景颜色
			proBar.setVisibility(View.GONE);//进度条隐藏
			erweimaText.setText("二维码串码: "+erweimastr);
			zzhnameText.setText(zzhnamestr);
			pinzhongText.setText(pinzhongstr);
			mianjiText.setText(mianjistr);
			mianbaonumText.setText(mianbaonumstr);
			zongchanliangText.setText(zongchanliangstr);
			shuifenText.setText(shuifenstr);
		}
	};
	
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise returns
	 * whether the active network is both connected and available.
	 */
	public boolean isNetConnected(Context context){
		if(context!=null){
			ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if(mNetInfo!=null&&mNetInfo.isConnected()){
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}
