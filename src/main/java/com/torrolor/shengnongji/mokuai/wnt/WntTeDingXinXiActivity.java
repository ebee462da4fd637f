/*
 * Shows nineteen implement details for one device, identified by the unique code passed in the
 * intent, and prefills them from the server or from a cache kept per login. onCreate shows an
 * empty list and starts a background request. The request thread fills hasList by index, then
 * posts to the handler. The handler runs on the main thread, writes or reads the TeDingXinXi
 * preferences and rebuilds the adapter. The adapter and handler share hasList and zhilingArr by
 * reference, and a reply without data or phone makes the request repeat until onDestroy sets
 * isStop.
 */
package com.torrolor.shengnongji.mokuai.wnt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.WntTeDingXinXiBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.torrolor.other.SerMap;
import com.torrolor.other.SerMapThree;
import com.torrolor.other.SerMapTwo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WntTeDingXinXiActivity extends Activity  implements View.OnClickListener,WntTeDingXinXiBaseAdapter.MyClickListener
{
	private String url_fuwuqi;
	/**
	 * Query path placed after the stored server base URL; the device's unique code is concatenated
	 * directly onto its end.
	 */
	private String url_nongju = "NongJuXinXi.do?m=getOne&wybm=";
	private TextView biaoti_title;
	private ImageView blackImage;
	private TextView rightButton;
	private ListView mListView; 
	private FrameLayout  ll;
	private SerMap  sermap; //省市县镇
	private SerMapTwo serMapTwo;
	private SerMapThree serMapThree;
	private String weiyima; //设备的唯一码
	private String vhcid; //车辆id
	private WntTeDingXinXiBaseAdapter mAdapter;
	private View blackView;
	private ProgressBar proBar;
	private SharedPreferences teding_share;//记录信息
	/**
	 * The activity never reassigns this, so every adapter it builds, including the one rebuilt in
	 * the handler, receives this same initial value.
	 */
	private String shurumoshi = "选择输入"; 
	/**
	 * Read only at the start of httpNongJuData, so setting it stops new requests but does not
	 * interrupt one already running.
	 */
	private boolean isStop = false;
	
	/**
	 * Index i here matches hasList index i, the cache key "tedingxinxi"+i and the JSON field
	 * mapping in httpNongJuData, so reordering one means reordering all of them.
	 */
	private String[] titleArr = {"手机:","车主:","农具编号:","省:","市:","县:","乡镇:",
			"合作社:","村:","补贴类型:","作业类别:","农具类型:","农具宽度:(米)","犁间距:(厘米)",
			"地边距:(厘米)","合格深度:(厘米)","臂长:(厘米)","发送指令:","口令"};
	
	/**
	 * Always holds 19 entries, so set(i) stays in range; the request fills indices 0 to 16 and
	 * never touches 17 or 18.
	 */
	private List<String> hasList = new ArrayList<String>();
	
	/**
	 * On a server reply these become type_nongju, toolwid and hegedeep (hasList 11, 12 and 15); on
	 * every other path they stay empty.
	 */
	private String[] zhilingArr = {"","",""}; //发送指令
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.wnt_tedingxinxi);
		CloseActivityClass.activityList.add(this);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The three maps and two strings from the launching intent are only stored here and
		// forwarded to each adapter.
		this.sermap = (SerMap) bundle.get("shengshixian");
		this.serMapTwo = (SerMapTwo) bundle.get("zuoyenongju");
		this.serMapThree = (SerMapThree) bundle.get("nongjubianhao");
		this.weiyima = bundle.getString("wnt_weiyima");
		this.vhcid = bundle.getString("vhcid");
		
		/**标题*/
		biaoti_title = (TextView)findViewById(R.id.biaoti_title);
		biaoti_title.setText("wnt农具信息");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightButton = (TextView)findViewById(R.id.biaoti_title_right);
		rightButton.setText("切换输入");
		rightButton.setOnClickListener(this);
		
		SharedPreferences sp = this.getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		// Base URL stored under fuwuqi_name_url; the request URL is built from it.
		this.url_fuwuqi = sp.getString("fuwuqi_url", null);
		
		this.teding_share = getSharedPreferences("TeDingXinXi", MODE_PRIVATE);
		
		// One empty slot per title, so the request thread and handler can use set and get on
		// indices 0 to 18.
		for(int i=0;i<19;i++) //初始化
		{
			this.hasList.add("");
		}
		
		/**阴影*/
		this.blackView = this.findViewById(R.id.wnt_tedingxinxi_backview);
		this.proBar = (ProgressBar)this.findViewById(R.id.wnt_tedingxinxi_progressbar);
		// The overlay views must be looked up before this call. The handler that hides them is
		// bound to the main looper, so it cannot run before onCreate returns, and the list view
		// and adapter below are always assigned first.
		this.showProgressBar();
		this.httpNongJuData();
		
		/**数据填充*/
		this.ll = (FrameLayout)this.findViewById(R.id.wnt_tedingxinxi_layout);
		this.mListView = (ListView)this.findViewById(R.id.wnt_tedingxinxi_listView);
		// This first adapter shows the empty slots; the handler later replaces it with one built
		// from the filled list.
		this.mAdapter = new WntTeDingXinXiBaseAdapter(this.ll,this.sermap,this.serMapTwo,this.serMapThree,
				this,this.titleArr,this.hasList,this.shurumoshi,this.weiyima,
					this,this.zhilingArr,this.vhcid);
		this.mListView.setAdapter(this.mAdapter);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.biaoti_titleblack_image) {
			this.finish();
		} else if (id == R.id.biaoti_title_right) {
			this.mAdapter.shuruClick(); //输入改变
		}
	}
	
	/**联网加载农具数据，数据不完整时重新请求*/
	private void httpNongJuData()
	{
		// Every retry passes this check again, so retries stop once onDestroy has run; each retry
		// starts a new thread.
		if(!this.isStop)
		{
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Base URL, query path and unique code are joined with no separator or
					// encoding.
					final String url_all = url_fuwuqi + url_nongju+weiyima;
					HttpGetRequest httpGetRe = new HttpGetRequest(WntTeDingXinXiActivity.this);
					String result = httpGetRe.httpGetRequest(url_all);
					MyLog.e("tag", result);
					try {
						JSONObject obj = new JSONObject(result);
						if(obj.has("data") && !obj.isNull("data"))
						{
							JSONObject obj2 = obj.getJSONObject("data");
							// phone gates the whole record: a reply such as
							// {"data":{"chezhu":"x"}} without phone copies nothing and repeats the
							// request.
							if(obj2.has("phone") && !obj2.isNull("phone"))
							{
								String phone = obj2.getString("phone");
								WntTeDingXinXiActivity.this.hasList.set(0, phone);
								if(obj2.has("chezhu") && !obj2.isNull("chezhu"))
								{
									String value = obj2.getString("chezhu");
									WntTeDingXinXiActivity.this.hasList.set(1, value);
								}
								if(obj2.has("toolnum") && !obj2.isNull("toolnum"))
								{
									String value = obj2.getString("toolnum");
									WntTeDingXinXiActivity.this.hasList.set(2, value);
								}
								if(obj2.has("sheng") && !obj2.isNull("sheng"))
								{
									String value = obj2.getString("sheng");
									WntTeDingXinXiActivity.this.hasList.set(3, value);
								}
								if(obj2.has("shi") && !obj2.isNull("shi"))
								{
									String value = obj2.getString("shi");
									WntTeDingXinXiActivity.this.hasList.set(4, value);
								}
								if(obj2.has("xian") && !obj2.isNull("xian"))
								{
									String value = obj2.getString("xian");
									WntTeDingXinXiActivity.this.hasList.set(5, value);
								}
								if(obj2.has("xiang") && !obj2.isNull("xiang"))
								{
									String value = obj2.getString("xiang");
									WntTeDingXinXiActivity.this.hasList.set(6, value);
								}
								if(obj2.has("hezuoshe") && !obj2.isNull("hezuoshe"))
								{
									String value = obj2.getString("hezuoshe");
									WntTeDingXinXiActivity.this.hasList.set(7, value);
								}
								if(obj2.has("cun") && !obj2.isNull("cun"))
								{
									String value = obj2.getString("cun");
									WntTeDingXinXiActivity.this.hasList.set(8, value);
								}
								if(obj2.has("type_butie") && !obj2.isNull("type_butie"))
								{
									String value = obj2.getString("type_butie");
									WntTeDingXinXiActivity.this.hasList.set(9, value);
								}
								if(obj2.has("type_zuoye") && !obj2.isNull("type_zuoye"))
								{
									String value = obj2.getString("type_zuoye");
									WntTeDingXinXiActivity.this.hasList.set(10, value);
								}
								if(obj2.has("type_nongju") && !obj2.isNull("type_nongju"))
								{
									String value = obj2.getString("type_nongju");
									WntTeDingXinXiActivity.this.hasList.set(11, value);
								}
								if(obj2.has("toolwid") && !obj2.isNull("toolwid"))
								{
									// toolwid is read as a double, so a width of 3 is stored as
									// "3.0" and 2.5 as "2.5".
									double value = obj2.getDouble("toolwid");
									WntTeDingXinXiActivity.this.hasList.set(12, value+"");
								}
								if(obj2.has("liwid") && !obj2.isNull("liwid"))
								{
									// The centimetre fields use getInt, so a fractional value such
									// as 35.7 is stored as "35".
									int value = obj2.getInt("liwid");
									WntTeDingXinXiActivity.this.hasList.set(13, value+"");
								}
								if(obj2.has("diwid") && !obj2.isNull("diwid"))
								{
									int value = obj2.getInt("diwid");
									WntTeDingXinXiActivity.this.hasList.set(14, value+"");
								}
								if(obj2.has("hegedeep") && !obj2.isNull("hegedeep"))
								{
									int value = obj2.getInt("hegedeep");
									WntTeDingXinXiActivity.this.hasList.set(15, value+"");
								}
								if(obj2.has("bihei") && !obj2.isNull("bihei"))
								{
									int value = obj2.getInt("bihei");
									WntTeDingXinXiActivity.this.hasList.set(16, value+"");
								}
								// Posted only after every present field has been copied, so the
								// handler sees the whole record.
								WntTeDingXinXiActivity.this.handler.sendEmptyMessage(0);
							}
							else{
								// Phone missing or null: ask again on a new thread.
								WntTeDingXinXiActivity.this.httpNongJuData();
							}
						}
						else{
							// A missing or null "data" object also triggers a fresh request; a
							// JSONException instead ends the loop and still posts to the handler,
							// so the progress bar is hidden.
							WntTeDingXinXiActivity.this.httpNongJuData();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure, including a non-numeric value met partway through, ends
						// the retries; slots set before it stay filled and reach the handler.
						WntTeDingXinXiActivity.this.handler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}
		
	/**
	 * Runs on the main thread once the server answers with a phone field or the reply cannot be
	 * parsed; it decides whether the list shows server data, cached data, or empty fields.
	 */
	private Handler handler = new Handler()
	{
			@Override
			public void handleMessage(Message msg) {
				// Becomes 1 when any of the 19 slots is non-empty, so even a partial record counts
				// as server data.
				int flag = 0;
				for(int i=0;i<19;i++)
				{
					if(!WntTeDingXinXiActivity.this.hasList.get(i).equals(""))
					{
						flag = 1;
						break;
					}
				}
				SharedPreferences sp = WntTeDingXinXiActivity.this.getSharedPreferences("wntbeforejilu", MODE_PRIVATE);
				// Current login name, with "无" as the default when nothing is stored.
				String who = sp.getString("wnt_before_jilu", "无"); //当前登入
				// Login whose values are cached, also defaulting to "无".
				String before = WntTeDingXinXiActivity.this.teding_share.getString("tedingxinxiWho", "无"); //之前登入
				SharedPreferences.Editor sharedata = WntTeDingXinXiActivity.this.teding_share.edit();
				// Server data wins over any cache. Without it, the same login restores its cache,
				// a different login clears it, and a first login only records the name; when both
				// names are "无" nothing is stored or restored.
				if(flag == 1) //网络请求到了数据，都使用网络的
				{
					sharedata.putString("tedingxinxiWho", who); //无论之前登入了谁，都进行覆盖
					for(int i=0;i<19;i++)
					{
						sharedata.putString("tedingxinxi"+i, WntTeDingXinXiActivity.this.hasList.get(i));
					}
					sharedata.commit();
					// The command values are set only on this branch.
					WntTeDingXinXiActivity.this.zhilingArr[0] = WntTeDingXinXiActivity.this.hasList.get(11);
					WntTeDingXinXiActivity.this.zhilingArr[1] = WntTeDingXinXiActivity.this.hasList.get(12);
					WntTeDingXinXiActivity.this.zhilingArr[2] = WntTeDingXinXiActivity.this.hasList.get(15);
				}
				else if(before.equals(who) && !before.equals("无"))// 说明之前记录登入过了，且是和当前是同一个。使用之前的记录
				{
					for(int i=0;i<19;i++)
					{
						// Overwrites every slot, including 17 and 18, from the cache; a missing
						// key yields "".
						WntTeDingXinXiActivity.this.hasList.set(i, WntTeDingXinXiActivity.this.teding_share.getString("tedingxinxi"+i, ""));
					}
				}
				else if(!before.equals(who) && !before.equals("无")) //说明之前记录登入过了，但不是和当前是统一个。需要清空之前的记录
				{
					sharedata.putString("tedingxinxiWho", who);
					for(int i=0;i<19;i++)
					{
						// The cache is cleared for the new login, and the screen stays empty
						// because hasList was not filled.
						sharedata.putString("tedingxinxi"+i, "");
					}
					sharedata.commit();
				}
				else if(before.equals("无") && !who.equals("无")) //说明之前没有登入过，直接记录当前的就行了
				{
					sharedata.putString("tedingxinxiWho", who); //无论之前登入了谁，都进行覆盖
					sharedata.commit();
				}
				// The list is rebound with a new adapter built from the current hasList and
				// zhilingArr.
				WntTeDingXinXiActivity.this.mAdapter = null;
				WntTeDingXinXiActivity.this.mAdapter = new WntTeDingXinXiBaseAdapter(WntTeDingXinXiActivity.this.ll,
						WntTeDingXinXiActivity.this.sermap,WntTeDingXinXiActivity.this.serMapTwo,
						WntTeDingXinXiActivity.this.serMapThree,WntTeDingXinXiActivity.this,
						WntTeDingXinXiActivity.this.titleArr,WntTeDingXinXiActivity.this.hasList,WntTeDingXinXiActivity.this.shurumoshi,
						WntTeDingXinXiActivity.this.weiyima,WntTeDingXinXiActivity.this,WntTeDingXinXiActivity.this.zhilingArr,
						WntTeDingXinXiActivity.this.vhcid);
				WntTeDingXinXiActivity.this.mListView.setAdapter(WntTeDingXinXiActivity.this.mAdapter);
				// Reached on every path, so the overlay shown in onCreate is removed whether or
				// not data was found.
				WntTeDingXinXiActivity.this.hideProgressBar();
			}
	};

	@Override
	public void showProgressBar() {
		this.blackView.setVisibility(View.VISIBLE);
		this.proBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hideProgressBar() {
		this.blackView.setVisibility(View.GONE);
		this.proBar.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		// Set before super so that no further retry starts.
		this.isStop = true;
		super.onDestroy();
	}
}
