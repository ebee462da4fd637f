/*
 * Collects a quality-check form for one field plot and posts it as JSON to a server, with an extra
 * set of input fields when the launching Intent's "biaozhi" extra is "bulu". onCreate reads the
 * server base URL and two stored selections from shared preferences and the plot id, coordinates
 * and mode from the Intent, then wires radio listeners that keep three "1"/"0" flags current.
 * Tapping the right title text checks the network, validates the extra fields in "bulu" mode,
 * shows an overlay and progress bar, and starts uplodData on a worker thread. One of three
 * Handlers then hides the overlay and reports the outcome, closing the screen only when the server
 * code is "0".
 */
package com.torrolor.shengnongji.tongzhizjhebulu;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ZXTongzhizhijianAndbulu extends Activity implements OnClickListener {

	private TextView biaotiText,rightText;
    private ImageView blackImage;
	private EditText edit_bcsm,edit_changdu,edit_kuandu,edit_phone,edit_mushu,edit_zuoyetime;
	private TextView text_zuoyetime;
	private LinearLayout linearLay1,linearLay2,linearLay3,linearLay4;
	private RadioGroup radiogroup1,radiogroup2,radiogroup3;
	private View blackView;
	private ProgressBar proBar;
	
	/**
	 * The stored base URL is joined to upxinxi_url by plain concatenation, so the stored value
	 * must already end with whatever separator the server path needs; an empty stored value leaves
	 * only "DeepAreaCheck.do".
	 */
	private String uStr,fuwuqi_url;
	private String xZuoYeLeixing,xZJF;
	private String upxinxi_url="DeepAreaCheck.do";
	/**
	 * The launching Intent must supply "biaozhi", because onCreate, onClick and the upload all
	 * call equals on it; lat and lng may be missing and are then left out of the posted JSON.
	 */
	private String chuan_lat=null,chuan_lng=null,chuan_dkid,chuan_biaozhi;
	/**
	 * The flags start at "1" and are sent as they are if the user never changes a group, because
	 * the listeners below fire only on a change of selection.
	 */
	private String isJiShi="1",isJunYun="1",isLouPin="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhitongzhizhijian);
		
		SharedPreferences mySHR = getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);// 获取应用程序共有文件中的数据
		fuwuqi_url = mySHR.getString("fuwuqi_url", "");
		
		SharedPreferences mySharedPreferences_userid = getSharedPreferences("userid", Context.MODE_PRIVATE);
        uStr = mySharedPreferences_userid.getString("userid", "");
        SharedPreferences mSharedPreferences = getSharedPreferences("mokuai", Context.MODE_PRIVATE);
        xZuoYeLeixing = mSharedPreferences.getString("mokuai", "");
        SharedPreferences mSharedPreferences_ZJF = getSharedPreferences("xuanZJF", Context.MODE_PRIVATE);// 作业项目一级菜单
        xZJF = mSharedPreferences_ZJF.getString("zjf", "");
        
        Intent ii=getIntent();
        chuan_lat=ii.getStringExtra("lat");
        chuan_lng=ii.getStringExtra("lng");
        chuan_dkid=ii.getStringExtra("dkid");
        chuan_biaozhi=ii.getStringExtra("biaozhi");
        
        biaotiText=(TextView)findViewById(R.id.biaoti_title);
        // Only "renwu" gets the short title; any other mode, including "bulu", gets the combined
        // title.
        if (chuan_biaozhi.equals("renwu")) {
        	biaotiText.setText("通防统治质检");
		}else {
			biaotiText.setText("通防统治补录及质检");
		}
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        rightText=(TextView)findViewById(R.id.biaoti_title_right);
        rightText.setText("上传");
        rightText.setOnClickListener(this);
        
        // The extra views are looked up and shown only in "bulu" mode, so in every other mode
        // those fields stay null and each later use of them sits behind the same "bulu" check.
        if (chuan_biaozhi.equals("bulu")) {
        	linearLay1=(LinearLayout)findViewById(R.id.tongzhitongzhizhijian_layout_linear1);
            linearLay2=(LinearLayout)findViewById(R.id.tongzhitongzhizhijian_layout_linear2);
            linearLay3=(LinearLayout)findViewById(R.id.tongzhitongzhizhijian_layout_linear3);
            linearLay4=(LinearLayout)findViewById(R.id.tongzhitongzhizhijian_layout_linear4);
            text_zuoyetime=(TextView)findViewById(R.id.tongzhitongzhizhijian_text_zuoyetime);
            edit_zuoyetime=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_zuoyetime);
            
            edit_changdu=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_changdu);
            edit_kuandu=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_kuandu);
            edit_phone=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_phone);
            edit_mushu=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_mushu);
            
            linearLay1.setVisibility(View.VISIBLE);
            linearLay2.setVisibility(View.VISIBLE);
            linearLay3.setVisibility(View.VISIBLE);
            linearLay4.setVisibility(View.VISIBLE);
            text_zuoyetime.setVisibility(View.VISIBLE);
            edit_zuoyetime.setVisibility(View.VISIBLE);
		}
        
        edit_bcsm=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_bcsm);
        radiogroup1=(RadioGroup)findViewById(R.id.tongzhitongzhizhijian_radiogroup1);
        radiogroup2=(RadioGroup)findViewById(R.id.tongzhitongzhizhijian_radiogroup2);
        radiogroup3=(RadioGroup)findViewById(R.id.tongzhitongzhizhijian_radiogroup3);
        
        blackView=findViewById(R.id.tongzhitongzhizhijian_blackview);
        proBar=(ProgressBar)findViewById(R.id.tongzhitongzhizhijian_probar);
        
        // Each listener maps the group's "shi" button to "1" and its "fou" button to "0"; any
        // other checked id, such as -1 when a selection is cleared, leaves the flag unchanged.
        radiogroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == R.id.tongzhitongzhizhijian_group1_shi) {
					isJiShi="1";
				} else if (arg1 == R.id.tongzhitongzhizhijian_group1_fou) {
					isJiShi="0";
				}
			}
		});
        radiogroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == R.id.tongzhitongzhizhijian_group2_shi) {
					isJunYun="1";
				} else if (arg1 == R.id.tongzhitongzhizhijian_group2_fou) {
					isJunYun="0";
				}
			}
		});
        radiogroup3.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == R.id.tongzhitongzhizhijian_group3_shi) {
					isLouPin="1";
				} else if (arg1 == R.id.tongzhitongzhizhijian_group3_fou) {
					isLouPin="0";
				}
			}
		});
        
        
	}
	@Override
	public void onClick(View vv) {
		int id = vv.getId();
		if (id == R.id.biaoti_titleblack_image) {
			ZXTongzhizhijianAndbulu.this.finish();
		} else if (id == R.id.biaoti_title_right) {
			// The network check comes before any validation, so an offline tap only shows the
			// toast and uploads nothing.
			if (!isNetConnected(ZXTongzhizhijianAndbulu.this)) {
				Toast.makeText(ZXTongzhizhijianAndbulu.this, "请连接网络", Toast.LENGTH_SHORT).show();
			}else {
				if (chuan_biaozhi.equals("bulu")) {
					// The fields are checked in a fixed order (length, width, phone, area, work
					// time) and only the first failing field is reported; a value fails if it is
					// empty or contains an ASCII space or a newline, so "12 5" is rejected while a
					// tab passes.
					if (edit_changdu.getText().toString().length()==0
							||edit_changdu.getText().toString().contains(" ")
							||edit_changdu.getText().toString().contains("\n")) {
						Toast.makeText(ZXTongzhizhijianAndbulu.this, "长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					}else if (edit_kuandu.getText().toString().length()==0
							||edit_kuandu.getText().toString().contains(" ")
							||edit_kuandu.getText().toString().contains("\n")) {
						Toast.makeText(ZXTongzhizhijianAndbulu.this, "宽度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					}else if (edit_phone.getText().toString().length()==0
							||edit_phone.getText().toString().contains(" ")
							||edit_phone.getText().toString().contains("\n")) {
						Toast.makeText(ZXTongzhizhijianAndbulu.this, "手机号不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					}else if (edit_mushu.getText().toString().length()==0
							||edit_mushu.getText().toString().contains(" ")
							||edit_mushu.getText().toString().contains("\n")) {
						Toast.makeText(ZXTongzhizhijianAndbulu.this, "实际亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					}else if (edit_zuoyetime.getText().toString().length()==0
							||edit_zuoyetime.getText().toString().contains(" ")
							||edit_zuoyetime.getText().toString().contains("\n")) {
						Toast.makeText(ZXTongzhizhijianAndbulu.this, "作业时间不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					}else {
						
						// The overlay and progress bar stay up until one of the three Handlers
						// hides them after the worker thread finishes.
						blackView.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						
						uplodData();
					}
				}else {
					
					// Outside "bulu" mode nothing is validated; only the remark text, the three
					// flags and the coordinates are sent.
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					
					uplodData();
				}
			}
		}
	}
	@SuppressWarnings("unused")
	private void uplodData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The full endpoint is built when the thread runs, from the base URL read in
				// onCreate.
				String all_url = fuwuqi_url+upxinxi_url;
				
				// The posted structure is a top-level object with zuoye, zjf, bulu ("1" or "0")
				// and alias (the plot id), plus a nested "zhijian" object holding the flags,
				// coordinates, remark and, in "bulu" mode, the five extra fields; if a put fails,
				// the partly filled object is still sent.
				JSONObject obj = new JSONObject();
				try {
					obj.put("zuoye", xZuoYeLeixing);
					obj.put("zjf", xZJF);
					if (chuan_biaozhi.equals("bulu")) {
						obj.put("bulu", "1");
					}else {
						obj.put("bulu", "0");
					}
					obj.put("alias", chuan_dkid);
					
					JSONObject obj2 = new JSONObject();
					obj2.put("isjishi", isJiShi);
					obj2.put("isjunyun", isJunYun);
					obj2.put("isloupin", isLouPin);
					// Android's org.json removes a key when put is given null, so a missing lat or
					// lng extra leaves that key out of "zhijian" instead of sending a JSON null.
					obj2.put("lat", chuan_lat);
					obj2.put("lng", chuan_lng);
					obj2.put("bcsm", edit_bcsm.getText().toString());
					if (chuan_biaozhi.equals("bulu")) {
						obj2.put("bululength", edit_changdu.getText().toString());
						obj2.put("buluwidth", edit_kuandu.getText().toString());
						obj2.put("buluphone", edit_phone.getText().toString());
						obj2.put("buluarea", edit_mushu.getText().toString());
						obj2.put("buludotime", edit_zuoyetime.getText().toString());
					}
					obj.put("zhijian", obj2);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				// The JSON travels as a string in form parameter "json", next to the fixed method
				// name "checkcommon".
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "checkcommon"));
				params.add(new BasicNameValuePair("json", obj.toString()));
				HttpPostRequest postRe = new HttpPostRequest(ZXTongzhizhijianAndbulu.this);
				String result = postRe
						.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:"+result);
				// A null result goes to handler_null; every other reply is parsed, and only a JSON
				// object with a "ztm" key reaches handler_data.
				if (result==null) {
					handler_null.sendEmptyMessage(0);
				}else {
					
				// If the reply is not valid JSON, it is reported like a reply without "ztm", so the
				// overlay and progress bar are hidden again.
				try {
					JSONObject reobj = new JSONObject(result);
					if (!reobj.has("ztm")) {
						handler_ztm.sendEmptyMessage(1);
					}else {
						String ztm = reobj.getString("ztm");
						// The code string rides in Message.obj because handler_data needs the
						// value and not just a message number.
						Message mess  = new Message();
						mess.obj = ztm;
						handler_data.sendMessage(mess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_ztm.sendEmptyMessage(1);
				}
				
				}
			}
		}).start();
	}
	//返回数据为null
	private Handler handler_null=new Handler(){
		// The three Handlers are created in field initializers while the Activity is constructed,
		// so they are bound to the main thread's looper; the worker thread therefore routes all
		// view and toast changes through them.
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);

			Toast.makeText(ZXTongzhizhijianAndbulu.this,
					"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	//返回数据没有ztm
	private Handler handler_ztm=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);

			Toast.makeText(ZXTongzhizhijianAndbulu.this,
					"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	//返回正确数据
	private Handler handler_data=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
            proBar.setVisibility(View.GONE);

			String  ztm=(String)msg.obj;
			// Each listed code gets a fixed message and leaves the form open for another try; only
			// "0" closes the screen, and any unlisted code is shown raw, for example
			// "ztm为:123,上传失败".
			if (ztm.equals("099001")) {
				Toast.makeText(ZXTongzhizhijianAndbulu.this,
						"地块不存在", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("001101")) {
				Toast.makeText(ZXTongzhizhijianAndbulu.this,
						"用户登录超时", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("000103")) {
				Toast.makeText(ZXTongzhizhijianAndbulu.this,
						"参数错误", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("000102")) {
				Toast.makeText(ZXTongzhizhijianAndbulu.this,
						"无效访问", Toast.LENGTH_SHORT).show();
			}else if (ztm.equals("0")) {
				Toast.makeText(ZXTongzhizhijianAndbulu.this,
						"上传成功", Toast.LENGTH_SHORT).show();
				ZXTongzhizhijianAndbulu.this.finish();
			}else {
				Toast.makeText(ZXTongzhizhijianAndbulu.this,
						"ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
    /**
     * Returns false for a null context or when there is no active network or it is not connected;
     * otherwise the result is the active network's isAvailable value.
     */
    public boolean isNetConnected(Context context) {
    	if (context!=null) {
    		ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
        	if (mNetInfo != null && mNetInfo.isConnected()) {
        		return mNetInfo.isAvailable();
        	}
		}
		return false;
    }
}
