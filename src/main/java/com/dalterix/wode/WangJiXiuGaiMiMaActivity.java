/*
 * Lets a user reset a password by phone. Requesting a code locks the button for 60 seconds and
 * starts a background GET whose JSON "random" value is kept in yzmStr. Confirming checks the typed
 * fields against yzmStr and phoneStr before POSTing the new password. Worker threads report only
 * by sending empty messages to Handler fields, which show toasts, hide the overlay or finish the
 * activity. phoneStr and yzmStr are the state carried between the two clicks, so confirming needs
 * an earlier successful code request for the same number.
 */
package com.dalterix.wode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

/**
 * 忘记修改密码
 */
public class WangJiXiuGaiMiMaActivity extends Activity implements View.OnClickListener
{
	private TextView biaotiText;
	private ImageView blackImage;
	
	private EditText edit_phone;
	private EditText edit_yzm;
	private Button bu_yzm;
	private EditText edit_xinmima;
	private EditText edit_xinmima2;
	private Button bu_dl;
	private ProgressBar proBar;
	private View blackView;
	
	/**
	 * Set from PublicClass.TDFUWUQI and joined directly in front of "JiaoYan.do", so any path
	 * separator must already be in this value.
	 */
	private String fuwuqi_url;
	/**
	 * Number the last code was requested for, empty until the first request; confirming compares
	 * the field against it, so editing the number afterwards is rejected.
	 */
	private String phoneStr="";
	/**
	 * Holds the server's "random" value; while it is empty the confirm path stops with the
	 * "请获取验证码" toast.
	 */
	private String yzmStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wangjixiugaimima);
		CloseActivityClass.activityList.add(this);
		
		PublicClass pc=new PublicClass();
		this.fuwuqi_url=pc.TDFUWUQI;
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("重置密码");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		edit_phone=(EditText) findViewById(R.id.duanxinyanzheng_editphone);
		edit_yzm=(EditText) findViewById(R.id.duanxinyanzheng_edityzm);
		bu_yzm=(Button) findViewById(R.id.duanxinyanzheng_hqyzmBu);
		edit_xinmima=(EditText) findViewById(R.id.duanxinyanzheng_editxinmima);
		edit_xinmima2=(EditText) findViewById(R.id.duanxinyanzheng_editxinmima2);
		bu_dl=(Button) findViewById(R.id.duanxinyanzheng_dengluBu);
		blackView=findViewById(R.id.duanxinyanzheng_blackview);
		proBar=(ProgressBar) findViewById(R.id.duanxinyanzheng_probar);
		
		bu_yzm.setOnClickListener(this);
		bu_dl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.biaoti_titleblack_image://返回
			{
				  finish();
				  break;
			}
			case R.id.duanxinyanzheng_hqyzmBu://获取验证码
			{
				// Only emptiness is checked; any non-empty text goes into the query string
				// unchanged.
				if(edit_phone.getText().toString().length()==0){
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!this.isNetConnected(this)){
					Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The button is disabled before the request is sent, so repeated taps within the
				// 60 seconds start no extra timers or requests; onFinish re-enables it whether or
				// not the request succeeded.
				bu_yzm.setEnabled(false);
				bu_yzm.setText("(60s)");
				bu_yzm.setBackgroundColor(Color.parseColor("#9b9b9b"));//设置不可点击时背景色
				CountDownTimer timer=new CountDownTimer(60000, 1000)//60s倒计时
				{
					@Override
					public void onTick(long millisUntilFinished)
					{
						// Integer division truncates, e.g. 59400 ms left shows "(59s)".
						bu_yzm.setText("("+millisUntilFinished/1000+"s)");
					}

					@Override
					public void onFinish()
					{
						bu_yzm.setEnabled(true);
						bu_yzm.setText("获取验证码");
						bu_yzm.setBackgroundResource(R.drawable.button_selector_qingse);//底色
					}
				};
				timer.start();
				
				// A different number drops the old code, so a code fetched for another number can
				// never pass the confirm check; if the new request then fails, yzmStr stays empty.
				if(!edit_phone.getText().toString().equals(phoneStr)){
					yzmStr="";
				}
				phoneStr=edit_phone.getText().toString();
				// The request runs off the UI thread; the run method reads the phoneStr assigned
				// just above.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						String url = fuwuqi_url+"JiaoYan.do?m=yanzhengma&phone="+phoneStr;
						HttpGetRequest getRe=new HttpGetRequest(WangJiXiuGaiMiMaActivity.this);
						String result=getRe.httpGetRequest(url);
						MyLog.e("tag", "---"+result);
						// A null or empty reply is reported as the send-limit toast; the what
						// value 2 is ignored by handler_yzmcxz.
						if(result==null||result.length()==0){
							//获取验证码不成功
							handler_yzmcxz.sendEmptyMessage(2);
							return;
						}
						
						try
						{
							JSONObject obj=new JSONObject(result);
							// This check and the "random" check are independent: any reply without
							// "random" shows the failure toast and leaves yzmStr as it was.
							if(obj.has("msg")&&obj.getString("msg").equals("false")){
								//验证码发送失败
								handler_yzmfail.sendEmptyMessage(1);
							}
							if(obj.has("random")){
								//验证码
								yzmStr=obj.getString("random");
							}else{
								//验证码发送失败
								handler_yzmfail.sendEmptyMessage(1);
							}
						} catch (JSONException e)
						{
							// A malformed reply only prints the stack trace; no toast is shown and
							// yzmStr keeps its previous value.
							e.printStackTrace();
						}
					}
				}).start();
				break;
			}
			case R.id.duanxinyanzheng_dengluBu://确定
			{
				// Each check toasts and returns, so only the first failing rule in this order is
				// reported.
				if(!this.isNetConnected(this)){
					Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_phone.getText().toString().length()==0){
					Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(yzmStr.equals("")){
					Toast.makeText(this, "请获取验证码", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_yzm.getText().toString().length()==0){
					Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Plain String.equals, so the typed code must match exactly, with no trimming and
				// case-sensitive.
				if(!edit_yzm.getText().toString().equals(yzmStr)){
					Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!edit_phone.getText().toString().equals(phoneStr)){
					Toast.makeText(this, "手机号与获取验证码手机号不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_xinmima.getText().toString().length()==0){
					Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_xinmima2.getText().toString().length()==0){
					Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!edit_xinmima.getText().toString().equals(edit_xinmima2.getText().toString())){
					Toast.makeText(this, "两次密码需要一致", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Only the three result handlers below hide these views again.
				blackView.setVisibility(View.VISIBLE);//阴影布局开启
				proBar.setVisibility(View.VISIBLE);
				httpDengLu();
				break;
			}
		}
	}
	
	/**
	 * Created during construction on the main thread, so the no-argument Handler delivers to the
	 * main looper and may touch views.
	 */
	private Handler handler_yzmfail=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			Toast.makeText(WangJiXiuGaiMiMaActivity.this, "验证码发送失败,请重发", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_yzmcxz=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			Toast.makeText(WangJiXiuGaiMiMaActivity.this, "验证码发送次数超过限制,稍后再试", Toast.LENGTH_SHORT).show();
		}
	};
	
	//提交新密码
	private void httpDengLu(){
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Sends phone, pwd and m=forget as POST form fields; phone is phoneStr, which
				// validation has already tied to the field.
				String allUrl=fuwuqi_url+"JiaoYan.do";
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				BasicNameValuePair bp=new BasicNameValuePair("phone", phoneStr);
				params.add(bp);
				BasicNameValuePair bp3=new BasicNameValuePair("pwd", edit_xinmima.getText().toString());//新密码
				params.add(bp3);
				BasicNameValuePair bp2=new BasicNameValuePair("m", "forget");
				params.add(bp2);
				//以post方式提交参数
				HttpPostRequest postRe=new HttpPostRequest(WangJiXiuGaiMiMaActivity.this);
				
				String result=postRe.httpPostRequest(allUrl, params);
				MyLog.e("tag", "---"+result);
				
				if(result==null||result.length()==0){
					//返回为空-null
					handler_null.sendEmptyMessage(1);
					return;
				}
				try
				{
					JSONObject obj=new JSONObject(result);
					// Only ztm equal to "0" counts as success; a missing or different ztm goes to
					// handler_wuu.
					if(obj.has("ztm")&&obj.getString("ztm").equals("0")){
						//成功
						handler_succ.sendEmptyMessage(3);
					}else{
						//ztm不为0,请重试
						handler_wuu.sendEmptyMessage(2);
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
					// An unparsable reply is reported the same way as an empty one.
					handler_null.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	private Handler handler_null=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);//阴影布局关闭
			proBar.setVisibility(View.GONE);
			
			Toast.makeText(WangJiXiuGaiMiMaActivity.this, "返回数据为null,请重试", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_wuu=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);//阴影布局关闭
			proBar.setVisibility(View.GONE);
			
			Toast.makeText(WangJiXiuGaiMiMaActivity.this, "ztm不为0,请重试", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_succ=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);//阴影布局关闭
			proBar.setVisibility(View.GONE);
			
			Toast.makeText(WangJiXiuGaiMiMaActivity.this, "密码设置成功", Toast.LENGTH_SHORT).show();
			// After success the activity closes and returns to the previous screen.
			finish();
		}
	};
	
	/**
	 * Returns true only when an active network exists, is connected and is available; a null
	 * context yields false.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}

}
