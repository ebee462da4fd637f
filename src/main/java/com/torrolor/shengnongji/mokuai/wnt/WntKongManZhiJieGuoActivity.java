/*
 * Sends a chain of device instructions over HTTP GET and shows how far it has got. Each send
 * (httpZhiLing) runs on a new thread, reads the id the server returns into fhid and then calls
 * httpfanhuiData, which polls the result for that id. A result whose message is "B" goes to
 * handler2 and ends the chain; any other message goes to handler1, which advances num, puts the
 * next URL into url_xiafanow and sends again. onCreate builds the URLs once from the intent: four
 * for "a" or "b" and eight for "ab", followed by a final read instruction. onDestroy sets isStop
 * so that no new request thread is started.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

public class WntKongManZhiJieGuoActivity extends Activity {

	private TextView biaotiText;
	private ImageView blackImage;
	private ProgressBar proBar;
	private TextView text_zhuangtai;
	
	private String url_fuwuqi;
	/**
	 * Read instruction sent after the last built instruction; handler1 puts the server address in
	 * front and the imei after it.
	 */
	private String url_dukongman="ZhiLing.do?m=fasong&nr=!B0000*&zl=qt_901&imei=";
	/**
	 * Pieces of the result query, which httpfanhuiData joins as server + url_chauxn1 + imei +
	 * url_chauxn2 + fhid.
	 */
	private String url_chauxn1="ZhiLing.do?m=result&imei=";
	private String url_chauxn2="&command=all&id=";
	
	/**
	 * These stay empty unless onCreate fills them; handler1 tests url_xiafa5 for the empty string
	 * to tell the four-step modes from the eight-step one.
	 */
	private String url_xiafa1="";
	private String url_xiafa2="";
	private String url_xiafa3="";
	private String url_xiafa4="";
	private String url_xiafa5="";
	private String url_xiafa6="";
	private String url_xiafa7="";
	private String url_xiafa8="";
	/**
	 * URL of the instruction being sent; it is set on the UI thread and read by the worker thread
	 * that httpZhiLing starts next.
	 */
	private String url_xiafanow;
	/**
	 * Position of the last instruction sent, starting at 1; 0 marks that the read instruction went
	 * out, so the next result that is not "B" falls to the default case.
	 */
	private int num=1;
	private String imei;
	
	/**
	 * Id from the latest send reply, used as the id parameter of the result query.
	 */
	private String fhid;
	/**
	 * Checked only before a new thread starts, so a request already in flight still runs to its
	 * end.
	 */
	private boolean isStop=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_nongjiandgengshenzhilingjieguo);
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		text_zhuangtai=(TextView)findViewById(R.id.wnt_nongjiandgengshenzhilingjieguo_zhuangtai);
		text_zhuangtai.setText("下发第一条指令中");
		proBar=(ProgressBar)findViewById(R.id.wnt_nongjiandgengshenzhilingjieguo_probar);
		
		SharedPreferences shar_url= getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);//服务器url
		url_fuwuqi=shar_url.getString("fuwuqi_url", null);
		
		//获取设备号
		SharedPreferences shar_sbh= getSharedPreferences("wnt_shebeihao", Context.MODE_PRIVATE);
		// Falls back to an empty string, so every URL then ends with an empty imei parameter.
		imei=shar_sbh.getString("wnt_sbh", "");
		
		//读取intent命令
		Intent ii=getIntent();
		String biaoz=ii.getStringExtra("biaozhistr");
		// Each mode uses the same extras twice: first under the prefixes O and P, then under
		// lower-case letters; e.g. "ab" sends konga, kongb, mana, manb as O, O, P, P and then as
		// a, b, c, d.
		if(biaoz.equals("ab")){
			biaotiText.setText("空满A空满B");
			url_xiafa1=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!O"+ii.getStringExtra("konga")+"*&zl=qt_901&imei="+imei;
			url_xiafa2=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!O"+ii.getStringExtra("kongb")+"*&zl=qt_901&imei="+imei;
			
			url_xiafa3=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!P"+ii.getStringExtra("mana")+"*&zl=qt_901&imei="+imei;
			url_xiafa4=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!P"+ii.getStringExtra("manb")+"*&zl=qt_901&imei="+imei;
			
			url_xiafa5=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!a"+ii.getStringExtra("konga")+"*&zl=qt_901&imei="+imei;
			url_xiafa6=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!b"+ii.getStringExtra("kongb")+"*&zl=qt_901&imei="+imei;
			
			url_xiafa7=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!c"+ii.getStringExtra("mana")+"*&zl=qt_901&imei="+imei;
			url_xiafa8=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!d"+ii.getStringExtra("manb")+"*&zl=qt_901&imei="+imei;
			
			// The chain starts from the first URL, which matches the initial num of 1.
			url_xiafanow=url_xiafa1;
		}else if(biaoz.equals("a")){
			biaotiText.setText("空满A");
			url_xiafa1=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!O"+ii.getStringExtra("konga")+"*&zl=qt_901&imei="+imei;
			url_xiafa2=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!P"+ii.getStringExtra("mana")+"*&zl=qt_901&imei="+imei;
			url_xiafa3=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!a"+ii.getStringExtra("konga")+"*&zl=qt_901&imei="+imei;
			url_xiafa4=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!c"+ii.getStringExtra("mana")+"*&zl=qt_901&imei="+imei;
			
			url_xiafanow=url_xiafa1;
			
			Log.e("tag", ii.getStringExtra("konga")+"----"+ii.getStringExtra("mana"));
			
		}else if(biaoz.equals("b")){
			biaotiText.setText("空满B");
			url_xiafa1=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!O"+ii.getStringExtra("kongb")+"*&zl=qt_901&imei="+imei;
			url_xiafa2=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!P"+ii.getStringExtra("manb")+"*&zl=qt_901&imei="+imei;
			url_xiafa3=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!b"+ii.getStringExtra("kongb")+"*&zl=qt_901&imei="+imei;
			url_xiafa4=url_fuwuqi+"ZhiLing.do?m=fasong&nr=!d"+ii.getStringExtra("manb")+"*&zl=qt_901&imei="+imei;
			
			url_xiafanow=url_xiafa1;
		}
		
		//开始发送指令
		httpZhiLing();
	}
    
	//HTTP接口，获取指令id值，用于查询数据接口的入参id
	private void httpZhiLing() {
		if(!isStop){
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpGetRequest getRe=new HttpGetRequest(WntKongManZhiJieGuoActivity.this);
	        		// Blocking network call, hence the worker thread; a null reply ends the chain
	        		// here and leaves the status text and progress bar as they are.
	        		String result=getRe.httpGetRequest(url_xiafanow);
	        		if(result==null)
	        			return;
	        		//解析返回结果
	        		try {
						JSONObject obj=new JSONObject(result);
						// Without an id, or with a reply that is not JSON, the same instruction is
						// sent again at once on a new thread, with no delay or limit, until an id
						// arrives or the page is destroyed.
						if(obj.has("id")&&!obj.isNull("id")){
							// The id is read as an int and kept as a string for the query URL.
							fhid=obj.getInt("id")+"";//获取返回id
							
							httpfanhuiData();
						}else{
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

	//HTTP接口，通过查询数据接口得到返回的结果，是A,还是B，还是其他
	private void httpfanhuiData() {
		if(!isStop){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String all_url=url_fuwuqi+url_chauxn1+imei+url_chauxn2+fhid;
					HttpGetRequest getRe=new HttpGetRequest(WntKongManZhiJieGuoActivity.this);
					String result=getRe.httpGetRequest(all_url);
					
					MyLog.e("tag", "查询返回结果指令："+result);
					// A null reply stops polling in the same silent way.
					if(result==null)
						return;
					try {
						JSONObject obj=new JSONObject(result);
						if(obj.has("data")&&!obj.isNull("data")){
							JSONArray arr=obj.getJSONArray("data");
							if(arr.length()!=0){
								JSONObject obj2=arr.getJSONObject(0);
								if(obj2.has("message")&&!obj2.isNull("message")){
									// Only the exact text "B" completes the chain; any other
									// message, e.g. "A", makes handler1 move on to the next
									// instruction.
									if(obj2.getString("message").equals("B")){
										handler2.sendEmptyMessage(2);
									}else{
										handler1.sendEmptyMessage(1);
									}
								}else{
									// Missing message, empty data or a bad reply all poll again
									// immediately, so this loops until a message appears or the
									// page closes, or no reply comes at all.
									httpfanhuiData();
								}
							}else{
								httpfanhuiData();
							}
						}else{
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
	
	//Handler接口，下发指令
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			switch (num) {
			case 1:
				text_zhuangtai.setText("下发第二条指令中");
				
				num++;
				url_xiafanow=url_xiafa2;
				httpZhiLing();
				break;
			case 2:
				text_zhuangtai.setText("下发第三条指令中");
				
				num++;
				url_xiafanow=url_xiafa3;
				httpZhiLing();
				break;
			case 3:
				text_zhuangtai.setText("下发第四条指令中");
				
				num++;
				url_xiafanow=url_xiafa4;
				httpZhiLing();
				break;
			case 4:
				// Example for mode "a": num goes 1, 2, 3, 4 while url_xiafa2 to url_xiafa4 are
				// sent, then url_xiafa5 is empty, so the read instruction goes out and num becomes
				// 0.
				if(url_xiafa5.equals("")){
					text_zhuangtai.setText("下发读空满值指令中");
					
					num=0;
					url_xiafanow=url_fuwuqi+url_dukongman+imei;
					httpZhiLing();
				}else{
					text_zhuangtai.setText("下发第五条指令中");
					
					num++;
					url_xiafanow=url_xiafa5;
					httpZhiLing();
				}
				break;
			case 5:
				text_zhuangtai.setText("下发第六条指令中");
				
				num++;
				url_xiafanow=url_xiafa6;
				httpZhiLing();
				break;
			case 6:
				text_zhuangtai.setText("下发第七条指令中");
				
				num++;
				url_xiafanow=url_xiafa7;
				httpZhiLing();
				break;
			case 7:
				text_zhuangtai.setText("下发第八条指令中");
				
				num++;
				url_xiafanow=url_xiafa8;
				httpZhiLing();
				break;
			// The eight-step mode "ab" ends the same way after url_xiafa8.
			case 8:
				text_zhuangtai.setText("下发读空满值指令中");
				
				num=0;
				url_xiafanow=url_fuwuqi+url_dukongman+imei;
				httpZhiLing();
				break;

			// Reached when num is 0, that is, when the read instruction returned a message other
			// than "B".
			default:
				text_zhuangtai.setText("发送失败,请重新发送");
				proBar.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	//Handler接口,操作完成
  	private Handler handler2 = new Handler(){
  		public void handleMessage(Message msg) {
  			text_zhuangtai.setText("全部发送完成");
  			proBar.setVisibility(View.GONE);
  		};
  	};
  	
	@Override
	protected void onDestroy() {
		// A thread already running finishes its request, but it starts no further one.
		isStop=true;
		super.onDestroy();
	}
}
