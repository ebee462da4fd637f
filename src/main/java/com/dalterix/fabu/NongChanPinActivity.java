/*
 * Form screen for publishing a farm-product post as either supply or demand. onCreate binds the
 * views and attaches an empty category spinner; when online, it fetches the category list on a
 * worker thread. The reply fills two parallel lists, and a main-thread Handler then turns them
 * into spinner rows. A picker activity, started for a result with request code 9, supplies the
 * coordinates and the place text. Submitting checks connectivity and required fields, shows a
 * blocking overlay and POSTs the form from another thread; the reply's "ztm" code routes to a
 * success or failure handler, and each hides the overlay and shows a toast.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NongChanPinActivity extends Activity implements View.OnClickListener{
	private TextView biaotiText;
	private ImageView blackImage;
	private EditText edit_name,edit_phone,edit_spname,edit_weizhi,edit_zysm;
	private Spinner spinner_spzl;
	private ImageButton imbu_xqwz;
	private Button bu_gongying,bu_xuqiu,bu_fabu;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * The server base URL comes from PublicClass. uid is the stored user id, or an empty string
	 * when no "userid" preference exists.
	 */
	private String fuwuqi_url,uid;
	private String bz_xqgy="0";//0为供应，1为需求
	private String xqwzstr;
	/**
	 * Set only by the position picker; if nothing was picked they stay 0.0 and are posted as
	 * "0.0".
	 */
	private double xqlat,xqlng;
	/**
	 * Stays null until the category list loads or the user selects a row.
	 */
	private String xzspzlid;//选中的商品种类的id
	private SimpleAdapter spzlAdapter=null;
	/**
	 * spzldataList and spzldataidList are parallel: entry i in each comes from the same JSON
	 * object, so one spinner position indexes both. spzlList backs the adapter, with one map per
	 * category under the key "title".
	 */
	private List<String> spzldataList=new ArrayList<String>();
	private List<String> spzldataidList=new ArrayList<String>();
	private List<Map<String,Object>> spzlList=new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabu_nongchanpin);
		CloseActivityClass.activityList.add(this);
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		SharedPreferences sp_zhuce=getSharedPreferences(
				"zhuce_nongyou", Context.MODE_PRIVATE);
		uid=sp_zhuce.getString("userid","");
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("农产品");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		edit_name=(EditText)findViewById(R.id.fabu_nongchanpin_editname);
		edit_phone=(EditText)findViewById(R.id.fabu_nongchanpin_editphone);
		spinner_spzl=(Spinner)findViewById(R.id.fabu_nongchanpin_spinnerzylx);
		edit_spname=(EditText)findViewById(R.id.fabu_nongchanpin_editspname);
		edit_weizhi=(EditText)findViewById(R.id.fabu_nongchanpin_editjywz);
		imbu_xqwz=(ImageButton)findViewById(R.id.fabu_nongchanpin_xwzbu);
		edit_zysm=(EditText)findViewById(R.id.fabu_nongchanpin_editzysm);
		bu_gongying=(Button)findViewById(R.id.fabu_nongchanpin_gongyingbu);
		bu_xuqiu=(Button)findViewById(R.id.fabu_nongchanpin_xuqiubu);
		bu_fabu=(Button)findViewById(R.id.fabu_nongchanpin_fabuBu);
		blackView=findViewById(R.id.fabu_nongchanpin_blackview);
		proBar=(ProgressBar)findViewById(R.id.fabu_nongchanpin_probar);
		
		imbu_xqwz.setOnClickListener(this);
		bu_gongying.setOnClickListener(this);
		bu_xuqiu.setOnClickListener(this);
		bu_fabu.setOnClickListener(this);
		
		// The adapter is attached before the fetch, so the success handler only has to fill
		// spzlList and notify it.
		zhengLiSpinner();
		// When offline, no fetch is made and the spinner stays empty; connectivity is checked
		// again only on submit.
		if(!isNetConnected(NongChanPinActivity.this)){
			Toast.makeText(NongChanPinActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}else{
			httpSPZLData();
		}
	}
	
	private void zhengLiSpinner(){
		spzlAdapter=new SimpleAdapter(
				NongChanPinActivity.this, 
				spzlList, 
				R.layout.item_spinner, 
				new String[]{"title"}, 
				new int[]{R.id.item_spinner_textView});
		spinner_spzl.setAdapter(spzlAdapter);
		spinner_spzl.setSelection(0, true);
		spinner_spzl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the spinner position; it indexes the id list because the rows were built
				// in the same order as the ids.
				xzspzlid=spzldataidList.get(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	@Override
	public void onClick(View vv) {
		switch(vv.getId()){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		// The two buttons act as a toggle: the chosen one gets the highlighted colours, the other
		// gets the plain ones, and bz_xqgy records which was chosen.
		case R.id.fabu_nongchanpin_xuqiubu:
			bu_xuqiu.setTextColor(getResources().getColor(R.color.while_color));
			bu_xuqiu.setBackgroundResource(R.drawable.button_lanse_biankuang_selector);
			bu_gongying.setTextColor(getResources().getColor(R.color.blue_color));
			bu_gongying.setBackgroundResource(R.drawable.button_while_biankuang_selector);
			bz_xqgy="1";
			break;
		case R.id.fabu_nongchanpin_gongyingbu:
			bu_gongying.setTextColor(getResources().getColor(R.color.while_color));
			bu_gongying.setBackgroundResource(R.drawable.button_lanse_biankuang_selector);
			bu_xuqiu.setTextColor(getResources().getColor(R.color.blue_color));
			bu_xuqiu.setBackgroundResource(R.drawable.button_while_biankuang_selector);
			bz_xqgy="0";
			break;
		case R.id.fabu_nongchanpin_xwzbu:
			Intent ii_xwz=new Intent(NongChanPinActivity.this,XuanQuWeiZhiActivity.class);
			// Request code 9 is the one onActivityResult matches to read the picked position.
			startActivityForResult(ii_xwz, 9);
			break;
		case R.id.fabu_nongchanpin_fabuBu:
			// The checks run in this order and stop at the first failure, with a toast; the
			// product-name field is not checked.
			if(!isNetConnected(NongChanPinActivity.this)){
				Toast.makeText(NongChanPinActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if(edit_name.getText().toString().length()==0){
				Toast.makeText(NongChanPinActivity.this, "发布人姓名不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if(edit_phone.getText().toString().length()==0){
				Toast.makeText(NongChanPinActivity.this, "联系电话不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			if(edit_weizhi.getText().toString().length()==0){
				Toast.makeText(NongChanPinActivity.this, "请选择作业位置", Toast.LENGTH_LONG).show();
				return;
			}
			if(edit_zysm.getText().toString().length()==0){
				Toast.makeText(NongChanPinActivity.this, "主要说明不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			// The overlay and progress bar stay visible until one of the publish handlers hides
			// them on the main thread.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			
			httpUpDateFaBu();
			break;
		}
	}
	
	private void httpSPZLData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// GET query for the category list: method "list", type 1 and the user id.
				String all_url=fuwuqi_url + "XLeiXingPeiZhi.do?m=list&type=1&u="+uid;
				HttpGetRequest getRe=new HttpGetRequest(NongChanPinActivity.this);
				String result=getRe.httpGetRequest(all_url);
				// A null or empty reply returns with no message to the UI, so the spinner stays
				// empty.
				if(result==null||result.length()==0){
					return;
				}
				
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String ztm=obj.getString("ztm");
					// ztm "0" means success; any other code is passed to the failure handler as
					// the message object.
					if(ztm.equals("0")){
						JSONArray arr=obj.getJSONArray("data");
						for(int i=0;i<arr.length();i++){
							JSONObject obj2=arr.getJSONObject(i);
							spzldataList.add(obj2.getString("name"));
							// Ids are stored as strings so they can be posted unchanged as the
							// spzl parameter.
							spzldataidList.add(""+obj2.getInt("id"));
						}
						
						// Only the name and id lists are filled on this worker thread; the spinner
						// rows are built afterwards in the handler on the main thread.
						handler_sxdatasucc.sendEmptyMessage(0);
					}else{
						Message mess=new Message();
						mess.obj=ztm;
						handler_sxdatafail.sendMessage(mess);
					}
					
				} catch (JSONException e) {
					// A malformed reply is only logged; no handler is notified.
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * These Handlers are built with the no-argument constructor during field initialisation, so
	 * they bind to the looper of the thread constructing the activity and handle their messages
	 * there, where the views can be touched.
	 */
	private Handler handler_sxdatafail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String ztm=(String) msg.obj;
			Toast.makeText(NongChanPinActivity.this, "请求所需数据失败,ztm为"+ztm, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Turns each loaded name into a row map, sets a default selection and refreshes the spinner. A
	 * second run would append the same rows again, because spzlList is never cleared.
	 */
	private Handler handler_sxdatasucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			for(int i=0;i<spzldataList.size();i++){
				Map<String, Object> map1=new HashMap<String, Object>();
				map1.put("title", spzldataList.get(i));
				spzlList.add(map1);
			}
			if(!spzldataidList.isEmpty()){
				// Gives xzspzlid the first id, so a post made without touching the spinner still
				// carries a category.
				xzspzlid=spzldataidList.get(0);
			}
			
			spzlAdapter.notifyDataSetChanged();
			
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}
	};
	
	private void httpUpDateFaBu(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// POST to the save method. title and type are fixed, gylb carries the
				// supply/demand flag, lat and lng carry the picked coordinates, and the text
				// fields are read at send time.
				String all_url=fuwuqi_url + "XNongZiGongXu.do";
				List <NameValuePair> params=new ArrayList<NameValuePair>();  
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("title", "农资供需"));
				params.add(new BasicNameValuePair("username", edit_name.getText().toString()));
				params.add(new BasicNameValuePair("lxfs", edit_phone.getText().toString()));
				params.add(new BasicNameValuePair("spzl",xzspzlid));
				params.add(new BasicNameValuePair("spmc", edit_spname.getText().toString()));
				params.add(new BasicNameValuePair("position", edit_weizhi.getText().toString()));
				params.add(new BasicNameValuePair("remark", edit_zysm.getText().toString()));
				params.add(new BasicNameValuePair("gylb", bz_xqgy));
				params.add(new BasicNameValuePair("lat", xqlat+""));
				params.add(new BasicNameValuePair("lng", xqlng+""));
				params.add(new BasicNameValuePair("u", uid));
				params.add(new BasicNameValuePair("type", "1"));
				
				HttpPostRequest postRe=new HttpPostRequest(NongChanPinActivity.this);
				String result=postRe.httpPostRequest(all_url, params);
				if(result==null||result.length()==0){
					// When the post returns nothing, the failure handler hides the overlay and
					// progress bar.
					handler_fabufail.obtainMessage(0, "").sendToTarget();
					return;
				}
				
				JSONObject obj;
				try {
					obj=new JSONObject(result);
					String ztm=obj.getString("ztm");
					if(ztm.equals("0")){
						// The what value 1 is not read by the success handler.
						handler_fabusucc.sendEmptyMessage(1);
					}else{
						Message mess=new Message();
						mess.obj=ztm;
						handler_fabufail.sendMessage(mess);
					}
				} catch (JSONException e) {
					// A parse error is reported through the failure handler.
					e.printStackTrace();
					handler_fabufail.obtainMessage(0, "").sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Reached by three paths: a server code other than "0", an empty reply and a parse error. The
	 * last two pass "", so the toast ends with an empty code.
	 */
	private Handler handler_fabufail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String ztm=(String) msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			Toast.makeText(NongChanPinActivity.this, "发布失败,ztm为"+ztm, Toast.LENGTH_LONG).show();
		}
	};
	
	private Handler handler_fabusucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongChanPinActivity.this, "发布成功,可在首页查看", Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//返回时未选位置则没有数据
		if(requestCode==9&&data!=null){
			xqlat=data.getDoubleExtra("xqlat", 0);
			xqlng=data.getDoubleExtra("xqlng", 0);
			xqwzstr=data.getStringExtra("xqwzstr");
			edit_weizhi.setText(xqwzstr);
		}
	}
	
	/**
	 * Returns true only when an active network exists and reports both connected and available; a
	 * null context or no active network gives false.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null) {
				if (mNetInfo.isConnected()) {
					return mNetInfo.isAvailable();
				}
			}
		}
		return false;
	}
}
