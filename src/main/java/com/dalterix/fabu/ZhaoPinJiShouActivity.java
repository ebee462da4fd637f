/*
 * Collects a driver-recruitment posting from a form and submits it to the server. The position
 * field is filled by XuanQuWeiZhiActivity, started with request code 10, which also supplies the
 * latitude and longitude sent with the post. Pressing publish checks the network and then each
 * required field in turn. It then shows a dimming view with a progress bar and sends the form on a
 * background thread. That thread reports back through two Handlers, which hide the overlay and
 * show the outcome on the UI thread.
 */
package com.dalterix.fabu;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhaoPinJiShouActivity extends Activity implements OnClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	
	private EditText edit_name,edit_phone,edit_clms,edit_baochou,edit_weizhi,edit_zysm;
	private ImageButton imbu_xqwz;
	private Button bu_fabu;
	
	private View blackView;
	private ProgressBar proBar;
	
	/**
	 * Set only by onActivityResult; if no position was picked they stay 0.0 and are posted as
	 * "0.0".
	 */
	private double xqlat,xqlng;
	private String xqwzstr;

	/**
	 * User id read from the zhuce_nongyou preferences; it is an empty string when nothing is
	 * stored, and it is sent as the u parameter either way.
	 */
	private String uid;
	private String fuwuqi_url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fabu_zhaopinjishou);
		
		CloseActivityClass.activityList.add(this);
		
		PublicClass pc=new PublicClass();
		// Base server address; the request path XZhaoPinJiShou.do is appended to it when posting.
		fuwuqi_url=pc.TDFUWUQI;
		
		SharedPreferences getsh=getSharedPreferences("zhuce_nongyou", Activity.MODE_PRIVATE);
    	uid=getsh.getString("userid", "");
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("招聘机手");
		
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		edit_name=(EditText)findViewById(R.id.fabu_zhaopinjishou_editname);
		edit_phone=(EditText)findViewById(R.id.fabu_zhaopinjishou_editphone);
		edit_clms=(EditText)findViewById(R.id.fabu_zhaopinjishou_editclms);
		edit_baochou=(EditText)findViewById(R.id.fabu_zhaopinjishou_editbaochou);
		edit_weizhi=(EditText)findViewById(R.id.fabu_zhaopinjishou_editzywz);
		imbu_xqwz=(ImageButton)findViewById(R.id.fabu_zhaopinjishou_xwzbu);
		edit_zysm=(EditText)findViewById(R.id.fabu_zhaopinjishou_editzysm);
		
		bu_fabu=(Button)findViewById(R.id.fabu_zhaopinjishou_fabuBu);
		
		blackView=findViewById(R.id.fabu_zhaopinjishou_blackview);
		proBar=(ProgressBar)findViewById(R.id.fabu_zhaopinjishou_probar);
		
		imbu_xqwz.setOnClickListener(this);
		bu_fabu.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
            case R.id.fabu_zhaopinjishou_fabuBu:
            	// The network is checked before the fields, so with no connection the user sees
            	// only that message, even if fields are empty.
            	if (!isNetConnected(ZhaoPinJiShouActivity.this)) {
            		Toast.makeText(ZhaoPinJiShouActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            		return ;
				}
            	// Fields are checked in form order and only the first empty one is reported;
            	// whitespace-only text counts as filled, because only the length is tested.
            	if (edit_name.getText().toString().length()==0) {
            		Toast.makeText(ZhaoPinJiShouActivity.this, "发布人姓名不能为空", Toast.LENGTH_LONG).show();
            		return ;
				}
            	if (edit_phone.getText().toString().length()==0) {
            		Toast.makeText(ZhaoPinJiShouActivity.this, "联系电话不能为空", Toast.LENGTH_LONG).show();
            		return ;
				}
            	if (edit_clms.getText().toString().length()==0) {
            		Toast.makeText(ZhaoPinJiShouActivity.this, "车辆描述不能为空", Toast.LENGTH_LONG).show();
            		return ;
				}
            	if (edit_baochou.getText().toString().length()==0) {
            		Toast.makeText(ZhaoPinJiShouActivity.this, "报酬不能为空", Toast.LENGTH_LONG).show();
            		return ;
				}
            	if (edit_weizhi.getText().toString().length()==0) {
            		Toast.makeText(ZhaoPinJiShouActivity.this, "请选择作业位置", Toast.LENGTH_LONG).show();
            		return ;
				}
            	if (edit_zysm.getText().toString().length()==0) {
            		Toast.makeText(ZhaoPinJiShouActivity.this, "主要说明不能为空", Toast.LENGTH_LONG).show();
            		return ;
				}
            	// The overlay is shown before the thread starts and is hidden only by one of the
            	// two handlers, so every path in the thread has to post a message.
            	blackView.setVisibility(View.VISIBLE);
        	    proBar.setVisibility(View.VISIBLE);
        	    
            	httpUpDateFaBu();
				break;
            case R.id.fabu_zhaopinjishou_xwzbu:
            	Intent ii_xwz=new Intent(ZhaoPinJiShouActivity.this,XuanQuWeiZhiActivity.class);
            	// Request code 10 is the value onActivityResult matches; the picker answers with
            	// result code 7, which is not checked.
            	startActivityForResult(ii_xwz, 10);
            	break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the form as POST parameters on a new thread, so the blocking HTTP call stays off the
	 * UI thread.
	 */
	private void httpUpDateFaBu(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String all_url=fuwuqi_url+"XZhaoPinJiShou.do";
	     		List<NameValuePair> params = new ArrayList<NameValuePair>();
	     		params.add(new BasicNameValuePair("m", "save"));
	     		params.add(new BasicNameValuePair("title", "招聘机手"));
	     		params.add(new BasicNameValuePair("username", edit_name.getText().toString()));
	     		params.add(new BasicNameValuePair("lxfs", edit_phone.getText().toString()));
	     		params.add(new BasicNameValuePair("clms", edit_clms.getText().toString()));
	     		params.add(new BasicNameValuePair("baochou", edit_baochou.getText().toString()));
	     		params.add(new BasicNameValuePair("zyqy", edit_weizhi.getText().toString()));
	     		params.add(new BasicNameValuePair("remark", edit_zysm.getText().toString()));
	     		// Coordinates go out as Java's default decimal text, so 116.4 becomes "116.4".
	     		params.add(new BasicNameValuePair("lat", xqlat+""));
	     		params.add(new BasicNameValuePair("lng", xqlng+""));
	     		params.add(new BasicNameValuePair("u", uid));

	     		HttpPostRequest postRe = new HttpPostRequest(ZhaoPinJiShouActivity.this);
	     		String result = postRe.httpPostRequest(all_url, params);
	     		// An empty or null response posts to the failure handler, so the overlay and
	     		// progress bar are hidden. The same happens when the JSON fails to parse.
	     		if (result==null||result.length()==0) {
					handler_fabufail.sendEmptyMessage(0);
					return ;
				}
	     		try {
					JSONObject json=new JSONObject(result);
					// A reply without a ztm key throws JSONException and ends up in the failure
					// path.
					String ztm=json.getString("ztm");
					// A ztm of "0" means success; any other value travels as msg.obj so the
					// failure toast can show it.
					if (ztm.equals("0")) {
						handler_fabusucc.sendEmptyMessage(1);
					}else{
						Message mess=new Message();
						mess.obj=ztm;
						handler_fabufail.sendMessage(mess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_fabufail.sendEmptyMessage(0);
				}
				
			}
		}).start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; the activity stays open after a successful post.
	 */
	private Handler handler_fabusucc=new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
     		proBar.setVisibility(View.GONE);
			Toast.makeText(ZhaoPinJiShouActivity.this, "发布成功,可在首页查看", Toast.LENGTH_LONG).show();	
        };
	};
	
	private Handler handler_fabufail=new Handler(){
		public void handleMessage(Message msg) {
			// On the sendEmptyMessage paths obj is null, and string concatenation prints it as
			// "null", so the toast reads 发布失败,ztm为null.
			String ztm=(String)msg.obj;
	     	blackView.setVisibility(View.GONE);
	     	proBar.setVisibility(View.GONE);
			Toast.makeText(ZhaoPinJiShouActivity.this, "发布失败,ztm为"+ztm, Toast.LENGTH_LONG).show();	
        };
	};
	
	//返回选中位置
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// The result code is not examined; missing extras fall back to 0 for the coordinates
			// and null for the address string.
			xqlat = data.getDoubleExtra("xqlat", 0);
			xqlng = data.getDoubleExtra("xqlng", 0);
			xqwzstr=data.getStringExtra("xqwzstr");
			edit_weizhi.setText(xqwzstr);
			break;
		default:
			break;
		}

	}
	
	/** 
	 * 判断网络连接是否已开
	 * true 已打开  false 未打开
	 * */
	public boolean isNetConnected(Context context) {
		// Returns true only when the context is non-null and the active network is both connected
		// and available; otherwise it returns false.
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
