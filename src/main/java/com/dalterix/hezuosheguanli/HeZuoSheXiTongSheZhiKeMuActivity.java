/*
 * Shows one level of a three-level subject tree and lets the user add or delete entries through
 * the JzbKemu.do endpoint. Level "1" downloads the whole tree, while levels "2" and "3" cut their
 * rows out of that same tree JSON, passed in the intent, using the parent indexes yijiindex and
 * erjiindex. Tapping a row opens this same activity one level deeper. Network calls run on plain
 * threads, and their results come back through Handler fields bound to the main thread, so the
 * lists and adapter change there only. After a successful add or delete, httpData2 downloads the
 * tree again, saves it in the "kemu" preference and rebuilds the current level; child screens
 * opened later use that saved copy in preference to the in-memory one.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.XiTongSheZhiBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.ZuoYeLeiBieAddDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for view clicks, row clicks and row long-presses; onClick branches on
 * the view id to handle the back image and the add row.
 */
public class HeZuoSheXiTongSheZhiKeMuActivity extends Activity implements OnClickListener, OnItemLongClickListener, OnItemClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	
	private View blackView;
	private ProgressBar proBar;
	private LinearLayout addLinear;
	
	/**
	 * dataList holds the display names and iddataList the server ids at the same positions; delete
	 * finds the id by row position, so both lists are always filled and cleared together.
	 */
	private List<String> dataList;
	private List<String> iddataList;
	
	private ListView mListView;
	private XiTongSheZhiBaseAdapter mAdapter;
	
	private String fuwuqi_url;
	private String uid;
	
	private ZuoYeLeiBieAddDialog zylbDialog=null;
	
	/**
	 * kemujibie is the level marker "1", "2" or "3" from the intent and is compared with equals
	 * directly, so the extra must be present; kemudata is the whole tree JSON handed down at
	 * levels 2 and 3.
	 */
	private String kemujibie,kemubiaoti;
	private String kemudata;
	/**
	 * Parent id sent as pid when saving a new entry: level 1 always sends "0", and the other two
	 * are filled from the id of the parent node while the tree is parsed.
	 */
	private String yijipid="0";//一级的pid
	private String erjipid="";//二级的pid
	private String sanjipid="";//三级的pid
	
	/**
	 * Both index strings are row positions from the parent screens, turned back into array
	 * positions with Integer.parseInt.
	 */
	private String yijiindex;//二级的yijiindex
	private String erjiindex;//三级的erjiindex
	
	/**
	 * Raw tree downloaded by a level-1 screen; child screens receive it when the "kemu" preference
	 * is empty.
	 */
	private String kemuData;//大大的科目数据
	
	private SharedPreferences sharekm;
	private SharedPreferences.Editor editorkm;
	
	/**
	 * Row position saved on long press and read later by the second confirmation dialog to find
	 * the id to delete.
	 */
	private int scindex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hzsxitongshezhi);
		CloseActivityClass.activityList.add(this);
		sharekm=getSharedPreferences("kemu", Context.MODE_PRIVATE);
		editorkm=sharekm.edit();
		SharedPreferences share=getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
		// Falls back to an empty user id when the login preference holds no value.
		uid=share.getString("userid2", "");
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		Intent ii=getIntent();
		kemujibie=ii.getStringExtra("kemujibie");
		kemubiaoti=ii.getStringExtra("kemubiaoti");
		if(kemujibie.equals("2")){//是二级
			yijiindex=ii.getStringExtra("yijiindex");
			kemudata=ii.getStringExtra("kemudata");
		}else if(kemujibie.equals("3")){
			yijiindex=ii.getStringExtra("yijiindex");
			erjiindex=ii.getStringExtra("erjiindex");
			kemudata=ii.getStringExtra("kemudata");
		}else if(kemujibie.equals("1")){//如果是1,清空缓存中的数据
			editorkm.putString("kemu", "");
			editorkm.commit();
		}
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText(kemubiaoti);
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		blackView=findViewById(R.id.hzsxitongshezhi_blackview);
		proBar=(ProgressBar)findViewById(R.id.hzsxitongshezhi_probar);
		addLinear=(LinearLayout)findViewById(R.id.hzxxitongshezhi_addLinear);
		addLinear.setOnClickListener(this);
		
		dataList=new ArrayList<String>();
		iddataList=new ArrayList<String>();
		
		mListView=(ListView)findViewById(R.id.hzxxitongshezhi_listView);
		mAdapter=new XiTongSheZhiBaseAdapter(this,dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// Example: data=[{id:5,d:[]},{id:9,d:[{id:12,n:"C"}]}] with yijiindex "1" picks the node
		// with id 9, so erjipid becomes "9" and the list shows "C" with id "12".
		if(kemujibie.equals("2")){
			try {
				JSONObject obj=new JSONObject(kemudata);
				JSONArray arr=obj.getJSONArray("data");
				// The node at yijiindex is found by array position only, so it relies on the tree
				// keeping the same order it had on the parent screen.
				int index=Integer.parseInt(yijiindex);
				JSONObject obj2=arr.getJSONObject(index);
				erjipid=obj2.getInt("id")+"";
				JSONArray arr2=obj2.getJSONArray("d");
				for(int j=0;j<arr2.length();j++){
					JSONObject obj3=arr2.getJSONObject(j);
					int kmid=obj3.getInt("id");
					String kmname=obj3.getString("n");
					dataList.add(kmname);
					iddataList.add(kmid+"");
				}
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(kemujibie.equals("3")){
			try {
				JSONObject obj=new JSONObject(kemudata);
				JSONArray arr=obj.getJSONArray("data");
				// Goes two steps down, data[yijiindex].d[erjiindex]; that node's id becomes
				// sanjipid and its own "d" children become the rows.
				JSONObject obj2=arr.getJSONObject(Integer.parseInt(yijiindex));
				JSONArray arr2=obj2.getJSONArray("d");
				JSONObject obj3=arr2.getJSONObject(Integer.parseInt(erjiindex));
				sanjipid=obj3.getInt("id")+"";
				JSONArray arr3=obj3.getJSONArray("d");
				for(int k=0;k<arr3.length();k++){
					JSONObject obj4=arr3.getJSONObject(k);
					int kmid=obj4.getInt("id");
					String kmname=obj4.getString("n");
					dataList.add(kmname);
					iddataList.add(kmid+"");
				}
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{//其他
			// Without a network a level-1 screen stops here and its list stays empty.
			if(!isNetConnected(this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			httpData();
		}
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.hzxxitongshezhi_addLinear:
			if(!isNetConnected(this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// A new dialog is built on every tap, so the listeners always point to the current
			// instance.
			zylbDialog=null;
			zylbDialog=new ZuoYeLeiBieAddDialog(this,"科目设置");
			zylbDialog.setOnPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText editT=zylbDialog.getEditKouLing();
					
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					
					// The typed text is sent as it is, even when empty; the overlay shown just
					// above stays up until a result handler hides it.
					httpUpdateBaocun(editT.getText().toString());
					
					zylbDialog.dismiss();
				}
			});
			zylbDialog.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					zylbDialog.dismiss();
				}
			});
			zylbDialog.show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// A child screen gets the row title, the index path down to that row, and the tree JSON it
		// will slice.
		if(kemujibie.equals("1")){//一级
			Intent ii=new Intent(this,HeZuoSheXiTongSheZhiKeMuActivity.class);
			ii.putExtra("kemujibie", "2");
			ii.putExtra("kemubiaoti", dataList.get(position));
			ii.putExtra("yijiindex", position+"");
			
			// The saved preference copy wins over the in-memory tree, since after any add or
			// delete it holds the newest download.
			String bckemu=sharekm.getString("kemu", "");
			if(bckemu.equals("")){
				ii.putExtra("kemudata", kemuData);
			}else{
				ii.putExtra("kemudata", bckemu);
			}
			startActivity(ii);
		}else if(kemujibie.equals("2")){//二级
			Intent ii=new Intent(this,HeZuoSheXiTongSheZhiKeMuActivity.class);
			ii.putExtra("kemujibie", "3");
			ii.putExtra("kemubiaoti", dataList.get(position));
			// Level 3 needs both indexes, so the level-1 index is passed on unchanged and this
			// row's position becomes erjiindex.
			ii.putExtra("yijiindex", yijiindex);
			ii.putExtra("erjiindex", position+"");
			
			String bckemu=sharekm.getString("kemu", "");
			if(bckemu.equals("")){
				ii.putExtra("kemudata", kemudata);
			}else{
				ii.putExtra("kemudata", bckemu);
			}
			startActivity(ii);
		}else if(kemujibie.equals("3")){
			Toast.makeText(this, "这是最后级别", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		scindex=position;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setIcon(android.R.drawable.ic_dialog_info);  
        builder.setTitle(  
                "确定要删除?");  
        // Not cancelable, so only the two buttons close the dialog; the second confirmation
        // follows only from "删除".
        builder.setCancelable(false);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog,  
                            int which) {  
                    	
                    	twoTiShiDialog();
                    }  
  
                });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog,  
                    int which) {  
            }  
        });  
  
        builder.create().show();//创建提示框
        return true;
	}
	
	/**
	 * Second confirmation; the network check and the request happen only after both dialogs are
	 * confirmed.
	 */
	private void twoTiShiDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setIcon(android.R.drawable.ic_dialog_info);  
        builder.setTitle(  
                "二次确认，真的要删除?");  
        builder.setCancelable(false);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog,  
                            int which) {  
                    	
                    	if(!isNetConnected(HeZuoSheXiTongSheZhiKeMuActivity.this)){
            				Toast.makeText(HeZuoSheXiTongSheZhiKeMuActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
            				return;
            			}
                    	
                    	blackView.setVisibility(View.VISIBLE);
            			proBar.setVisibility(View.VISIBLE);
                    	
                    	// Looks up the server id by the long-pressed position in the list that
                    	// runs alongside dataList.
                    	String ids=iddataList.get(scindex);
                    	String all_url=fuwuqi_url+"JzbKemu.do?m=delete&id="+ids+"&u="+uid;
                    	httpShanChuData(all_url);
                    }  
  
                });  
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog,  
                    int which) {  
            }  
        });  
  
        builder.create().show();//创建提示框
	}
	
	/*
	 * 删除数据 
	 */
	private void httpShanChuData(final String url){
		// The GET runs off the main thread, and each outcome reaches the UI through a separate
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGetRequest getRe=new HttpGetRequest(HeZuoSheXiTongSheZhiKeMuActivity.this);
				String result=getRe.httpGetRequest(url);
						
				MyLog.e("tag","结果:"+result);
							
				// A null or empty reply goes to handler_zjnull, which hides the overlay and
				// reports the failure.
				if(result==null || result.length()==0){
					handler_zjnull.sendEmptyMessage(3);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					
					String ztm=obj.getString("ztm");
					// Only ztm "0" counts as deleted and starts the reload through handler_zjsucc;
					// a JSON error is only printed, so no handler hides the overlay.
					if(ztm.equals("0")){
						handler_zjsucc.sendEmptyMessage(4);
					}else{
						handler_zjfail.sendEmptyMessage(5);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Loads the level-1 list. Runs on a worker thread; dataList is filled and the adapter is
	 * told of the change later on the main thread through handler_ztm0.
	 */
	private void httpData(){
		// Level-1 load: unlike httpData2, it does not write the reply to the "kemu" preference.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url=fuwuqi_url+"JzbKemu.do?m=list&u="+uid;
				
				HttpGetRequest getRe=new HttpGetRequest(HeZuoSheXiTongSheZhiKeMuActivity.this);
				String result=getRe.httpGetRequest(all_url);
							
				if(result==null || result.length()==0){
					handler_null.sendEmptyMessage(0);
					return;
				}
				MyLog.e("tag","结果:"+result);
				// The raw reply is kept before parsing, so kemuData holds it even when ztm is not
				// "0".
				kemuData=result;
				try {
					JSONObject obj=new JSONObject(result);
					
					String ztm=obj.getString("ztm");
					if(ztm.equals("0")){
						JSONArray arr=obj.getJSONArray("data");
						List<String> names=new ArrayList<String>();
						List<String> ids=new ArrayList<String>();
						
						for(int i=0;i<arr.length();i++){
							JSONObject obj2=arr.getJSONObject(i);
							int kmid=obj2.getInt("id");
							String kmname=obj2.getString("n");
							names.add(kmname);
							ids.add(kmid+"");
						}
						// The rows go to the main thread first; the message sent after them is
						// queued behind that Runnable, so notifyDataSetChanged already sees the
						// new rows.
						postToLists(names, ids);
						
						handler_ztm0.sendEmptyMessage(1);
					}else{
						handler_ztmno0.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	//数据重新加载
	private void httpData2(){
		// Reload after an add or delete: downloads the whole tree again and rebuilds the rows of
		// this screen's level.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url=fuwuqi_url+"JzbKemu.do?m=list&u="+uid;
				
				HttpGetRequest getRe=new HttpGetRequest(HeZuoSheXiTongSheZhiKeMuActivity.this);
				String result=getRe.httpGetRequest(all_url);
							
				if(result==null || result.length()==0){
					handler_null.sendEmptyMessage(0);
					return;
				}
				MyLog.e("tag","结果:"+result);
				
				// Saving the reply lets screens opened from here, and parent screens opening new
				// children, pass on the updated tree.
				editorkm.putString("kemu", result);
				editorkm.commit();
				
				// Keeps the matching in-memory tree current for this level, in case the preference
				// is empty.
				if(kemujibie.equals("1")){
					kemuData=result;
				}else{
					kemudata=result;
				}
				
				try {
					JSONObject obj=new JSONObject(result);
					
					String ztm=obj.getString("ztm");
					if(ztm.equals("0")){
						List<String> names=new ArrayList<String>();
						List<String> ids=new ArrayList<String>();
						if(kemujibie.equals("1")){//一级
							JSONArray arr=obj.getJSONArray("data");
							
							for(int i=0;i<arr.length();i++){
								JSONObject obj2=arr.getJSONObject(i);
								int kmid=obj2.getInt("id");
								String kmname=obj2.getString("n");
								names.add(kmname);
								ids.add(kmid+"");
							}
						}else if(kemujibie.equals("2")){
							JSONArray arr=obj.getJSONArray("data");
							// Same slicing as in onCreate, redone on the new tree so erjipid and
							// sanjipid match the reloaded data.
							int index=Integer.parseInt(yijiindex);
							JSONObject obj2=arr.getJSONObject(index);
							erjipid=obj2.getInt("id")+"";
							JSONArray arr2=obj2.getJSONArray("d");
							for(int j=0;j<arr2.length();j++){
								JSONObject obj3=arr2.getJSONObject(j);
								int kmid=obj3.getInt("id");
								String kmname=obj3.getString("n");
								names.add(kmname);
								ids.add(kmid+"");
							}
						}else if(kemujibie.equals("3")){
							JSONArray arr=obj.getJSONArray("data");
							JSONObject obj2=arr.getJSONObject(Integer.parseInt(yijiindex));
							JSONArray arr2=obj2.getJSONArray("d");
							JSONObject obj3=arr2.getJSONObject(Integer.parseInt(erjiindex));
							sanjipid=obj3.getInt("id")+"";
							JSONArray arr3=obj3.getJSONArray("d");
							for(int k=0;k<arr3.length();k++){
								JSONObject obj4=arr3.getJSONObject(k);
								int kmid=obj4.getInt("id");
								String kmname=obj4.getString("n");
								names.add(kmname);
								ids.add(kmid+"");
							}
						}
						// The lists were already cleared by handler_zjsucc, so these rows replace
						// the old ones instead of being appended to them.
						postToLists(names, ids);
						
						handler_ztm0.sendEmptyMessage(1);
					}else{
						handler_ztmno0.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Saves a new entry by POST under the parent that matches this screen's level.
	 */
	private void httpUpdateBaocun(final String name){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url=fuwuqi_url+"JzbKemu.do";
				
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("name", name));
				params.add(new BasicNameValuePair("u", uid));
				// Example: on a level-2 screen opened at yijiindex "1" of the tree shown above,
				// pid is "9", so the new entry becomes a child of that node.
				if(kemujibie.equals("1")){
					params.add(new BasicNameValuePair("pid", yijipid));
				}else if(kemujibie.equals("2")){
					params.add(new BasicNameValuePair("pid", erjipid));
				}else if(kemujibie.equals("3")){
					params.add(new BasicNameValuePair("pid", sanjipid));
				}
				
				HttpPostRequest postRe=new HttpPostRequest(HeZuoSheXiTongSheZhiKeMuActivity.this);
				String result=postRe.httpPostRequest(all_url, params);
						
				MyLog.e("tag","结果:"+result);
							
				if(result==null || result.length()==0){
					handler_zjnull.sendEmptyMessage(3);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					
					String ztm=obj.getString("ztm");
					// A save counts as successful only when ztm is "0" and the reply also has an
					// "id" field; anything else goes to handler_zjfail.
					if(ztm.equals("0")&&obj.has("id")){
						handler_zjsucc.sendEmptyMessage(4);
						
					}else{
						handler_zjfail.sendEmptyMessage(5);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Posts the additions to the main thread through handler_ztm0, so the adapter's backing list
	 * is never changed from a worker thread.
	 */
	private void postToLists(final List<String> names, final List<String> ids){
		handler_ztm0.post(new Runnable() {
			@Override
			public void run() {
				dataList.addAll(names);
				iddataList.addAll(ids);
			}
		});
	}
	
	/**
	 * Returns true only when there is a context and an active network that reports both connected
	 * and available; a null context gives false.
	 */
	public boolean isNetConnected(Context context){
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	
	/*
	 * 空数据的处理
	 */
	private Handler handler_null=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HeZuoSheXiTongSheZhiKeMuActivity.this, "返回数据为null", Toast.LENGTH_SHORT).show();
		}
	};
	
	/*
	 * 返回的ztm不为0 
	 */
	private Handler handler_ztmno0=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HeZuoSheXiTongSheZhiKeMuActivity.this, "返回ztm不为0", Toast.LENGTH_SHORT).show();
		}
	};
	
	/*
	 * 返回的ztm为0 
	 */
	private Handler handler_ztm0=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only this result handler refreshes the adapter; the failure handlers just hide the
			// overlay and show a toast.
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			mAdapter.notifyDataSetChanged();
		}
	};
	
	private Handler handler_zjnull=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HeZuoSheXiTongSheZhiKeMuActivity.this, "操作失败,返回数据为null", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_zjfail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HeZuoSheXiTongSheZhiKeMuActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_zjsucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Empties both lists and refreshes at once so old rows disappear, then reloads; the
			// overlay stays visible until httpData2's result handler hides it.
			dataList.clear();
			iddataList.clear();
			mAdapter.notifyDataSetChanged();
			httpData2();
			Toast.makeText(HeZuoSheXiTongSheZhiKeMuActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
		}
	};
	
}
