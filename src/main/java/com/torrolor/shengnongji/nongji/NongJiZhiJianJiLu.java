/*
 * Shows the inspection records of one vehicle: it takes the vehicle id from the launching intent
 * and the server base address and two comma-separated inspector lists (names and ids) from shared
 * preferences, then fetches the records on a background thread. Each record's inspector id is
 * turned into a name through the two preference lists. The name, check time and record id are
 * appended to three lists that share row positions and back both the adapter and item clicks. The
 * worker thread reports its outcome only by sending messages to the three handlers, which show a
 * toast or reveal the filled list.
 */
package com.torrolor.shengnongji.nongji;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiZhiJianJiLuBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.HttpGetRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NongJiZhiJianJiLu extends Activity implements AdapterView.OnItemClickListener{
	private TextView biaotiText;
	private TextView rightText1,rightText2;
	private ImageView blackImage;
	
	private ProgressBar proBar;
	private ListView mListView;
	private String vhcid;
	private String fuwuqi_url;
	private String bufen_url="NNongjiCheck.do?m=list&vhcid=";
	
	private NongJiZhiJianJiLuBaseAdapter mAdapter;
	private List<String> zjfList,zjtimeList,zjidList;
	private List<String> zhijianList,zhijianListid;
	
	// Handler 的使用
    private Handler handler1 = new Handler()
    {
        // A Handler built without a looper argument binds to the thread that constructs the
        // activity, so this runs on the UI thread; it handles both an empty response and a
        // response with no "data" key.
        public void handleMessage(Message msg)
        { 
        	Toast.makeText(NongJiZhiJianJiLu.this, "数据错误,请重新获取", Toast.LENGTH_SHORT).show();
		}
    };
    private Handler handler2 = new Handler()
    {
        public void handleMessage(Message msg)
        { 
        	Toast.makeText(NongJiZhiJianJiLu.this, "没有质检信息", Toast.LENGTH_SHORT).show();
		}
    };
    private Handler handler3 = new Handler()
    {
        // Sent once, after every record has been appended, so the adapter refreshes a single time
        // with all rows.
        public void handleMessage(Message msg)
        { 
        	proBar.setVisibility(View.GONE);
        	mListView.setVisibility(View.VISIBLE);
        	mAdapter.notifyDataSetChanged();
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏（要写在setContentView之前）  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);
		
		CloseActivityClass.activityList.add(this);
		vhcid=getIntent().getStringExtra("vhcid");
		
		SharedPreferences mSharedPreferences = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_url = mSharedPreferences.getString("fuwuqi_url", null);
		
		// Names and ids are stored as two comma-separated strings whose positions line up, so the
		// nth name belongs to the nth id; a missing key gives "", which splits to one empty
		// element that no numeric id can match.
		SharedPreferences shareZhijian=getSharedPreferences("shebeifandzhijianf",Context.MODE_PRIVATE);
		String zhijian=shareZhijian.getString("zhijian", "");
		String zhijianid=shareZhijian.getString("zhijianid", "");
		String [] arr=zhijian.split(",");
		String [] arrid=zhijianid.split(",");
		zhijianList=Arrays.asList(arr);
		zhijianListid=Arrays.asList(arrid);
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("质检记录列表");
		rightText1=(TextView) findViewById(R.id.biaoti_title_rightbutton1);
		rightText1.setVisibility(View.GONE);
		rightText2=(TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText2.setVisibility(View.GONE);
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NongJiZhiJianJiLu.this.finish();
			}
		});

		proBar=(ProgressBar) findViewById(R.id.fujindikuaidata_probar);
		mListView=(ListView) findViewById(R.id.fujindikuaidata_listview);
		
		// Each record adds one entry to each of these lists, so one row position indexes all
		// three.
		zjfList=new ArrayList<String>();
		zjtimeList=new ArrayList<String>();
		zjidList=new ArrayList<String>();
		mAdapter=new NongJiZhiJianJiLuBaseAdapter(NongJiZhiJianJiLu.this, zjfList, zjtimeList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Without a connection only a toast is shown and no request is made.
		if(!isNetConnected(NongJiZhiJianJiLu.this)){
			Toast.makeText(NongJiZhiJianJiLu.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}else
		httpData();
	}

	private void httpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url=fuwuqi_url+bufen_url+vhcid;
				HttpGetRequest getRe=new HttpGetRequest(NongJiZhiJianJiLu.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				// An empty result is treated as a failed request.
				if(!result.equals("")){
					try {
						JSONObject obj=new JSONObject(result);
						if(obj.has("data")){
							JSONArray arr=obj.getJSONArray("data");
							if(arr.length()==0){
								handler2.sendEmptyMessage(2);
							}else{
								for(int i=0;i<arr.length();i++){
									JSONObject obj2=arr.getJSONObject(i);
									int zjid=obj2.getInt("id");
									String zjtime=obj2.getString("check_time");
									int zjfid=obj2.getInt("zjf");
									// The inspector id is matched as a string; with ids "3,7" and
									// names "A,B", zjf 7 is found at index 1 and "B" is shown,
									// while an unlisted id gets the fixed label "局方".
									if(zhijianListid.contains(zjfid+"")){
										int index=zhijianListid.indexOf(zjfid+"");
										zjfList.add(zhijianList.get(index));
									}else{
										zjfList.add("局方");
									}
									zjidList.add(zjid+"");
									zjtimeList.add(zjtime);
								}
								handler3.sendEmptyMessage(3);
							}
						}else{
							handler1.sendEmptyMessage(1);
						} 
					} catch (JSONException e) {
						// A malformed response or a record missing a field ends here with no
						// handler message, and records appended before it stay in the lists.
						e.printStackTrace();
					}
				}else{
					handler1.sendEmptyMessage(1);
				}
				
			}
		}).start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(NongJiZhiJianJiLu.this, NongJiZhiJianJiLuOneXiangQing.class);
		intent.putExtra("vhcid", vhcid);
		// The row position indexes zjidList because it is filled in step with the lists the
		// adapter shows.
		intent.putExtra("zjid", zjidList.get(position));
		startActivity(intent);
	}
	public boolean isNetConnected(Context context){
  	    // True only for a non-null context whose active network is both connected and available.
  	    if (context != null){
  	        ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
  	        NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
  	        if (mNetInfo != null && mNetInfo.isConnected()){
  	            return mNetInfo.isAvailable();
  	        }
  	    }
  	    return false;
  	}
}
