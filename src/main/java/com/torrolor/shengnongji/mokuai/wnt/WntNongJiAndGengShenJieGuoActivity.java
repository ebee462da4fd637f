/*
 * Sends a command to a device through the server's ZhiLing.do endpoint and polls for its result,
 * chaining follow-up commands chosen by the title passed in the Intent. onCreate builds the first
 * URL into url_now and calls httpZhiLing, which runs a GET on a new thread. Once the server
 * returns an id, the chain either finishes (传输模式, 拍照指令) or hands that id to httpChaJieGuo for
 * polling. A polled message of B or C ends the chain through handler2; any other message goes to
 * handler1, which sets url_now to the next command and calls httpZhiLing again. Unparsable or
 * incomplete replies retry at once on a fresh thread until onDestroy sets isStop.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农机和耕深指令的结果Activity
 */
public class WntNongJiAndGengShenJieGuoActivity extends Activity{

	private String biaotiStr ;
	private TextView biaotiText ;
	private ImageView blackImage ;
	
	private String url_fuwuqi ;
	private String url_now ;
	/**
	 * These read commands follow an acknowledged step; the reply to url_kongmanzhi carries the
	 * full values that handler2 parses for 修改耕深.
	 */
	private String url_kongmanzhi = "ZhiLing.do?m=fasong&nr=!B0000*&zl=qt_901&imei=" ;
	private String url_canshu = "ZhiLing.do?m=fasong&nr=!C0000*&zl=qt_901&imei=" ;
	private String url_chaxun1 = "ZhiLing.do?m=result&imei=" ;
	private String url_chaxun2 = "&command=all&id=" ;
	private String url_paizhao1 = "ZhiLing.do?m=fasong&nr=" ;
	private String url_paizhao2 = "&zl=qt_910&imei=" ;
	/**
	 * Unlike the other command URLs, this one leaves nr empty and puts xinxi into zl.
	 */
	private String url_chuanshu1 = "ZhiLing.do?m=fasong&nr=&zl=" ;
	private String url_chuanshu2 = "&imei=" ;
	private String url_pubian1 = "ZhiLing.do?m=fasong&nr=" ;
	private String url_pubian2 = "&zl=qt_901&imei=" ;
	private String imei ;
	private String fhid ;
	private String xinxi ; //接收到的指令内容
	private String xinxi2 ; //修改耕深时接收到的校正指令内容
	/**
	 * Stays 1 until handler1 sends the calibration command xinxi2, then becomes 2 so the next
	 * acknowledgement reads the full values instead.
	 */
	private int flag = 1 ; //修改耕深标志位
	/**
	 * Checked only at the start of httpZhiLing and httpChaJieGuo, so a request already in flight
	 * still completes.
	 */
	private boolean isStop = false ;
	
	private TextView text_zhuangtai ;
	private ProgressBar proBar ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_nongjiandgengshenzhilingjieguo);
		Intent ii = getIntent() ;
		biaotiStr = ii.getStringExtra("biaoti") ;
		xinxi =	ii.getStringExtra("xinxi") ;
		if(biaotiStr.equals("修改耕深")){
			// Only 修改耕深 reads xinxi2, because handler1 sends it as that title's second command.
			xinxi2 = ii.getStringExtra("xinxi2") ;
		}
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE) ;
		url_fuwuqi = share.getString("fuwuqi_url", null) ;
		SharedPreferences shareP = getSharedPreferences("wnt_shebeihao", Context.MODE_PRIVATE) ;
		imei = shareP.getString("wnt_sbh", "") ;
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title) ;
		biaotiText.setText(biaotiStr);
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image) ;
		blackImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				WntNongJiAndGengShenJieGuoActivity.this.finish() ;
			}
		});
		
		text_zhuangtai = (TextView) findViewById(R.id.wnt_nongjiandgengshenzhilingjieguo_zhuangtai) ;
		proBar = (ProgressBar) findViewById(R.id.wnt_nongjiandgengshenzhilingjieguo_probar) ;
		text_zhuangtai.setText("正在下发指令");
		
		// A title other than these five leaves url_now unset and sends nothing.
		if(biaotiStr.equals("农机指令") || biaotiStr.equals("安装方向") || biaotiStr.equals("修改耕深")){
			url_now = url_fuwuqi + url_pubian1 + xinxi + url_pubian2 + imei ;
			httpZhiLing();
		}else if(biaotiStr.equals("传输模式")){
			url_now = url_fuwuqi + url_chuanshu1 + xinxi + url_chuanshu2 + imei ;
			httpZhiLing();
		}else if(biaotiStr.equals("拍照指令")){
			url_now = url_fuwuqi + url_paizhao1 + xinxi + url_paizhao2 + imei ;
			httpZhiLing();
		}
		
	}

	private void httpZhiLing(){
		if (isStop) {  
	        return;  
	    }  
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpGetRequest getRe = new HttpGetRequest(WntNongJiAndGengShenJieGuoActivity.this) ;
				String result = getRe.httpGetRequest(url_now) ;
				// A null response ends the chain: no retry is made and the status keeps its last
				// text.
				if(result == null)
					return ;
				try {
					JSONObject obj = new JSONObject(result) ;
					// A reply without an id, or one that fails to parse, retries the same url_now
					// on a new thread with no delay between attempts.
					if(obj.has("id") && !obj.isNull("id")){
						fhid = "" + obj.getInt("id") ;
						// These two titles count as done once the server accepts the command, and
						// handler2 only updates the status for them.
						if(biaotiStr.equals("传输模式") || biaotiStr.equals("拍照指令")){
							handler2.sendEmptyMessage(2) ;
						}else{
							httpChaJieGuo() ;
						}
					}else{
						httpZhiLing() ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					httpZhiLing() ;
				}
			}
		}).start() ;
	}
	
	private void httpChaJieGuo(){
		if (isStop) {  
	        return;  
	    }  
		new Thread(new Runnable(){
			@Override
			public void run() {
				// fhid comes from the latest httpZhiLing reply, and each new command overwrites it
				// before polling starts.
				String all_url = url_fuwuqi + url_chaxun1 + imei + url_chaxun2 + fhid ;
				HttpGetRequest getRe = new HttpGetRequest(WntNongJiAndGengShenJieGuoActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", result) ;
				if(result == null)
					return ;
				try {
					JSONObject obj = new JSONObject(result) ;
					if(obj.has("data") && !obj.isNull("data")){
						JSONArray arr = obj.getJSONArray("data") ;
						if(arr.length() != 0){
							JSONObject obj2 = arr.getJSONObject(0) ;
							if(obj2.has("message") && !obj2.isNull("message")){
								String bb = obj2.getString("message") ;
								// B or C ends the sequence. Any other message counts as
								// acknowledgement of the current step, and handler1 moves on to
								// the next one.
								if(bb.equals("B") || bb.equals("C")){
									if(biaotiStr.equals("修改耕深")){
										String recv = obj2.getString("recvresult") ;
										// After the 5A-42- prefix, characters 24 to 34 hold 11
										// characters in the form XX-XX-XX-XX, such as 0F-A0-01-2C,
										// which handler2 splits into two values.
										String ss = recv.substring(0, 6) ;
										if(ss.equals("5A-42-")){
											String rr = recv.substring(24, 35) ;
											Message mess = new Message() ;
											mess.obj = rr ;
											handler2.sendMessage(mess) ;
										}
									}else{
										handler2.sendEmptyMessage(2) ;
									}
								}else{
									handler1.sendEmptyMessage(1) ;
								}
							}else{
								httpChaJieGuo() ;
							}
						}else{
							httpChaJieGuo() ;
						}
					}else{
						httpChaJieGuo() ;
					}
				} catch (JSONException e) {
					e.printStackTrace() ;
					httpChaJieGuo() ;
				}
			}
		}).start() ;
	}
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and can
	 * update views. It picks the next command from biaotiStr and flag, then restarts the
	 * send-and-poll cycle.
	 */
	private Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(biaotiStr.equals("安装方向")){
				text_zhuangtai.setText("下发"+biaotiStr+"指令完成,正在读参数");
				// 安装方向 reads parameters after each acknowledgement, and its loop ends once a poll
				// returns B or C.
				url_now = url_fuwuqi + url_canshu + imei ;
			}else if(biaotiStr.equals("修改耕深")){
				if(flag == 1){
					text_zhuangtai.setText("下发"+biaotiStr+"指令完成,正在下发校正指令");
					url_now = url_fuwuqi + url_pubian1 + xinxi2 + url_pubian2 + imei ;
					flag++ ;
				}else{
					text_zhuangtai.setText("下发校正指令完成,正在读空满值");
					url_now = url_fuwuqi + url_kongmanzhi + imei ;
				}
			}else{
				text_zhuangtai.setText("下发"+biaotiStr+"指令完成,正在读空满值");
				url_now = url_fuwuqi + url_kongmanzhi + imei ;
			}
			httpZhiLing() ;
		}
	} ;
	
	/**
	 * Final step of every chain. Only 修改耕深 passes data in msg.obj and closes the screen; the other
	 * titles stay open showing 全部完成.
	 */
	private Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			text_zhuangtai.setText("全部完成");
			proBar.setVisibility(View.GONE);
			if(biaotiStr.equals("修改耕深")){
				String xx = (String) msg.obj ;
				String[] arr = xx.split("-") ;
				// For 0F-A0-01-2C, mana is 0x0FA0 = 4000 and manb is 0x012C = 300.
				int mana = manzhuanshiJinZhi(arr[0], arr[1]) ;  //A满值转换之后的整数形式
				int manb = manzhuanshiJinZhi(arr[2], arr[3]) ;  //B满值转换之后的整数形式
				String res = "新满A:" + mana + " 新满B:" + manb ;
				Intent inten = new Intent() ;
				inten.putExtra("wnt_xinmanzhi", res) ;
				// Result code 4 returns text such as 新满A:4000 新满B:300 to the caller under the
				// extra wnt_xinmanzhi.
				WntNongJiAndGengShenJieGuoActivity.this.setResult(4, inten) ;
				WntNongJiAndGengShenJieGuoActivity.this.finish() ;
			}
		}
	};
	
	/**
	 * 满值转换
	 */
	private int manzhuanshiJinZhi(String high,String low){
		// Expects two-character hex bytes: high supplies the 4096 and 256 digits, low the 16 and 1
		// digits. For example, high 0F and low A0 give 0*4096 + 15*256 + 10*16 + 0 = 4000.
		String man4 = high.substring(0,1) ;  //分别拿到高八位和低八位
		String man3 = high.substring(1) ;
		String man2 = low.substring(0,1) ;
		String man1 = low.substring(1) ;
		int man_qian,man_bai,man_shi,man_ge ;
		if(judgeShuZiData(man4)){
			man_qian = Integer.parseInt(man4) * 16 * 16 * 16 ;
		}else{
			man_qian = shiliuzhaunshi(man4) * 16 * 16 * 16 ;
		}
		if(judgeShuZiData(man3)){
			man_bai = Integer.parseInt(man3) * 16 * 16 ;
		}else{
			man_bai = shiliuzhaunshi(man3) * 16 * 16 ;
		}
		if(judgeShuZiData(man2)){
			man_shi = Integer.parseInt(man2) * 16 ;
		}else{
			man_shi = shiliuzhaunshi(man2) * 16 ;
		}
		if(judgeShuZiData(man1)){
			man_ge = Integer.parseInt(man1) ;
		}else{
			man_ge = shiliuzhaunshi(man1) ;
		}
		return man_qian + man_bai + man_shi + man_ge ;
	}
	
	/**
	 * 判断是不是数字
	 */
	private boolean judgeShuZiData(String str){
		// Accepts only ASCII digits, so hex letters fall through to shiliuzhaunshi.
		Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        return m.matches();
	}
	
	/**
	 * 把十六进制的字母转换成整数，比如A转换成10
	 */
	private int shiliuzhaunshi(String hexChar){
		// Only uppercase A to F are mapped; any other string, lowercase letters included, counts
		// as 0.
		if(hexChar.equals("A")){
			return 10 ;
		}else if(hexChar.equals("B")){
			return 11 ;
		}else if(hexChar.equals("C")){
			return 12 ;
		}else if(hexChar.equals("D")){
			return 13 ;
		}else if(hexChar.equals("E")){
			return 14 ;
		}else if(hexChar.equals("F")){
			return 15 ;
		}else{
			return 0 ;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops further retries, but a request that is already running still finishes and may post
		// to the handlers.
		isStop = true ;
		super.onDestroy();
	}
	
}
