/*
 * Lets the user write a title and body and send them, along with a list of ids passed in the
 * Intent, to the server's SendMsg.do endpoint. The screen title from the Intent picks the message
 * type. A tap on the send button checks both fields, shows a dimming overlay and spinner, and
 * posts the form on a background thread. The reply is passed back to the UI thread through one of
 * two handlers, which hide the overlay and show a toast.
 */
package com.torrolor.shengnongji.diaoduzhihui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaoDuZhiHuiSendXinXiActivity extends Activity implements OnClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	
	private EditText edit_biaoti,edit_neirong;
	private Button bu_send;
	
	/**
	 * biaoti is the screen title taken from the Intent, type is derived from it, vidsStr is the
	 * comma-joined id list, and fuwuqi_url is the stored server base address.
	 */
	private String biaoti,userId,vidsStr,type,fuwuqi_url;
	
	private ArrayList<String> vidList;
	
	private View blackView;
	private ProgressBar proBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉系统的头部
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaoduzhihuisendxinxi);
		
		Intent ii=getIntent();
		biaoti=ii.getStringExtra("biaoti");
		vidList=ii.getStringArrayListExtra("vidList");
		// The ids are joined with commas for the "ids" parameter, for example ["12","7"] becomes
		// "12,7".
		vidsStr=StringUtils.join(vidList, ",");
		SharedPreferences sp=getSharedPreferences("userid", MODE_PRIVATE);
		// Falls back to an empty string when no user id has been stored.
		userId=sp.getString("userid", "");
		SharedPreferences fsp=getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_url=fsp.getString("fuwuqi_url", null);
		// The screen title picks the message type: "发公告" maps to NOTICE and "发调度" to MANAGE.
		if(biaoti.equals("发公告")){
			type="NOTICE";
		}else if(biaoti.equals("发调度")){
			type="MANAGE";
		}
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(biaoti);
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		edit_biaoti=(EditText) findViewById(R.id.diaoduzhihuisendxinxi_biaotiedit);
		edit_neirong=(EditText) findViewById(R.id.diaoduzhihuisendxinxi_neirongedit);
		bu_send=(Button) findViewById(R.id.diaoduzhihuisendxinxi_button);
		bu_send.setOnClickListener(this);
		
		blackView=findViewById(R.id.diaoduzhihuisendxinxi_backview);
		proBar=(ProgressBar) findViewById(R.id.diaoduzhihuisendxinxi_progressbar);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.diaoduzhihuisendxinxi_button:
			String bb=edit_biaoti.getText().toString();
			String nn=edit_neirong.getText().toString();
			// Besides empty input, only the plain space and line feed are rejected, so "a b" is
			// refused while text containing a tab passes.
			if(bb.length()==0||bb.contains(" ")||bb.contains("\n")){
				Toast.makeText(this, "标题不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			if(nn.length()==0||nn.contains(" ")||nn.contains("\n")){
				Toast.makeText(this, "内容不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				return;
			}
			// The overlay and spinner stay visible until handler1 or handler2 hides them.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			httpSendXinXi();
			break;
		}
	}
	private void httpSendXinXi(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The base address is joined directly to the endpoint name, so the stored value
				// must already end with a path separator.
				String url=fuwuqi_url+"SendMsg.do";
				List<NameValuePair> params=new ArrayList<NameValuePair>();//封装参数
				// The text is read from the fields again here, not taken from the values checked
				// in onClick.
				params.add(new BasicNameValuePair("title", edit_biaoti.getText().toString()));
				params.add(new BasicNameValuePair("content",edit_neirong.getText().toString()));
				params.add(new BasicNameValuePair("ids", vidsStr));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("u", userId));
				HttpPostRequest postRe=new HttpPostRequest(DiaoDuZhiHuiSendXinXiActivity.this);
				// A missing or unparsable reply is reported as a failure through handler2.
				String result=postRe.httpPostRequest(url, params);
				if(result==null){
					handler2.sendEmptyMessage(2);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// Success needs a non-null "ztm" equal to "0". A numeric 0 also matches
					// because getString turns it into a string, while {"ztm":"1"} or a reply with
					// no "ztm" goes to handler2.
					if(obj.has("ztm")&&!obj.isNull("ztm")){
						if(obj.getString("ztm").equals("0")){//发送成功
							handler1.sendEmptyMessage(1);
						}else{//发送失败
							handler2.sendEmptyMessage(2);
						}
					}else{
						handler2.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	
	/**
	 * Both handlers are built while the activity is constructed, so their handleMessage runs on
	 * that thread and can touch views. Only the target handler matters, since the what codes 1 and
	 * 2 are never read.
	 */
	private Handler handler1=new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiaoDuZhiHuiSendXinXiActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler2=new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(DiaoDuZhiHuiSendXinXiActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
		};
	};
}
