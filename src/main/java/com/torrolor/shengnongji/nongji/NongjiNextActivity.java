/*
 * Shows one level of a drill-down list of machine counts. The name from the previous page fills
 * the one query parameter among shi, xian, xiang and hezuoshe that its level names, and the rest
 * stay "no". In the reply, jiBie is the level of the listed rows and jiBie2 is the level passed
 * on. At the hezuoshe or nongjishou level a row opens a vehicle screen; otherwise it opens another
 * instance of this page with the row's name. Loading retries until ztm is "0" and all needed
 * fields are present, or until the page is destroyed.
 */
package com.torrolor.shengnongji.nongji;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.NongjiBaseAdapter;
import com.torrolor.other.HttpGetRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 农机的下一级列表:按上一级的级别(jibie2)和名称(name)请求本模块的农机数,
 * 合作社和农机手级别点击进车辆信息,其他级别继续打开本页面。
 */
public class NongjiNextActivity extends Activity implements OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private ProgressBar proBar;
	private ListView mListView;
	private String nongji_jibie2, nongji_name;
	private String jibie1, jibie2;
	/**
	 * "no" is the value sent for a level that is not being filtered.
	 */
	private String shi = "no", xian = "no", xiang = "no", hezuoshe = "no";
	private boolean isStop = false;

	/**
	 * mList, vidList, bzList and sbcsList run in parallel, so index i of each describes row i; the
	 * last three are filled only at the hezuoshe and nongjishou levels.
	 */
	private List<String> mList = new ArrayList<String>();
	private List<String> vidList = new ArrayList<String>();
	private List<String> bzList = new ArrayList<String>();
	private List<String> sbcsList = new ArrayList<String>();
	//数据加载完成后显示列表
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Vehicle-level rows get the extended adapter with ids, ischeck flags and sbcs values;
			// other levels get names only.
			if (jibie1.equals("hezuoshe") || jibie1.equals("nongjishou")) {
				mListView.setAdapter(new NongjiBaseAdapter(NongjiNextActivity.this, mList, jibie1, bzList, vidList, sbcsList));
			} else {
				mListView.setAdapter(new NongjiBaseAdapter(NongjiNextActivity.this, mList, jibie1));
			}
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongji_next);
		Bundle bundle = getIntent().getExtras();
		nongji_jibie2 = bundle.getString("jibie2");
		nongji_name = bundle.getString("name");
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(nongji_name);
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		proBar = (ProgressBar) findViewById(R.id.nongji_next_progressBar);
		mListView = (ListView) findViewById(R.id.nongji_next_listView);
		mListView.setOnItemClickListener(this);
		//级别
		if ("shi".equals(nongji_jibie2)) {
			shi = nongji_name;
		} else if ("xian".equals(nongji_jibie2)) {
			xian = nongji_name;
		} else if ("xiang".equals(nongji_jibie2)) {
			xiang = nongji_name;
		} else if ("hezuoshe".equals(nongji_jibie2)) {
			hezuoshe = nongji_name;
		}
		// By now at most one filter holds the name: jibie2 "xian" with name A sends xian=A while
		// shi, xiang and hezuoshe stay "no", and an unknown level leaves all four at "no".
		httpNongJiData();
	}

	private void httpNongJiData() {
		if (isStop) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				String fuwuqi_url = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE).getString("fuwuqi_url", null);
				String butie = getSharedPreferences("butie", MODE_PRIVATE).getString("butie", "1");
				String mokuai = getSharedPreferences("mokuai", MODE_PRIVATE).getString("mokuai", "shensong");
				// The honggantaanquan module is requested as hongganta, while the stored module
				// name still decides which screen a click opens.
				if (mokuai.equals("honggantaanquan")) {
					mokuai = "hongganta";
				}
				String path = fuwuqi_url + "ReportAreaDeep.do?che=-1&che2=no&jiBie=all&jiBie2=all&sheng=no&shi=" + shi
						+ "&t=nongjinum&xian=" + xian + "&xiang=" + xiang + "&hezuoshe=" + hezuoshe
						+ "&cun=no&region=no&type=4&subsidy=" + butie + "&m=" + mokuai + "&zhijian=1";
				String result = new HttpGetRequest(NongjiNextActivity.this).httpGetRequest(path);
				try {
					JSONObject obj = new JSONObject(result);
					// 失败的返回重新请求,直到页面销毁
					if (!obj.optString("ztm").equals("0") || obj.isNull("data") || obj.isNull("jiBie") || obj.isNull("jiBie2")) {
						httpNongJiData();
						return;
					}
					// jibie1 stays null until the first successful reply; until then the list is
					// empty, so onItemClick cannot be reached.
					jibie1 = obj.getString("jiBie");
					jibie2 = obj.getString("jiBie2");
					JSONArray jsonArr = obj.getJSONArray("data");
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject meimap = jsonArr.getJSONObject(i);
						mList.add(meimap.getString("name"));
						if (jibie1.equals("hezuoshe") || jibie1.equals("nongjishou")) {
							vidList.add(meimap.getString("vid"));
							bzList.add(meimap.getInt("ischeck") + "");
							// A row without sbcs gets "1"; a missing vid or ischeck throws
							// JSONException, which ends loading and leaves the progress bar
							// showing.
							sbcsList.add(meimap.has("sbcs") ? meimap.getInt("sbcs") + "" : "1");
						}
					}
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (jibie1.equals("hezuoshe") || jibie1.equals("nongjishou")) {
			String mokuai = getSharedPreferences("mokuai", MODE_PRIVATE).getString("mokuai", "shensong");
			if (mokuai.equals("honggantaanquan")) {
				// The honggantaanquan module opens its own real-time screen with only the vid and
				// the title.
				Intent ii_hgtssxx = new Intent(this, HongGanTaAnQuanShiShiXinXiActivity.class);
				ii_hgtssxx.putExtra("vid", vidList.get(arg2));
				ii_hgtssxx.putExtra("title_name", mList.get(arg2));
				startActivity(ii_hgtssxx);
				return;
			}
			Intent intentche = new Intent(this, NongjiCheXinXiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title_name", mList.get(arg2));
			bundle.putString("vid", vidList.get(arg2));
			// biaozhi is always "nongji" when sent from this page.
			bundle.putString("biaozhi", "nongji");
			bundle.putString("sbcs", sbcsList.get(arg2));
			intentche.putExtras(bundle);
			startActivity(intentche);
		} else {
			Intent intent = new Intent(this, NongjiNextActivity.class);
			Bundle bundle = new Bundle();
			// The reply's jiBie2, not this page's level, becomes the next page's jibie2 and
			// decides which parameter its name fills.
			bundle.putString("jibie2", jibie2);
			bundle.putString("name", mList.get(arg2));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops further retries; a request already running still finishes.
		isStop = true;
		super.onDestroy();
	}
}
