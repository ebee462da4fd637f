/*
 * Runs a login by phone number and SMS code, and returns the logged-in phone and role label to the
 * calling activity. Tapping the code button starts a 60-second lockout and a background GET whose
 * "random" value is kept in yzmStr. Tapping login checks everything on the device first: the typed
 * code must equal yzmStr and the phone must not have changed since the request. Only then does
 * httpDengLu POST the login. Background threads report back only through the Handler fields, which
 * run the UI updates on the main thread.
 */
package com.dalterix.wode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DuanXinYanZhengActivity extends Activity implements OnClickListener{
	
	private TextView biaotiText;
	private ImageView blackImage;
	
	private EditText edit_phone,edit_yzm;
	private RadioGroup mRadioGroup;
	private Button bu_yzm,bu_dl;
	
	private View blackView;
	private ProgressBar proBar;
	
	/**
	 * Base server address from PublicClass.TDFUWUQI; request paths such as "JiaoYan.do" are
	 * appended with no separator added.
	 */
	private String fuwuqi_url;
	
	/**
	 * Phone number the last code was requested for. Login compares the field against it and sends
	 * it as userName.
	 */
	private String phoneStr = "";
	
	/**
	 * Code returned by the server; empty means no code is held. A background thread writes it and
	 * the UI thread reads it.
	 */
	private String yzmStr = "";
	
	/**
	 * Role chosen in the radio group; sflxStr is the value that is stored and returned on success.
	 * The initial values match the first radio button.
	 */
	private int sflx = 1;

	private String sflxStr = "机手";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.duanxianyanzheng);
		
		// Adds this activity to the shared list held by CloseActivityClass.
		CloseActivityClass.activityList.add(this);
		
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("短信验证登录");
		blackImage= (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		edit_phone = (EditText)findViewById(R.id.duanxinyanzheng_editphone);
		edit_yzm = (EditText)findViewById(R.id.duanxinyanzheng_edityzm);
		bu_yzm = (Button)findViewById(R.id.duanxinyanzheng_hqyzmBu);
		bu_dl = (Button)findViewById(R.id.duanxinyanzheng_dengluBu);
		
		blackView = findViewById(R.id.duanxinyanzheng_blackview);
		proBar = (ProgressBar)findViewById(R.id.duanxinyanzheng_probar);
		
		mRadioGroup = (RadioGroup)findViewById(R.id.nongjiguanlitianjia_radiogroup);
		
		bu_yzm.setOnClickListener(this);
		bu_dl.setOnClickListener(this);
		
		// Unknown checked ids fall to default and leave the previous role unchanged.
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.nongjiguanlitianjia_radio1:
					sflx = 1;
					sflxStr = "机手";
					break;
					
				case R.id.nongjiguanlitianjia_radio2:
					sflx = 2;
					sflxStr = "地主";
					break;
					
				case R.id.nongjiguanlitianjia_radio3:
					sflx = 3;
					sflxStr = "机手兼地主";
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
			
		case R.id.duanxinyanzheng_hqyzmBu:
			if (edit_phone.getText().toString().length()==0) {
				Toast.makeText(DuanXinYanZhengActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			}else if (isNetConnected(DuanXinYanZhengActivity.this)==false) {
				Toast.makeText(DuanXinYanZhengActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else {
				
				// The button is disabled before the timer and request start, so taps during the
				// lockout cannot start another countdown or request.
				bu_yzm.setEnabled(false);
				bu_yzm.setText("(60s)");
				bu_yzm.setBackgroundColor(Color.parseColor("#9b9b9b"));
				// Runs 60000 ms, ticking every 1000 ms. Integer division truncates, so 59400 ms
				// left shows "(59s)". onFinish restores the button's label and drawable.
				new CountDownTimer(60000, 1000) {
			       
					@Override
			        public void onTick(long millisUntilFinished) {
						bu_yzm.setText("("+millisUntilFinished / 1000 +"s)");
			        }
					
			        @Override
			        public void onFinish() {
			        	bu_yzm.setEnabled(true);
			        	bu_yzm.setText("获取验证码");
			        	bu_yzm.setBackgroundResource(R.drawable.button_selector_qingse);
			        }
			    }.start();
			    
				
				// The old number is compared before phoneStr is overwritten. A code fetched for a
				// different number is dropped, so it cannot pass the login checks for the new one.
				if (!edit_phone.getText().toString().equals(phoneStr)) {
					yzmStr = "";
				}
				phoneStr = edit_phone.getText().toString();
				
				new Thread(new Runnable() {
					public void run() {

						// The phone is appended to the query string exactly as typed.
						String url = fuwuqi_url+"JiaoYan.do?m=yanzhengma&phone="+phoneStr;
						HttpGetRequest getRe = new HttpGetRequest(DuanXinYanZhengActivity.this);	
						String result = getRe.httpGetRequest(url);
						// the response carries the verification code, so only its length is logged
						MyLog.e("tag", "---"+(result==null ? "null" : "length "+result.length()));
						// A null or empty response is reported with the sending-limit toast, not
						// the generic failure toast.
						if (result==null||result.length()==0) {
							handler_yzmcxz.sendEmptyMessage(2);
							return;
						}
						
						
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							
							if (obj.has("msg")) {
								if (obj.getString("msg").equals("false")) {
									handler_yzmfail.sendEmptyMessage(1);
								}
							}
							// The code is stored only when "random" is present; without it the
							// failure toast is shown and yzmStr keeps its previous value.
							if (obj.has("random")) {
								yzmStr = obj.getString("random");	
							}else {
								handler_yzmfail.sendEmptyMessage(1);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
 
					}
				}).start();
												
			}
			break;
			
			
		// Checks run in a fixed order and only the first failure is toasted. The order is network,
		// phone entered, code fetched, code entered, code equal to yzmStr, and phone still equal
		// to phoneStr.
		case R.id.duanxinyanzheng_dengluBu:
			
			if (isNetConnected(DuanXinYanZhengActivity.this)==false) {
				Toast.makeText(DuanXinYanZhengActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else if (edit_phone.getText().toString().length()==0) {
				Toast.makeText(DuanXinYanZhengActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
			}else if (yzmStr.equals("")) {
				Toast.makeText(DuanXinYanZhengActivity.this, "请获取验证码", Toast.LENGTH_SHORT).show();
			}else if (edit_yzm.getText().toString().length()==0) {
				Toast.makeText(DuanXinYanZhengActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
			}else if (edit_yzm.getText().toString().equals(yzmStr)==false) {
				Toast.makeText(DuanXinYanZhengActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
			}else if (edit_phone.getText().toString().equals(phoneStr)==false) {
				Toast.makeText(DuanXinYanZhengActivity.this, "手机号与获取验证码手机号不一致", Toast.LENGTH_SHORT).show();
			}else {
				// The overlay and spinner stay up until one of handler_null, handler_wuu or
				// handler_succ runs.
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				httpDengLu();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns true only when a context is given and the active network is connected and available.
	 * A null context or no active network gives false.
	 */
	public boolean isNetConnected(Context context){  
        if (context != null){  
        	ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();  
            if (mNetInfo!=null && mNetInfo.isConnected()){              	
                return mNetInfo.isAvailable();  
            }  
        }  
        return false;  
    }  
	
	/**
	 * Created during field initialisation on the main thread, so each handleMessage runs there.
	 * The message "what" values are never read.
	 */
	private Handler handler_yzmfail = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(DuanXinYanZhengActivity.this, "验证码发送失败,请重发", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	private Handler handler_yzmcxz = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(DuanXinYanZhengActivity.this, "验证码发送次数超过限制,稍后再试", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	private Handler handler_null = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DuanXinYanZhengActivity.this, "返回数据为null,请重新登录", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	private Handler handler_wuu = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DuanXinYanZhengActivity.this, "返回数据无u,请重新登录", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	/**
	 * Hides the overlay and returns result code 1 with "phone" and "shenfen" extras, then closes.
	 * The calling activity's onActivityResult reads these.
	 */
	private Handler handler_succ = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			Intent ii = new Intent();
			ii.putExtra("phone", phoneStr);
			ii.putExtra("shenfen", sflxStr);
			setResult(1, ii);
			finish();
		}
		
	};
	
	/**
	 * POSTs m=login with userName=phoneStr on a new thread. The response counts as success only if
	 * it holds "u".
	 */
	private void httpDengLu(){
		 
		new Thread(new Runnable() {
			public void run() {

				String allUrl = fuwuqi_url+"JiaoYan.do";

				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userName", phoneStr));
				params.add(new BasicNameValuePair("m", "login"));
					
					
				HttpPostRequest postRe = new HttpPostRequest(DuanXinYanZhengActivity.this);
				String result = postRe.httpPostRequest(allUrl, params);
				// the response carries the session data, so only its length is logged
				MyLog.e("tag", "---"+(result==null ? "null" : "length "+result.length()));
				 
					if (result==null||result.length()==0) {
						handler_null.sendEmptyMessage(1);
						return;
					}
					
					try {
						JSONObject obj = new JSONObject(result);

						// "msn" is read with getString, so it must also be present. If it is
						// missing, the JSONException path shows the no-u toast.
						if (obj.has("u")) {
							
							String uid = obj.getString("u");
							String msn = obj.getString("msn");
							
							
							
							// commit writes synchronously, so the stored user id, msn, phone and
							// role are saved before the success message closes the activity.
							SharedPreferences share =getSharedPreferences("zhuce_nongyou", MODE_PRIVATE);
							SharedPreferences.Editor edit = share.edit();
							edit.putString("userid", uid);
							edit.putString("msn", msn);
							edit.putString("phone", phoneStr);
							edit.putString("shenfen", sflxStr);
							edit.commit();
							
							
							// Resets "phone_path" in a second preferences file to an empty string
							// on every successful login.
							SharedPreferences sharetx =getSharedPreferences("txnstouxiang_path", MODE_PRIVATE);
							SharedPreferences.Editor editor4 = sharetx.edit();
							editor4.putString("phone_path", "");
							editor4.commit();
							
							handler_succ.sendEmptyMessage(3);		
						}else {
							handler_wuu.sendEmptyMessage(2);
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
						// A parse failure shows the same toast as a response without "u".
						handler_wuu.sendEmptyMessage(2);
					}
				
			}
		}).start();
		
	}
	
}
