/*
 * Handles phone-and-password login and links to SMS-code login and password recovery. On success
 * it returns result code 1 with the phone and role label, as the SMS flow does. A successful SMS
 * login started from here is passed straight through onActivityResult to this activity's own
 * caller. httpDengLu posts the credentials on a background thread and maps the response field
 * "ztm" to one of the Handler fields. Those Handlers hide the overlay and either toast an error or
 * finish.
 */
package com.dalterix.wode;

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
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NongYouZhangHaoLoginActivity extends Activity implements OnClickListener{
	
	private TextView biaotiText;
	private ImageView blackImage;
	
	private EditText edit_phone,edit_mima;
	private RadioGroup mRadioGroup;
	private Button bu_dl;
	private TextView bu_wjmm,bu_yzmdl;
	
	private View blackView;
	private ProgressBar proBar;
	
	/**
	 * Base server address from PublicClass.TDFUWUQI; "JiaoYan.do" is appended directly.
	 */
	private String fuwuqi_url;
	
	/**
	 * Role from the radio group; only sflxStr is stored and returned. The defaults match the first
	 * radio button.
	 */
	private int sflx = 1;

	private String sflxStr = "机手";
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongyouzhanghaomimalogin);
		
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("登录");
		blackImage= (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		edit_phone = (EditText)findViewById(R.id.nongyouzhanghaologin_editphone);
		edit_mima = (EditText)findViewById(R.id.nongyouzhanghaologin_editmima);
		mRadioGroup = (RadioGroup)findViewById(R.id.nongjiguanlitianjia_radiogroup);
		bu_wjmm = (TextView)findViewById(R.id.nongyoulogin_wangjimima);
		bu_yzmdl = (TextView)findViewById(R.id.nongyoulogin_yzmlogin);
		bu_dl = (Button)findViewById(R.id.duanxinyanzheng_dengluBu);
		
		blackView = findViewById(R.id.duanxinyanzheng_blackview);
		proBar = (ProgressBar)findViewById(R.id.duanxinyanzheng_probar);
		
		bu_wjmm.setOnClickListener(this);;
		bu_yzmdl.setOnClickListener(this);
		bu_dl.setOnClickListener(this);
		
		// Ids outside the three radio buttons leave the current role unchanged.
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
				
			case R.id.nongyoulogin_yzmlogin:
				Intent ii_yzm = new Intent(NongYouZhangHaoLoginActivity.this,DuanXinYanZhengActivity.class);
				// Request code 10 marks this launch so onActivityResult can recognise the SMS
				// login result.
				startActivityForResult(ii_yzm, 10);
				break;
				
			case R.id.nongyoulogin_wangjimima:
				Intent ii_wjmm = new Intent(NongYouZhangHaoLoginActivity.this,WangJiXiuGaiMiMaActivity.class);
				startActivity(ii_wjmm);
				break;
				
			case R.id.duanxinyanzheng_dengluBu:
				// The network is checked first, then that phone and password are non-empty. Only
				// the first failing check is toasted.
				if (isNetConnected(NongYouZhangHaoLoginActivity.this)==false) {
					Toast.makeText(NongYouZhangHaoLoginActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				}else if (edit_phone.getText().toString().length()==0) {
					Toast.makeText(NongYouZhangHaoLoginActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}else if (edit_mima.getText().toString().length()==0) {
					Toast.makeText(NongYouZhangHaoLoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else {
					// The overlay and spinner stay visible until a handler hides them.
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					httpDengLu();
				}
				break;
	
			default:
				break;
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {


		super.onActivityResult(requestCode, resultCode, data);
		
		// DuanXinYanZhengActivity sets result code 1 only from its success handler, always with an
		// Intent, so data holds both extras here. The phone and role are copied into a new Intent
		// and passed back unchanged.
		if (requestCode==10&&resultCode==1) {
			String phone = data.getStringExtra("phone");
			String shenfen = data.getStringExtra("shenfen");
			
			Intent ii = new Intent();
			ii.putExtra("phone", phone);
			ii.putExtra("shenfen", shenfen);
			setResult(1, ii);
			finish();
		}
	}
	
	/**
	 * True only for a non-null context whose active network is connected and available; otherwise
	 * false.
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
	 * Created on the main thread during field initialisation, so these handlers update views
	 * there. It is also used when the response cannot be parsed or lacks "ztm".
	 */
	private Handler handler_null = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongYouZhangHaoLoginActivity.this, "返回数据为null,请重新登录", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	private Handler handler_cu = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongYouZhangHaoLoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	//出错啦
	private Handler handler_ztmother = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String)msg.obj;
			Toast.makeText(NongYouZhangHaoLoginActivity.this, ztm, Toast.LENGTH_SHORT).show();
		}
		
	};
	
	/**
	 * Reads the phone field again when the message is handled, not the value that was sent, and
	 * returns it with the role label.
	 */
	private Handler handler_succ = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			Intent ii = new Intent();
			ii.putExtra("phone", edit_phone.getText().toString());
			ii.putExtra("shenfen", sflxStr);
			setResult(1, ii);
			finish();
		}
		
	};
	
	/**
	 * Sends m=checkUser with the phone and password fields on a new thread. The status field "ztm"
	 * is required; if it is missing, getString throws and the null-data toast is shown.
	 */
	private void httpDengLu(){
		 
		new Thread(new Runnable() {
			public void run() {

				String all_url = fuwuqi_url+"JiaoYan.do";

				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "checkUser"));
				params.add(new BasicNameValuePair("userName", edit_phone.getText().toString()));
				params.add(new BasicNameValuePair("password", edit_mima.getText().toString()));
					
					
				HttpPostRequest postRe = new HttpPostRequest(NongYouZhangHaoLoginActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				// the response carries the session data, so only its length is logged
				MyLog.e("tag", "---"+(result==null ? "null" : "length "+result.length()));
				 
					if (result==null||result.length()==0) {
						handler_null.sendEmptyMessage(1);
						return;
					}
					
					try {
						JSONObject obj = new JSONObject(result);
						String ztm = obj.getString("ztm");
						
						//0成功
						if (ztm.equals("0")) {
							
							// On status "0", both "u" and "msn" must be present, or the catch
							// block shows the null-data toast.
							String uid = obj.getString("u");
							String msn = obj.getString("msn");
							
							
							
							// commit saves synchronously, so the session data is stored before
							// handler_succ closes the activity.
							SharedPreferences share =getSharedPreferences("zhuce_nongyou", MODE_PRIVATE);
							SharedPreferences.Editor edit = share.edit();
							edit.putString("userid", uid);
							edit.putString("msn", msn);
							edit.putString("phone", edit_phone.getText().toString());
							edit.putString("shenfen", sflxStr);
							edit.commit();
							
							
							// Clears "phone_path" in the second preferences file on every
							// successful login.
							SharedPreferences sharetx =getSharedPreferences("txnstouxiang_path", MODE_PRIVATE);
							SharedPreferences.Editor editor4 = sharetx.edit();
							editor4.putString("phone_path", "");
							editor4.commit();
		
							handler_succ.sendEmptyMessage(3);	
						}else {
							// "000104" gets the wrong-credentials toast; any other non-zero status
							// is shown raw through handler_ztmother via msg.obj.
							if (ztm.equals("000104")) {
								handler_cu.sendEmptyMessage(2);
							}else {
								Message mes = new Message();
								mes.obj = ztm;
								handler_ztmother.sendMessage(mes);
							}
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
						handler_null.sendEmptyMessage(1);
					}
				
			}
		}).start();
		
	}
	
}
