/*
 * Shows a report of account totals for one subject level and lets the user drill down level by
 * level. The level ("jibie", "1" to "4"), the title and, below level 1, the parent subject id
 * arrive in the launching Intent. The user id comes from shared preferences and the server base
 * from PublicClass. httpData posts a "tongji" request on a background thread, parses the JSON rows
 * and hands them to the main thread through handler_ztm0, while the other two handlers report an
 * empty reply or a non-zero ztm status. Tapping a row starts another instance of this screen one
 * level deeper, passing that row's name and id.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.JiShiZhangBenBaoBiaoBaseAdapter;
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

//记账本报表
public class JiShiZhangBenBaoBiaoActivity extends Activity implements OnItemClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	/**
	 * Level "1" is the top and needs no kemuid; levels are carried as strings and compared with
	 * equals.
	 */
	private String kemubiaoti,kemuid,jibie;  //用于标题的科目名称、查询的id、记账级别1到4
	
	private String fuwuqi_url,uid;
	/**
	 * Each row holds four strings: name, money, number and unit price.
	 */
	private List<List<String>> dataList;
	/**
	 * Subject ids that match dataList by position; this list stays empty at level 4 because no ids
	 * are read there.
	 */
	private List<String> iddataList;
	private JiShiZhangBenBaoBiaoBaseAdapter mAdapter;
	private ListView mListView;
	private View blackView;
	private ProgressBar proBar;
	
	
	/**
	 * Runs on the main thread when the reply is null or empty; it hides the loading overlay and
	 * shows a toast.
	 */
	private Handler handler_null=new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(JiShiZhangBenBaoBiaoActivity.this, "返回数据为null", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Runs when the reply parses but its ztm field is not "0".
	 */
	private Handler handler_ztmno0=new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(JiShiZhangBenBaoBiaoActivity.this, "返回ztm不为0", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * The overlay and progress bar are hidden here and in the two failure handlers above; on a
	 * JSON error they stay visible.
	 */
	private Handler handler_ztm0=new Handler(){
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// By this point the posted Runnable has already added and notified the rows, so an
			// empty list here means the server returned no rows.
			mAdapter.notifyDataSetChanged();
			if(dataList.size()==0){
				Toast.makeText(JiShiZhangBenBaoBiaoActivity.this, "本科目下无数据", Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jishizhangbenbaobiao);
		
		// uid defaults to an empty string when no login value is stored, and is sent as is.
		SharedPreferences sp=getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
		uid=sp.getString("userid2", "");
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		
		Intent ii=getIntent();
		jibie=ii.getStringExtra("jibie");
		kemubiaoti=ii.getStringExtra("kemubiaoti");
		// The Intent must carry "jibie"; kemuid is read, and later sent, only when the level is
		// above 1.
		if(!jibie.equals("1")){
			kemuid=ii.getStringExtra("kemuid");
		}
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);   //标题
		biaotiText.setText(kemubiaoti);
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		blackView=findViewById(R.id.jizhangbenbaobiao_blackview);
		proBar=(ProgressBar) findViewById(R.id.jizhangbenbaobiao_probar);
		
		dataList=new ArrayList<List<String>>();
		iddataList=new ArrayList<String>();
		mListView=(ListView) findViewById(R.id.jizhangbenbaobiao_listView);
		mAdapter=new JiShiZhangBenBaoBiaoBaseAdapter(this,dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Without a connection, the list stays empty and no request is made.
		if(!isNetConnected(this)){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpData();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Level 4 rows carry no ids, so this early return keeps iddataList from being indexed.
		if(jibie.equals("4")){
			Toast.makeText(this, "这是最后数据", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent ii=new Intent(this,JiShiZhangBenBaoBiaoActivity.class);
		ii.putExtra("kemubiaoti", dataList.get(position).get(0));
		ii.putExtra("kemuid", iddataList.get(position));
		// The next level is the current one plus one, for example "2" becomes "3"; the row's first
		// column becomes the new title.
		ii.putExtra("jibie", (Integer.parseInt(jibie)+1)+"");
		startActivity(ii);
	}
	
	
	private void httpData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Sends m=tongji, type=level, kmid only below level 1, and u=user id.
				String all_url=fuwuqi_url+"JzbJiZhang.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m","tongji"));
				params.add(new BasicNameValuePair("type",jibie));
				if(!jibie.equals("1")){
					params.add(new BasicNameValuePair("kmid",kemuid));
				}
				params.add(new BasicNameValuePair("u",uid));
				HttpPostRequest postRe = new HttpPostRequest(JiShiZhangBenBaoBiaoActivity.this);
				String result = postRe.httpPostRequest(all_url,params);
				MyLog.e("tag", "结果:"+result);
				// A null or empty reply goes to handler_null and nothing is parsed.
				if(result==null||result.length()==0){
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					String ztm=obj.getString("ztm");
					if(!ztm.equals("0")){
						handler_ztmno0.sendEmptyMessage(2);
						return;
					}
					JSONArray arr=obj.getJSONArray("data");
					// Rows are collected on the worker thread and added to dataList on the main
					// thread, where the adapter is told about them.
					final List<List<String>> rows=new ArrayList<List<String>>();
					final List<String> ids=new ArrayList<String>();
					for(int i=0;i<arr.length();i++){
						JSONObject obj2=arr.getJSONObject(i);
						// A row missing money, number or danjia throws JSONException, which ends
						// parsing with no rows added.
						double jine=obj2.getDouble("money");
						double sl=obj2.getDouble("number");
						double dj=obj2.getDouble("danjia");
						String name;
						// Level 4 rows are named by the kehu field instead of kmname.
						if(!jibie.equals("4")){
							name=obj2.getString("kmname");
						}else{
							name=obj2.getString("kehu");
						}
						List<String> ll=new ArrayList<String>();
						ll.add(name);
						// Each amount is shown with one decimal, for example 12.36 becomes "12.4".
						ll.add(String.format("%.1f", jine));
						ll.add(String.format("%.1f", sl));
						ll.add(String.format("%.1f", dj));
						rows.add(ll);
						if(!jibie.equals("4")){
							// kmid is read as an int and stored as its decimal string.
							String kmid=obj2.getInt("kmid")+"";
							ids.add(kmid);
						}
					}
					// Posting to handler_ztm0 runs this Runnable on the main thread, where the
					// lists and adapter are changed; message 1 then makes handleMessage hide the
					// overlay.
					handler_ztm0.post(new Runnable() {
						@Override
						public void run() {
							dataList.addAll(rows);
							iddataList.addAll(ids);
							mAdapter.notifyDataSetChanged();
							handler_ztm0.sendEmptyMessage(1);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}  
			}
		}).start();
	}
	
	//判断网络是否链接
	public boolean isNetConnected(Context context){
		// Returns true only when an active network exists and is both connected and available; a
		// null context gives false.
		if(context != null){
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if(mNetInfo != null){	
				if(mNetInfo.isConnected() && mNetInfo.isAvailable()){
					return true;
				}
			}
		}
		return false;
	}
}
