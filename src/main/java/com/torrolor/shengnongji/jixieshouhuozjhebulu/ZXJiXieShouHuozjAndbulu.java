/*
 * Shows a form for a harvest quality check, or for a check plus supplementary entry, and posts it
 * as JSON to the server. onCreate reads the server base, mode and selection from SharedPreferences
 * and the plot id, coordinates and mode flag from the Intent. The mode flag decides the title and
 * whether the extra entry rows are shown and required. onClick checks the network, validates the
 * fields and starts uplodData on a background thread. That thread passes the outcome to one of
 * three main-thread Handlers, which hide the busy overlay and show a message.
 */
package com.torrolor.shengnongji.jixieshouhuozjhebulu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for both the back image and the upload text in the title bar.
 */
public class ZXJiXieShouHuozjAndbulu extends Activity implements View.OnClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText;
	
	/**
	 * Endpoint path that uplodData appends directly to the stored server base.
	 */
	private String upxinxi_url = "DeepAreaCheck.do";
	
	/**
	 * Each is read in onCreate from its own preferences file and is "" when nothing was stored.
	 */
	private String fuwuqi_url,xZuoYeLeixing,xZJF,uStr;
	private String chuan_lat = null;
	private String chuan_lng = null;
	/**
	 * chuan_biaozhi picks the mode: "bulu" turns on the supplementary fields, and "renwu" only
	 * changes the title.
	 */
	private String chuan_dkid,chuan_biaozhi;
	
	/**
	 * Looked up only in bulu mode, so these stay null in every other mode.
	 */
	private LinearLayout linearLay1,linearLay2,linearLay3,linearLay4;
	
	private TextView text_zuoyetime;
	/**
	 * edit_changdu, edit_kuandu, edit_phone, edit_mushu and edit_zuoyetime are assigned only in
	 * bulu mode, and each later use of them sits behind the same "bulu" check.
	 */
	private EditText edit_sunshilv,edit_liuchagaodu,edit_bcsm,edit_changdu,edit_kuandu,edit_phone,edit_mushu,edit_zuoyetime;
	
	private View blackView;
	private ProgressBar proBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before content is set, so this call must stay
		// ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jixieshouhuozhijian);
                        
		
	     //服务器地址
	        SharedPreferences shref = getSharedPreferences("fuwuqi_name_url",
	         Context.MODE_PRIVATE);
	        // With the "" default, uplodData would post to the bare path "DeepAreaCheck.do".
	        fuwuqi_url = shref.getString("fuwuqi_url", "");
		
	        //查询用户ID
			SharedPreferences shref3 = getSharedPreferences("userid",
			 Context.MODE_PRIVATE);
			uStr = shref3.getString("userid", "");
			
			//查询模块(作业类型)
			SharedPreferences shref_mokuai = getSharedPreferences("mokuai",
			 Context.MODE_PRIVATE);
			xZuoYeLeixing = shref_mokuai.getString("mokuai", "");
			
			//查询选择的zjf
			SharedPreferences shref_zjf = getSharedPreferences("xuanZJF",
			 Context.MODE_PRIVATE);
			xZJF = shref_zjf.getString("zjf", "");
		
	        //接收经纬度等信息
			Intent ii = getIntent();
			chuan_lat = ii.getStringExtra("lat");
			chuan_lng = ii.getStringExtra("lng");
			
			chuan_dkid = ii.getStringExtra("dkid");
			chuan_biaozhi = ii.getStringExtra("biaozhi"); //获取标志
	        
			biaotiText = (TextView)findViewById(R.id.biaoti_title);
			if(chuan_biaozhi.equals("renwu")){
				biaotiText.setText("机械收获质检");
			}else{
				biaotiText.setText("机械收获补录及质检");
			}
			
			blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
			blackImage.setOnClickListener(this);
			
			rightText = (TextView)findViewById(R.id.biaoti_title_right);
			rightText.setText("上传");
			rightText.setOnClickListener(this);
			
			//补录的
			if(chuan_biaozhi.equals("bulu")){
				linearLay1 = (LinearLayout)findViewById(R.id.jixieshouhuozhijian_layout_linear1);
				linearLay2 = (LinearLayout)findViewById(R.id.jixieshouhuozhijian_layout_linear2);
				linearLay3 = (LinearLayout)findViewById(R.id.jixieshouhuozhijian_layout_linear3);
				linearLay4 = (LinearLayout)findViewById(R.id.jixieshouhuozhijian_layout_linear4);
				
				text_zuoyetime = (TextView)findViewById(R.id.jixieshouhuozhijian_text_zuoyetime);
				
				edit_zuoyetime = (EditText)findViewById(R.id.jixieshouhuozhijian_edit_zuoyetime);
				edit_changdu = (EditText)findViewById(R.id.jixieshouhuozhijian_edit_changdu);
				edit_kuandu = (EditText)findViewById(R.id.jixieshouhuozhijian_edit_kuandu);
				edit_phone = (EditText)findViewById(R.id.jixieshouhuozhijian_edit_phone);
				edit_mushu = (EditText)findViewById(R.id.jixieshouhuozhijian_edit_mushu);
				
				linearLay1.setVisibility(View.VISIBLE);
				linearLay2.setVisibility(View.VISIBLE);
				linearLay3.setVisibility(View.VISIBLE);
				linearLay4.setVisibility(View.VISIBLE);
				text_zuoyetime.setVisibility(View.VISIBLE);
				edit_zuoyetime.setVisibility(View.VISIBLE);
			}
			
			edit_sunshilv = (EditText)findViewById(R.id.jixieshouhuozhijian_edit_sunshilv);
			edit_liuchagaodu = (EditText)findViewById(R.id.jixieshouhuozhijian_edit_liuchagaodu);
			edit_bcsm = (EditText)findViewById(R.id.jixieshouhuozhijian_edit_bcsm);
			
			blackView = findViewById(R.id.jixieshouhuozhijian_blackview);
			proBar = (ProgressBar)findViewById(R.id.jixieshouhuozhijian_probar);
		
	}

	@Override
	public void onClick(View vv) {
		
		int id = vv.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_right) {
			
			    //判断是否有网
				if(!isNetConnected(ZXJiXieShouHuozjAndbulu.this)){
					Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "请连接网络", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// In bulu mode, length, width, phone, area and time are required: each must be
				// non-empty and contain no space or newline. The first failing field shows its
				// message and stops the upload.
				if(chuan_biaozhi.equals("bulu")){//补录
					//长度
					if(edit_changdu.getText().toString().length() == 0 || edit_changdu.getText().toString().contains(" ") || edit_changdu.getText().toString().contains("\n")){
						Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
						return;
					}
					
					//宽度
					if(edit_kuandu.getText().toString().length() == 0 || edit_kuandu.getText().toString().contains(" ") || edit_kuandu.getText().toString().contains("\n")){
						Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "宽度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
						return;
					}
					
					//手机
					if(edit_phone.getText().toString().length() == 0 || edit_phone.getText().toString().contains(" ") || edit_phone.getText().toString().contains("\n")){
						Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "手机号不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
						return;
					}
					
					//亩数
					if(edit_mushu.getText().toString().length() == 0 || edit_mushu.getText().toString().contains(" ") || edit_mushu.getText().toString().contains("\n")){
						Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "实际亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
						return;
					}
					
					//作业时间
					if(edit_zuoyetime.getText().toString().length() == 0 || edit_zuoyetime.getText().toString().contains(" ") || edit_zuoyetime.getText().toString().contains("\n")){
						Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "作业时间不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
						return;
					}				
				}
				
				//损失率
				if(edit_sunshilv.getText().toString().contains(" ") || edit_sunshilv.getText().toString().contains("\n")){
					Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "损失率不能有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//留茬高度
				if(edit_liuchagaodu.getText().toString().contains(" ") || edit_liuchagaodu.getText().toString().contains("\n")){
					Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "留茬高度不能有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The overlay and progress bar stay visible until one of the three handlers hides
				// them. A response that cannot be parsed as JSON is reported through
				// handler_ztm, which hides them.
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				// Returns at once; the result arrives later through handler_null, handler_ztm or
				// handler_data.
				uplodData();
		}
	}
	
	/**
	 * Builds the request body, posts it and classifies the reply, all on a new thread so the
	 * network call does not block the UI thread.
	 */
	private void uplodData() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The strings are joined as they are, so a stored base of "host/app/" gives
				// "host/app/DeepAreaCheck.do" and a base without a trailing slash gets none added.
				String all_url = fuwuqi_url + upxinxi_url;
				JSONObject obj = new JSONObject();
				try {
					obj.put("zuoye", xZuoYeLeixing);
					obj.put("zjf", xZJF);
					// The same mode flag is sent as the string "1" for bulu and "0" for any other
					// mode.
					if(chuan_biaozhi.equals("bulu")){//补录
						obj.put("bulu", "1");
					}else{
						obj.put("bulu", "0");
					}
					
					obj.put("alias", chuan_dkid);
					
					
					// The nested "zhijian" object holds the form values; in a non-bulu upload it
					// carries only sunshilv, liuchaheight, lat, lng and bcsm.
					JSONObject obj2 = new JSONObject();
					obj2.put("sunshilv", edit_sunshilv.getText().toString());
					obj2.put("liuchaheight", edit_liuchagaodu.getText().toString());
					obj2.put("lat", chuan_lat);
					obj2.put("lng", chuan_lng);
					obj2.put("bcsm", edit_bcsm.getText().toString());
					
					if(chuan_biaozhi.equals("bulu")){//补录
						obj2.put("bululength", edit_changdu.getText().toString());
						obj2.put("buluwidth", edit_kuandu.getText().toString());
						obj2.put("buluphone", edit_phone.getText().toString());
						obj2.put("buluarea", edit_mushu.getText().toString());
						obj2.put("buludotime", edit_zuoyetime.getText().toString());
					}
					
					
					obj.put("zhijian", obj2);
										
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The whole JSON travels as one form field, "json", next to the fixed method name
				// "checkcommon".
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "checkcommon"));
				params.add(new BasicNameValuePair("json",obj.toString()));
				
				HttpPostRequest postRe = new HttpPostRequest(ZXJiXieShouHuozjAndbulu.this);
				String result = postRe.httpPostRequest(all_url, params);
				
				MyLog.e("tag", "结果:" + result);
				// A null result is reported separately from a reply that has no ztm.
				if(result == null){
					handler_null.sendEmptyMessage(0);
					return;
				}
				
				try {
					JSONObject reobj = new JSONObject(result);
					//得到ztm为0标识成功
					if(!reobj.has("ztm")){
						handler_ztm.sendEmptyMessage(1);
						return;
					}
					
					String ztm = reobj.getString("ztm");
					
					// The status string travels in Message.obj, and handler_data casts it back to
					// String.
					Message mess = new Message();
					mess.obj = ztm;
					handler_data.sendMessage(mess);
					
				} catch (JSONException e) {
					e.printStackTrace();
					handler_ztm.sendEmptyMessage(1);
				}
			}
		}).start();
		
	}

	/**
	 * All three Handlers are built with the no-argument constructor while the Activity is being
	 * created, so they bind to the main looper and may touch views from the background thread's
	 * messages.
	 */
	private Handler handler_null = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	private Handler handler_ztm = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	private Handler handler_data = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			
			// Only "0" closes the screen; each listed code and any other value leaves the form
			// filled so that the user can retry.
			if(ztm.equals("099001")){
				Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "地块不存在", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("001101")){
				Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "用户登录超时", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000103")){
				Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "参数错误", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("000102")){
				Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "无效访问", Toast.LENGTH_SHORT).show();
			}else if(ztm.equals("0")){
				Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				// Unlisted codes are shown as they are, e.g. a ztm of "5" is shown inside the
				// failure text.
				Toast.makeText(ZXJiXieShouHuozjAndbulu.this, "ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	};
	
	// 判断是否已经连接网络
	public boolean isNetConnected(Context context) {
		// Returns true only when the context is non-null, an active network exists and it reports
		// both connected and available; a null context or no active network gives false.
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
