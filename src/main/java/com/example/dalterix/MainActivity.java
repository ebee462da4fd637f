/*
 * Logs a user into one of several account types named by the "zhtype" intent extra and hands the
 * logged-in label back to the caller. onCreate sets the title and hides the server field for types
 * that use a fixed server. onClick checks the input and calls httpLogin, which POSTs the name and
 * MD5 password on a worker thread. For most types it then chains to requestQuanxian for a second
 * GET. Results reach the main thread through Handlers: quanxian_handler saves the session and
 * finishes with result code 6, and the rest hide the progress overlay and show a toast.
 */
package com.example.dalterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入Activity
 */
public class MainActivity extends Activity implements OnClickListener{
	
	private EditText edit_fuwuqi;//服务器
	private EditText edit_name;//用户名
	private EditText edit_mima;//密码
	private Button bu_login;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * Null until the server picker returns a URL; while null, login is refused for types that need
	 * a picked server. After a login reply it is overwritten for hzszh (with the reply's url),
	 * rgzjzh and sscjzh (with bmid) and ktcjzh (with "").
	 */
	private String fuwuqi_url=null;
	private String fuwuqi_name=null;
	private String login_url="Login.do";//登陆的接口
	private String hzslogin_url="hzsLogin.do";//合作社登陆的接口
	private String ktlogin_url="ktLogin.do";//坑塘采集登陆的接口
	/**
	 * User id from the login reply. It is used in the Init.do URL for non-hzszh types and saved as
	 * "userid".
	 */
	private String u;
	private String u2;//合作社账号
	private int hzsid;
	/**
	 * Status code written by the worker threads and read by handler to choose its toast. It is set
	 * to "" when the reply has no ztm or fails to parse, so handler falls through to the generic
	 * message.
	 */
	private String ztm;
	private String xzjb;
	private String quanxian_str;
	private String teding_fuwuqi;
	private String sscj_fuwuqi;
	private String chuan_zhtype;//传过来的账号类型,onCreate中据此显示标题
	private TextView biaotiTex;//标题Text
	private ImageView blackImage;//标题返回按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		PublicClass pc=new PublicClass();
		// teding_fuwuqi is the base URL for hzszh, rgzjzh and ktcjzh; sscj_fuwuqi is the base for
		// sscjzh only.
		teding_fuwuqi=pc.TDFUWUQI;
		sscj_fuwuqi=pc.SSFUWUQI;
		chuan_zhtype=this.getIntent().getStringExtra("zhtype");
		biaotiTex=(TextView)findViewById(R.id.biaoti_title);
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		// chuan_zhtype is dereferenced without a null check, so the starting Intent must carry
		// "zhtype". A value not listed here keeps the layout's own title.
		if (chuan_zhtype.equals("hzszh")) {
			biaotiTex.setText("合作社账号");
		}else if (chuan_zhtype.equals("njjkzh")) {
			biaotiTex.setText("农机监控账号");
		}else if (chuan_zhtype.equals("zhddzh")) {
			biaotiTex.setText("作业查询账号");
		}else if (chuan_zhtype.equals("aqjlzh")) {
			biaotiTex.setText("安全监理账号");
		}else if (chuan_zhtype.equals("wsbgzh")) {
			biaotiTex.setText("网上办公账号");
		}else if (chuan_zhtype.equals("rgzjzh")) {
			biaotiTex.setText("人工质检账号");
		}else if (chuan_zhtype.equals("ktcjzh")) {
			biaotiTex.setText("坑塘采集账号");
		}else if (chuan_zhtype.equals("sscjzh")) {
			biaotiTex.setText("商水厕采账号");
		}
		
		edit_fuwuqi=(EditText)this.findViewById(R.id.login_fuwuqi_eidt);
		// TYPE_NULL stops the soft keyboard, so a tap only reaches onClick, which opens the server
		// picker instead of allowing typed input.
		edit_fuwuqi.setInputType(InputType.TYPE_NULL);
		edit_name=(EditText)this.findViewById(R.id.login_username_eidt);
		edit_mima=(EditText)this.findViewById(R.id.login_mima_eidt);
		bu_login=(Button)this.findViewById(R.id.login_button);
		blackView=this.findViewById(R.id.login_blackview);
		proBar=(ProgressBar)findViewById(R.id.login_probar);
		bu_login.setOnClickListener(this);
		edit_fuwuqi.setOnClickListener(this);
		// These four types post to a fixed base URL. The same four are exempt from the "no server
		// chosen" check in onClick.
		if(chuan_zhtype.equals("hzszh")||chuan_zhtype.equals("rgzjzh")||chuan_zhtype.equals("ktcjzh")||
				chuan_zhtype.equals("sscjzh")){
			edit_fuwuqi.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			this.finish();
			break;
		case R.id.login_button:
			/**
			 * 1.当前是否有网
			 * 2.判断是否有服务器地址
			 * 3.判断用户名或者密码是否为空
			 * 4.是否有空格
			 * 5.是否有空行
			 */
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// For example, njjkzh with no server picked yet (fuwuqi_url null) stops here, while
			// hzszh goes on with fuwuqi_url still null.
			if (!chuan_zhtype.equals("hzszh")&&!chuan_zhtype.equals("rgzjzh")&&!chuan_zhtype.equals("ktcjzh")&&
					!chuan_zhtype.equals("sscjzh")&&fuwuqi_url==null) {
				Toast.makeText(this, "没有选择服务器", Toast.LENGTH_SHORT).show();
				return;
			}
			// Checks run in order, and only the first failure is shown. Empty name, empty
			// password, a space in either, then a newline in either, each toast and return before
			// any request is made.
			if (edit_name.getText().toString().length()==0) {
				Toast.makeText(this, "用户名为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_mima.getText().toString().length()==0) {
				Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_name.getText().toString().contains(" ")) {
				Toast.makeText(this, "用户名不能有空格", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_mima.getText().toString().contains(" ")) {
				Toast.makeText(this, "密码不能有空格", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_name.getText().toString().contains("\n")) {
				Toast.makeText(this, "用户名不能有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_mima.getText().toString().contains("\n")) {
				Toast.makeText(this, "密码不能有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			// The overlay and spinner stay visible until one of the Handlers below hides them.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			httpLogin();
			break;
		case R.id.login_fuwuqi_eidt:
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent_fuwuqi=new Intent(this,FuWuQiActivity.class);
			// Request code 7 is matched in onActivityResult together with the picker's result code
			// 5.
			this.startActivityForResult(intent_fuwuqi, 7);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request or result code is ignored, so backing out of the picker leaves the
		// previous server choice unchanged.
		if (requestCode==7&&resultCode==5) {//从服务器地址返回的
			fuwuqi_name=data.getStringExtra("fuwuqi_name");
			fuwuqi_url=data.getStringExtra("fuwuqi_url");
			edit_fuwuqi.setText(fuwuqi_name);
		}
	}
	
	//请求登陆的网络数据
	private void httpLogin(){
		// The POST runs off the main thread. Every outcome that sends a message is reported
		// through one of the Handlers, which run on the main thread where they were created.
		new Thread(new Runnable() {//post请求起个线程
			@Override
			public void run() {
				String all_url;
				// The endpoint is a base URL plus an interface name. For example, sscjzh posts to
				// sscj_fuwuqi + "Login.do", and any type outside the four fixed ones posts to the
				// picked fuwuqi_url + "Login.do".
				if (chuan_zhtype.equals("hzszh")) {
					all_url=teding_fuwuqi+hzslogin_url;
				}else {
					if (chuan_zhtype.equals("rgzjzh")) {
						all_url=teding_fuwuqi+login_url;
					}else if (chuan_zhtype.equals("ktcjzh")) {
						all_url=teding_fuwuqi+ktlogin_url;
					}else if (chuan_zhtype.equals("sscjzh")) {
						all_url=sscj_fuwuqi+login_url;
					}else {
						all_url=fuwuqi_url+login_url;
					}
				}
				MyLog.e("tag", all_url);
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userName",edit_name.getText().toString()));
				// The password is sent as the uppercase hex MD5 of the typed text.
				// quanxian_handler stores the same hash.
				String md5_mima=getMD5(edit_mima.getText().toString());
				params.add(new BasicNameValuePair("password",md5_mima));
				// hzszh also sends its fixed server as "url", and rgzjzh adds zjxt=1. Other types
				// send only userName and password.
				if (chuan_zhtype.equals("hzszh")) {
					params.add(new BasicNameValuePair("url",teding_fuwuqi));//合作社服务器
				}else {
					if (chuan_zhtype.equals("rgzjzh")) {
						params.add(new BasicNameValuePair("zjxt","1"));//人工质检系统
					}
				}
				HttpPost httppost=new HttpPost(all_url);
				try {
					httppost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));//参数
					HttpResponse respone=new DefaultHttpClient().execute(httppost);
					String result=EntityUtils.toString(respone.getEntity());
					// An empty body takes the same path as an IOException and shows the null-data
					// toast.
					if (result==null||result.length()==0) {
						handler_null.sendEmptyMessage(0);
						return;
					}
					try {
						JSONObject obj=new JSONObject(result);
						MyLog.e("tag", "请求回来的数据:"+obj);
						if (!obj.has("ztm")||obj.isNull("ztm")) {
							ztm="";
							handler.sendEmptyMessage(0);
							return;
						}
						ztm=obj.getString("ztm");
						// Only ztm "0" counts as success. Any other code goes to handler, which
						// maps known codes to messages.
						if (ztm.equals("0")) {//登陆成功
							// For hzszh, a missing hzsid routes to handler_hzs2 and an hzsid of 0
							// routes to handler_hzs. Both stop the login before anything is
							// stored.
							if (chuan_zhtype.equals("hzszh")&&!obj.has("hzsid")) {//没有hzsid,需更新程序
								handler_hzs2.sendEmptyMessage(3);//请更新程序
								return;
							}else if (chuan_zhtype.equals("hzszh")&&obj.has("hzsid")&&obj.getInt("hzsid")==0) {//还不属于任何合作社
								handler_hzs.sendEmptyMessage(2);
								return;
							}else {
								if (chuan_zhtype.equals("hzszh")) {
									if (obj.has("u2")&&!obj.isNull("u2")){
										u2=obj.getString("u2");
									}else{
										handler.sendEmptyMessage(0);
										return;
									}
									hzsid=obj.getInt("hzsid");
									// For hzszh the server URL comes from the reply and
									// fuwuqi_name is blanked, so the returned label starts with a
									// space.
									fuwuqi_url=obj.getString("url");
									fuwuqi_name="";
								}
								if (obj.has("u")&&!obj.isNull("u")) {
									u=obj.getString("u");
									if (chuan_zhtype.equals("rgzjzh")) {
										// The integer bmid is kept in fuwuqi_url as a string, e.g.
										// bmid 12 becomes "12", and is saved later under
										// "fuwuqi_url".
										fuwuqi_url=obj.getInt("bmid")+"";//用bmid代替url
										fuwuqi_name="";//不要fuwuqi_name
										//人工质检这直接跳转不用请求权限
										quanxian_handler.sendEmptyMessage(1);
										return;
									}else if (chuan_zhtype.equals("ktcjzh")) {
										fuwuqi_url="";//坑塘采集不用url
										fuwuqi_name="";//不要fuwuqi_name
										//直接跳转不用请求权限
										quanxian_handler.sendEmptyMessage(1);
										return;
									}else if (chuan_zhtype.equals("sscjzh")) {
										fuwuqi_url=obj.getInt("bmid")+"";//用bmid代替url
										fuwuqi_name="";//不要fuwuqi_name
										//直接跳转不用请求权限
										quanxian_handler.sendEmptyMessage(1);
										return;
									}else {
										// The remaining types, including hzszh, need a second
										// Init.do request before the session is saved.
										requestQuanxian();//请求权限
									}
								}else {
									handler.sendEmptyMessage(0);
								}
							}
						}else {
							handler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ztm="";
						handler.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					handler_null.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Builds an Init.do GET URL. For hzszh it uses teding_fuwuqi with m=txnsxinxi and u2;
	 * otherwise it uses fuwuqi_url with m=xinxi and u. It expects ztm "0" plus non-null xzjb and
	 * quanxian inside "data".
	 */
	private void requestQuanxian(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String quanxian_url;
				if (chuan_zhtype.equals("hzszh")) {
					quanxian_url=teding_fuwuqi+"Init.do?m=txnsxinxi&u="+u2;
				}else {
					quanxian_url=fuwuqi_url+"Init.do?m=xinxi&u="+u;
				}
				MyLog.e("tag","权限的url:"+quanxian_url);
				HttpGetRequest getRequest=new HttpGetRequest(MainActivity.this);
				String result=getRequest.httpGetRequest(quanxian_url);
				MyLog.e("tag","init请求的结果:"+result);
				if (result==null||result.length()==0) {
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					ztm=obj.getString("ztm");
					if (!ztm.equals("0")) {
						handler.sendEmptyMessage(0);
						return;
					}
					JSONObject dataDic=obj.getJSONObject("data");
					if (!dataDic.has("xzjb")||dataDic.isNull("xzjb")) {
						handler.sendEmptyMessage(0);
						return;
					}
					xzjb=dataDic.getString("xzjb");
					if (!dataDic.has("quanxian")||dataDic.isNull("quanxian")) {
						handler.sendEmptyMessage(0);
						return;
					}
					quanxian_str=dataDic.getString("quanxian");
					if (chuan_zhtype.equals("aqjlzh")) {
						// Codes are compared as whole comma-separated tokens. For example,
						// "3,41,7" passes, while "141" alone does not contain the token "41".
						String[] qxArr=quanxian_str.split(",");
						List<String> qxList=Arrays.asList(qxArr);
						if (!qxList.contains("41")) {//安全监理没有安全管理权限
							handler_waqjlqx.sendEmptyMessage(4);
							return;
						}
					}
					// Preferences are stored in a file per account type, e.g.
					// "aqjlzhquanxian_xzjb". They are saved only after every check above has
					// passed.
					SharedPreferences quanxian_share=MainActivity.this.getSharedPreferences(chuan_zhtype+"quanxian_xzjb", Context.MODE_PRIVATE);
					Editor quanxian_editor=quanxian_share.edit();
					quanxian_editor.putString("xzjb", xzjb);
					quanxian_editor.putString("quanxian", quanxian_str);
					quanxian_editor.commit();//保存权限
					quanxian_handler.sendEmptyMessage(1);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					ztm="";
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	/**
	 * Shown for an empty reply or an IO failure from either request.
	 */
	private Handler handler_null=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			bu_login.setClickable(true);
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(MainActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Runs only after a successful login. It records the session in a per-type file such as
	 * "hzszhlogin_success" and then closes the screen.
	 */
	private Handler quanxian_handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//将这次登陆成功的用户存起来
			SharedPreferences share=MainActivity.this.getSharedPreferences(chuan_zhtype+"login_success", Context.MODE_PRIVATE);
			Editor editor=share.edit();
			editor.putString("user_name", edit_name.getText().toString());//用户名
			editor.putString("user_pwd", getMD5(edit_mima.getText().toString()));//密码的MD5,与登录时发送的相同
			editor.putString("userid", u);//userid
			editor.putString("fuwuqi_name", fuwuqi_name);//fuwuqi_name(人工质检中没有)
			editor.putString("fuwuqi_url", fuwuqi_url);//fuwuqi_url(人工质检为bmid)
			// The label is fuwuqi_name, a space, then the user name. With fuwuqi_name "" this
			// gives " alice".
			editor.putString("fuwuqianduname", fuwuqi_name+" "+edit_name.getText().toString());//fuwuqi_name+" "+name
			if (chuan_zhtype.equals("hzszh")) {//合作社的
				editor.putString("userid2", u2);
				editor.putString("hzsid", hzsid+"");
			}
			editor.commit();
			bu_login.setClickable(true);
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Intent intent=new Intent();
			intent.putExtra("fuwuqiandname", fuwuqi_name+" "+edit_name.getText().toString());
			// Result code 6 tells the caller the login succeeded. The extra carries the same label
			// that was saved as "fuwuqianduname".
			setResult(6, intent);//登陆成功返回当前已登陆的fuwuqi_name和name
			MainActivity.this.finish();
			return;
		}
	};
	
	/**
	 * Maps the known ztm codes to specific toasts. An empty ztm, or "0" reaching here (for example
	 * hzszh without u2), gets the generic retry message.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			bu_login.setClickable(true);
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			if (ztm.equals("000104")) {
				Toast.makeText(MainActivity.this, "用户名或密码不存在", Toast.LENGTH_LONG).show();
			}else if (ztm.equals("000105")) {
				Toast.makeText(MainActivity.this, "用户已被禁用", Toast.LENGTH_LONG).show();
			}else if (ztm.equals("001101")) {
				Toast.makeText(MainActivity.this, "登录超时,请重新登录", Toast.LENGTH_LONG).show();
			}else if (ztm.equals("-1")) {
				Toast.makeText(MainActivity.this, "请添加质检权限", Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(MainActivity.this, "请重新登录", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private Handler handler_hzs=new Handler(){//hzsid=0,不属于任何合作社
		@Override
		public void handleMessage(Message msg) {
			bu_login.setClickable(true);
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(MainActivity.this, "您还不属于任何合作社,请联系管理员为您设置后重新登陆", Toast.LENGTH_LONG).show();
		}
	};
	
	private Handler handler_hzs2=new Handler(){//合作社需更新程序
		@Override
		public void handleMessage(Message msg) {
			bu_login.setClickable(true);
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(MainActivity.this, "请联系管理员更新程序后重新登陆", Toast.LENGTH_LONG).show();
		}
	};
	
	private Handler handler_waqjlqx=new Handler(){//安全监理没有安全管理权限
		@Override
		public void handleMessage(Message msg) {
			bu_login.setClickable(true);
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(MainActivity.this, "您还没有安全监理权限,请联系管理员为您设置后重新登陆", Toast.LENGTH_LONG).show();
		}
	};
	
    /**
     * md 5加密的方法,返回大写的16进制字符串
     */
	public final static String getMD5(String text) {
        // Hashes text.getBytes(), which uses the platform default charset, and returns 32
        // uppercase hex characters. It returns null if the digest cannot be obtained.
        try {
 
            //获取摘要器 MessageDigest
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //通过摘要器对字符串的二进制字节数组进行hash计算  
            byte[] digest = messageDigest.digest(text.getBytes());
            //通过循环，将hash后的字节数组转成16进制，这样应该是32位数字+字母组成  
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                //这里是将取得的b与0xFF进行与处理，以便让作为整数值的较小负数成为较大的整数值
                int i = b & 0xff;
                //将整数值转化成16进制的字符串，整数值超过9就是有A,B,C...这样的字符：
                String hexStr = Integer.toHexString(i).toUpperCase();
                //这里如果整数值转化的16进制数字小于2进行补零：
                if (hexStr.length()<2) {
                    hexStr = "0"+hexStr;
                }
                hexString.append(hexStr);
            }
            return hexString.toString();
 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * 判断当前网络是否连接
	 */
	public boolean isNetConnected(Context context) {
		// Returns true only when an active network exists, is connected and is available. A null
		// context or no active network gives false.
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
