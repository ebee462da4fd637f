/*
 * Shows a searchable list of name/code pairs fetched from the server with a fixed code, and opens
 * ShangShuiCeCaiCunLieBiaoActivity for the tapped row. onCreate reads the server base URL and the
 * stored user id, wires up the list and search box, and calls httpData only when a network is
 * connected. httpData sends a POST on a worker thread and reports through three main-thread
 * handlers. xiangList/xiangcodeList keep every returned row while dataList/datacodeList keep the
 * filtered rows on show, and each pair stays index-aligned so a position maps to its code.
 */
package com.dalterix.shangshuicecai;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.dalterix.adapter.HanCeGaiZaoXiangCunLieBiaoBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangShuiCeCaiXiangZhenLieBiaoActivity extends Activity implements OnClickListener,OnItemClickListener{
	private TextView biaotiText;
	private ImageView blackImage;
	private String fuwuqi_url;
	/**
	 * Path appended to fuwuqi_url to form the request URL.
	 */
	private String bufen_url = "wxCgXinxi.do";
	/**
	 * Empty string when no "userid" is stored; it is sent unchanged as "u".
	 */
	private String uid;
	private View blackView;
	private ProgressBar proBar;
	private EditText edit_sousuo;
	private Button bu_sousuo;
	/**
	 * All rows from the response in order; xiangcodeList holds the code for the same index.
	 */
	private List<String> xiangList;
	private List<String> xiangcodeList;
	/**
	 * Filtered rows shown by the adapter, with the matching codes in datacodeList at the same
	 * index.
	 */
	private List<String> dataList;
	private List<String> datacodeList;
	private HanCeGaiZaoXiangCunLieBiaoBaseAdapter mAdapter;
	private ListView listView;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhijianjiluliebiao);
		PublicClass pc = new PublicClass();
		this.fuwuqi_url = pc.SSFUWUQI;
		SharedPreferences mShare = getSharedPreferences("sscjzhlogin_success", MODE_PRIVATE);
		uid = mShare.getString("userid", "");
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("商水乡镇");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		blackView = findViewById(R.id.zhijianjiluliebiao_blackview);
		proBar = (ProgressBar) findViewById(R.id.zhijianjiluliebiao_probar);
		edit_sousuo = (EditText) findViewById(R.id.zhijianjiluliebiao_edit_sousuo);
		bu_sousuo = (Button) findViewById(R.id.zhijianjiluliebiao_button);
		bu_sousuo.setVisibility(View.GONE);
		xiangList = new ArrayList<String>();
		xiangcodeList = new ArrayList<String>();
		dataList = new ArrayList<String>();
		datacodeList = new ArrayList<String>();
		listView = (ListView) findViewById(R.id.zhijianjiluliebiao_listview);
		// The adapter wraps dataList itself, so appended rows appear after notifyDataSetChanged.
		mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(this,dataList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		edit_sousuo.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// An empty box restores every row; otherwise only names containing the text are
				// kept. Example: names "X1", "Y2", "X3" and the text "X" give "X1", "X3" with
				// their codes at positions 0 and 1.
				if (edit_sousuo.getText().toString().length()==0) {
					dataList.clear();
					datacodeList.clear();
					dataList.addAll(xiangList);
					datacodeList.addAll(xiangcodeList);
					mAdapter = null;
					mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(ShangShuiCeCaiXiangZhenLieBiaoActivity.this,dataList);
					listView.setAdapter(mAdapter);
				}else{
					dataList.clear();
					datacodeList.clear();
					for(int i=0;i<xiangList.size();i++){
						if(xiangList.get(i).contains(edit_sousuo.getText().toString())){
							dataList.add(xiangList.get(i));
							datacodeList.add(xiangcodeList.get(i));
						}
					}
					mAdapter = null;
					// A new adapter over the same dataList is set after each edit, which redraws
					// the list.
					mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(ShangShuiCeCaiXiangZhenLieBiaoActivity.this,dataList);
					listView.setAdapter(mAdapter);
				}
			}
		});
		// Without a connection only a toast is shown and no request is made.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
		}else{
			httpData();
		}
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.biaoti_titleblack_image:
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent ii = new Intent(this, ShangShuiCeCaiCunLieBiaoActivity.class);
		// The tapped name and its code become the "xiang" and "code" extras that
		// ShangShuiCeCaiCunLieBiaoActivity reads for its title and its own request.
		ii.putExtra("xiang",dataList.get(i));
		ii.putExtra("code",datacodeList.get(i));
		startActivity(ii);
	}

	/**
	 * Handles a null, empty or unreadable response body.
	 */
	private Handler handler_null = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ShangShuiCeCaiXiangZhenLieBiaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Used when "ztm" is absent or not "0". It shows the server message and hides the overlay.
	 */
	private Handler handler_ztm = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String mm = (String) msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ShangShuiCeCaiXiangZhenLieBiaoActivity.this, mm, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Runs after the posted runnable has appended the rows: it shows the server's "msg", hides the
	 * overlay and progress bar, and refreshes the adapter.
	 */
	private Handler handler_suc = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String mm = (String) msg.obj;
			Toast.makeText(ShangShuiCeCaiXiangZhenLieBiaoActivity.this, mm, Toast.LENGTH_LONG).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Does the network call on a new thread and appends every returned town to the full lists, and
	 * to the shown lists if it matches the search text.
	 */
	public void httpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = fuwuqi_url + bufen_url;
				List<NameValuePair> parms = new ArrayList<>();
				parms.add(new BasicNameValuePair("m", "getArea"));
				// This screen always sends the same code, while the next screen sends whichever
				// code it receives.
				parms.add(new BasicNameValuePair("code", "411623"));
				parms.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(ShangShuiCeCaiXiangZhenLieBiaoActivity.this);
				String result = postRe.httpPostRequest(url, parms);
				MyLog.e("tag", "结果:" + result);
				// A null or empty body skips parsing and goes to handler_null.
				if (result == null || result.length() == 0) {
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// Only a "ztm" equal to the string "0" is read as success; anything else shows
					// "msg" through handler_ztm.
					if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
						JSONArray arr = obj.getJSONArray("data");
						// Parsed into local lists on the worker thread; the shared lists are
						// touched only in the posted runnable.
						final List<String> names = new ArrayList<String>();
						final List<String> codes = new ArrayList<String>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj2 = arr.getJSONObject(i);
							names.add(obj2.getString("name"));
							codes.add(obj2.getString("code"));
						}
						// Posted ahead of the success message on the same handler, so the rows are
						// in place before notifyDataSetChanged runs. An empty search box adds
						// every name, since contains("") is true.
						handler_suc.post(new Runnable() {
							@Override
							public void run() {
								xiangList.addAll(names);
								xiangcodeList.addAll(codes);
								for(int i=0;i<names.size();i++){
									if(names.get(i).contains(edit_sousuo.getText().toString())){
										dataList.add(names.get(i));
										datacodeList.add(codes.get(i));
									}
								}
							}
						});
						Message mes = new Message();
						mes.obj = obj.getString("msg");
						handler_suc.sendMessage(mes);
					}else{
						Message mes = new Message();
						mes.obj = obj.getString("msg");
						handler_ztm.sendMessage(mes);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_null.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * Returns false for a null context, no active network, or one that is not connected; otherwise
	 * it returns whether that network is available.
	 */
	public boolean isNetConnected(Context context){
		if (context != null){
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if(null!=mNetInfo && mNetInfo.isConnected()){
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}
