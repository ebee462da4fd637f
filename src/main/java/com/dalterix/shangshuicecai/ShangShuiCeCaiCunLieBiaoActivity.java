/*
 * Shows a searchable list of name/code pairs fetched from the server for the "xiang" and "code"
 * extras this screen was started with, and opens ShangShuiCeCaiZhiJianLieBiaoActivity for the
 * tapped row. onCreate reads the server base URL and the stored user id, wires up the list and
 * search box, and calls httpData only when a network is connected. httpData sends a POST on a
 * worker thread, parses the JSON and hands the results to three main-thread handlers.
 * cunList/cuncodeList keep every returned row while dataList/datacodeList keep the filtered rows
 * on show, and each pair stays index-aligned so a position maps to its code.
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

public class ShangShuiCeCaiCunLieBiaoActivity extends Activity implements OnClickListener,OnItemClickListener{
	private TextView biaotiText;
	private ImageView blackImage;
	private String fuwuqi_url;
	/**
	 * Path appended to fuwuqi_url to form the request URL in httpData.
	 */
	private String bufen_url = "wxCgXinxi.do";
	/**
	 * Empty string when no "userid" is stored; it is sent unchanged as the "u" parameter.
	 */
	private String uid;
	private View blackView;
	private ProgressBar proBar;
	private EditText edit_sousuo;
	private Button bu_sousuo;
	/**
	 * Every row the server returned, in response order; index i here belongs with index i of
	 * cuncodeList.
	 */
	private List<String> cunList;
	private List<String> cuncodeList;
	/**
	 * Rows currently on show; the adapter reads dataList, and datacodeList supplies the code at
	 * the same index.
	 */
	private List<String> dataList;
	private List<String> datacodeList;
	private HanCeGaiZaoXiangCunLieBiaoBaseAdapter mAdapter;
	private ListView listView;
	/**
	 * Values of the "xiang" and "code" extras: the first builds the title and is forwarded on tap,
	 * the second is sent as the "code" request parameter.
	 */
	private String chuan_xiang;
	private String chuan_xcode;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhijianjiluliebiao);
		PublicClass pc = new PublicClass();
		this.fuwuqi_url = pc.SSFUWUQI;
		SharedPreferences mShare = getSharedPreferences("sscjzhlogin_success", MODE_PRIVATE);
		uid = mShare.getString("userid", "");
		Intent ii = getIntent();
		chuan_xiang = ii.getStringExtra("xiang");
		chuan_xcode = ii.getStringExtra("code");
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("商水"+chuan_xiang);
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		blackView = findViewById(R.id.zhijianjiluliebiao_blackview);
		proBar = (ProgressBar) findViewById(R.id.zhijianjiluliebiao_probar);
		edit_sousuo = (EditText) findViewById(R.id.zhijianjiluliebiao_edit_sousuo);
		bu_sousuo = (Button) findViewById(R.id.zhijianjiluliebiao_button);
		bu_sousuo.setVisibility(View.GONE);
		cunList = new ArrayList<String>();
		cuncodeList = new ArrayList<String>();
		dataList = new ArrayList<String>();
		datacodeList = new ArrayList<String>();
		listView = (ListView) findViewById(R.id.zhijianjiluliebiao_listview);
		// The adapter is given dataList itself, so later changes to that list show up after
		// notifyDataSetChanged.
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
				// An empty box restores the full list; otherwise only names containing the text
				// are kept, together with their codes. Example: names "A1", "B2", "A3" and the
				// text "A" leave "A1" and "A3" at positions 0 and 1, with their codes at the same
				// positions.
				if (edit_sousuo.getText().toString().length()==0) {
					dataList.clear();
					datacodeList.clear();
					dataList.addAll(cunList);
					datacodeList.addAll(cuncodeList);
					mAdapter = null;
					// A fresh adapter over the same dataList is installed after each edit, which
					// also redraws the list.
					mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(ShangShuiCeCaiCunLieBiaoActivity.this,dataList);
					listView.setAdapter(mAdapter);
				}else{
					dataList.clear();
					datacodeList.clear();
					for(int i=0;i<cunList.size();i++){
						if(cunList.get(i).contains(edit_sousuo.getText().toString())){
							dataList.add(cunList.get(i));
							datacodeList.add(cuncodeList.get(i));
						}
					}
					mAdapter = null;
					mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(ShangShuiCeCaiCunLieBiaoActivity.this,dataList);
					listView.setAdapter(mAdapter);
				}
			}
		});
		// Without an active connection only a toast is shown and nothing is requested, so the list
		// stays empty.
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
		// Forwards chuan_xiang together with the tapped name and the code at the same position in
		// datacodeList.
		Intent ii = new Intent(this, ShangShuiCeCaiZhiJianLieBiaoActivity.class);
		ii.putExtra("xiang",chuan_xiang);
		ii.putExtra("cun",dataList.get(i));
		ii.putExtra("code",datacodeList.get(i));
		startActivity(ii);
	}

	/**
	 * Reached when the request returns null, an empty body or one that isn't readable JSON.
	 */
	private Handler handler_null = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ShangShuiCeCaiCunLieBiaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Shows the server's "msg" when "ztm" is missing or not "0", and hides the loading overlay.
	 */
	private Handler handler_ztm = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String mm = (String) msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ShangShuiCeCaiCunLieBiaoActivity.this, mm, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Hides the overlay and progress bar and refreshes the adapter, once the rows have been
	 * appended.
	 */
	private Handler handler_suc = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String mm = (String) msg.obj;
			Toast.makeText(ShangShuiCeCaiCunLieBiaoActivity.this, mm, Toast.LENGTH_LONG).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	};
	/**
	 * Runs the POST with m=getArea, the received code and the user id on a new thread. Views may
	 * only be touched on the main thread, so every list and view change goes through the handlers,
	 * which were created with the activity and run on the main thread.
	 */
	public void httpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = fuwuqi_url + bufen_url;
				List<NameValuePair> parms = new ArrayList<>();
				parms.add(new BasicNameValuePair("m", "getArea"));
				parms.add(new BasicNameValuePair("code", chuan_xcode));
				parms.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(ShangShuiCeCaiCunLieBiaoActivity.this);
				String result = postRe.httpPostRequest(url, parms);
				MyLog.e("tag", "结果:" + result);
				// A null or empty result goes to handler_null without any parsing.
				if (result == null || result.length() == 0) {
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					// Success only when "ztm" equals the string "0"; a missing key or any other
					// value routes "msg" to handler_ztm.
					if (obj.has("ztm") && obj.getString("ztm").equals("0")) {
						JSONArray arr = obj.getJSONArray("data");
						// Rows are gathered into local lists first, so the shared lists are only
						// changed on the main thread.
						final List<String> names = new ArrayList<String>();
						final List<String> codes = new ArrayList<String>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj2 = arr.getJSONObject(i);
							names.add(obj2.getString("name"));
							codes.add(obj2.getString("code"));
						}
						// Posted before the success message on the same handler, so the rows are
						// appended before handleMessage calls notifyDataSetChanged. The current
						// search text filters the new rows, and an empty box matches every name
						// because contains("") is true.
						handler_suc.post(new Runnable() {
							@Override
							public void run() {
								cunList.addAll(names);
								cuncodeList.addAll(codes);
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
	 * True only when a context is given and there is an active network that is both connected and
	 * available; a null context gives false.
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
