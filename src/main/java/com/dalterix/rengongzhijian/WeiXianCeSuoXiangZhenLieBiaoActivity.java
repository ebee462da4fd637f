/*
 * Shows a searchable list of townships fetched from a server and opens the village list for the
 * one tapped. onCreate reads the user id from a preference file chosen by the "bz" extra, wires
 * the search box, and, if a network is up, calls httpData to send the request on a worker thread.
 * The reply is parsed there and then handed to the main thread through three handlers: one for
 * empty or unparsable replies, one for a non-zero status and one for success. Two pairs of
 * parallel lists are shared: xiangList and xiangcodeList hold every township and its code, while
 * dataList and datacodeList hold the rows shown, which the adapter and onItemClick both index.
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
import android.text.Editable;
import android.text.TextWatcher;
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

/**
 * 人工质检--乡镇列表
 */
public class WeiXianCeSuoXiangZhenLieBiaoActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * Server base address; httpData appends bufen_url to it to form the request URL.
	 */
	private String fuwuqi_url;
	private String bufen_url = "wxCgXinxi.do";
	/**
	 * Sent as the "u" request parameter; it is an empty string when the chosen preference file has
	 * no "userid" entry.
	 */
	private String uid;// id
	/**
	 * Read from the launching intent and forwarded unchanged to the village list activity.
	 */
	private String bz;

	private TextView biaotiText;// title
	private ImageView blackImage;// 返回
	private View blackView;// 遮罩层
	private ProgressBar proBar;// 进度条

	private EditText edit_sousuo;// 搜索输入框
	private Button bu_sousuo;// 搜索按钮

	/**
	 * Kept the same length and order as xiangcodeList, so index i of one always matches index i of
	 * the other.
	 */
	private List<String> xiangList;
	private List<String> xiangcodeList;

	/**
	 * The adapter is built on this exact list instance, and datacodeList mirrors it by index so a
	 * tapped row can find its code.
	 */
	private List<String> dataList;
	private List<String> datacodeList;

	// 区域列表
	private ListView listView;// 区域列表
	private HanCeGaiZaoXiangCunLieBiaoBaseAdapter mAdapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhijianjiluliebiao);

		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;

		// Only an extra equal to "kengtang" picks the first preference file; any other value,
		// including a missing extra, picks the second.
		SharedPreferences pre = getSharedPreferences("kengtang".equals(getIntent().getStringExtra("bz")) ? "ktcjzhlogin_success" : "rgzjzhlogin_success", Context.MODE_PRIVATE);
		uid = pre.getString("userid", "");

		bz = getIntent().getStringExtra("bz");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("威县乡镇");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		blackView = findViewById(R.id.zhijianjiluliebiao_blackview);
		proBar = (ProgressBar) findViewById(R.id.zhijianjiluliebiao_probar);

		edit_sousuo = (EditText) findViewById(R.id.zhijianjiluliebiao_edit_sousuo);
		bu_sousuo = (Button) findViewById(R.id.zhijianjiluliebiao_button);
		bu_sousuo.setVisibility(View.GONE);

		xiangList = new ArrayList<>();
		xiangcodeList = new ArrayList<>();
		dataList = new ArrayList<>();
		datacodeList = new ArrayList<>();

		listView = (ListView) findViewById(R.id.zhijianjiluliebiao_listview);
		mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(WeiXianCeSuoXiangZhenLieBiaoActivity.this, dataList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(WeiXianCeSuoXiangZhenLieBiaoActivity.this);

		edit_sousuo.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
			{}

			@Override
			public void afterTextChanged(Editable editable)
			{
				// Empty search text restores every township; otherwise a case-sensitive substring
				// match decides which rows stay. For example, names "Alpha" and "Beta" with text
				// "et" leave only "Beta" and its code.
				if (edit_sousuo.getText().toString().length() == 0)
				{
					dataList.clear();
					datacodeList.clear();

					dataList.addAll(xiangList);
					datacodeList.addAll(xiangcodeList);

					// A fresh adapter is bound on each change instead of notifying the old one; it
					// still wraps the same dataList.
					mAdapter = null;
					mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(WeiXianCeSuoXiangZhenLieBiaoActivity.this, dataList);
					listView.setAdapter(mAdapter);
				}
				else
				{
					dataList.clear();
					datacodeList.clear();
					for (int i = 0; i < xiangList.size(); i++)
					{
						if (xiangList.get(i).contains(edit_sousuo.getText().toString()))
						{
							dataList.add(xiangList.get(i));
							datacodeList.add(xiangcodeList.get(i));
						}
					}

					mAdapter = null;
					mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(WeiXianCeSuoXiangZhenLieBiaoActivity.this, dataList);
					listView.setAdapter(mAdapter);
				}
			}
		});

		// With no network the request is never sent, so the lists stay empty and the list view
		// shows nothing.
		if (!isNetConnected(WeiXianCeSuoXiangZhenLieBiaoActivity.this))
		{
			Toast.makeText(WeiXianCeSuoXiangZhenLieBiaoActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
			return;
		}

		httpData();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.biaoti_titleblack_image:
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		// Position i indexes the filtered dataList, so the code comes from datacodeList at the
		// same index to stay paired with the tapped name.
		Intent ii = new Intent(WeiXianCeSuoXiangZhenLieBiaoActivity.this, WeiXianCeSuoCunLieBiaoActivity.class);
		ii.putExtra("xiang", dataList.get(i));
		ii.putExtra("code", datacodeList.get(i));
		ii.putExtra("bz", bz);
		startActivity(ii);
	}

	public void httpData()
	{
		// The blocking POST runs on a new thread; lists and views are changed only on the main
		// thread, inside a runnable posted to handler_suc or in the handlers themselves.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String url = fuwuqi_url + bufen_url;
				List<NameValuePair> params = new ArrayList<>();
				params.add(new BasicNameValuePair("m", "getArea"));
				params.add(new BasicNameValuePair("code", ""));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(
						WeiXianCeSuoXiangZhenLieBiaoActivity.this);
				String result = postRe.httpPostRequest(url, params);
				MyLog.e("tag", "结果:" + result);
				// A null or empty reply and, in the catch below, any JSON parse failure both end
				// in handler_null's generic toast.
				if (result == null || result.length() == 0)
				{
					handler_null.sendEmptyMessage(0);
					return;
				}

				try
				{
					JSONObject obj = new JSONObject(result);
					// A missing "ztm" or any value other than "0" sends the server's "msg" to
					// handler_ztm; if "msg" itself is missing, getString throws and handler_null
					// runs instead.
					if (obj.has("ztm") && obj.getString("ztm").equals("0"))
					{
						// The rows are read on this worker thread and added to the lists on the
						// main thread, right before handler_suc tells the adapter to refresh.
						JSONArray arr = obj.getJSONArray("data");
						final List<String> names = new ArrayList<>();
						final List<String> codes = new ArrayList<>();
						for (int i = 0; i < arr.length(); i++)
						{
							JSONObject obj2 = arr.getJSONObject(i);
							// Each row is added to the full lists, and to the shown lists if it
							// matches the search text; the full lists keep every township so
							// clearing the search box can restore them after filtering.
							names.add(obj2.getString("name"));
							codes.add(obj2.getString("code"));
						}
						handler_suc.post(new Runnable()
						{
							@Override
							public void run()
							{
								xiangList.addAll(names);
								xiangcodeList.addAll(codes);
								// Filtering uses the search text at the moment this runnable runs,
								// so text typed while the request was pending is still applied.
								for (int i = 0; i < names.size(); i++)
								{
									if (names.get(i).contains(edit_sousuo.getText().toString()))
									{
										dataList.add(names.get(i));
										datacodeList.add(codes.get(i));
									}
								}
							}
						});

						// This message goes to the same handler after the posted runnable, and a
						// looper handles its queue in order, so the lists are filled before
						// handleMessage refreshes the adapter.
						Message mes = new Message();
						mes.obj = obj.getString("msg");
						handler_suc.sendMessage(mes);
					}

					else
					{
						Message mes = new Message();
						mes.obj = obj.getString("msg");
						handler_ztm.sendMessage(mes);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					handler_null.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * All three handlers are created along with the activity on the main thread, so their
	 * handleMessage bodies can touch views; each hides the overlay and progress bar.
	 */
	private Handler handler_null = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WeiXianCeSuoXiangZhenLieBiaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Shows the server's own message, carried as a String in msg.obj.
	 */
	private Handler handler_ztm = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String mm = (String) msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(WeiXianCeSuoXiangZhenLieBiaoActivity.this, mm, Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Receives the success message queued after the list-filling runnable, shows the server's
	 * "msg", then refreshes the list.
	 */
	private Handler handler_suc = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String mm = (String) msg.obj;
			Toast.makeText(WeiXianCeSuoXiangZhenLieBiaoActivity.this, mm, Toast.LENGTH_LONG).show();

			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);

			// The adapter was built on dataList itself, so the rows added just before on the main
			// thread appear once this refresh runs.
			mAdapter.notifyDataSetChanged();
		}
	};

	/***
	 * 判断网络
	 */
	public boolean isNetConnected(Context context)
	{
		// Returns false for a null context or when there is no active network; otherwise it
		// returns true only if the active network is both connected and available.
		if (context != null)
		{
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();

			if (mNetInfo != null && mNetInfo.isConnected())
			{
				return mNetInfo.isAvailable();
			}
		}

		return false;
	}
}
