/*
 * Lets the user type a note and send it to the server using the add method of the notes endpoint.
 * onClick checks the network and the text, then shows the overlay. httpUpData posts the note with
 * the saved user id on a new thread, and hands the outcome back to the main thread: handler1 for
 * any failure and handler2 for success, which closes the screen.
 */
package com.dalterix.rengongzhijian;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ZhiJianJiShiActivity extends Activity implements View.OnClickListener{

	private TextView biaotiText;
	private ImageView blackImage;

	/**
	 * The note text. It is read again on the worker thread when the request is built, not captured
	 * when the button is pressed.
	 */
	private EditText edittext;
	private Button bu_quxiao;
	private Button bu_queding;


	private String fuwuqi_url;
	/**
	 * Appended to the base address taken from PublicClass to form the upload URL.
	 */
	private String upxinxi_url = "NNotes.do";

	/**
	 * Read from the userid entry of the rgzjzhlogin_success preferences, with "" when absent, and
	 * sent as u.
	 */
	private String uStr;

	private ProgressBar proBar;
	private View blackView;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhijianjishi);

		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		SharedPreferences pref = getSharedPreferences("rgzjzhlogin_success",
				MODE_PRIVATE);
		uStr = pref.getString("userid", "");

		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检记事");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		edittext = (EditText)findViewById(R.id.zhijianjishi_edittext);
		bu_quxiao = (Button)findViewById(R.id.zhijianjishi_quxiao);
		bu_queding = (Button)findViewById(R.id.zhijianjishi_queding);
		bu_quxiao.setOnClickListener(this);
		bu_queding.setOnClickListener(this);

		blackView = findViewById(R.id.zhijianjishi_blackview);
		proBar = (ProgressBar)findViewById(R.id.zhijianjishi_probar);

	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.biaoti_titleblack_image:
				finish();
				break;
			// Cancel behaves like the back image: the screen closes and nothing is sent.
			case R.id.zhijianjishi_quxiao:
				finish();
				break;
			case R.id.zhijianjishi_queding:
				if(!isNetConnected(ZhiJianJiShiActivity.this)){
					Toast.makeText(ZhiJianJiShiActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
					return;
				}
				// Rules are checked in order (empty, then any space, then any newline), and the
				// first failing rule shows its toast and sends nothing; for example, "a b" is
				// rejected for its space.
				if(edittext.getText().toString().length() == 0){
					Toast.makeText(ZhiJianJiShiActivity.this,"内容不能为空",Toast.LENGTH_SHORT).show();
				}else if(edittext.getText().toString().contains(" ")){
					Toast.makeText(ZhiJianJiShiActivity.this,"内容不能含有空格",Toast.LENGTH_SHORT).show();
				}else if(edittext.getText().toString().contains("\n")){
					Toast.makeText(ZhiJianJiShiActivity.this,"内容不能含有空行",Toast.LENGTH_SHORT).show();
				}else{
					// The overlay stays up until handler1 or handler2 hides it.
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					httpUpData();
				}
				break;
			default:
				break;
		}
	}

	//上传质检记事
	private void httpUpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url = fuwuqi_url+upxinxi_url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "add"));
				params.add(new BasicNameValuePair("u",uStr));
				params.add(new BasicNameValuePair("note",edittext.getText().toString()));
				HttpPostRequest postRe = new HttpPostRequest(ZhiJianJiShiActivity.this);
				String result = postRe.httpPostRequest(all_url,params);
				// A null or empty response counts as a failure, and the return skips the JSON
				// parse.
				if(result == null || result.length() == 0){
					handler1.sendEmptyMessage(1);
					return;
				}
				MyLog.e("tag",result);
				try {
					JSONObject obj = new JSONObject(result);
					// Success needs ztm to exist and to equal "0"; a missing ztm, any other value,
					// or unparsable JSON all go to handler1.
					if(obj.has("ztm")){
						if(obj.getString("ztm").equals("0")){
							handler2.sendEmptyMessage(2);
						}else{
							handler1.sendEmptyMessage(1);
						}
					}else{
						handler1.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler1.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	// 判断网络是否连接
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * On failure the overlay is hidden and the typed text is kept, so the user can press confirm
	 * again.
	 */
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhiJianJiShiActivity.this,"上传失败,请重新上传",Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * On success the overlay is hidden, a toast is shown, and the screen closes.
	 */
	private Handler handler2 = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhiJianJiShiActivity.this,"上传成功",Toast.LENGTH_SHORT).show();
			finish();
		}
	};

}
