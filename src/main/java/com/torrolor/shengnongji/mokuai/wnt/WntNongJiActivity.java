/*
 * Main screen for one machine, identified by the vid passed in the intent. onCreate builds a
 * 13-row label/value list, then httpJingTaiData fetches static data (plate, device number,
 * qualified depth). On success it chains httpDongTaiData for live values. Both fetches run on new
 * threads and write into the shared secondTextArr. The handler then refreshes the adapter, derives
 * the differential on/off text and hides the overlay. The buttons open child screens, which get
 * the vid, the imei from the static fetch, and the unique code returned by the 获取 screen through
 * onActivityResult.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.WntNongjiXinxiBaseAdapter;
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

/**
 * 农机管理主界面
 * wnt农机主界面
 * 
 */
public class WntNongJiActivity extends Activity implements View.OnClickListener {
	// 默认标题
	private TextView biaoti_title;
	// 默认标题栏黑色图标
	private ImageView blackImage;
	// 标题的右按钮
	private TextView rightText;
	// 默认listview
	private ListView mListView;

	// 农机信息各项名称
	private String[] firstTextArr = { "传输模式", "GPS时间", "车牌号", "设备号",
			"模拟量1", "模拟量2", "当前深度", "合格深度", "今日亩数", "总亩数", "状态", "参数", "位置" };
	// 农机信息各项值
	private List<String> secondTextArr;
	// 农机信息适配器
	private WntNongjiXinxiBaseAdapter wnt_nongji_adapter;
	// 按钮1：特定信息
	private Button bu_tedingxinxi;
	// 按钮2：农机指令
	private Button bu_nongjizhiling;
	// 按钮3：修改耕深
	private Button bu_xiugaigengshen;
	// 按钮4：基本信息
	private Button bu_jibenxinxi;
	// 按钮5：控制满止
	private Button bu_kongzhimanzhi;
	// 按钮6：转移平台
	private Button bu_zhuanyipingtai;
	// 按钮7：获取
	private Button bu_huoqu;
	// 按钮：差分
	private Button bu_chafan;

	/**
	 * text_weiyima is only filled from the result of the 获取 screen. text_chafensuanfa is only
	 * filled by the handler.
	 */
	private TextView text_weiyima, text_chafensuanfa;

	// title:获取唯一码
	private String url_weiyimabufen = "ZhiLing.do?m=fasong&nr=!I0000*&zl=qt_901&imei=";
	// wnt农机静态部分
	private String url_jingtaibufen = "Vehicle.do?m=xiangxi&vids=";
	// wnt农机动态部分
	private String url_dongtaibufen = "VehicleState.do?vids=";
	// fuwuqi地址
	private String url_fuwuqi;

	// 省市县字符串
	private SerMap sermap;
	// 作业农具字符串
	private SerMapTwo serMapTwo;
	// 农机编号字符串
	private SerMapThree serMapThree;
	// wnt设备号
	private String imei;
	// 静态信息url
	private String url_jingtaiall;
	// 动态信息url
	private String url_dongtaiall;
	// 进度条
	private ProgressBar proBar;
	// 传进来的wnt农机车的vid
	private String vid;
	// 背景图层
	private View blackView;
	//差分状态字段
	private String chafenStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_nongji);

		// Adds this screen to the shared static list in CloseActivityClass.
		CloseActivityClass.activityList.add(this);

		biaoti_title = (TextView) findViewById(R.id.biaoti_title);
		biaoti_title.setText("wnt农机");

		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新");
		rightText.setOnClickListener(this);

		SharedPreferences sharePrefer = getSharedPreferences(
				"fuwuqi_name_url", Activity.MODE_PRIVATE);
		url_fuwuqi = sharePrefer.getString("fuwuqi_url", null);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// These three Serializable maps are not read here. They are only forwarded to the 特定信息 and
		// 基本信息 screens.
		sermap = (SerMap) bundle.get("shengshixian");
		serMapTwo = (SerMapTwo) bundle.get("zuoyenongju");
		serMapThree = (SerMapThree) bundle.get("nongjubianhao");
		// 传进来的wnt农机车的vid
		vid = intent.getStringExtra("vid");

		// Both URLs are built once. The refresh button reuses url_dongtaiall without fetching the
		// static data again.
		url_jingtaiall = url_fuwuqi + url_jingtaibufen + vid;
		url_dongtaiall = url_fuwuqi + url_dongtaibufen + vid;

		initLayout();
		initAdapter();
		Toast.makeText(this, "请稍等,正在请求数据", Toast.LENGTH_SHORT).show();
		// Only the static fetch is started here. The first dynamic fetch depends on it succeeding,
		// because it is chained from there.
		httpJingTaiData();
	}

	private void initLayout() {
		bu_tedingxinxi = (Button) findViewById(R.id.wntnongji_tedingxinxi);
		bu_nongjizhiling = (Button) findViewById(R.id.wntnongji_nongjizhiling);
		bu_xiugaigengshen = (Button) findViewById(R.id.wntnongji_xiugaigengshen);
		bu_jibenxinxi = (Button) findViewById(R.id.wntnongji_jibenxinxi);
		bu_kongzhimanzhi = (Button) findViewById(R.id.wntnongji_kongzhimanzhi);
		bu_zhuanyipingtai = (Button) findViewById(R.id.wntnongji_zhuanyipingtai);
		bu_huoqu = (Button) findViewById(R.id.wntnongji_huoqu);
		bu_chafan = (Button) findViewById(R.id.wntnongji_chafen_bu);

		bu_tedingxinxi.setOnClickListener(this);
		bu_nongjizhiling.setOnClickListener(this);
		bu_xiugaigengshen.setOnClickListener(this);
		bu_jibenxinxi.setOnClickListener(this);
		bu_kongzhimanzhi.setOnClickListener(this);
		bu_zhuanyipingtai.setOnClickListener(this);
		bu_huoqu.setOnClickListener(this);
		bu_chafan.setOnClickListener(this);

		text_weiyima = (TextView) findViewById(R.id.wntnongji_weiyima);
		text_chafensuanfa = (TextView) findViewById(R.id.wntnongji_chafensuanfa);

		mListView = (ListView) findViewById(R.id.wntnongji_nongjixinxilist);

		blackView = findViewById(R.id.wnt_nongji_backview);
		proBar = (ProgressBar) findViewById(R.id.wnt_nongji_progressbar);
	}

	private void initAdapter() {
		// Puts one empty string per label so later set(index) calls are valid; set past the list's
		// size would throw IndexOutOfBoundsException. Index 0 (传输模式) is never set in this screen
		// and stays empty.
		secondTextArr = new ArrayList<String>();
		for (int i = 0; i < firstTextArr.length; i++) {
			secondTextArr.add("");
		}
		wnt_nongji_adapter = new WntNongjiXinxiBaseAdapter(this, firstTextArr,
				secondTextArr);
		mListView.setAdapter(wnt_nongji_adapter);
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.biaoti_titleblack_image) {

			finish();

		} else if (i == R.id.biaoti_title_right) {
			// Shows the overlay again before the refresh. The handler hides it once the dynamic
			// data has arrived, or once the fetch has failed.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);

			httpDongTaiData();

		} else if (i == R.id.wntnongji_tedingxinxi) {
			// Three buttons apply the same check. They need the unique code obtained through the
			// 获取 button first.
			if (text_weiyima.getText().toString().length() == 0
					|| text_weiyima.getText().toString() == null) {
				Toast.makeText(WntNongJiActivity.this, "请获取唯一码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent_tedingxinxi = new Intent(this,
					WntTeDingXinXiActivity.class);
			Bundle bundle_teding = new Bundle();
			bundle_teding.putSerializable("shengshixian", sermap);
			bundle_teding.putSerializable("zuoyenongju", serMapTwo);
			bundle_teding.putSerializable("nongjubianhao", serMapThree);
			bundle_teding.putString("wnt_weiyima", text_weiyima.getText()
					.toString());
			bundle_teding.putString("vhcid", vid);
			intent_tedingxinxi.putExtras(bundle_teding);
			startActivity(intent_tedingxinxi);

		} else if (i == R.id.wntnongji_nongjizhiling) {

			Intent intent_nongjizhiling = new Intent(this,
					WntNongJiZhiLingActivity.class);
			startActivity(intent_nongjizhiling);

		} else if (i == R.id.wntnongji_xiugaigengshen) {
			if (text_weiyima.getText().toString().length() == 0
					|| text_weiyima.getText().toString() == null) {
				Toast.makeText(WntNongJiActivity.this, "请获取唯一码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent_xiugaigengshen = new Intent(this,
					WntXiuGaiGengShenActivity.class);
			intent_xiugaigengshen.putExtra("wnt_weiyima", text_weiyima
					.getText().toString());
			intent_xiugaigengshen.putExtra("vhcid", vid);
			startActivity(intent_xiugaigengshen);

		} else if (i == R.id.wntnongji_jibenxinxi) {
			Intent intent_jibenxinxi = new Intent(this,
					WntJiBenXinXiActivity.class);
			Bundle bundle_jiben = new Bundle();
			bundle_jiben.putString("vhcid", vid);
			bundle_jiben.putSerializable("shengshixian", sermap);
			intent_jibenxinxi.putExtras(bundle_jiben);
			startActivity(intent_jibenxinxi);

		} else if (i == R.id.wntnongji_kongzhimanzhi) {
			if (text_weiyima.getText().toString().length() == 0
					|| text_weiyima.getText().toString() == null) {
				Toast.makeText(WntNongJiActivity.this, "请获取唯一码",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent_kongzhimanzhi = new Intent(this,
					WntKongZhiManZhiActivity.class);
			intent_kongzhimanzhi.putExtra("vhcid", vid);
			intent_kongzhimanzhi.putExtra("imei", imei);
			intent_kongzhimanzhi.putExtra("wnt_weiyima", text_weiyima.getText()
					.toString());
			startActivity(intent_kongzhimanzhi);

		} else if (i == R.id.wntnongji_zhuanyipingtai) {

			Intent intent_zhuanpingtai = new Intent(this,
					WntZhuanYiPingTaiActivity.class);
			intent_zhuanpingtai.putExtra("imei", imei);
			startActivity(intent_zhuanpingtai);

		} else if (i == R.id.wntnongji_huoqu) {
			// imei stays null until a static fetch has parsed successfully.
			if (imei == null) {
				Toast.makeText(WntNongJiActivity.this, "设备号为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String url = url_fuwuqi + url_weiyimabufen + imei;
			Intent intent_zhilingjieguo = new Intent(this,
					WntZhiLingJieGuoActivity.class);
			intent_zhilingjieguo.putExtra("url", url);
			intent_zhilingjieguo.putExtra("imei", imei);
			intent_zhilingjieguo.putExtra("name", "唯一码");
			// The request code is 1. onActivityResult ignores it and checks only the result code.
			startActivityForResult(intent_zhilingjieguo, 1);
			
		}else if (i == R.id.wntnongji_chafen_bu) {
			// Empty unless the handler matched the vhc_status pattern, which needs at least one
			// successful dynamic fetch.
			if(text_chafensuanfa.getText().toString().length()==0){
				Toast.makeText(WntNongJiActivity.this, "差分状态为空,请重新查询", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent_chafen=new Intent(this, WntChaFenJieGuoActivity.class);
			intent_chafen.putExtra("imei", imei);
			startActivity(intent_chafen);
		}
	}

	/**
	 * Only result code 2 is handled. It takes the "weiyima" extra as the unique code and shows it
	 * on screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 2) {
			String weiyima = data.getStringExtra("weiyima");
			text_weiyima.setText(weiyima);
		}
	}

	private void httpJingTaiData() {
		if (!isStop) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpGetRequest httpGetRe = new HttpGetRequest(
							WntNongJiActivity.this);
					String result = httpGetRe.httpGetRequest(url_jingtaiall);
					MyLog.e("tag", "静态信息:" + result);
					// A null reply hides the overlay and ends the chain with no retry, so the
					// dynamic fetch is not started.
					if (result == null) {
						handler.post(hideOverlay);
						return;
					}
					try {
						JSONObject obj = new JSONObject(result);
						// A missing or null vid entry or "njxx" block starts a fresh thread for
						// the same request with no delay. This repeats until the data appears or
						// isStop is set.
						if (obj.has(vid) && !obj.isNull(vid)) {
							JSONObject obj2 = obj.getJSONObject(vid);
							if (obj2.has("njxx") && !obj2.isNull("njxx")) {
								String hegedeep = obj2.getJSONObject("njxx")
										.getString("shendu25");
								String carnum = obj2.getString("cphm");
								// 静态数据中的imei保存为wnt设备号
								imei = obj2.getString("imei");
								SharedPreferences share = getSharedPreferences(
										"wnt_shebeihao", Activity.MODE_PRIVATE);
								SharedPreferences.Editor edi = share.edit();
								edi.putString("wnt_sbh", imei);
								// commit writes synchronously, which is acceptable here because
								// this runs off the main thread. It stores the device number under
								// "wnt_sbh" in the "wnt_shebeihao" preferences.
								edi.commit();
								// Indices match firstTextArr: 2 is 车牌号, 3 is 设备号, 7 is 合格深度. The
								// adapter is not notified here; that happens once the handler runs
								// after the dynamic fetch.
								secondTextArr.set(2, carnum);
								secondTextArr.set(3, imei);
								secondTextArr.set(7, hegedeep);

								// Runs on this same worker thread, so it starts a second thread
								// for the dynamic request.
								httpDongTaiData();
							} else
								httpJingTaiData();
						} else
							httpJingTaiData();
					} catch (JSONException e) {
						e.printStackTrace();
						handler.post(hideOverlay);
					}
				}
			}).start();
		}
	}

	private void httpDongTaiData() {
		if (!isStop) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					HttpGetRequest httpGetRe = new HttpGetRequest(
							WntNongJiActivity.this);
					String result = httpGetRe.httpGetRequest(url_dongtaiall);
					MyLog.e("tag", "动态信息:" + result);
					// A failed refresh takes this path too, which is why the overlay shown by the
					// refresh button is hidden here.
					if (result == null) {
						handler.post(hideOverlay);
						return;
					}
					try {
						JSONObject obj = new JSONObject(result);
						if (obj.has("data") && !obj.isNull("data")) {
							JSONObject obj2 = obj.getJSONObject("data");
							// The reply must have "data", then the vid, then a non-null gps_time.
							// A gap at any level retries immediately, the same way as the static
							// fetch.
							if (obj2.has(vid) && !obj2.isNull(vid)) {
								JSONObject obj3 = obj2.getJSONObject(vid);
								if (obj3.has("gps_time")
										&& !obj3.isNull("gps_time")) {
									
									String gpsTime = obj3.getString("gps_time");
									String deep = obj3.getString("deep");
									String moniliang1 = obj3
											.getString("analog1");
									String moniliang2 = obj3
											.getString("analog2");
									String area = obj3.getString("area");
									String areaall = obj3.getString("areaall");
									String cstate = obj3.getString("cstate");
									String param2 = obj3.getString("param2");
									String posinfo = obj3.getString("posinfo");
									
									// Stored for the handler. If vhc_status or any key above is
									// absent, getString throws, the catch only hides the overlay,
									// and the list is not refreshed.
									chafenStr=obj3.getString("vhc_status");

									secondTextArr.set(1, gpsTime);
									secondTextArr.set(4, moniliang1);
									secondTextArr.set(5, moniliang2);
									secondTextArr.set(6, deep);
									secondTextArr.set(8, area);
									secondTextArr.set(9, areaall);
									secondTextArr.set(10, cstate);
									secondTextArr.set(11, param2);
									secondTextArr.set(12, posinfo);

									// The message code is not checked. Any message makes the
									// handler refresh the list and parse chafenStr.
									handler.sendEmptyMessage(0);
								} else
									httpDongTaiData();
							} else
								httpDongTaiData();
						} else
							httpDongTaiData();
					} catch (JSONException e) {
						e.printStackTrace();
						handler.post(hideOverlay);
					}
				}
			}).start();
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			wnt_nongji_adapter.notifyDataSetChanged();
			//得到差分字段,并运算和判断是否开启差分
			MyLog.e("tag", chafenStr);
			// split drops trailing empty strings, so "x," gives one part and is skipped. Three or
			// more parts are skipped too.
			String[] ss=chafenStr.split(",");
			if(ss.length==2){
				// Only a second field that starts with "0109" and has at least 20 characters is
				// read. Anything else leaves the differential status text unchanged.
				if(ss[1].startsWith("0109")&&ss[1].length()>=20){
					// Takes the single character at index 19 of the second field.
					String cc=ss[1].substring(19, 20);
					MyLog.e("tag", "d9位:"+cc);
					// The digit is tested by SHiLiuZhuanSiReJin. A return of 2, for a lower-case
					// or non-hex character, matches neither case.
					int b=SHiLiuZhuanSiReJin(cc);
					switch (b) {
					case 0:
						text_chafensuanfa.setText("差分关闭");	
						break;
                    case 1:
                    	text_chafensuanfa.setText("差分开启");
						break;
					}
				}
			}
			// Runs whether or not the differential text was updated.
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}
	};

	// Posted to the handler when a fetch gets no reply or one that is not JSON.
	private Runnable hideOverlay = new Runnable() {

		@Override
		public void run() {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 取一位十六进制字符的第1位(从0数起)
	 * @param hexChar 大写十六进制字符
	 * @return 该位的值0或1,不是十六进制字符时返回2
	 */
	private int SHiLiuZhuanSiReJin(String hexChar) {
		
		// Reads bit 1 of the digit, the bit worth 2. Example: "6" is 0110, so its bit 1 is set and
		// the result is 1. "5" is 0101, so the result is 0. Letters match only in upper case.
		if(hexChar.equals("0"))//0000
			return 0;
		else if(hexChar.equals("1"))//0001
			return 0;
		else if(hexChar.equals("2"))//0010
			return 1;
		else if(hexChar.equals("3"))//0011
			return 1;
		else if(hexChar.equals("4"))//0100
			return 0;
		else if(hexChar.equals("5"))//0101
			return 0;
		else if(hexChar.equals("6"))//0110
			return 1;
		else if(hexChar.equals("7"))//0111
			return 1;
		else if(hexChar.equals("8"))//1000
			return 0;
		else if(hexChar.equals("9"))//1001
			return 0; 
		else if(hexChar.equals("A"))//1010
			return 1;
		else if(hexChar.equals("B"))//1011
			return 1;
		else if(hexChar.equals("C"))//1100
			return 0;
		else if(hexChar.equals("D"))//1101
			return 0;
		else if(hexChar.equals("E"))//1110
			return 1;
		else if(hexChar.equals("F"))//1111
			return 1;

		return 2;
	}		

	/**
	 * Checked only when each fetch method starts. A thread already running still completes and may
	 * still post to the handler.
	 */
	private boolean isStop = false;

	@Override
	protected void onDestroy() {
		isStop = true;
		super.onDestroy();
	}
}
