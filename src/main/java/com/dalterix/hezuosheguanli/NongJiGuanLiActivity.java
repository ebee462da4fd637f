/*
 * Shows a server-side list of the user's machines, fetched 15 rows at a time and filtered by a
 * three-way type choice, with a thumbnail for each row. httpData fetches a page on a worker
 * thread, then merges it on the main thread into itemList (the page) and dataList (all rows plus
 * one trailing marker row). handler_ztmzq then starts a chain of image downloads: httpImage runs
 * for imgindex, and handler_succ or handler_fail stores the result and starts the next one. A long
 * press stores the row index in caxb and opens an action panel, whose actions open other screens,
 * bind a device, or delete after two confirmations. A successful bind or delete reloads the list
 * from its first page.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.NongJiShiPinZhiBoActivity;
import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.dalterix.adapter.NongJiGuanLiBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.ZuoYeLeiBieAddDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//农机管理activity
public class NongJiGuanLiActivity extends Activity implements OnItemClickListener, OnItemLongClickListener , OnClickListener{
	private ImageView blackImage;
	private TextView biaotiText,rightText;
	private ListView mListView;
	/**
	 * dataList backs the adapter and holds every loaded row plus one marker row ("有" or "无");
	 * itemList holds only the most recently fetched page.
	 */
	private List<List<String>> dataList,itemList;
	private NongJiGuanLiBaseAdapter mAdapter;
	/**
	 * Kept in the same order as dataList rows: one entry is added per fetched row, and null is
	 * added when an image is missing or fails.
	 */
	private List<Bitmap> imageBitList;
	/**
	 * imagehttp_url is the scheme and host part of fuwuqi_url; chuan_bz is the "bz" extra, and it
	 * chooses the uid source and whether the action panel is allowed.
	 */
	private String fuwuqi_url,imagehttp_url,uid,chuan_bz;
	private View blackView,dialogBlackView;
	private ProgressBar proBar;
	/**
	 * tiao is the page size sent to the server, lastid is the paging cursor (the id of the last
	 * row received), and leixing is the type selected by the radio group. The merge code compares
	 * page sizes to a literal 15, so that literal must match tiao.
	 */
	private String tiao="15",lastid="0",leixing="0";
	private RadioGroup mRadioGroup;
	private RadioButton mRadio_dongli,mRadio_jiju,mRadio_jijubiaoqian;
	private LinearLayout dialogLinear;
	private TextView spzbText,wxbyText,syjlText,zycxText,sysbdText,sdsrbdText,shanchuText;
	/**
	 * caxb is the dataList index of the long-pressed row and is read by every panel action.
	 * imgindex is the itemList index of the image being fetched.
	 */
	private int caxb;
	private int imgindex=0;
	private int requestNo=0;//最新一次列表请求的编号,较早请求的结果被忽略
	//本标识是由于要进行界面的刷新,而列表添加会自动刷新
	private int sxbz=0;//触发刷新的"本类活动"
	private ZuoYeLeiBieAddDialog zylbDialog;//添加作业类别自定义dialog
	/**
	 * Handles list responses whose ztm is neither "0" nor "000103": it hides the overlay and shows
	 * the code.
	 */
	private Handler handler_ztmother=new Handler(){
		public void handleMessage(android.os.Message msg){
			String ztm=(String) msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiActivity.this, "ztm为"+ztm, Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Handles ztm "000103" from the list request.
	 */
	private Handler handler_ztmcanshu=new Handler(){
		public void handleMessage(android.os.Message msg){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
		};
	};
	/**
	 * Runs after a page is merged. If dataList has size 1, it holds only the marker row, so
	 * nothing needs images and the overlay is hidden. Otherwise the image chain restarts at index
	 * 0 of the new page.
	 */
	private Handler handler_ztmzq=new Handler(){
		public void handleMessage(android.os.Message msg){
			mAdapter.notifyDataSetChanged();
			if(dataList.size()==1){
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
			}else{
				if(itemList.size()>0){
					//进行图片网络下载
					imgindex=0;
					httpImage();
				}
			}
		};
	};
	/**
	 * Image chain step: it appends the bitmap (which can be null if the stream did not decode),
	 * advances imgindex, and either fetches the next image or hides the overlay after the last one
	 * in the page.
	 */
	private Handler handler_succ=new Handler(){
		public void handleMessage(android.os.Message msg){
			Bitmap bb=(Bitmap) msg.obj;
			imageBitList.add(bb);
			mAdapter.notifyDataSetChanged();
			imgindex++;
			if(imgindex<itemList.size()){
				httpImage();
			}else{
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
			}
		};
	};
	/**
	 * Same chain step as handler_succ, except that it stores null so later images still line up
	 * with their rows.
	 */
	private Handler handler_fail=new Handler(){
		public void handleMessage(android.os.Message msg){
			imageBitList.add(null);
			imgindex++;
			if(imgindex<itemList.size()){
				httpImage();
			}else{
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
			}
		};
	};
	//删除数据进行
	private Handler handler_delsucc=new Handler(){
		public void handleMessage(android.os.Message msg){
			Toast.makeText(NongJiGuanLiActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
			//数据重新加载
			lastid="0";
			dataList.clear();itemList.clear();imageBitList.clear();
			httpData();//会对进度条进行关闭
		};
	};
	//查看是否其他结果
	private Handler handler_otherztm=new Handler(){
		public void handleMessage(android.os.Message msg){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String str=(String)msg.obj;
			Toast.makeText(NongJiGuanLiActivity.this, "操作失败,ztm为"+str, Toast.LENGTH_LONG).show();
		};
	};
	//数据为空
	private Handler handler_null=new Handler(){
		public void handleMessage(android.os.Message msg){
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiActivity.this, "返回数据为null", Toast.LENGTH_LONG).show();
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which is why it comes before the layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongjiguanli);	
		CloseActivityClass.activityList.add(this);
		Intent intent=getIntent();
		// "nongyou" reads the uid from the "zhuce_nongyou" preferences under "userid"; any other
		// value reads "hzszhlogin_success" under "userid2". A missing "bz" extra would make equals
		// throw.
		chuan_bz=intent.getStringExtra("bz");
		if(chuan_bz.equals("nongyou")){
			SharedPreferences sharedPreferences=getSharedPreferences("zhuce_nongyou", Context.MODE_PRIVATE);
			uid=sharedPreferences.getString("userid", "");
		}else{
			SharedPreferences sharedPreferences=getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
			uid=sharedPreferences.getString("userid2", "");
		}
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		String[] one=fuwuqi_url.split("//");
		String[] two=one[1].split("/");
		imagehttp_url=one[0]+"//"+two[0]+"/";
		//标题部分
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("机务管理");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vv) {
				NongJiGuanLiActivity.this.finish();
			}
		});
		rightText=(TextView)findViewById(R.id.biaoti_title_right);
		rightText.setText("添加");
		rightText.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				// Sets the flag so that returning from the add screen triggers a reload in
				// onResume.
				sxbz=1;
				Intent ii=new Intent(NongJiGuanLiActivity.this, NongJiGuanLiTianJiaActivity.class);
				ii.putExtra("bz", chuan_bz);
				startActivity(ii);
			}
		});
		//中间内容部分
		blackView=findViewById(R.id.nongjiguanli_blackview);
		proBar=(ProgressBar)findViewById(R.id.nongjiguanli_probar);
		mRadioGroup=(RadioGroup)findViewById(R.id.nongjiguanli_radiogroup);
		mRadio_dongli=(RadioButton)findViewById(R.id.nongjiguanli_radio_dongli);
		mRadio_jiju=(RadioButton)findViewById(R.id.nongjiguanli_radio_jiju);
		mRadio_jijubiaoqian=(RadioButton)findViewById(R.id.nongjiguanli__radio_jijubiaoqian);
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// All three cases do the same steps with a different leixing (0, 1 or 2). Each
				// resets lastid and clears every list so the new type starts at its first page
				// instead of appending to the old one.
				switch (arg1) {
				case R.id.nongjiguanli_radio_dongli://动力
					//调用网络接口,进行刷新列表操作
					if(!isNetConnected(NongJiGuanLiActivity.this)){
						Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
						return;
					}
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					leixing="0";
					lastid="0";
					imageBitList.clear();dataList.clear();itemList.clear();
					httpData();
					break;
				case R.id.nongjiguanli_radio_jiju://机具
					if(!isNetConnected(NongJiGuanLiActivity.this)){
						Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
						return;
					}
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					leixing="1";
					lastid="0";
					imageBitList.clear();dataList.clear();itemList.clear();
					httpData();
					break;
				case R.id.nongjiguanli__radio_jijubiaoqian://标签
					if(!isNetConnected(NongJiGuanLiActivity.this)){
						Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
						return;
					}
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					leixing="2";
					lastid="0";
					imageBitList.clear();dataList.clear();itemList.clear();
					httpData();
					break;
				}
			}
		});
		dialogBlackView=findViewById(R.id.nongjiguanli_dialogblackview);
		dialogLinear=(LinearLayout)findViewById(R.id.nongjiguanli_dialogLinear);
		spzbText=(TextView)findViewById(R.id.nongjiguanli_shipinzhibo);
		wxbyText=(TextView)findViewById(R.id.nongjiguanli_weixiubaoyang);
		syjlText=(TextView)findViewById(R.id.nongjiguanli_shiyongjilu);
		zycxText=(TextView)findViewById(R.id.nongjiguanli_zuoyechaxun);
		sysbdText=(TextView)findViewById(R.id.nongjiguanli_sysnjbd);
		sdsrbdText=(TextView)findViewById(R.id.nongjiguanli_srsbhnjbd);
		shanchuText=(TextView)findViewById(R.id.nongjiguanli_shanchu);
		dialogBlackView.setOnClickListener(this);
		spzbText.setOnClickListener(this);
		wxbyText.setOnClickListener(this);
		syjlText.setOnClickListener(this);
		zycxText.setOnClickListener(this);
		sysbdText.setOnClickListener(this);
		sdsrbdText.setOnClickListener(this);
		shanchuText.setOnClickListener(this);
		// The lists are created before the adapter, which holds these same instances; every later
		// update changes them in place and then calls notifyDataSetChanged.
		imageBitList=new ArrayList<Bitmap>();
		dataList=new ArrayList<List<String>>();itemList=new ArrayList<List<String>>();
		mListView=(ListView)findViewById(R.id.nongjiguanli_listView);
		mAdapter=new NongJiGuanLiBaseAdapter(NongJiGuanLiActivity.this, dataList, imageBitList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		//数据
		if(!isNetConnected(NongJiGuanLiActivity.this)){
			Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
			return;
		}
		// sxbz starts at 0, so the onResume that follows onCreate does not start a second load.
		httpData();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//从添加或扫码绑定界面返回时刷新列表
		if(sxbz!=0){
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			lastid="0";
			dataList.clear();itemList.clear();imageBitList.clear();
			httpData();
		}
	}
	@Override
	public void onClick(View vv) {
		// Every action except the overlay tap and the query screen reads the row at caxb. Index 0
		// of a row holds its "imei" value and index 9 its "id".
		switch (vv.getId()) {
		case R.id.nongjiguanli_dialogblackview:
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			break;
		//实时视频
		case R.id.nongjiguanli_shipinzhibo:
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			Intent ii_spzb=new Intent(NongJiGuanLiActivity.this,NongJiShiPinZhiBoActivity.class);
			ii_spzb.putExtra("imei", dataList.get(caxb).get(0));
			ii_spzb.putExtra("url", fuwuqi_url);
			startActivity(ii_spzb);
			break;
		//维修包养
		case R.id.nongjiguanli_weixiubaoyang:
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			Intent ii_wxby=new Intent(NongJiGuanLiActivity.this,NongJiGuanLiWXJLActivity.class);
			ii_wxby.putExtra("url", fuwuqi_url);
			ii_wxby.putExtra("uid", uid);
			ii_wxby.putExtra("id", dataList.get(caxb).get(9));
			startActivity(ii_wxby);
			break;
		//使用记录
		case R.id.nongjiguanli_shiyongjilu:
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			Intent ii_syjl=new Intent(NongJiGuanLiActivity.this,NongJiGuanLiSYJLActivity.class);
			ii_syjl.putExtra("url", fuwuqi_url);
			ii_syjl.putExtra("uid", uid);
			ii_syjl.putExtra("id", dataList.get(caxb).get(9));
			startActivity(ii_syjl);
			break;
		//作业查询
		case R.id.nongjiguanli_zuoyechaxun:
			if(!isNetConnected(NongJiGuanLiActivity.this)){
				Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
				return;
			}
			// Opens without hiding the panel, so the panel is still shown when the user comes
			// back.
			Intent ii_zycx=new Intent(NongJiGuanLiActivity.this,ZuoYeChaXunWebViewActivity.class);
			startActivity(ii_zycx);
			break;
		//扫描二维码进行农机绑定
		case R.id.nongjiguanli_sysnjbd:
			if(!isNetConnected(NongJiGuanLiActivity.this)){
				Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
				return;
			}
			// Set before leaving so the list reloads when the scanner screen returns.
			sxbz=1;
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			Intent ii_sys=new Intent(NongJiGuanLiActivity.this,CaptureActivity.class);
			ii_sys.putExtra("bz", "农机绑定");
			ii_sys.putExtra("njid", dataList.get(caxb).get(9));
			startActivity(ii_sys);
			break;
		//设备绑定
		case R.id.nongjiguanli_srsbhnjbd:
			if(!isNetConnected(NongJiGuanLiActivity.this)){
				Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
				return;
			}
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			zylbDialog=null;
			zylbDialog=new ZuoYeLeiBieAddDialog(NongJiGuanLiActivity.this, "输入设备号");
			// The typed text goes to httpNongJiBangDing as the imei; success ends in
			// handler_delsucc, which also reloads the list.
			zylbDialog.setOnPositiveListener(new OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					EditText editT=zylbDialog.getEditKouLing();
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					httpNongJiBangDing(editT.getText().toString());
					zylbDialog.dismiss();
				}
			});
			zylbDialog.setOnNegativeListener(new OnClickListener() {				
				@Override
				public void onClick(View arg0) {
					zylbDialog.dismiss();
				}
			});
			zylbDialog.show();
			break;
		//删除
		case R.id.nongjiguanli_shanchu:
			if(!isNetConnected(NongJiGuanLiActivity.this)){
				Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
				return ;
			}
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			AlertDialog.Builder builder=new AlertDialog.Builder(NongJiGuanLiActivity.this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("确定要删除?");
			builder.setCancelable(false);
			// The first confirmation only opens the second dialog; the request starts from
			// twoTiShiDialog.
			builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					twoTiShiDialog();//再进行新的dialog弹出
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			AlertDialog dialog=builder.create();
			dialog.show();
			break;
		}
	}
	//农机绑定
	private void httpNongJiBangDing(final String imei){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				String all_url=fuwuqi_url+"HzsVehicle.do";
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "setimei"));
				params.add(new BasicNameValuePair("imei", imei));
				params.add(new BasicNameValuePair("id", dataList.get(caxb).get(9)));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe=new HttpPostRequest(NongJiGuanLiActivity.this);
				String result=postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0){
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject object=new JSONObject(result);
					String ztm=object.getString("ztm");
					if(ztm.equals("0")){
						handler_delsucc.sendEmptyMessage(3);
					}else {
						Message mes=new Message();
						mes.obj=ztm;
						handler_otherztm.sendMessage(mes);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_null.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	//请求数据
	private void httpData(){
		// Each call takes a new number. When the response arrives it is merged only if no later
		// call has started, so a slow reply for an older type or page cannot mix into a newer
		// list.
		final int no=++requestNo;
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// lastId is "0" for a first page; later pages send the id of the last row
				// received.
				String all_url=fuwuqi_url+"HzsVehicle.do?m=list&tiao="+tiao+"&lastId="+lastid+"&leixing="+leixing+"&u="+uid;
				HttpGetRequest getRe=new HttpGetRequest(NongJiGuanLiActivity.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0){
					handler_null.sendEmptyMessage(0);
					return;
				}	
				try {
					JSONObject object=new JSONObject(result);
					String ztm=object.getString("ztm");
					if(ztm.equals("0")){//正确
						JSONArray array=object.getJSONArray("data");
						// Each row is a list of 10 strings in a fixed order: indexes 0 to 7 are
						// shown by the adapter, index 8 is the comma-separated photo paths and
						// index 9 is the id. A missing key throws JSONException, which drops the
						// whole page.
						final List<List<String>> page=new ArrayList<List<String>>();
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							List<String> ll=new ArrayList<String>();
							ll.add(obj.getString("imei"));
							ll.add(obj.getString("suoyouren"));
							ll.add(obj.getString("mingcheng"));
							ll.add(obj.getString("goumaishijian"));
							ll.add(obj.getString("rusheshijian"));
							ll.add(obj.getString("xh"));
							ll.add(obj.getDouble("jiage")+"");
							ll.add(obj.getString("jingxiaoshang"));    //以上为可视的
							ll.add(obj.getString("photo"));
							ll.add(obj.getInt("id")+"");
							page.add(ll);
						}
						// The merge runs on the main thread, so the lists the adapter reads are
						// changed only there.
						handler_ztmzq.post(new Runnable() {
							@Override
							public void run() {
						if(no!=requestNo){
							return;
						}
						itemList.addAll(page);
						if(page.size()>0){//处理一页中最后一个数据
							// Moves the cursor forward. For example, if the last row has id 42,
							// the next "有" tap requests lastId=42.
							lastid=page.get(page.size()-1).get(9);
						}
						//末尾追加一项,"有"表示还有更多数据,"无"表示已加载完
						if(dataList.size()==0){
							if(itemList.size()==0){
								List<String> llst=new ArrayList<String>();
								llst.add("无");
								dataList.add(llst);
							}else if(itemList.size()==15){
								dataList.addAll(itemList);
								List<String> llst=new ArrayList<String>();
								llst.add("有");
								dataList.add(llst);
							}else if(itemList.size()<15){
								dataList.addAll(itemList);
								List<String> llst=new ArrayList<String>();
								llst.add("无");
								dataList.add(llst);
							}else{
								dataList.addAll(itemList);
								List<String> llst=new ArrayList<String>();
								llst.add("无");
								dataList.add(llst);
							}
						}else{
							//先清除最后一个数据,后添加新的数据
							if(itemList.size()==0){
								//被加载完成了
								dataList.remove(dataList.size()-1);
								List<String> llst=new ArrayList<String>();
								llst.add("无");
								dataList.add(llst);
							}else if(itemList.size()==15){
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								List<String> llst=new ArrayList<String>();
								llst.add("有");
								dataList.add(llst);
							}else if(itemList.size()<15){
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								List<String> llst=new ArrayList<String>();
								llst.add("无");
								dataList.add(llst);
							}else{
								dataList.remove(dataList.size()-1);
								dataList.addAll(itemList);
								List<String> llst=new ArrayList<String>();
								llst.add("无");
								dataList.add(llst);
							}
						}
						//刷新列表并加载图片
						handler_ztmzq.sendEmptyMessage(1);
							}
						});
					}else if (ztm.equals("000103")) {
						handler_ztmcanshu.sendEmptyMessage(2);
					}else{
						Message mess=new Message();
						mess.obj=ztm;
						handler_ztmother.sendMessage(mess);
					}
				} catch (JSONException e) {
					// A parse failure here sends no message, so the overlay stays in whatever
					// state it had.
					e.printStackTrace();
				}
			}
		}).start();
	}
	//添加图片
	private void httpImage(){
		new Thread(new Runnable() {		
			@Override
			public void run() {				
				// An empty photo field skips the download but still sends a failure message, so a
				// null slot is added and the chain moves on.
				if(itemList.get(imgindex).get(8).equals("")){
					handler_fail.sendEmptyMessage(0);
					return ;
				}
				try {
					//这里图片的路径
					String[] pathArr=itemList.get(imgindex).get(8).split(",");
					String url=imagehttp_url+"photos2/"+pathArr[0];
					MyLog.e("tag", "--------"+url);
					URL path=new URL(url);
					HttpURLConnection conn=(HttpURLConnection)path.openConnection();
					// An 8-second connect limit; any status other than 200 and any exception are
					// both treated as a missing image.
					conn.setConnectTimeout(8000); 
					conn.setRequestMethod("GET");
					MyLog.e("tag", "状态码:"+conn.getResponseCode());
					if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
						InputStream ins=conn.getInputStream();
						Bitmap bb=BitmapFactory.decodeStream(ins);
						//生成一个图片
						Message mess=new Message();
						mess.obj=bb;
						handler_succ.sendMessage(mess);
					}else{
						handler_fail.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					handler_fail.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Only the last row can be a marker. "无" just shows a toast; "有" loads the next page
		// without the overlay.
		if(arg2==dataList.size()-1&&dataList.get(arg2).get(0).equals("无")){
			Toast.makeText(NongJiGuanLiActivity.this, "已全部加载完成", Toast.LENGTH_SHORT).show();
		}else if (arg2==dataList.size()-1&&dataList.get(arg2).get(0).equals("有")) {
			if(!isNetConnected(NongJiGuanLiActivity.this)){
				Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// Cleared so itemList holds only the page being fetched; the merge and image chain
			// then handle just the new rows.
			itemList.clear();
			httpData();
		}else{
			//跳转到车辆地图界面
			sxbz=0;
			Intent ii=new Intent(NongJiGuanLiActivity.this,NongJiGuanLiCheLiangMapActivity.class);
			startActivity(ii);
		}
	}
	/**
	 * Returning true marks the long press as handled. Users with "nongyou" and the marker row get
	 * no panel.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			int index, long arg3) {
		//进行界面部分的显示
		if(chuan_bz.equals("nongyou")){
			return true;//进行屏蔽
		}
		if(index==dataList.size()-1){
			return true;
		}
		caxb=index;
		dialogBlackView.setVisibility(View.VISIBLE);
		dialogLinear.setVisibility(View.VISIBLE);
		return true;
	}
	//删除二次确认
	private void twoTiShiDialog(){
		// Second confirmation. The network is checked again here because time may have passed
		// since the first dialog.
		AlertDialog.Builder builder=new AlertDialog.Builder(NongJiGuanLiActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("二次确认，真的要删除?");
		builder.setCancelable(false);
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				//提交网络操作
				if(!isNetConnected(NongJiGuanLiActivity.this)){
					Toast.makeText(NongJiGuanLiActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
					return;
				}
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				httpShanChuData();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		AlertDialog dialog=builder.create();
		dialog.show();
	}
	//删除数据
	private void httpShanChuData(){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// The id comes from the caxb row at the time the thread runs, so caxb must not
				// change between confirmation and request.
				String all_url=fuwuqi_url+"HzsVehicle.do?m=del&id="+dataList.get(caxb).get(9)+"&u="+uid;
				HttpGetRequest getRe=new HttpGetRequest(NongJiGuanLiActivity.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0){
					handler_null.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject object=new JSONObject(result);
					String ztm=object.getString("ztm");
					if(ztm.equals("0")){
						handler_delsucc.sendEmptyMessage(3);
					}else {
						Message mes=new Message();
						mes.obj=ztm;
						handler_otherztm.sendMessage(mes);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	//网络
	public boolean isNetConnected(Context context) {
	    if(context!=null){
	        ConnectivityManager mCnnManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE );
	        NetworkInfo mNetInfo=mCnnManager.getActiveNetworkInfo();
	        if(mNetInfo!=null&&mNetInfo.isConnected()){
	            return mNetInfo.isAvailable();
	        }
	    }
	    return false;
	}
}
