/*
 * Shows a paged list of inspection records for one xiang and cun pair, received as intent extras,
 * together with five category counts fetched from a server by HTTP POST. onCreate wires up the
 * views and starts the first fetch through httpData, which runs on a background thread and parses
 * the JSON page into itemList. It then posts a step to the main thread that merges that page into
 * dataList and appends a trailing marker row, "有" or "无", which onItemClick uses to load the next
 * page or report that loading is finished. lastid carries the paging cursor between requests.
 * onActivityResult resets the cursor and both lists to reload from the first page, and three
 * handlers hide the progress overlay and report how a request ended.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class HanCeGaiZaoCunZhiJianLieBiaoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Base server address taken from PublicClass.TDFUWUQI; bufen_url is appended to it to form the
	 * request URL.
	 */
	private String fuwuqi_url;
	private String bufen_url="Ncsgz.do";
	private String chuan_xiang,chuan_cun;
	private String uid;
	/**
	 * Paging cursor sent as lastID: "0" for the first page, afterwards the id of the last record
	 * of the previous page.
	 */
	private String lastid="0";
	/**
	 * Page size sent to the server; it must match the literal 15 in the merge step, because only a
	 * page of exactly 15 records produces the "有" marker that allows loading more.
	 */
	private String tiao="15";
	
	private LinearLayout tgLinear,zgLinear,xxbqLinear,wrLinear,bhgLinear;
	private TextView tgText,zgText,xxbqText,wrText,bhgText;
	private ListView listView;
	
	private TextView biaotiText;
	private ImageView blackImage;
	private ImageView rightImage;
	private View blackView;
	private ProgressBar proBar;
	
	private HanCeGaiZaoZhiJianLieBiaoBaseAdapter mAdapter;
	
	/**
	 * dataList backs the adapter and holds record rows plus one trailing marker row whose only
	 * element is "有" or "无"; itemList holds just the page fetched last.
	 */
	private List<List<String>> dataList;
	private List<List<String>> itemList;
	
	/**
	 * Written by the worker thread in httpData and shown by handler_suc.
	 */
	private String tgcount,zgcount,xxbqcount,wrcount,bhgcount;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hancegaizaozhijianliebiao);
		
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		// The user id stored at login, or an empty string if none was saved; it is sent as
		// parameter "u".
		SharedPreferences rgzjzhlogin = getSharedPreferences("rgzjzhlogin_success",MODE_PRIVATE);
		uid=rgzjzhlogin.getString("userid", "");
		
		Intent ii=getIntent();
		chuan_xiang=ii.getStringExtra("xiang");
		chuan_cun=ii.getStringExtra("cun");
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		// Plain string concatenation, so a missing extra shows up as the text "null" in the title.
		biaotiText.setText(chuan_xiang+chuan_cun);
		
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightImage=(ImageView)findViewById(R.id.biaoti_title_right);
		rightImage.setImageResource(R.drawable.xialatu);
		rightImage.setOnClickListener(this);
		
		blackView=findViewById(R.id.hancegaizaozhijianliebiao_blackview);
		proBar=(ProgressBar)findViewById(R.id.hancegaizaozhijianliebiao_probar);
		
		tgLinear=(LinearLayout)findViewById(R.id.hancegaizaozhijianliebiao_tongguolinear);
		zgLinear=(LinearLayout)findViewById(R.id.hancegaizaozhijianliebiao_zhenggailinear);
		xxbqLinear=(LinearLayout)findViewById(R.id.hancegaizaozhijianliebiao_xinxibuquanlinear);
		wrLinear=(LinearLayout)findViewById(R.id.hancegaizaozhijianliebiao_wurenlinear);
		bhgLinear=(LinearLayout)findViewById(R.id.hancegaizaozhijianliebiao_buhegelinear);
		
		tgText=(TextView)findViewById(R.id.hancegaizaozhijianliebiao_tongguotext);
		zgText=(TextView)findViewById(R.id.hancegaizaozhijianliebiao_zhenggaitext);
		xxbqText=(TextView)findViewById(R.id.hancegaizaozhijianliebiao_xinxibuquantext);
		wrText=(TextView)findViewById(R.id.hancegaizaozhijianliebiao_wurentext);
		bhgText=(TextView)findViewById(R.id.hancegaizaozhijianliebiao_buhegetext);
		
		listView=(ListView)findViewById(R.id.hancegaizaozhijianliebiao_listview);
		
		tgLinear.setOnClickListener(this);
		zgLinear.setOnClickListener(this);
		xxbqLinear.setOnClickListener(this);
		wrLinear.setOnClickListener(this);
		bhgLinear.setOnClickListener(this);
		
		
		dataList=new ArrayList<List<String>>();
		itemList=new ArrayList<List<String>>();
		
		// The adapter holds this same dataList object, so changing dataList and then calling
		// notifyDataSetChanged refreshes the list.
		mAdapter=new HanCeGaiZaoZhiJianLieBiaoBaseAdapter(this, dataList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		// Without a network the first fetch is skipped entirely, leaving the list empty and the
		// count labels at their layout text.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
			return;
		}
		
		httpData();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Started with request code 1; a result code of 1 in onActivityResult triggers a full
		// reload.
		case R.id.biaoti_title_right://填报
			Intent iitb=new Intent(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, HanCeGaiZaoTainBaoActivity.class);
			iitb.putExtra("xiang", chuan_xiang);
			iitb.putExtra("cun", chuan_cun);
			startActivityForResult(iitb, 1);
			break;
		case R.id.biaoti_titleblack_image://返回
			finish();
			break;
		// The five category rows open the same screen and differ only in yslx, "1" to "5"; this
		// screen itself requests yslx "0".
		case R.id.hancegaizaozhijianliebiao_tongguolinear://通过
			Intent iitg=new Intent(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, HanCeGaiZaoYSLXZhiJianLieBiaoActivity.class);
			iitg.putExtra("xiang", chuan_xiang);
			iitg.putExtra("cun", chuan_cun);
			iitg.putExtra("yslx", "1");
			startActivity(iitg);
			break;
		case R.id.hancegaizaozhijianliebiao_zhenggailinear://整改
			Intent iizg=new Intent(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, HanCeGaiZaoYSLXZhiJianLieBiaoActivity.class);
			iizg.putExtra("xiang", chuan_xiang);
			iizg.putExtra("cun", chuan_cun);
			iizg.putExtra("yslx", "2");
			startActivity(iizg);
			break;
		case R.id.hancegaizaozhijianliebiao_xinxibuquanlinear://信息不全
			Intent iixxbq=new Intent(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, HanCeGaiZaoYSLXZhiJianLieBiaoActivity.class);
			iixxbq.putExtra("xiang", chuan_xiang);
			iixxbq.putExtra("cun", chuan_cun);
			iixxbq.putExtra("yslx", "3");
			startActivity(iixxbq);
			break;
		case R.id.hancegaizaozhijianliebiao_wurenlinear://无人
			Intent iiwr=new Intent(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, HanCeGaiZaoYSLXZhiJianLieBiaoActivity.class);
			iiwr.putExtra("xiang", chuan_xiang);
			iiwr.putExtra("cun", chuan_cun);
			iiwr.putExtra("yslx", "4");
			startActivity(iiwr);
			break;
		case R.id.hancegaizaozhijianliebiao_buhegelinear://不合格
			Intent iibhg=new Intent(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, HanCeGaiZaoYSLXZhiJianLieBiaoActivity.class);
			iibhg.putExtra("xiang", chuan_xiang);
			iibhg.putExtra("cun", chuan_cun);
			iibhg.putExtra("yslx", "5");
			startActivity(iibhg);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing both lists and resetting lastid to "0" makes the next merge take the
		// dataList.size()==0 branch, so the list is rebuilt from the first page.
		if (requestCode==1&&resultCode==1) {
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			dataList.clear();
			itemList.clear();
			lastid="0";
			httpData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Only the last row can be the marker, since record rows have 11 strings and a marker row
		// has one; "无" means nothing more to load.
		if (i==dataList.size()-1&&dataList.get(i).get(0).equals("无")) {
			Toast.makeText(this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if (i==dataList.size()-1&&dataList.get(i).get(0).equals("有")) {
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// dataList is kept and only itemList is cleared, so the merge appends the new page
			// after the existing rows, using the current lastid as the cursor.
			itemList.clear();
			httpData();
		}else{
			Intent ii=new Intent(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, HanCeGaiZaoZhiJianXiangQingActivity.class);
			ii.putExtra("xiang", chuan_xiang);
			ii.putExtra("cun", chuan_cun);
			// The cast holds because httpData builds every record row as an ArrayList. This
			// request also uses code 1, so a result code 1 from the details screen reloads the
			// list too.
			ii.putStringArrayListExtra("data",(ArrayList<String>) dataList.get(i));
			startActivityForResult(ii, 1);
		}
	}
	
	/**
	 * Fetches one page on a new thread, then hands the result to the main thread through
	 * handler_suc, handler_ztm or handler_null.
	 */
	private void httpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "";
				url=fuwuqi_url+bufen_url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "find"));
				params.add(new BasicNameValuePair("xiang", chuan_xiang));
				params.add(new BasicNameValuePair("cun", chuan_cun));
				params.add(new BasicNameValuePair("lastID", lastid));
				params.add(new BasicNameValuePair("tiao", tiao));
				params.add(new BasicNameValuePair("yslx", "0"));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(HanCeGaiZaoCunZhiJianLieBiaoActivity.this);
				String result = postRe.httpPostRequest(url, params);
				MyLog.e("tag", "结果:"+result);
				// A null or empty response shows the null message. A non-empty body that is not
				// valid JSON prints the stack trace and shows the ztm message.
				if (result!=null&&result.length()!=0) {
					try {
						JSONObject obj=new JSONObject(result);
						// A "ztm" of "0" marks success; a missing or different value goes to
						// handler_ztm, and so does a missing field, because getInt and getString
						// throw a JSONException.
						if (obj.has("ztm")&&obj.getString("ztm").equals("0")) {
							tgcount=""+obj.getInt("tgnum");
							zgcount=""+obj.getInt("zgnum");
							xxbqcount=""+obj.getInt("xxbqnum");
							wrcount=""+obj.getInt("wrnum");
							bhgcount=""+obj.getInt("bhgnum");
							JSONArray arr=obj.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj2=arr.getJSONObject(i);
								List<String> ll=new ArrayList<String>();
								// Row layout by index: 0 hzxm to 10 id; yslx and id are read as
								// ints and stored as strings.
								ll.add(obj2.getString("hzxm"));//0
								ll.add(obj2.getString("idcard"));//1
								ll.add(obj2.getString("lxfs"));//2
								ll.add(obj2.getString("sgdw"));//3
								ll.add(obj2.getString("sgfzr"));//4
								ll.add(obj2.getString("csbh"));//5
								ll.add(""+obj2.getInt("yslx"));//6
								ll.add(obj2.getString("remark"));//7
								ll.add(obj2.getString("cscontent"));//8
								ll.add(obj2.getString("createtime"));//9
								ll.add(""+obj2.getInt("id"));//10
								itemList.add(ll);
								// The cursor moves only when the page is non-empty, so an empty
								// page leaves lastid where it was.
								if (i==arr.length()-1) {
									lastid=""+obj2.getInt("id");
								}
							}
							
							// The merge is posted to the same handler before message 2, so on the
							// main looper it runs before handleMessage refreshes the adapter and
							// labels.
							handler_suc.post(new Runnable() { @Override public void run() {
							// First page. For example, 15 records give 15 rows plus "有" (16 rows),
							// 7 records give 7 rows plus "无", and 0 records give a single "无" row.
							if (dataList.size()==0) {
								if (itemList.size()==0) {
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else if (itemList.size()==15) {
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								}else if (itemList.size()<15) {
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else{
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}
							}else{
								// Later pages remove the old marker first. For example, 16 rows
								// (15 plus "有") with a next page of 4 becomes 15, then 19, then 20
								// rows once "无" is added.
								if (itemList.size()==0) {
									dataList.remove(dataList.size()-1);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else if (itemList.size()==15) {
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("有");
									dataList.add(ll);
								}else if (itemList.size()<15) {
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
									ll.add("无");
									dataList.add(ll);
								}else{
									dataList.remove(dataList.size()-1);
									dataList.addAll(itemList);
									List<String> ll=new ArrayList<String>();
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
						e.printStackTrace();
						handler_ztm.sendEmptyMessage(1);
					}
				}else{
					handler_null.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Used when the POST result is null or empty; it only hides the overlay and shows a message,
	 * leaving the list unchanged.
	 */
	private Handler handler_null=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Used when ztm is not "0" or the body cannot be parsed as the expected JSON.
	 */
	private Handler handler_ztm=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, "返回ztm不为0", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Runs after the posted merge step, so it displays the already merged dataList and the counts
	 * from the latest successful page.
	 */
	private Handler handler_suc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			tgText.setText(tgcount);
			zgText.setText(zgcount);
			xxbqText.setText(xxbqcount);
			wrText.setText(wrcount);
			bhgText.setText(bhgcount);
			if (dataList.size()==0) {
				Toast.makeText(HanCeGaiZaoCunZhiJianLieBiaoActivity.this, "无质检记录", Toast.LENGTH_LONG).show();
			}
		}
	};

	/*判断是否有网络连接*/
	public boolean isNetConnected(Context context) {
		// Returns true only when the context is non-null and an active network exists that is both
		// connected and available; otherwise it returns false.
		if (context != null) {

			ConnectivityManager mCnnManager =
					(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	
}
