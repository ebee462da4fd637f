/*
 * Runs a remote plough-setting sequence for one device over HTTP. Up to three intent values are
 * sent as commands in a fixed order: litype, then liwid, then hegedeep, skipping empty ones. For
 * each command a worker thread sends it, stores the returned id in fhid, then polls the result URL
 * for that id. The reply's message chooses between a parameter read (handler1) and the next
 * command (handler2). now_url, fhid and nowZhiStr are overwritten at each step by one strictly
 * sequential chain of threads and handler calls.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WntNongJuZhiLingJieGuoActivity extends Activity {

	private TextView biaotiText;		//标题
	private ImageView blackImage;		//返回的图片
	private TextView text_zhuangtai;
	private ProgressBar proBar;
	/**
	 * Setting values from the launching intent; an empty string means that command is skipped.
	 */
	private String litype;
	private String liwid;
	private String hegedeep;
	private String url_fuwuqi;
	private String url_bufen1="ZhiLing.do?m=fasong&nr=";
	private String url_bufen2="&zl=qt_901&imei=";
	/**
	 * Sent as the nr value, in place of a setting value, to request a parameter read.
	 */
	private String canshu="!C0000*";
	private String imei;
	private String now_url;
	/**
	 * Id from the last accepted send, kept as text; the result poll appends it to its query.
	 */
	private String fhid;
	private String url_chaxun1="ZhiLing.do?m=result&imei=";
	private String url_chaxun2="&command=all&id=";
	/**
	 * Label of the current step; handler2 compares it against the three literal labels to pick the
	 * next value, so it must hold one of them exactly.
	 */
	private String nowZhiStr;
	/**
	 * Checked only before a new worker thread starts, so a request already in flight still
	 * finishes and may still post to a handler.
	 */
	private boolean isStop=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_nongjuzhilingjieguo);
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);		//标题
		biaotiText.setText("农具指令");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		text_zhuangtai=findViewById(R.id.wnt_nongjuzhilingjieguo_zhuangtai);
		proBar=findViewById(R.id.wnt_nongjuzhilingjieguo_probar);
		
		SharedPreferences share=getSharedPreferences("fuwuqi_name_url", Activity.MODE_PRIVATE);
		url_fuwuqi=share.getString("fuwuqi_url", null);
		
		SharedPreferences sharedPreferences = getSharedPreferences("wnt_shebeihao", Activity.MODE_PRIVATE);
		imei=sharedPreferences.getString("wnt_sbh", "");
		
		Intent intent=getIntent();
		litype=intent.getStringExtra("litype");
		liwid=intent.getStringExtra("liwid");
		hegedeep=intent.getStringExtra("hegedeep");
		
		// The first non-empty value starts the chain. For example, an empty litype and liwid "2"
		// send ZhiLing.do?m=fasong&nr=2&zl=qt_901&imei= plus the device number. If all three are
		// empty, nothing is sent and the progress bar stays visible.
		if(!litype.equals("")) {
			nowZhiStr="犁具类型";
			text_zhuangtai.setText("正下发设置"+nowZhiStr+"指令");
			now_url=url_fuwuqi+url_bufen1+litype+url_bufen2+imei;
			
			//发送指令
			httpZhiLing();
			
		}else if(!liwid.equals("")) {
			nowZhiStr="犁具宽度";
			text_zhuangtai.setText("正下发设置"+nowZhiStr+"指令");
			now_url=url_fuwuqi+url_bufen1+liwid+url_bufen2+imei;
			
			//发送指令
			httpZhiLing();
			
		}else if(!hegedeep.equals("")) {
			nowZhiStr="合格深度";
			text_zhuangtai.setText("正下发设置"+nowZhiStr+"指令");
			now_url=url_fuwuqi+url_bufen1+hegedeep+url_bufen2+imei;
			
			//发送指令
			httpZhiLing();
		}
		
	}
	
	/*
	 * 读取参数发送指令
	 * */
	private Handler handler1= new Handler() {
		// Runs on the main thread because the handler was created with the activity. It is reached
		// for any result message other than "C" and switches now_url to the parameter read.
		@Override
		public void handleMessage(Message msg) {
			text_zhuangtai.setText("下发"+nowZhiStr+"指令完成,正读取参数");
			now_url=url_fuwuqi+url_bufen1+canshu+url_bufen2+imei;
			
			//参数读取
			httpDuCanShu();
			
		}
	};
	
	/*
	 * 下发下一条指令
	 * */
	private Handler handler2= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only values after the current step are considered, in type, width, depth order; when
			// none remains, the sequence ends.
			if(nowZhiStr.equals("犁具类型")) {
				if(!liwid.equals("")) {
					nowZhiStr="犁具宽度";
					text_zhuangtai.setText("读取参数完成,正下发设置"+nowZhiStr+"指令");
					now_url=url_fuwuqi+url_bufen1+liwid+url_bufen2+imei;
					
					//发送指令
					httpZhiLing();
				}else if(!hegedeep.equals("")) {
					nowZhiStr="合格深度";
					text_zhuangtai.setText("读取参数完成,正下发设置"+nowZhiStr+"指令");
					now_url=url_fuwuqi+url_bufen1+hegedeep+url_bufen2+imei;
					
					//发送指令
					httpZhiLing();
				}else {
					text_zhuangtai.setText("全部完成");
					proBar.setVisibility(View.GONE);
				}
			}else if(nowZhiStr.equals("犁具宽度")) {
				if(!hegedeep.equals("")) {
					nowZhiStr="合格深度";
					text_zhuangtai.setText("读取参数完成,正下发设置"+nowZhiStr+"指令");
					now_url=url_fuwuqi+url_bufen1+hegedeep+url_bufen2+imei;
					
					//发送指令
					httpZhiLing();
				}else {
					text_zhuangtai.setText("全部完成");
					proBar.setVisibility(View.GONE);
				}
			}else if(nowZhiStr.equals("合格深度")) {
				text_zhuangtai.setText("全部完成");
				proBar.setVisibility(View.GONE);
			}
		}
	};
	

	/*
	 * 指令发送线程
	 * */
	private void httpZhiLing() {
		// Each attempt runs on a fresh thread. A reply without an id, or one that is not JSON, is
		// resent at once with the same now_url.
		if(!isStop) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpGetRequest getRe=new HttpGetRequest(WntNongJuZhiLingJieGuoActivity.this);
					String result=getRe.httpGetRequest(now_url);
					// A null reply ends the chain here without changing the status text.
					if(result==null)
						return;
					try {
						JSONObject obj=new JSONObject(result);
						if(obj.has("id")&&!obj.isNull("id")) {
							// getInt throws on a non-numeric id, which lands in the catch and
							// resends.
							fhid=""+obj.getInt("id");
							//数据返回线程
							httpfanhuiData();
						}else {
							httpZhiLing();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						httpZhiLing();
					}
					
				}
			}).start();
		}
	}
	
	
	/*
	 * 参数读取线程
	 * */
	private void httpDuCanShu() {
		if(!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						HttpGetRequest getRe=new HttpGetRequest(WntNongJuZhiLingJieGuoActivity.this);
						String result=getRe.httpGetRequest(now_url);
						if(result==null)
							return;
						JSONObject obj=new JSONObject(result);
						if(obj.has("id")&&!obj.isNull("id")) {
							fhid=""+obj.getInt("id");
							//返回线程
							httpfanhuiData();
						}else {
							// Without an id, or with a reply that is not JSON, the read is sent
							// again, as a command step is; no reply at all ends the step.
							httpDuCanShu();
						}
					} catch (Exception e) {
						e.printStackTrace();
						httpDuCanShu();
					}
				}
			}).start();
		}
	}
	
	
	/*
	 * 返回线程
	 * */
	private void httpfanhuiData() {
		if(!isStop) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Rebuilt on each poll from the current fhid; for example, id 57 gives
					// ZhiLing.do?m=result&imei=<device>&command=all&id=57.
					String all_url=url_fuwuqi+url_chaxun1+imei+url_chaxun2+fhid;
					HttpGetRequest getRe=new HttpGetRequest(WntNongJuZhiLingJieGuoActivity.this);
					String result=getRe.httpGetRequest(all_url);
					
					MyLog.e("tag", "查询返回结果指令："+result);
					if(result==null)
						return;
					try {
						JSONObject obj=new JSONObject(result);
						if(obj.has("data")&&!obj.isNull("data")) {
							
							JSONArray arr=obj.getJSONArray("data");
							// Only the first element of data is read. An empty array, a missing
							// message or a missing data key each poll again immediately.
							if(arr.length()!=0) {
								JSONObject obj2=arr.getJSONObject(0);
								if(obj2.has("message")&&!obj2.isNull("message")) {
									// "C" advances through handler2. Any other message triggers a
									// parameter read whose result is polled the same way, so reads
									// repeat until a "C" arrives.
									if(obj2.getString("message").equals("C")) {
										handler2.sendEmptyMessage(2);
									}else {
										handler1.sendEmptyMessage(1);
									}
								}else {
									httpfanhuiData();
								}
							}else {
								httpfanhuiData();
							}
						}else {
							httpfanhuiData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						httpfanhuiData();
					}
				}
			}).start();
		}
	}
	
	@Override
	protected void onDestroy() {
		isStop=true;
		super.onDestroy();
	}
	
}
