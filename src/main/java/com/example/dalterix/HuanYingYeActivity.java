/*
 * A splash screen that loads up to three carousel entries from the server and then opens
 * TotalsActivity with them. onCreate adds the activity to CloseActivityClass.activityList and
 * derives the image host from the server address. It then either starts the load on a background
 * thread or, with no network, opens TotalsActivity after 800 ms. The worker fills three parallel
 * arrays holding title, image URL and link, then signals one of two handlers. Both handlers wait
 * 500 ms and pass the same arrays, so after a failure the entries are null or only partly filled.
 */
package com.example.dalterix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuanYingYeActivity extends Activity {
	private String fuwuqi_url;
	private String imagehttp_url;
	/**
	 * Three parallel slots indexed by carousel position, matching num=3 in the request.
	 */
	private String[] titleArr=new String[3];
	private String[] urlsArr=new String[3];
	private String[] tzUrlArr=new String[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huanyingye);
		CloseActivityClass.activityList.add(this);
		//获取当前服务器地址
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		String[] sp_urll=fuwuqi_url.split("//");
		String[] sp_urlls=sp_urll[1].split("/");
		imagehttp_url=sp_urll[0]+"//"+sp_urlls[0]+"/";
		
		boolean isNetworkOK=isNetConnected(HuanYingYeActivity.this);
		if(!isNetworkOK){
			// No request is made offline, and TotalsActivity still opens after 800 ms with all
			// three arrays holding nulls.
			new Handler().postDelayed(new Runnable(){
				public void run(){
					Intent intent=new Intent(HuanYingYeActivity.this,TotalsActivity.class);
					intent.putExtra("lbttitle", titleArr);
					intent.putExtra("lbturl", urlsArr);
					intent.putExtra("lbttzurl", tzUrlArr);
					startActivity(intent);
					finish();
				}
			},800);
		}else{
			httpLunBoTuData();
		}
	}
	/**
	 * The success handler waits 500 ms, then hands over the arrays and finishes the splash screen.
	 */
	private Handler handler_lbtsucc=new Handler(){
		public void handleMessage(Message msg){
			new Handler().postDelayed(new Runnable(){
				public void run(){
					Intent intent=new Intent(HuanYingYeActivity.this,TotalsActivity.class);
					intent.putExtra("lbttitle", titleArr);
					intent.putExtra("lbturl", urlsArr);
					intent.putExtra("lbttzurl", tzUrlArr);
					startActivity(intent);
					finish();
				}
			},500);
		}
	};
	/**
	 * Identical to the success path; TotalsActivity receives whatever the arrays hold at this
	 * point.
	 */
	private Handler handler_lbtfail=new Handler(){
		public void handleMessage(Message msg){
			new Handler().postDelayed(new Runnable(){
				public void run(){
					Intent intent=new Intent(HuanYingYeActivity.this,TotalsActivity.class);
					intent.putExtra("lbttitle", titleArr);
					intent.putExtra("lbturl", urlsArr);
					intent.putExtra("lbttzurl", tzUrlArr);
					startActivity(intent);
					finish();
				}
			},500);
		}
	};
	private void httpLunBoTuData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The path and query are appended directly, so the server address must end with a
				// slash.
				String url=fuwuqi_url+ "XLunBoTu.do?m=get&num=3";
				//获取图片地址
				HttpGetRequest getRe=new HttpGetRequest(HuanYingYeActivity.this);
				String result=getRe.httpGetRequest(url);
				MyLog.e("tag", "轮播图:"+result);
				// A null or empty body takes the failure path.
				if(result==null||result.length()==0){
					handler_lbtfail.sendEmptyMessage(7);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					// "ztm" equal to "0" means success.
					if(obj.getString("ztm").equals("0")){
						// A missing "data" key or an empty array also takes the failure path.
						if(obj.has("data")){
							JSONArray arr=obj.getJSONArray("data");
							if(arr.length()==0){
								handler_lbtfail.sendEmptyMessage(7);
								return;
							}
							for(int i=0; i<arr.length(); i++){
								JSONObject obj2=arr.getJSONObject(i);
								String tzUrlStr=obj2.getString("imglink");
								String pathStr=obj2.getString("sildimg");
								String titleStr=obj2.getString("title");
								titleArr[i]=titleStr;
								// Image paths resolve under photos/ at the host root, not under
								// the server address path.
								urlsArr[i]=imagehttp_url+"photos/"+pathStr;
								tzUrlArr[i]=tzUrlStr;
							}
							handler_lbtsucc.sendEmptyMessage(6);
						}else{
							handler_lbtfail.sendEmptyMessage(7);
						}
					}else{
						handler_lbtfail.sendEmptyMessage(7);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_lbtfail.sendEmptyMessage(7);
				}
			}
		}).start();
	}
	
	/**
	 * Returns true only for a non-null context whose active network is connected and available.
	 */
	public boolean isNetConnected(Context context){
		if(context != null){
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
	 
			if(mNetInfo != null && mNetInfo.isConnected()){
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}
