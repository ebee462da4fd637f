/*
 * A screen that recalibrates a device's depth reading, identified by the wnt_weiyima and vhcid
 * intent extras. On creation it reads the server base URL from preferences and fetches the current
 * empty and full values and the qualified depth on a worker thread. handler1 shows these on the UI
 * thread and then starts the paged history request, whose rows handler2 appends to the list.
 * Tapping a history row copies its depth into the shown-depth field, and tapping the last row
 * loads the next page. The confirm button checks the passphrase and both depths, builds two
 * command strings and opens the result screen, whose result code 4 returns a new full value.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.WntXiuGaiGengShenBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WntXiuGaiGengShenActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView biaoti_title;
	private ImageView blackImage;
	
	/**
	 * Labels for the current empty values, current full values, the new full value returned by the
	 * result screen, and the qualified depth.
	 */
	private TextView text_dangqiankongzhi,text_dangqianmanzhi,text_xinmanzhi,text_hegeshendu;
	private EditText edit_shijishendu,edit_xianshishendu;
	private EditText edit_kouling;
	private Button bu_queding;
	private ListView mListView;
	private WntXiuGaiGengShenBaseAdapter mAdapter;
	private List<String> mList;
	
	/**
	 * Set only in onDestroy and checked only before a request starts, so a thread already running
	 * still finishes and posts to its handler.
	 */
	private boolean isStop=false;

	private String weiyima;
	private String vhcid;
	
	//服务器URL地址
	private String url_fuwuqi;
	/**
	 * Joined as url_fuwuqi + this + weiyima; the response's data object must hold manA, manB,
	 * kongA, kongB and hegedeep.
	 */
	private String url_huoqu1="NongJuXinXi.do?m=getOne&wybm=";//获取当前空满值、合格深度
	private String url_huoqu2="GpsRecord.do?m=gengshen&vhcid=";//获取历史深度数据
	/**
	 * Asks for 10 rows per page; the page number is appended after this suffix.
	 */
	private String url_huoqu2_bufen="&tiao=10&page=";//获取历史深度数据
	/**
	 * Page numbers start at 1. onItemClick raises the number, and handler2 lowers it again when
	 * the requested page comes back empty.
	 */
	private int page=1;
	/**
	 * Set by handler1 before the history request starts, and used by jisuanDeep as the depth
	 * scale; it is 0 until then.
	 */
	private int hegedeepZhi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wnt_xiugaigengshen);
		
		CloseActivityClass.activityList.add(this);
		
		biaoti_title = (TextView) findViewById(R.id.biaoti_title);
		biaoti_title.setText("wnt修改耕深");
		
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		initLayout();
		
		//获取服务器地址
		SharedPreferences sp=getSharedPreferences("fuwuqi_name_url",MODE_PRIVATE);
		url_fuwuqi=sp.getString("fuwuqi_url", null);
		
		Intent ii=getIntent();
		weiyima=ii.getStringExtra("wnt_weiyima");
		vhcid=ii.getStringExtra("vhcid");
		
		// Index 0 is always the header row and the last index holds a placeholder; onItemClick and
		// handler2 depend on these positions.
		mList=new ArrayList<String>();
		mList.add("历史深度数据");
		mList.add("无");
		mAdapter=new WntXiuGaiGengShenBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		//获取数据
		httpHuoQuData1();
	}

	private void initLayout() {

		text_dangqiankongzhi=(TextView) findViewById(R.id.wnt_xiugaigengshen_dangqiankongzhi);
		text_dangqianmanzhi=(TextView) findViewById(R.id.wnt_xiugaigengshen_dangqianmanzhi);
		text_xinmanzhi=(TextView) findViewById(R.id.wnt_xiugaigengshen_xinmanzhi);
		text_hegeshendu=(TextView) findViewById(R.id.wnt_xiugaigengshen_hegeshendu);
		
		edit_shijishendu=(EditText) findViewById(R.id.wnt_xiugaigengshen_shijishendu);
		edit_xianshishendu=(EditText) findViewById(R.id.wnt_xiugaigengshen_xianshishendu);
		
		edit_kouling=(EditText) findViewById(R.id.wntbottom_edit);
		bu_queding=(Button) findViewById(R.id.wntbottom_button);
		bu_queding.setOnClickListener(this);
		
		mListView=(ListView) findViewById(R.id.wnt_xiugaigengshen_listview);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int x = v.getId();
		if (x == R.id.biaoti_titleblack_image) {
			WntXiuGaiGengShenActivity.this.finish();
		} else if (x == R.id.wntbottom_button) {//确定
			String ss=edit_kouling.getText().toString();
			if(ss.length()==0){
				Toast.makeText(this, "口令不能为空",Toast.LENGTH_SHORT).show();
				return;
			}else if(ss.contains(" ")){
				Toast.makeText(this, "口令不能有空格",Toast.LENGTH_SHORT).show();
				return;
			}else if(ss.contains("\n")){
				Toast.makeText(this, "口令不能换行",Toast.LENGTH_SHORT).show();
				return;
			}else{
				SharedPreferences sp=getSharedPreferences("wnt_kouling",MODE_PRIVATE);
				// Each whitespace-separated token of the stored value is one accepted passphrase,
				// and the input must equal a token exactly.
				String res=sp.getString("kouling", "");
				boolean pipei=false;
				for(String k:res.split("\\s+")){
					if(k.equals(ss)){
						pipei=true;
						break;
					}
				}
				if(!pipei){
					Toast.makeText(this, "口令不正确",Toast.LENGTH_SHORT).show();
					return;
				}
			}

			String xianshiStr="";
			xianshiStr=edit_xianshishendu.getText().toString();
			String shijiStr="";
			shijiStr=edit_shijishendu.getText().toString();
			// These are text comparisons, so other spellings of zero reach the ratio check: "0.0"
			// as shown depth gives a ratio of 0, and as actual depth it gives Infinity, which
			// casts to Integer.MAX_VALUE; both fall outside 1..9999.
			if(xianshiStr.equals("0.00")||xianshiStr.equals("0")){
				Toast.makeText(this, "显示深度不能为0",Toast.LENGTH_SHORT).show();
				return;
			}else if(shijiStr.equals("0.00")||shijiStr.equals("0")){
				Toast.makeText(this, "实际深度不能为0",Toast.LENGTH_SHORT).show();
				return;
			}else if(xianshiStr.length()==0||shijiStr.length()==0){
				Toast.makeText(this, "显示深度或实际深度不能为空",Toast.LENGTH_SHORT).show();
				return;
			}
			Pattern p=Pattern.compile("-?[0-9]+\\.?[0-9]+");
			Matcher m=p.matcher(xianshiStr);
			if(!m.matches()){
				Toast.makeText(this, "显示深度必须为数字",Toast.LENGTH_SHORT).show();
				return;
			}
			m=p.matcher(shijiStr);
			if(!m.matches()){
				Toast.makeText(this, "实际深度必须为数字",Toast.LENGTH_SHORT).show();
				return;
			}else{
				double xianshiDou=Double.parseDouble(xianshiStr);
				double shijiDou=Double.parseDouble(shijiStr);
				// The ratio is scaled by 1000 and truncated; shown 25.5 over actual 20 gives 1.275
				// * 1000 = 1275. The 1..9999 bound keeps the value within four digits.
				int shendu=(int) (xianshiDou/shijiDou*1000);
				if(shendu<1||shendu>9999){
					Toast.makeText(this, "显示与实际深度比值不符合",Toast.LENGTH_SHORT).show();
					return;
				}
				String shenduStr="";
				// Pads the value to four digits: 1275 stays "1275", 850 becomes "0850", 75 becomes
				// "0075" and 5 becomes "0005".
				if(shendu/1000!=0){
					shenduStr=shendu+"";
				}else if(shendu/1000==0&&shendu/100!=0){
					shenduStr="0"+shendu;
				}else if(shendu/1000==0&&shendu/100==0&&shendu/10!=0){
					shenduStr="00"+shendu;
				}else{
					shenduStr="000"+shendu;
				}
				String jiaozhengStr="";
				// The sign of the difference chooses the padding. Actual 30 and shown 25 gives 5,
				// so "0005". Shown 25.5 and actual 20 gives 5.5, which truncates to 5 and gives
				// "-005".
				if (shijiDou >= xianshiDou) {
					double cha = shijiDou - xianshiDou;
					jiaozhengStr = zhengbuling((int) cha);
				} else {
					double cha = xianshiDou - shijiDou;
					jiaozhengStr = fubuling((int) cha);
				}

				Intent intent_zhilingjieguo = new Intent(this,WntNongJiAndGengShenJieGuoActivity.class);
				intent_zhilingjieguo.putExtra("xinxi", "!Q" + shenduStr + "*");
				intent_zhilingjieguo.putExtra("xinxi2", "!w" + jiaozhengStr + "*");
				intent_zhilingjieguo.putExtra("biaoti", "修改耕深");
				// Both command strings travel as extras together with the title. Only the result
				// code is checked on return, not request code 3.
				startActivityForResult(intent_zhilingjieguo, 3);
			}

		}
	}
	
	
	
	/**
	 * 正数补零至四位
	 */
	private String zhengbuling(int value){
		// Pads a non-negative value to at least four digits: 42 becomes "0042" and 0 becomes
		// "0000"; values of 1000 or more are returned unchanged.
		String reString="";
		if (value / 1000 != 0) {
			reString=value+"";
		} else if (value / 100 != 0) {
			reString="0" + value;
		} else if (value / 10 != 0) {
			reString="00" + value;
		} else if (value / 1 != 0) {
			reString="000" + value;
		} else {
			reString="0000";
		}
		return reString;
	}
	/**
	 * 负数补零
	 */
	private String fubuling(int value){
		// Prefixes a minus sign and pads the magnitude to three digits: 7 becomes "-007", 42
		// becomes "-042" and 0 becomes "-000"; values of 100 or more come out as "-" plus the
		// number.
		String reString="";
		if (value / 100 != 0) {
			reString="-"+value;
		} else if (value / 10 != 0) {
			reString="-0"+ value;
		} else if (value / 1 != 0) {
			reString="-00"+ value;
		} else {
			reString="-000";
		}
		return reString;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request returning result code 4 puts its wnt_xinmanzhi extra into the new-full
		// label.
		if(resultCode==4){
			String res=data.getStringExtra("wnt_xinmanzhi");
			text_xinmanzhi.setText(res);
		}
	}
	
	//获取当前空满值、合格深度、空满值等
	private void httpHuoQuData1(){
		// When data or manB is missing, the request calls itself from the worker thread and starts
		// a fresh thread. It keeps doing so until valid data arrives or isStop is set, while a
		// JSONException stops without a retry.
		if(!isStop){
			new Thread(new Runnable() {
				public void run() {
					HttpGetRequest httpGetRe=new HttpGetRequest(WntXiuGaiGengShenActivity.this);
					String result=httpGetRe.httpGetRequest(url_fuwuqi+url_huoqu1+weiyima);
					MyLog.e("tag","空满值:"+result);
					try {
						JSONObject obj=new JSONObject(result);
						if(obj.has("data")&&!obj.isNull("data")){
							JSONObject obj2=obj.getJSONObject("data");
							if(obj2.has("manB")&&!obj2.isNull("manB")){
								int mana=obj2.getInt("manA");
								int manb=obj2.getInt("manB");
								int konga=obj2.getInt("kongA");
								int kongb=obj2.getInt("kongB");
								int hegedeep=obj2.getInt("hegedeep");
								// The order is fixed for handler1: index 0 holds the empty values,
								// index 1 the full values, and index 2 the bare hegedeep integer
								// that handler1 parses.
								List<String> list=new ArrayList<String>();
								list.add("空A:"+konga+" 空B:"+kongb);
								list.add("满A:"+mana+" 满B:"+manb);
								list.add(hegedeep+"");
								Message mess=new Message();
								mess.obj=list;
								handler1.sendMessage(mess);
							}else{
								httpHuoQuData1();
							}
						}else{
							httpHuoQuData1();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	//获取历史深度数据
	private void httpHuoQuData2(){
		if(!isStop){
			new Thread(new Runnable() {
				public void run() {
					HttpGetRequest httpGetRe=new HttpGetRequest(WntXiuGaiGengShenActivity.this);
					String result=httpGetRe.httpGetRequest(url_fuwuqi+url_huoqu2+vhcid+url_huoqu2_bufen+page);
					List<String> rows=new ArrayList<String>();
					MyLog.e("tag","历史深度:"+result);
					try {
						JSONObject obj=new JSONObject(result);
						if(obj.has("data")&&!obj.isNull("data")){
							JSONArray jsArr=obj.getJSONArray("data");
							// An empty array is sent as an empty message whose obj is null, and
							// handler2 reads that as "no more rows".
							if(jsArr.length()!=0){
								for (int i = 0; i < jsArr.length(); i++) {
									JSONObject obj2=jsArr.getJSONObject(i);
									if(obj2.has("analog1")&&!obj2.isNull("analog1")){
										obj2.getInt("analog1");
										// Each row's depth comes from analog2 through jisuanDeep,
										// joined to the time by a space; onItemClick later splits
										// on that space.
										int ana2=obj2.getInt("analog2");
										String time=obj2.getString("time");
										rows.add(jisuanDeep(ana2)+" "+time);
									}else{
										// If any row lacks analog1, the whole page is requested
										// again. The rows collected for this page are discarded.
										httpHuoQuData2();
										return;
									}
								}
								Message mess=new Message();
								mess.obj=rows;
								handler2.sendMessage(mess);
							}else{
								handler2.sendEmptyMessage(0);
							}
						}else{
							// A missing data field retries the same page number.
							httpHuoQuData2();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/**
	 * A Handler built with no Looper argument binds to the thread that creates it. Here that is
	 * the thread constructing the activity, so handleMessage runs where views can be touched.
	 */
	private Handler handler1=new Handler(){
		public void handleMessage(Message msg) {
			List<String> list=(List<String>) msg.obj;
			text_dangqiankongzhi.setText(list.get(0));
			text_dangqianmanzhi.setText(list.get(1));
			text_hegeshendu.setText(list.get(2));
			// Stored before the history request starts, so that jisuanDeep has its scale when the
			// rows are converted.
			hegedeepZhi=Integer.parseInt(list.get(2));
			httpHuoQuData2();
		};
	};
	private Handler handler2=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.obj==null){
				// Undoes the increment made in onItemClick, so the next tap asks for the same page
				// again; page 1 stays at 1 and keeps its "无" row.
				if(page>1){
					page--;
				}
				return;
			}
			// The trailing placeholder row is removed when rows arrive. Page 1 removes
			// "无" and later pages remove "点击加载更多", so a new one can be appended after the
			// rows.
			if(page==1){
				mList.remove("无");
			}else{
				mList.remove("点击加载更多");
			}
			mList.addAll((List<String>) msg.obj);
			mList.add("点击加载更多");
			mAdapter.notifyDataSetChanged();
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header row, so a tap on it does nothing.
		if(position==0){
			
		}else if(position==mList.size()-1){
			// The last row reads "无" only while page 1 has returned no rows.
			if(mList.get(position).equals("无")){
				Toast.makeText(this, "没有数据",Toast.LENGTH_SHORT).show();
			}else{
				page++;
				httpHuoQuData2();
			}
		}else{
			// The first space-separated token is the formatted depth; the time that follows it is
			// dropped.
			String[] ss=mList.get(position).split(" ");
			edit_xianshishendu.setText(ss[0]);
		}
	}
	
	//计算耕深
	private String jisuanDeep(int ana2){
		// This uses the qualified depth that handler1 stored before it started the history
		// request.
		int hegedeep=hegedeepZhi;
		// The fixed bounds map analog2 onto a depth. With hegedeep 30, sdmnl = 15000 / 30 = 500,
		// so ana2 17500 gives 7500 / 500 = 15.00. Readings below 10000 give "0.00", and any depth
		// above 2 * hegedeep is clamped there: 60 once ana2 passes 40000.
		int kong=10000;
		int man=25000;
		if(ana2<kong){
			return "0.00";
		}else{
			double sdmnl=(man-kong)*1.0/hegedeep;
			double shendu=(ana2-kong)*1.0/sdmnl;
			if(shendu>hegedeep*2){
				shendu=hegedeep*2;
			}
			// Formats with two decimals and at least one integer digit, for example 15.00 or 0.50.
			DecimalFormat df = new DecimalFormat("######0.00");
			return df.format(shendu);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops only requests that have not started yet, including the retries that running
		// threads would otherwise launch.
		isStop=true;
		super.onDestroy();
	}
}
