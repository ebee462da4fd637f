/*
 * Logs in to a chosen server in two HTTP steps on a worker thread, then reports back on the UI
 * thread. The server field only opens the server list (request 7), and the chosen server is read
 * from shared preferences, not from the returned intent. The login button checks the inputs, shows
 * the overlay and progress bar, and starts httpLogin. Its thread puts a status string, or null,
 * into a Message for handler. handler hides the overlay and either returns result 6 or shows the
 * toast that matches the status.
 */
package com.example.dalterix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.torrolor.shengnongji.FuWuQiNewActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 农机查询账号登入:服务器由FuWuQiNewActivity选好存在fuwuqi_name_url中,登陆成功后存下农机查询模块读的
 * userid、login_success和quanxian_xshgms,返回结果6和fuwuqiandname
 */
public class LoginNJCXActivity extends Activity implements OnClickListener {
	private EditText edit_fuwuqi, edit_name, edit_mima;
	private View blackView, proBar;
	private String fuwuqi_name, fuwuqi_url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		((TextView) findViewById(R.id.biaoti_title)).setText("农机查询账号");
		findViewById(R.id.biaoti_titleblack_image).setOnClickListener(this);
		edit_fuwuqi = (EditText) findViewById(R.id.login_fuwuqi_eidt);
		// TYPE_NULL stops the soft keyboard from opening, so the field acts only as a button that
		// opens the server list.
		edit_fuwuqi.setInputType(InputType.TYPE_NULL);
		edit_fuwuqi.setOnClickListener(this);
		edit_name = (EditText) findViewById(R.id.login_username_eidt);
		edit_mima = (EditText) findViewById(R.id.login_mima_eidt);
		findViewById(R.id.login_button).setOnClickListener(this);
		blackView = findViewById(R.id.login_blackview);
		proBar = findViewById(R.id.login_probar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.login_fuwuqi_eidt:
			startActivityForResult(new Intent(this, FuWuQiNewActivity.class), 7);
			break;
		case R.id.login_button:
			String name = edit_name.getText().toString();
			String mima = edit_mima.getText().toString();
			// The server is checked first because only onActivityResult sets fuwuqi_url. It stays
			// null until a server is picked.
			if (fuwuqi_url == null) {
				Toast.makeText(this, "没有选择服务器", Toast.LENGTH_SHORT).show();
			} else if (name.length() == 0 || mima.length() == 0) {
				Toast.makeText(this, "用户名或密码为空", Toast.LENGTH_SHORT).show();
			} else {
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				httpLogin(name, mima);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so whatever is saved in the preferences is read back. If no
		// server was ever saved, both fields become null and the login button keeps reporting that
		// no server is chosen.
		if (requestCode == 7) {// 服务器列表把所选服务器存在fuwuqi_name_url中
			SharedPreferences share = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
			fuwuqi_name = share.getString("fuwuqi_name", null);
			fuwuqi_url = share.getString("fuwuqi_url", null);
			edit_fuwuqi.setText(fuwuqi_name);
		}
	}

	private void httpLogin(final String name, final String mima) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userName", name));
					params.add(new BasicNameValuePair("password", MainActivity.getMD5(mima)));
					// The server address is joined to "Login.do" with no separator added. The
					// password is sent as its MD5 from MainActivity.getMD5.
					String result = new HttpPostRequest(LoginNJCXActivity.this).httpPostRequest(fuwuqi_url + "Login.do", params);
					MyLog.e("tag", "农机查询登陆:" + result);
					JSONObject obj = new JSONObject(result);
					msg.obj = obj.getString("ztm");
					// Only status "0" goes on to the permission request. Any other status is
					// passed to handler unchanged.
					if (msg.obj.equals("0")) {
						String u = obj.getString("u");
						// 权限:行政级别、模块权限和显示耕地面积
						result = new HttpGetRequest(LoginNJCXActivity.this).httpGetRequest(fuwuqi_url + "Init.do?m=xinxi&u=" + u);
						JSONObject quanxian = new JSONObject(result);
						// msg.obj is overwritten with the second status, so success needs both
						// requests to return "0".
						msg.obj = quanxian.getString("ztm");
						if (msg.obj.equals("0")) {
							JSONObject data = quanxian.getJSONObject("data");
							// getString throws when xzjb or quanxian is missing, which ends in the
							// catch block and reports null. Only xshgms falls back to "0".
							getSharedPreferences("quanxian_xshgms", MODE_PRIVATE).edit()
									.putString("xzjb", data.getString("xzjb"))
									.putString("quanxian", data.getString("quanxian"))
									.putString("xshgms", data.optString("xshgms", "0")).commit();
							getSharedPreferences("userid", MODE_PRIVATE).edit().putString("userid", u).commit();
							Editor editor = getSharedPreferences("login_success", MODE_PRIVATE).edit();
							editor.putString("user_name", name);
							editor.putString("user_pwd", mima);
							editor.putString("userid", u);
							editor.putString("fuwuqianduname", fuwuqi_name + " " + name);
							editor.commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or JSON failure, including a reply that is not JSON, is reported
					// as a null status.
					msg.obj = null;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The handler is created on the UI thread along with the activity, so handleMessage runs there
	 * and may touch views. The worker thread must not touch them.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			if (ztm == null) {
				Toast.makeText(LoginNJCXActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
			} else if (ztm.equals("0")) {
				Intent intent = new Intent();
				// The caller receives the server name and the typed user name joined by one space,
				// the same label saved as fuwuqianduname.
				intent.putExtra("fuwuqiandname", fuwuqi_name + " " + edit_name.getText().toString());
				setResult(6, intent);
				finish();
			} else if (ztm.equals("000104")) {
				Toast.makeText(LoginNJCXActivity.this, "用户名或密码不存在", Toast.LENGTH_LONG).show();
			} else if (ztm.equals("000105")) {
				Toast.makeText(LoginNJCXActivity.this, "用户已被禁用", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(LoginNJCXActivity.this, "请重新登录", Toast.LENGTH_LONG).show();
			}
		}
	};
}
