/*
 * Loads inspection records for the township, village and acceptance type received as extras, one
 * page at a time, from a server POST endpoint. An optional keyword from the search box is sent
 * with each request. httpData posts on a background thread and parses one page into itemList. It
 * then posts a runnable to the main thread that appends that page to dataList, followed by a
 * single marker row, "有" if more may follow or "无" if not. Paging state is shared through lastid,
 * itemList and the loading flag. Search and a result of 1 from the detail screen reset lastid to
 * "0" and clear the lists, while tapping the "有" row loads the next page from the current lastid.
 */
package com.dalterix.rengongzhijian;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.adapter.HanCeGaiZaoZhiJianLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HanCeGaiZaoYSLXZhiJianLieBiaoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Server base address; bufen_url is appended to form the request URL.
	 */
	private String fuwuqi_url;
	private String bufen_url = "Ncsgz.do";
	private TextView biaotiText;
	private ImageView blackImage;
	private View blackView;
	private ProgressBar proBar;
	private ListView listView;
	private EditText edit_sousuo;
	private Button bu_sousuo;
	private String uid;
	private String chuan_xiang;
	private String chuan_cun;
	private String chuan_yslx;
	//数据
	private List<List<String>> dataList;
	private HanCeGaiZaoZhiJianLieBiaoBaseAdapter mAdapter;
	/**
	 * Paging cursor sent as lastID; set to the id of the last record in each non-empty page, and
	 * "0" starts from the first page.
	 */
	private String lastid = "0";
	/**
	 * Page size sent to the server; the marker logic compares page sizes with the literal 15, so a
	 * different value here would mark full pages as complete.
	 */
	private String tiao = "15";
	/**
	 * Records from the latest response only; cleared before each further request.
	 */
	private List<List<String>> itemList;
	// 是否正在加载
	private volatile boolean loading = false;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hancegaizaoyslxzhijianliebiao);
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		SharedPreferences sp = getSharedPreferences("rgzjzhlogin_success",MODE_PRIVATE);
		// Empty string if no user id is stored; sent as parameter "u".
		uid = sp.getString("userid", "");
		//接收数据
		Intent ii = getIntent();
		chuan_xiang = ii.getStringExtra("xiang");
		chuan_cun = ii.getStringExtra("cun");
		chuan_yslx = ii.getStringExtra("yslx");
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		// String concatenation prints "null" for a missing extra.
		biaotiText.setText(chuan_xiang + chuan_cun);
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		blackView = findViewById(R.id.hancegaizaozhijianliebiao_blackview);
		proBar = (ProgressBar)findViewById(R.id.hancegaizaozhijianliebiao_probar);
		edit_sousuo = (EditText)findViewById(R.id.hancegaizaoyslxliebiao_edit_sousuo);
		bu_sousuo = (Button)findViewById(R.id.hancegaizaoyslxliebiao_button);
		bu_sousuo.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.hancegaizaozhijianliebiao_listview);
		dataList = new ArrayList<List<String>>();
		itemList = new ArrayList<List<String>>();
		mAdapter = new HanCeGaiZaoZhiJianLieBiaoBaseAdapter(this, dataList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// With no network the list stays empty until the user taps search.
		if (isNetConnected(this) == false) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
		} else {
			// 获取网络数据
			httpData();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.biaoti_titleblack_image:
				finish();
				break;
			case R.id.hancegaizaoyslxliebiao_button:
				if(isNetConnected(this) == false) {
					Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
				}else if (!loading) {
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					// Old rows are cleared and redrawn at once, and lastid goes back to "0", so
					// the search restarts at the first page using the current box text.
					dataList.clear();
					mAdapter.notifyDataSetChanged();
					itemList.clear();
					lastid = "0";
					httpData();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// After a successful load the last row is always a one-element marker. Example: 15 records
		// plus "有" gives 16 rows, and tapping position 15 loads the next page.
		if(position == dataList.size()-1 && dataList.get(position).get(0).equals("无")){
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if(position == dataList.size()-1 && dataList.get(position).get(0).equals("有")){
			if(isNetConnected(this) == false)//判断网络连接
			{
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			}
			else if (!loading)//有网络
			{
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				// dataList and lastid are kept, so the next page is appended where the marker was.
				itemList.clear();
				httpData();
			}
		}else {
			// Any other row is a record list built as an ArrayList, so the cast holds; it is sent
			// whole as "data".
			Intent ii = new Intent(this, HanCeGaiZaoZhiJianXiangQingActivity.class);
			ii.putExtra("xiang",chuan_xiang);
			ii.putExtra("cun",chuan_cun);
			ii.putStringArrayListExtra("data", (ArrayList<String>) dataList.get(position));
			startActivityForResult(ii, 2);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 1 from the detail screen triggers a full reload from the first page, unless a
		// load is still running.
		if(requestCode == 2 && resultCode == 1 && !loading){
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			itemList.clear();
			lastid = "0";
			httpData();
		}
	}

	/**
	 * The handlers are created on the main thread, so their messages run there and may touch
	 * views; this one reports a null or empty response.
	 */
	private Handler handler_null = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HanCeGaiZaoYSLXZhiJianLieBiaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Reports a ztm other than "0", a missing ztm, or a JSON parse error.
	 */
	private Handler handler_ztm = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HanCeGaiZaoYSLXZhiJianLieBiaoActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		}
	};
	private Handler handler_suc = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// Runs on the main thread, right after the posted change to dataList.
			mAdapter.notifyDataSetChanged();
			if(dataList.size() == 0){
				Toast.makeText(HanCeGaiZaoYSLXZhiJianLieBiaoActivity.this, "无质检记录", Toast.LENGTH_LONG).show();
			}
		};
	};
	/**
	 * Posts the query on a background thread and adds the result to dataList with one trailing
	 * marker row. A JSONException is printed and shown through handler_ztm.
	 */
	private void httpData(){
		// Set on the calling thread before the worker starts, so a second tap is blocked at once.
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = fuwuqi_url+bufen_url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m","find"));
				params.add(new BasicNameValuePair("xiang",chuan_xiang));
				params.add(new BasicNameValuePair("cun",chuan_cun));
				params.add(new BasicNameValuePair("lastID",lastid));
				params.add(new BasicNameValuePair("tiao",tiao));
				params.add(new BasicNameValuePair("yslx",chuan_yslx));
				// The keyword is whatever text is in the box when the worker runs.
				params.add(new BasicNameValuePair("key",edit_sousuo.getText().toString()));
				params.add(new BasicNameValuePair("u",uid));
				HttpPostRequest postRe = new HttpPostRequest(HanCeGaiZaoYSLXZhiJianLieBiaoActivity.this);
				String result = postRe.httpPostRequest(url, params);
				MyLog.e("tag", "结果:"+result);
				if(result == null || result.length() == 0){
					handler_null.sendEmptyMessage(0);
				}else {
					try {
						JSONObject obj = new JSONObject(result);
						// A response without ztm counts as a failure.
						if(obj.has("ztm") && obj.getString("ztm").equals("0")){
							JSONArray arr = obj.getJSONArray("data");
							for(int i = 0;i<arr.length();i++){
								JSONObject obj2 = arr.getJSONObject(i);
								// Field order fixes the indexes read elsewhere: 0 is the holder
								// name and 10 is the record id.
								List<String> ll = new ArrayList<String>();
								ll.add(obj2.getString("hzxm"));//户主姓名
								ll.add(obj2.getString("idcard"));//身份证号
								ll.add(obj2.getString("lxfs"));//联系方式
								ll.add(obj2.getString("sgdw"));//施工单位
								ll.add(obj2.getString("sgfzr"));//施工负责人
								ll.add(obj2.getString("csbh"));//测试编号
								// yslx and id are read as ints and stored as strings.
								ll.add(""+obj2.getInt("yslx"));//验收类型
								ll.add(obj2.getString("remark"));//备注
								ll.add(obj2.getString("cscontent"));//测试内容
								ll.add(obj2.getString("createtime"));//创建时间
								ll.add(""+obj2.getInt("id"));//ID
								itemList.add(ll);
								//获取lastid
								if(i == arr.length()-1){
									lastid = ""+obj2.getInt("id");
								}
							}
							// dataList changes only inside this runnable on the main thread;
							// message 2 is queued after it on the same handler, so the refresh
							// sees the new rows.
							handler_suc.post(new Runnable() { @Override public void run() {
							// First page, so there is no earlier marker to remove.
							if(dataList.size() == 0){
								if(itemList.size() == 0){//返回没有数据
									List<String> ll = new ArrayList<String>();
									ll.add("无");//如果为无则表明是已经加载完成
									dataList.add(ll);
								}else if(itemList.size() == 15){//返回15个数据
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("有");//如果为有则表明还可以继续加载
									dataList.add(ll);
								}else if(itemList.size() < 15){
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");//如果为无则表明是已经加载完成
									dataList.add(ll);
								}else{
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");//如果为无则表明是已经加载完成
									dataList.add(ll);
								}
							}else{
								// Later pages first remove the old marker, so only one stays at
								// the end. Example: with 16 rows (15 records plus "有") and a page
								// of 4, the list drops to 15, grows to 19, then ends at 20 with
								// "无".
								if(itemList.size() == 0){
									dataList.remove(dataList.size()-1);
									List<String> ll = new ArrayList<String>();
									ll.add("无");//如果为无则表明是已经加载完成
									dataList.add(ll);
								}else if(itemList.size() == 15){
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("有");//如果为有则表明还可以继续加载
									dataList.add(ll);
								}else if(itemList.size() < 15){
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");//如果为无则表明是已经加载完成
									dataList.add(ll);
								}else{
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");//如果为无则表明是已经加载完成
									dataList.add(ll);
								}
							}
							}});
							// Hides the progress views, clears loading and refreshes the adapter.
							handler_suc.sendEmptyMessage(2);
						}else{
							handler_ztm.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						// Records parsed before the error stay in itemList but are not shown; the
						// next request clears them.
						e.printStackTrace();
						handler_ztm.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}
	// 判断手机网络是否连接
	public boolean isNetConnected(Context context) {
		// A null context, no active network, or a network that is not both connected and available
		// all give false.
		if (context != null) {
			// 得到网络连接管理类的对象
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 得到网络连接信息
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			// 如果当前手机处于联网状态
			if (mNetInfo != null) {
				// 判断是否是连通状态
				if (mNetInfo.isConnected()) {
					// 判断当前手机是否能正确连接
					return mNetInfo.isAvailable();
				}
			}
		}
		return false;
	}
}
