/*
 * Shows a paged list of people loaded from a server, where the list's last entry is a one-field
 * marker row ("有" means more pages exist, "无" means none). httpData posts a request on a
 * background thread, turns the JSON reply into rows of nine strings, and posts a merge step to the
 * main thread, where only the newest request (requestNo) may change the lists. Tapping the marker
 * loads the next page after lastid, and tapping a person opens a detail screen. A result code of 2
 * or 3 from a child screen resets lastid and reloads from the first page, and the three handlers
 * hide the overlay and progress bar.
 */
package com.dalterix.hezuosheguanli;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.RenYuanGuanLiBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenYuanGuanLiActivity extends Activity implements AdapterView.OnItemClickListener{

	private String uid;
	private String fuwuqi_url;
	
	private TextView biaotiText;
	private ImageView blackImage;
	private View blackView;
	private ProgressBar proBar;
	private ListView mListView;
	private RenYuanGuanLiBaseAdapter mAdapter;
	/**
	 * Holds only the most recently fetched page; it is cleared and refilled inside each merge
	 * before being appended to dataList.
	 */
	private List<List<String>> itemList;
	/**
	 * Backs the adapter. After each successful merge its last entry is a single-element marker
	 * row, so its size is the person count plus one.
	 */
	private List<List<String>> dataList;
	private LinearLayout addLinear;
	
	/**
	 * Page size sent to the server. The merge compares page sizes with the literal 15, so the two
	 * must agree for the "有" marker to appear.
	 */
	private String tiao = "15";
	/**
	 * Id of the last row received, sent as lastId so the server continues after it; "0" asks for
	 * the first page.
	 */
	private String lastid = "0";
	/**
	 * Number of the latest request; results of older requests are ignored.
	 */
	private int requestNo = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renyuanguanli);
		
		CloseActivityClass.activityList.add(this);
		
		SharedPreferences sp1 = getSharedPreferences("hzszhlogin_success", Activity.MODE_PRIVATE);
		uid = sp1.getString("userid2", "");
		
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("人员管理");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				finish();
			}
		});
		
		blackView = findViewById(R.id.renyuanguanli_blackview);
		proBar = (ProgressBar) findViewById(R.id.renyuanguanli_probar);
		
		dataList = new ArrayList<List<String>>();
		itemList = new ArrayList<List<String>>();
		mListView = (ListView) findViewById(R.id.renyuanguanli_listView);
		mAdapter = new RenYuanGuanLiBaseAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		addLinear = (LinearLayout) findViewById(R.id.renyuanguanli_addLinear);
		addLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent ii = new Intent(RenYuanGuanLiActivity.this,RenShiGuanLiAddPeopleActivity.class);
				ii.putExtra("id", "0");
				startActivityForResult(ii,3);
			}
		});
		
		// Without a network no request is made, so dataList stays empty with no marker row.
		if(!isNetConnected(RenYuanGuanLiActivity.this)){
			Toast.makeText(RenYuanGuanLiActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpData();
	}

	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only the last position can hold the marker. For example, with 15 people plus the marker
		// the size is 16 and position 15 is the marker; "无" means nothing more to load.
		if(arg2 == dataList.size()-1 && dataList.get(arg2).get(0).equals("无")){
			Toast.makeText(RenYuanGuanLiActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if(arg2 == dataList.size()-1 && dataList.get(arg2).get(0).equals("有")){
			if(!isNetConnected(RenYuanGuanLiActivity.this)){
				Toast.makeText(RenYuanGuanLiActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			itemList.clear();
			// lastid is left as is, so this request fetches the page after the rows already shown.
			httpData();
		}else{
			Intent ii = new Intent(RenYuanGuanLiActivity.this,RenYuanGuanLiXiangQingActivity.class);
			// The cast holds because httpData builds every row as an ArrayList.
			ArrayList<String> ll = (ArrayList<String>) dataList.get(arg2);
			ii.putStringArrayListExtra("data", ll);
			startActivityForResult(ii,1);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing dataList sends the next merge into its first-page branch, and lastid "0" makes
		// the server start from the beginning.
		if(resultCode == 2 || resultCode == 3){
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			dataList.clear();
			itemList.clear();
			lastid = "0";
			httpData();
		}
	}
	
	/**
	 * 进入外界网络
	 */
	private void httpData() {
		// Taking a new number here makes any earlier request still in flight fail the check in the
		// posted merge, so its page is dropped.
		final int no = ++requestNo;
		// Captured at call time so a reset of lastid before the thread runs cannot change this
		// request's parameter.
		final String reqLastid = lastid;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url = fuwuqi_url+"HzsUser.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "list"));
				params.add(new BasicNameValuePair("tiao",tiao));
				params.add(new BasicNameValuePair("lastId",reqLastid));
				params.add(new BasicNameValuePair("u",uid));
				HttpPostRequest postRe = new HttpPostRequest(RenYuanGuanLiActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:"+result);
				if(result != null && result.length() != 0){
					try {
						JSONObject obj = new JSONObject(result);
						String ztm = obj.getString("ztm");
						if(ztm.equals("0")){
							JSONArray arr = obj.getJSONArray("data");
							final List<List<String>> page = new ArrayList<List<String>>();
							// An array lets the loop set the value while the posted runnable reads
							// it; starting from reqLastid keeps lastid unchanged when the page is
							// empty.
							final String[] pageLastid = {reqLastid};
							for(int i=0;i<arr.length();i++){
								JSONObject obj2 = arr.getJSONObject(i);
								List<String> ll = new ArrayList<String>();
								// This add order fixes each row's positions: bianhao at 0 through
								// age at 8, with id at 7.
								ll.add(""+obj2.getInt("bianhao"));                //编号
								ll.add(obj2.getString("name"));                   //名字
								ll.add(""+obj2.getInt("sex"));            //性别
								ll.add(obj2.getString("birthday"));       //生日
								ll.add(obj2.getString("phone"));                  //联系方式
								ll.add(obj2.getString("address"));                //当前地址
								ll.add(obj2.getString("cardphoto"));                                    //身份证图片
								ll.add(""+obj2.getInt("id"));               //id
								ll.add(""+obj2.getInt("age"));               //年龄
								
								page.add(ll);
								if(i == arr.length()-1){
									pageLastid[0] = ""+obj2.getInt("id");
								}
							}
							handler_ztmzq.post(new Runnable() {
								@Override
								public void run() {
							// Stale replies are discarded here on the main thread, where requestNo
							// is also incremented, so the check needs no locking.
							if(no != requestNo){
								return;
							}
							itemList.clear();
							itemList.addAll(page);
							lastid = pageLastid[0];
							// First page: for example, 15 rows give 15 people plus "有" (16
							// entries), 7 rows give 7 plus "无", and 0 rows give only "无".
							if(dataList.size() == 0){
								if(itemList.size() == 0){
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else if(itemList.size() == 15){
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								}else if(itemList.size() < 15){
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else{
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							}else{
								// Later pages replace the old marker. For example, 16 entries plus
								// a 4-row page: remove the marker (15), append 4 (19), add "无"
								// (20).
								if(itemList.size() == 0){
									dataList.remove(dataList.size() - 1);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else if(itemList.size() == 15){
									dataList.remove(dataList.size() - 1);
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								}else if(itemList.size() < 15){
									dataList.remove(dataList.size() - 1);
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else{
									dataList.remove(dataList.size() - 1);
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							}
							mAdapter.notifyDataSetChanged();
							// Routes through handleMessage to hide the overlay and progress bar
							// after the list is refreshed.
							handler_ztmzq.sendEmptyMessage(1);
								}
							});
						}else if(ztm.equals("000103")){
							handler_ztmcanshu.sendEmptyMessage(2);
						}else{
							Message mess = new Message();
							mess.obj = ztm;
							handler_ztmother.sendMessage(mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure is reported through the unknown-status handler with the
						// text "null".
						handler_ztmother.sendMessage(handler_ztmother.obtainMessage(0, "null"));
					}
				} else {
					// A null or empty reply ends the load as an unknown status does.
					handler_ztmother.sendMessage(handler_ztmother.obtainMessage(0, "null"));
				}
			}
		}).start();
		
	}

	/**
	 * Handles unknown status codes, parse failures and empty replies, showing the status text in a
	 * toast.
	 */
	private Handler handler_ztmother = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			Toast.makeText(RenYuanGuanLiActivity.this, "ztm为"+ztm, Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_ztmcanshu = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(RenYuanGuanLiActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Also the target of the posted merge runnable. A posted Runnable runs directly, so only
	 * sendEmptyMessage reaches handleMessage.
	 */
	private Handler handler_ztmzq = new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Returns true only when an active network exists and reports both connected and available; a
	 * null context gives false.
	 */
	public boolean isNetConnected(Context context){
        if(context !=null){
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if(mNetInfo !=null && mNetInfo.isConnected()){
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }
}
