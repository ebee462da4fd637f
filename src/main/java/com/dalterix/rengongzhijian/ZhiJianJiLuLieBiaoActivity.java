/*
 * Shows a paged, searchable list of inspection records fetched from the server, and opens a detail
 * screen for the tapped record. onCreate reads the user id and the lx and zuoye extras. httpData
 * then posts a find request on a new thread, carrying the keyword in sousuoStr and the page in
 * pageNo. The response rows go into itemList, and on the main thread they are moved into dataList,
 * whose last row is a one-element marker: 有 means another page can be fetched and 无 means none.
 * Tapping the 有 row fetches the next page, the search button restarts from page 1, and the
 * volatile loading flag keeps a second request from starting while one runs.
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
import com.dalterix.adapter.ZhiJianJiLuFenYeLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiJianJiLuLieBiaoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	private EditText edit_sousuo;
	private Button bu_sousuo;
	private ListView listView;
	/**
	 * Built over dataList in onCreate; every code path that changes dataList is followed by
	 * notifyDataSetChanged on the main thread.
	 */
	private ZhiJianJiLuFenYeLieBiaoBaseAdapter mAdapter;

	/**
	 * Appended to fuwuqi_url, the base address read from PublicClass, to form the request URL.
	 */
	private String bufen_url = "NZhijian.do";
	private String fuwuqi_url;

	/**
	 * Rows shown by the list. A record row holds the time mark, xian and xingming joined by -->,
	 * and the id as text; after a load the last row is the one-element 有 or 无 marker.
	 */
	private List<List<String>> dataList;
	/**
	 * Filled on the worker thread with the rows of the latest response, then appended whole to
	 * dataList. It must be empty before each request, or the previous page's rows are appended a
	 * second time.
	 */
	private List<List<String>> itemList;

	/**
	 * The lx extra, sent as leixing and used by onItemClick to pick the detail screen; 3 picks the
	 * general screen whatever zuoye is.
	 */
	private String chuan_lx;
	private String chuan_zuoye;
	/**
	 * Page sent with the next request. It starts at 1 and grows by one only when a full page of 15
	 * rows arrives, so the 有 row always asks for the page after the last full one.
	 */
	private int pageNo = 1;
	// 是否正在加载数据
	private volatile boolean loading = false;

	/**
	 * Sent as key; it stays empty until a search is made, so the first load sends an empty key.
	 */
	private String sousuoStr = "";

	/**
	 * Read from the userid entry of the rgzjzhlogin_success preferences, with "" when absent, and
	 * sent as u.
	 */
	private String uid;

	/**
	 * The overlay and spinner are shown only by the search button, but every handler hides them.
	 */
	private ProgressBar proBar;
	private View blackView;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhijianjiluliebiao);

		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		SharedPreferences pref = getSharedPreferences("rgzjzhlogin_success",
				MODE_PRIVATE);
		uid = pref.getString("userid", "");

		Intent ii = getIntent();
		chuan_lx = ii.getStringExtra("lx");
		chuan_zuoye = ii.getStringExtra("zuoye");

		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("质检记录");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		blackView = findViewById(R.id.zhijianjiluliebiao_blackview);
		proBar = (ProgressBar)findViewById(R.id.zhijianjiluliebiao_probar);

		edit_sousuo = (EditText)findViewById(R.id.zhijianjiluliebiao_edit_sousuo);
		bu_sousuo = (Button)findViewById(R.id.zhijianjiluliebiao_button);
		bu_sousuo.setOnClickListener(this);

		listView = (ListView)findViewById(R.id.zhijianjiluliebiao_listview);
		listView.setOnItemClickListener(this);

		dataList = new ArrayList<>();
		itemList = new ArrayList<>();

		mAdapter = new ZhiJianJiLuFenYeLieBiaoBaseAdapter(ZhiJianJiLuLieBiaoActivity.this,dataList);
		listView.setAdapter(mAdapter);

		// Without a network the screen stays empty and nothing retries by itself; the search
		// button and the marker row check the network again.
		if(!isNetConnected(ZhiJianJiLuLieBiaoActivity.this)){
			Toast.makeText(ZhiJianJiLuLieBiaoActivity.this,"请连接网络",Toast.LENGTH_LONG).show();
			return;
		}

		// First load: page 1, empty key, and no overlay shown.
		httpData();


	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.biaoti_titleblack_image:
				finish();
				break;
			case R.id.zhijianjiluliebiao_button:
				if(!isNetConnected(ZhiJianJiLuLieBiaoActivity.this)){
					Toast.makeText(ZhiJianJiLuLieBiaoActivity.this,"请连接网络",Toast.LENGTH_LONG).show();
					return;
				}
				String search_data = edit_sousuo.getText().toString();
				// An empty box only shows a toast; the current keyword and list stay as they are.
				if(search_data.length() == 0){
					Toast.makeText(ZhiJianJiLuLieBiaoActivity.this,"请输入关键信息",Toast.LENGTH_LONG).show();
				}else if(!loading){
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
						// A new search resets both lists and pageNo to 1. Without this, results of
						// the old keyword would stay in the list and paging would continue from
						// the old page number. While a load runs the search does nothing.
						sousuoStr = edit_sousuo.getText().toString();
						dataList.clear();
						mAdapter.notifyDataSetChanged();
						itemList.clear();
						pageNo = 1;
						httpData();

				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The marker is always the last row and is the only row with one element, so the position
		// check plus get(0) tells it apart from record rows.
		if(position == dataList.size()-1 && dataList.get(position).get(0).equals("无")){
			Toast.makeText(ZhiJianJiLuLieBiaoActivity.this,"已全部加载完成",Toast.LENGTH_SHORT).show();
		}else if(position == dataList.size()-1 && dataList.get(position).get(0).equals("有")){
			if(!isNetConnected(ZhiJianJiLuLieBiaoActivity.this)){
				Toast.makeText(ZhiJianJiLuLieBiaoActivity.this,"请连接网络",Toast.LENGTH_SHORT).show();
				return;
			}
			if(loading){
				return;
			}
			loading = true;
			// Clearing is needed because the finished load appends all of itemList to dataList.
			itemList.clear();
			httpData();
		}else{
			// The record id at index 2 goes to the detail screen. Example: lx 1 with zuoye 8 opens
			// the NongJiShenGeng screen; lx 2 with zuoye 5 falls to the general branch and also
			// passes zylx 5. If lx is not 1, 2 or 3, no screen starts.
			if(chuan_lx.equals("3")){
				Intent iityb = new Intent(ZhiJianJiLuLieBiaoActivity.this,TongYongBanZhiJianJiLuXiangQingActivity.class);
				iityb.putExtra("id", dataList.get(position).get(2));
				startActivity(iityb);
			}else{
				if(chuan_zuoye.equals("1")){
					if(chuan_lx.equals("1")){
						Intent iinj = new Intent(ZhiJianJiLuLieBiaoActivity.this,NongJiShenSongZhiJianJiLuXiangQingActivity.class);
						iinj.putExtra("id", dataList.get(position).get(2));
						startActivity(iinj);
					}else if(chuan_lx.equals("2")){
						Intent iidk = new Intent(ZhiJianJiLuLieBiaoActivity.this,DiKuaiShenSongZhiJianJiLuXiangQingActivity.class);
						iidk.putExtra("id", dataList.get(position).get(2));
						startActivity(iidk);
					}
				}else if(chuan_zuoye.equals("8")){
					if(chuan_lx.equals("1")){
						Intent iinj = new Intent(ZhiJianJiLuLieBiaoActivity.this,NongJiShenGengZhiJianJiLuXiangQingActivity.class);
						iinj.putExtra("id", dataList.get(position).get(2));
						startActivity(iinj);
					}else if(chuan_lx.equals("2")){
						Intent iidk = new Intent(ZhiJianJiLuLieBiaoActivity.this,DiKuaiShenGengZhiJianJiLuXiangQingActivity.class);
						iidk.putExtra("id", dataList.get(position).get(2));
						startActivity(iidk);
					}
				}else if(chuan_zuoye.equals("2")){
					if(chuan_lx.equals("1")){
						Intent iinj = new Intent(ZhiJianJiLuLieBiaoActivity.this,NongJiTongFangTongZhiZhiJianJiLuXiangQingActivity.class);
						iinj.putExtra("id", dataList.get(position).get(2));
						startActivity(iinj);
					}else if(chuan_lx.equals("2")){
						Intent iidk = new Intent(ZhiJianJiLuLieBiaoActivity.this,DiKuaiNongTianShiYaoZhiJianJiLuXiangQingActivity.class);
						iidk.putExtra("id", dataList.get(position).get(2));
						startActivity(iidk);
					}
				}else{//所有作业的通用版
					if(chuan_lx.equals("1")){
						Intent iinj = new Intent(ZhiJianJiLuLieBiaoActivity.this,NongJiTongYongBanZhiJianJiLuXiangQingActivity.class);
						iinj.putExtra("id", dataList.get(position).get(2));
						iinj.putExtra("zylx", chuan_zuoye);
						startActivity(iinj);
					}else if(chuan_lx.equals("2")){
						Intent iidk = new Intent(ZhiJianJiLuLieBiaoActivity.this,DiKuaiTongYongBanZhiJianJiLuXiangQingActivity.class);
						iidk.putExtra("id", dataList.get(position).get(2));
						iidk.putExtra("zylx", chuan_zuoye);
						startActivity(iidk);
					}
				}
			}
		}

	}

	//加载请求数据
	private void httpData(){
		// Runs on a worker thread. dataList is changed on the UI thread through handler_suc,
		// right before it calls notifyDataSetChanged.
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads chuan_lx, sousuoStr, uid and pageNo at the time the thread runs.
				String all_url = fuwuqi_url+bufen_url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "find"));
				params.add(new BasicNameValuePair("leixing", chuan_lx));
				params.add(new BasicNameValuePair("zuoye",chuan_zuoye));
				params.add(new BasicNameValuePair("key", sousuoStr));
				params.add(new BasicNameValuePair("u", uid));
				params.add(new BasicNameValuePair("pageNo", pageNo+""));
				// The 15 here is the number the marker logic below compares against; changing one
				// without the other breaks the 有/无 decision.
				params.add(new BasicNameValuePair("pageSize","15"));

				HttpPostRequest postRe = new HttpPostRequest(ZhiJianJiLuLieBiaoActivity.this);
				String result = postRe.httpPostRequest(all_url,params);
				MyLog.e("tag","结果:"+result);
				// A null or empty response skips parsing and goes to handler_null.
				if(result == null || result.length() == 0){
					handler_null.sendEmptyMessage(0);
				}else{
					try {
						JSONObject obj = new JSONObject(result);
						// Rows are kept only when ztm exists and equals "0"; otherwise handler_ztm
						// reports it and dataList is left untouched.
						if(obj.has("ztm") && obj.getString("ztm").equals("0")){
							JSONArray arr = obj.getJSONArray("data");
							for(int i=0;i<arr.length();i++){
								JSONObject obj2 = arr.getJSONObject(i);
								List<String> ll = new ArrayList<>();
								ll.add(obj2.getString("timemark"));
								ll.add(obj2.getString("xian")+"-->"+obj2.getString("xingming"));
								// The numeric id is stored as text and later passed to detail
								// screens as the id extra.
								ll.add(obj2.getInt("id")+"");
								itemList.add(ll);
							}

							// The handlers are created on the main thread, so this runnable and
							// the message sent just after it run there in order. The rows are
							// therefore in dataList before handler_suc calls notifyDataSetChanged.
							handler_suc.post(new Runnable() { @Override public void run() {
							// First page, so there is no marker to remove. Example: 15 rows give
							// 16 entries ending in 有 and pageNo becomes 2; 4 rows give 5 entries
							// ending in 无; 0 rows give just 无.
							if(dataList.size() == 0){
								if(itemList.size() == 0){
									List<String> ll = new ArrayList<>();
									ll.add("无");
									dataList.add(ll);
								}else if(itemList.size() == 15){
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<>();
									ll.add("有");
									dataList.add(ll);
									pageNo++;
								}else if(itemList.size() < 15){
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<>();
									ll.add("无");
									dataList.add(ll);
								}else{
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<>();
									ll.add("无");
									dataList.add(ll);
								}
							}else{
								if(itemList.size() == 0){
									dataList.remove(dataList.size()-1);
									List<String> ll = new ArrayList<>();
									ll.add("无");
									dataList.add(ll);
								}else if(itemList.size() == 15){
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<>();
									ll.add("有");
									dataList.add(ll);
									pageNo++;
								}else if(itemList.size() < 15){
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<>();
									ll.add("无");
									dataList.add(ll);
								}else{
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll = new ArrayList<>();
									ll.add("无");
									dataList.add(ll);
								}
							}
							}});

							handler_suc.sendEmptyMessage(2);
						}else{
							handler_ztm.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						// Cleared here as well as in handler_ztm, so a parse error never leaves
						// the list locked.
						loading = false;
						e.printStackTrace();
						handler_ztm.sendEmptyMessage(1);
					}
				}
			}
		}).start();
	}

	// 判断网络是否连接
	public boolean isNetConnected(Context context) {
		// Returns false for a null context or when there is no connected active network; otherwise
		// it returns isAvailable.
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
	 * Clearing loading lets the user retry through search or the marker row.
	 */
	private Handler handler_null = new Handler(){//获取的json为null
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhiJianJiLuLieBiaoActivity.this,"返回数据为null",Toast.LENGTH_LONG).show();
		}
	};

	private Handler handler_ztm = new Handler(){//json中的ztm不为"0"
		public void handleMessage(Message msg) {
			loading = false;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZhiJianJiLuLieBiaoActivity.this,"返回ztm不为0",Toast.LENGTH_LONG).show();
		}
	};


	/**
	 * Runs after the runnable posted from httpData, so the adapter sees the rows and the new
	 * marker.
	 */
	private Handler handler_suc = new Handler(){//json请求成功
		public void handleMessage(Message msg) {
			loading = false;
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			if(dataList.size() == 0){
				Toast.makeText(ZhiJianJiLuLieBiaoActivity.this,"无质检记录",Toast.LENGTH_LONG).show();
			}
		}
	};

}
