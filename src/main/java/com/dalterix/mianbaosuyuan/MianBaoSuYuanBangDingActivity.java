/*
 * Shows a scanned QR code with a record passed in by the caller, and on confirmation posts a
 * binding request to the server. onCreate fills the text views from the intent extras. The bind
 * button checks connectivity, shows an overlay and spinner, and starts a background thread that
 * posts the request and reads the "ztm" status from the JSON reply. The thread reports back
 * through three Handlers: success sets result code 5 and finishes, while a nonzero status or an
 * empty or unparseable reply hides the overlay and shows a toast.
 */
package com.dalterix.mianbaosuyuan;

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
import android.widget.Button;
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

public class MianBaoSuYuanBangDingActivity extends Activity implements View.OnClickListener{

	private String chuan_data;
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView jgText;
	private TextView cphmText;
	private TextView sbhText;
	private TextView jlrText;
	private TextView dbtimeText;
	private TextView ymmzjText;
	private Button qxButton;
	private Button bdButton;
	private String fuwuqi_url;
	private View blackView;
	private ProgressBar proBar;
	private String uid;
	/**
	 * Needs at least six entries: indices 0 to 4 fill the text views and index 5 is sent as the
	 * "id" form field.
	 */
	private ArrayList<String> chuan_arrlist;
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mianbaosuyuanbangding);
		Intent ii=getIntent();
		chuan_data=ii.getStringExtra("saoresult");
		chuan_arrlist=ii.getStringArrayListExtra("data");
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.MBSYFUWUQI;
		SharedPreferences sp = getSharedPreferences("userid", Context.MODE_PRIVATE);
		// Stays null if no "userid" value was saved, and is then sent as the "u" field as is.
		uid=sp.getString("userid", null);
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("扫描绑定");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		blackView=findViewById(R.id.hezuosheguanlisaoyisao_blackview);
		proBar=(ProgressBar) findViewById(R.id.hezuosheguanlisaoyisao_probar);
		jgText=(TextView) findViewById(R.id.mianbaosuyuanbangding_jieguotext);
		jgText.setText(chuan_data);
		cphmText=(TextView) findViewById(R.id.mianbaosuyuanbangding_cphmtext);
		sbhText=(TextView) findViewById(R.id.mianbaosuyuanbangding_shebeihaotext);
		jlrText=(TextView) findViewById(R.id.mianbaosuyuanbangding_jilurentext);
		dbtimeText=(TextView) findViewById(R.id.mianbaosuyuanbangding_dabaoshijiantext);
		ymmzjText=(TextView) findViewById(R.id.mianbaosuyuanbangding_yuanmianmozongjitext);
		qxButton=(Button) findViewById(R.id.mianbaosuyuanbangding_qxbutton);
		bdButton=(Button) findViewById(R.id.mianbaosuyuanbangding_bdbutton);
		qxButton.setOnClickListener(this);
		bdButton.setOnClickListener(this);
		// Reads by fixed index with no checks, so a missing "data" extra or a list shorter than
		// five entries makes onCreate throw.
		cphmText.setText(chuan_arrlist.get(2));
		sbhText.setText(chuan_arrlist.get(0));
		jlrText.setText(chuan_arrlist.get(4));
		dbtimeText.setText(chuan_arrlist.get(1));
		ymmzjText.setText(chuan_arrlist.get(3));
	}
	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.mianbaosuyuanbangding_qxbutton:
			finish();
			break;
		case R.id.mianbaosuyuanbangding_bdbutton:
			// Without a network only a toast is shown and no request starts.
			if(!isNetConnected(this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
			}else{
				// The overlay and spinner stay up until a failure handler hides
				// them; on success the activity finishes instead.
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				httpBangDing();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Runs the POST off the main thread; results come back only through the Handlers, so no view
	 * is touched here.
	 */
	private void httpBangDing() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Appends the endpoint to the base server address taken from PublicClass.
				String all_url = fuwuqi_url + "cMianapp.do";
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "bdxx"));
				params.add(new BasicNameValuePair("qrcode",chuan_data));
				params.add(new BasicNameValuePair("id",chuan_arrlist.get(5)));
				params.add(new BasicNameValuePair("u",uid));
				HttpPostRequest postRe=new HttpPostRequest(MianBaoSuYuanBangDingActivity.this);
				String result=postRe.httpPostRequest(all_url, params);
				MyLog.e("tag","结果:"+result);
				// A null or empty reply takes the same path as unparseable JSON: handler_null.
				if(result!=null&&result.length()!=0){
				JSONObject js;
				try {
					js = new JSONObject(result);
				
				// getString throws JSONException when "ztm" is absent, which also ends in
				// handler_null; only the exact string "0" counts as success.
				String ztm=js.getString("ztm");
				if(ztm.equals("0")){
					handler_bdsucc.sendEmptyMessage(3);
				}else{
					// The status string travels in obj so handler_otherztm can choose the message
					// for it.
					Message mes=new Message();
					mes.obj=ztm;
					handler_otherztm.sendMessage(mes);
				}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_null.sendEmptyMessage(0);
				}
				}else{
					handler_null.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * Gives true only when a context is given and the active network exists, is connected and is
	 * available.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread even though messages come from the worker thread.
	 */
	private Handler handler_bdsucc=new Handler(){
		public void handleMessage(Message msg) {
			Toast.makeText(MianBaoSuYuanBangDingActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			// Code 5 with an empty intent tells the launching activity the binding worked; the
			// overlay is left visible because the activity closes.
			MianBaoSuYuanBangDingActivity.this.setResult(5, intent);
       	   finish();
		};
	};
	private Handler handler_otherztm=new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String djs = (String) msg.obj;
			// Three known codes get their own messages; any other code is shown raw, for example
			// "绑定失败,ztm为500".
			if(djs.equals("101401")){
				Toast.makeText(MianBaoSuYuanBangDingActivity.this, "此二维码已被绑定", Toast.LENGTH_LONG).show();
			}else if(djs.equals("000103")){
				Toast.makeText(MianBaoSuYuanBangDingActivity.this, "绑定异常", Toast.LENGTH_LONG).show();
			}else if(djs.equals("000104")){
				Toast.makeText(MianBaoSuYuanBangDingActivity.this, "无效二维码", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(MianBaoSuYuanBangDingActivity.this, "绑定失败,ztm为"+djs, Toast.LENGTH_LONG).show();
			}
		};
	};
	private Handler handler_null=new Handler(){
		public void handleMessage(Message msg) {
			// Hiding the overlay and spinner lets the user press bind again.
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(MianBaoSuYuanBangDingActivity.this, "服务器异常,请重新绑定", Toast.LENGTH_LONG).show();
		};
	};
}
