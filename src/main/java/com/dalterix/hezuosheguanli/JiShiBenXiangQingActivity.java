/*
 * Shows one record, chosen by the intent extras "jsid" and "zt", and lets a user with the right
 * permission codes post it, reverse it, or approve or reject it. onCreate builds the views around
 * an adapter over empty lists, then httpData loads the detail on a worker thread into the *_copy
 * staging fields. handler_succ either merges that data at once or first downloads the attachments
 * one at a time through httpImageBitMap and the zp handlers; each path ends by copying the staging
 * data into the live lists and rebuilding the adapter. Processing actions pass through a
 * confirmation dialog and a GET request, and success finishes the activity with result 4.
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
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.JiShiBenXiangQingBaseAdapter;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiShiBenXiangQingActivity extends Activity implements View.OnClickListener,JiShiBenXiangQingBaseAdapter.MyJiZhangXiangQingListener{

	private TextView biaotiText;
	private ImageView blackImage;
	
	private View blackView;
	private ProgressBar proBar;

	private View dialogBlackView;
	private LinearLayout dialogLinear;
	private TextView jizhangText;
	private TextView fanjizhangText;
	private TextView shenheTGText;
	private TextView shenheBTGText;
	
	private Button cuibanBu;
	private Button dianpingBu;
	private Button sixinBu;
	
	private Button xzclBu;//选择处理

	private ImageView bigImageView;
	
	private ListView mListView;
	
	/**
	 * Endpoint appended to fuwuqi_url by httpData for the detail query; bufen_url2 below serves
	 * the reverse and review actions.
	 */
	private String bufen_url="JzbJiShi.do";
	private String bufen_url2="JzbJiZhang.do";
	/**
	 * Path segment under imageFuwuqi_url that holds both photo and voice attachments;
	 * chakanphotoFun and httpImageBitMap build the same prefix from it.
	 */
	private String imageUrl="photos2";
	private String fuwuqi_url;
	/**
	 * Only the scheme and authority of fuwuqi_url, derived in onCreate, so attachment paths are
	 * resolved from the server root instead of the application path.
	 */
	private String imageFuwuqi_url;
	private String uid;
	private String chuan_zhuangtai;//数据状态(0:已送达;1:已记账;2:已审核)
	/**
	 * Record id from the intent; it is sent as "id" in the detail query and as "jsid" in every
	 * action request and in the extras for the posting screen.
	 */
	private String chuan_jsid;
	
	/**
	 * Live lists held by the adapter. They stay empty until a load completes, and are only ever
	 * appended to, on the main thread.
	 */
	private List<List<String>> jsrList;//[0]接收人,[1]通知状态
	/**
	 * Raw attachment JSON text from the detail response, forwarded unchanged to the posting
	 * screen.
	 */
	private String fjstr;
	private List<List<String>> fujianList;//[0]附件类型,[1]附件名或者照片名
	/**
	 * Index-aligned with fujianList: entry i is the decoded bitmap for attachment i, or null for a
	 * voice file or a failed download.
	 */
	private List<Bitmap> fujianZPList;//附件照片
	private List<List<String>> jizhangList;//[0]科目名,[1]金额
	private String fbrStr;//发布者
	private String neirongStr="";//内容
	private String fbtime="";//发布时间

	/**
	 * Staging copies filled by the worker threads. The handlers merge them into the live fields
	 * and then set them to null, so they are usable only during the first load.
	 */
	private List<List<String>> jsrList_copy;//[0]接收人,[1]通知状态
	private List<List<String>> fujianList_copy;
	private List<Bitmap> fujianZPList_copy;
	private List<List<String>> jizhangList_copy;//[0]科目名,[1]金额
	private String neirongStr_copy="";//内容
	private String fbtime_copy="";//发布时间
	/**
	 * Position in fujianList_copy of the attachment currently being downloaded. It advances by one
	 * after each result, so at most one download runs at a time.
	 */
	private int imageindex=0;
	
	private TextView fsrbtText;
	/**
	 * Comma-separated permission codes read from preferences; onClick checks them for membership
	 * only.
	 */
	private String quanxianStr;
	
	private JiShiBenXiangQingBaseAdapter mAdapter;
	
	private MediaPlayer mp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jishibenxiangqing);
		// An empty user id is still sent as the "u" parameter if nothing was stored.
		SharedPreferences uu=getSharedPreferences("hzszhlogin_success",Context.MODE_PRIVATE);
		uid=uu.getString("userid2", "");
		
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		String s[]=fuwuqi_url.split("//");
		String[] ll=s[1].split("/");
		imageFuwuqi_url=s[0]+"//"+ll[0]+"/";
		
		SharedPreferences qx=getSharedPreferences("hzszhquanxian_xzjb", Context.MODE_PRIVATE);
		quanxianStr=qx.getString("quanxian", "");
		
		Intent ii=getIntent();
		// State code 0, 1 or 2; onClick, httpData and the receiver labels all branch on it, and
		// any value other than 0 or 1 is handled like 2.
		chuan_zhuangtai=ii.getStringExtra("zt");
		chuan_jsid=ii.getStringExtra("jsid");
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("记事详情");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		blackView=findViewById(R.id.jishibenxiangqing_blackview);
		proBar=(ProgressBar) findViewById(R.id.jishibenxiangqing_probar);
		
		bigImageView=(ImageView) findViewById(R.id.jishibenxiangqing_bigimageview);
		
		dialogBlackView=findViewById(R.id.jishibenxiangqing_dialogblackview);
		dialogLinear=(LinearLayout) findViewById(R.id.jishibenxiangqing_dialogLinear);
		jizhangText=(TextView) findViewById(R.id.jishibenxiangqing_jizhang);
		fanjizhangText=(TextView) findViewById(R.id.jishibenxiangqing_fanjizhang);
		shenheTGText=(TextView) findViewById(R.id.jishibenxiangqing_shenhetongguo);
		shenheBTGText=(TextView) findViewById(R.id.jishibenxiangqing_shenhebutongguo);
		
		cuibanBu=(Button) findViewById(R.id.jishibenxiangqing_cuibanbutton);
		dianpingBu=(Button) findViewById(R.id.jishibenxiangqing_dianpingbutton);
		sixinBu=(Button) findViewById(R.id.jishibenxiangqing_sixinbutton);
		
		fsrbtText=(TextView) findViewById(R.id.jishibenxiangqing_fbrbiaotitextview);//发送人标题
		
		xzclBu=(Button) findViewById(R.id.jishibenxiangqing_chulibutton);
		
		dialogBlackView.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		jizhangText.setOnClickListener(this);
		fanjizhangText.setOnClickListener(this);
		shenheTGText.setOnClickListener(this);
		shenheBTGText.setOnClickListener(this);
		cuibanBu.setOnClickListener(this);
		dianpingBu.setOnClickListener(this);
		sixinBu.setOnClickListener(this);
		
		xzclBu.setOnClickListener(this);
		
		mListView=(ListView) findViewById(R.id.jishibenxiangqing_listview);
		
		jsrList=new ArrayList<List<String>>();
		fujianList=new ArrayList<List<String>>();
		fujianZPList=new ArrayList<Bitmap>();
		jizhangList=new ArrayList<List<String>>();
		
		jsrList_copy=new ArrayList<List<String>>();
		fujianList_copy=new ArrayList<List<String>>();
		fujianZPList_copy=new ArrayList<Bitmap>();
		jizhangList_copy=new ArrayList<List<String>>();
		
		// The adapter starts over empty lists and empty strings so the list can be attached before
		// data arrives; the success handlers later replace it.
		mAdapter=new JiShiBenXiangQingBaseAdapter(this, jsrList, neirongStr, fbtime, fujianList, fujianZPList, jizhangList,this);
		mListView.setAdapter(mAdapter);
		
		// Without a network, nothing is requested and the screen stays empty, with the progress
		// overlay in whatever state the layout defines.
		if(!isNetConnected(this)){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpData();
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
			
		case R.id.jishibenxiangqing_dialogblackview:
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			break;
		case R.id.jishibenxiangqing_jizhang://记账
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			// The posting screen gets the raw attachment JSON and the content text. Its result
			// comes back through onActivityResult with request code 4.
			Intent ii_jz=new Intent(this, JiShiBenXaingQingJiZhangActivity.class);
			ii_jz.putExtra("fjstr", fjstr);
			ii_jz.putExtra("nr", neirongStr);
			ii_jz.putExtra("jsid", chuan_jsid);
			startActivityForResult(ii_jz, 4);
			break;
		case R.id.jishibenxiangqing_fanjizhang://反记账
			// Each action checks connectivity before closing the menu, so with no network the menu
			// stays open for a retry.
			if(!isNetConnected(this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			String bizhuan="反记账将会删除记账数据,确定反记账?";
			tiShiDialog(bizhuan, 1);
			break;
		case R.id.jishibenxiangqing_shenhetongguo://审核通过
			if(!isNetConnected(this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			String bizhuan2="确定审核通过?";
			tiShiDialog(bizhuan2, 2);
			break;
		case R.id.jishibenxiangqing_shenhebutongguo://审核不通过
			if(!isNetConnected(this)){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			dialogBlackView.setVisibility(View.GONE);
			dialogLinear.setVisibility(View.GONE);
			String bizhuan3="确定审核不通过?";
			tiShiDialog(bizhuan3, 3);
			break;
		case R.id.jishibenxiangqing_chulibutton:
			// Posting rights come from code 2000_2 and review rights from 2000_3. The first test
			// rejects a user only when 2000_4 is present and neither of the other two is.
			Boolean isJZY=false;//是否是记账员
			Boolean isSHY=false;//是否是审核员
			String[] qxArr=quanxianStr.split(",");
			List<String> ll=Arrays.asList(qxArr);
			// Example: "2000_1,2000_3" passes the first test with isSHY true, so a record in state
			// 1 shows only the approve and reject options. A list that has none of the three codes
			// also passes the test but then fails every state check below.
			if(!ll.contains("2000_4")||ll.contains("2000_2")||ll.contains("2000_3")){
				if(ll.contains("2000_2")){
					isJZY=true;
				}
				if( ll.contains("2000_3")){
					isSHY=true;
				}
			}else{
				Toast.makeText(this, "无处理权限", Toast.LENGTH_LONG).show();
				return;
			}
			// State 0 offers only posting, state 1 offers reversal to posters and review to
			// reviewers, and any later state offers reversal only to reviewers.
			if(chuan_zhuangtai.equals("0")){//等待记账
				if(isJZY){
					dialogBlackView.setVisibility(View.VISIBLE);
					dialogLinear.setVisibility(View.VISIBLE);
					jizhangText.setVisibility(View.VISIBLE);
					fanjizhangText.setVisibility(View.GONE);
					shenheTGText.setVisibility(View.GONE);
					shenheBTGText.setVisibility(View.GONE);
				}else {
					Toast.makeText(this, "无处理权限", Toast.LENGTH_LONG).show();
					return;
				}
			}else if(chuan_zhuangtai.equals("1")){//等待审核
				if(isJZY|| isSHY){
					dialogBlackView.setVisibility(View.VISIBLE);
					dialogLinear.setVisibility(View.VISIBLE);
					if(isJZY && !isSHY){
						jizhangText.setVisibility(View.GONE);
						fanjizhangText.setVisibility(View.VISIBLE);
						shenheTGText.setVisibility(View.GONE);
						shenheBTGText.setVisibility(View.GONE);
					}else if(!isJZY && isSHY){
						jizhangText.setVisibility(View.GONE);
						fanjizhangText.setVisibility(View.GONE);
						shenheTGText.setVisibility(View.VISIBLE);
						shenheBTGText.setVisibility(View.VISIBLE);
					}else if(isJZY && isSHY){
						jizhangText.setVisibility(View.GONE);
						fanjizhangText.setVisibility(View.VISIBLE);
						shenheTGText.setVisibility(View.VISIBLE);
						shenheBTGText.setVisibility(View.VISIBLE);
					}
				}else {
					Toast.makeText(this, "无处理权限", Toast.LENGTH_LONG).show();
					return;
				}
			}else {//已审核
				if(isSHY){
					dialogBlackView.setVisibility(View.VISIBLE);
					dialogLinear.setVisibility(View.VISIBLE);
					jizhangText.setVisibility(View.GONE);
					fanjizhangText.setVisibility(View.VISIBLE);
					shenheTGText.setVisibility(View.GONE);
					shenheBTGText.setVisibility(View.GONE);
				}else {
					Toast.makeText(this, "无处理权限", Toast.LENGTH_LONG).show();
					return;
				}
			}
			break;
		case R.id.jishibenxiangqing_bigimageview:
			// Clearing the bitmap before hiding the view means the full-size image is no longer
			// referenced by the view.
			bigImageView.setImageBitmap(null);
			bigImageView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Non-cancelable confirmation. On confirm it shows the progress overlay and dispatches bz: 1
	 * reverses the posting, 2 and 3 send the matching review state. Cancel does nothing, and no
	 * overlay was shown yet.
	 */
	private void tiShiDialog(String titleStr,final int bz){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(titleStr);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				
				switch (bz) {
				case 1:
					httpChongXinJiZhang();
					break;
				case 2:
					httpShenHe(2);
					break;
				case 3:
					httpShenHe(3);
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dd = builder.create();
		dd.show();
	}
	
	private void httpChongXinJiZhang(){//反计账
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The "back" method reverses the posting. On success the ztm field is "0", and
				// handler_chulisucc finishes this screen with result 4.
				String all_url=fuwuqi_url+bufen_url2+"?m=back&jsid="+chuan_jsid+"&u="+uid;
				HttpGetRequest getRe=new HttpGetRequest(JiShiBenXiangQingActivity.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				// An empty or null response goes to the failure handler, which hides the progress
				// overlay shown in tiShiDialog.
				if(result==null||result.length()==0){
					handler_chulifail.sendEmptyMessage(4);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					if(obj.getString("ztm").equals("0")){
						handler_chulisucc.sendEmptyMessage(5);
					}else{
						handler_chulifail.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Same request and response handling as httpChongXinJiZhang, except that the "shenhe" method
	 * sends state as shstate.
	 */
	private void httpShenHe(final int state){//state：2(审核通过),3(审核不通过)
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String all_url=fuwuqi_url+bufen_url2+"?m=shenhe&jsid="+chuan_jsid+"&shstate="+state+"&u="+uid;
				HttpGetRequest getRe=new HttpGetRequest(JiShiBenXiangQingActivity.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0){
					handler_chulifail.sendEmptyMessage(4);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					if(obj.getString("ztm").equals("0")){
						handler_chulisucc.sendEmptyMessage(5);
					}else {
						handler_chulifail.sendEmptyMessage(4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Downloads the attachment at imageindex and reports to handler_zpsucc or handler_zpfail.
	 * Every outcome adds exactly one entry to fujianZPList_copy, which keeps it index-aligned with
	 * fujianList_copy.
	 */
	private void httpImageBitMap() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String fjName=fujianList_copy.get(imageindex).get(0);
					// Voice entries are not fetched here. They go through the failure path, which
					// stores a null bitmap placeholder, and chakanphotoFun streams them later from
					// their name.
					if(fjName.equals("声音文件")){
						handler_zpfail.sendEmptyMessage(2);
						return;
					}
					
					String url = imageFuwuqi_url + imageUrl + "/" + fujianList_copy.get(imageindex).get(1);
					MyLog.e("tag", "照片url:" + url);
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					// Only the connect step is bounded, at 8000 ms; any exception, including a
					// timeout, is reported as a failed image.
					conn.setConnectTimeout(8000);
					conn.setRequestMethod("GET");
					MyLog.e("tag", "状态码:" + conn.getResponseCode());
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream ins = conn.getInputStream();
						// BitmapFactory returns null for data it cannot decode, and that null
						// still goes through the success handler.
						Bitmap bb = BitmapFactory.decodeStream(ins);

						Message mess = new Message();
						mess.obj = bb;
						handler_zpsucc.sendMessage(mess);
					} else {
						handler_zpfail.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					handler_zpfail.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Runs on a worker thread and writes only the staging fields and fbrStr. The UI is touched
	 * later, through handler_succ on the main thread.
	 */
	private void httpData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String all_url=fuwuqi_url+bufen_url+"?m=detail&id="+chuan_jsid+"&u="+uid;
				HttpGetRequest getRe=new HttpGetRequest(JiShiBenXiangQingActivity.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				if(result==null||result.length()==0){
					handler_fail.sendEmptyMessage(0);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					if(obj.getString("ztm").equals("0")){
						JSONObject obj2=obj.getJSONObject("jishi");
						fbrStr=obj2.getString("uname");//发布者
						// The time shown depends on the state: the publish time for state 0, the
						// posting time for state 1, and the review time otherwise.
						if(chuan_zhuangtai.equals("0")){//已送达的记事
							fbtime_copy=obj2.getString("fbtime");//发布时间
						}else if(chuan_zhuangtai.equals("1")){//已记账
							fbtime_copy=obj2.getString("jztime");//记账时间
						}else {//已审核
							fbtime_copy=obj2.getString("shtime");//审核时间
						}
						String jsrStr=obj2.getString("jieshouren");
						// Both branches build the same rows. "".split(",") yields one empty
						// element, so an empty receiver string still produces one row with an
						// empty name. Each row is labelled with a status derived from the record
						// state.
						if(jsrStr.equals("")||jsrStr.contains(",")){
							String[] jsrArr=jsrStr.split(",");
							for (int i = 0; i < jsrArr.length; i++) {
								List<String> ll=new ArrayList<String>();
								ll.add(jsrArr[i]);
								if(chuan_zhuangtai.equals("0")){
									ll.add("已送达");
								}else if(chuan_zhuangtai.equals("1")){
									ll.add("已处理");
								}else {
									ll.add("已审核");
								}
								jsrList_copy.add(ll);
							}
						}else {
							List<String> ll=new ArrayList<String>();
							ll.add(jsrStr);
							if(chuan_zhuangtai.equals("0")){
								ll.add("已送达");
							}else if(chuan_zhuangtai.equals("1")){
								ll.add("已处理");
							}else {
								ll.add("已审核");
							}
							jsrList_copy.add(ll);
						}
						
						neirongStr_copy=obj2.getString("content");//内容
						fjstr=obj2.getString("filename");
						// An empty string or "[]" means no attachments. Otherwise, each object
						// with a "pic" key becomes a photo entry and every other object is read as
						// a voice entry via "voice".
						if(!fjstr.equals("")&&!fjstr.equals("[]")){
							
							JSONArray fjarr=new JSONArray(fjstr);
							for (int i = 0; i < fjarr.length(); i++) {
								JSONObject obj3=fjarr.getJSONObject(i);
								
								List<String> fj=new ArrayList<String>();
								if(obj3.has("pic")){
									fj.add("照片");
									fj.add(obj3.getString("pic"));
								}else {
									fj.add("声音文件");
									fj.add(obj3.getString("voice"));
								}
								fujianList_copy.add(fj);
							}
						}
						
						// Posting lines exist only after posting, so state 0 skips the "jizhang"
						// array. For the other states a missing array throws JSONException, and no
						// handler message is sent for it.
						if(!chuan_zhuangtai.equals("0")){
							JSONArray jzArr=obj.getJSONArray("jizhang");
							for (int i = 0; i < jzArr.length(); i++) {
								JSONObject obj3=jzArr.getJSONObject(i);
								List<String> ll=new ArrayList<String>();
								
								ll.add(obj3.getString("kmName"));
								// getDouble plus string concatenation renders whole amounts with a
								// decimal, so 12 becomes "12.0".
								ll.add(obj3.getDouble("money")+"");
								jizhangList_copy.add(ll);
							}
							
						}
						
						handler_succ.sendEmptyMessage(1);
						
					}else {
						handler_fail.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * These Handlers are created while the activity is constructed on the main thread. Each binds
	 * to that thread's looper, which lets worker threads update views by sending messages to them.
	 */
	private Handler handler_fail=new Handler(){public void handleMessage(Message msg) {
		blackView.setVisibility(View.GONE);
		proBar.setVisibility(View.GONE);
	    Toast.makeText(JiShiBenXiangQingActivity.this, "返回数据失败", Toast.LENGTH_LONG).show();
	}};

	/**
	 * With attachments, the merge is deferred until the last download finishes, starting from
	 * imageindex 0. Without attachments, the merge happens here.
	 */
	private Handler handler_succ=new Handler(){public void handleMessage(Message msg) {
		fsrbtText.setText(fbrStr+": 发布记事");
		if(fujianList_copy.size()!=0){
			httpImageBitMap();
		}else{
			jsrList.addAll(jsrList_copy);
			fujianList.addAll(fujianList_copy);
			jizhangList.addAll(jizhangList_copy);
			neirongStr=neirongStr_copy;
			fbtime=fbtime_copy;
			jsrList_copy=null;
			fujianList_copy=null;
			fujianZPList_copy=null;
			jizhangList_copy=null;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			// A new adapter is needed because the first one received the old empty neirongStr and
			// fbtime values; reassigning the fields does not reach it.
			mAdapter=null;
			mAdapter=new JiShiBenXiangQingBaseAdapter(JiShiBenXiangQingActivity.this, jsrList, neirongStr, fbtime, fujianList, fujianZPList, jizhangList,JiShiBenXiangQingActivity.this);
			mListView.setAdapter(mAdapter);
		}
	}};
	
	private Handler handler_zpsucc=new Handler(){public void handleMessage(android.os.Message msg) {
	 Bitmap bb=(Bitmap) msg.obj;
	 fujianZPList_copy.add(bb);
	 
	 // Example with three attachments: indices 0 and 1 satisfy 2>0 and 2>1 and trigger the next
	 // download, and after index 2 the test 2>2 fails, so the data is merged.
	 if(fujianList_copy.size()-1>imageindex){
		 imageindex++;
		 httpImageBitMap();
	 }else{
		 jsrList.addAll(jsrList_copy);
		 fujianList.addAll(fujianList_copy);
		 fujianZPList.addAll(fujianZPList_copy);
		 jizhangList.addAll(jizhangList_copy);
		 neirongStr=neirongStr_copy;
		 fbtime=fbtime_copy;
		 jsrList_copy=null;
		 fujianList_copy=null;
		 fujianZPList_copy=null;
		 jizhangList_copy=null;
		 blackView.setVisibility(View.GONE);
		 proBar.setVisibility(View.GONE);
		
		 mAdapter=null;
		 mAdapter=new JiShiBenXiangQingBaseAdapter(JiShiBenXiangQingActivity.this, jsrList, neirongStr, fbtime, fujianList, fujianZPList, jizhangList,JiShiBenXiangQingActivity.this);
		 mListView.setAdapter(mAdapter);
	 }
	}};
	
	private Handler handler_zpfail=new Handler(){public void handleMessage(android.os.Message msg) {
		// The null placeholder keeps the bitmap at the same index as its attachment, which
		// chakanphotoFun depends on.
		fujianZPList_copy.add(null);
		 if(fujianList_copy.size()-1>imageindex){
			 imageindex++;
			 httpImageBitMap();
		 }else{
			 jsrList.addAll(jsrList_copy);
			 fujianList.addAll(fujianList_copy);
			 fujianZPList.addAll(fujianZPList_copy);
			 jizhangList.addAll(jizhangList_copy);
			 neirongStr=neirongStr_copy;
			 fbtime=fbtime_copy;
			 jsrList_copy=null;
			 fujianList_copy=null;
			 fujianZPList_copy=null;
			 jizhangList_copy=null;
			 blackView.setVisibility(View.GONE);
			 proBar.setVisibility(View.GONE);
			
			mAdapter=null;
			mAdapter=new JiShiBenXiangQingBaseAdapter(JiShiBenXiangQingActivity.this, jsrList, neirongStr, fbtime, fujianList, fujianZPList, jizhangList,JiShiBenXiangQingActivity.this);
			mListView.setAdapter(mAdapter);
		 }
	}};
	
	/**
	 * A successful reverse or review finishes the screen with result code 4, so the caller can
	 * refresh.
	 */
	private Handler handler_chulisucc=new Handler(){public void handleMessage(android.os.Message msg) {
		blackView.setVisibility(View.GONE);
		proBar.setVisibility(View.GONE);
		Toast.makeText(JiShiBenXiangQingActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
		
		Intent intent=new Intent();
		setResult(4, intent);
		finish();
	}};
	
	private Handler handler_chulifail=new Handler(){public void handleMessage(android.os.Message msg) {
		blackView.setVisibility(View.GONE);
		proBar.setVisibility(View.GONE);
		Toast.makeText(JiShiBenXiangQingActivity.this, "处理失败,请重新处理", Toast.LENGTH_SHORT).show();
	}};

	@Override
	public void chakanphotoFun(int p) {
		
		if(fujianList.get(p).get(0).equals("照片")){
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(fujianZPList.get(p));
		}else{
			// Voice files live under the same server path as photos and are streamed, not
			// downloaded first.
			String path= imageFuwuqi_url+imageUrl+"/"+fujianList.get(p).get(1);
			playSound(path);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of 4 from the posting screen, opened with request code 4, closes this
		// screen, and it passes result 8 back to the caller.
		if(resultCode==4&&requestCode==4){
			Intent intent=new Intent();
			setResult(8, intent);
			finish();
		}
	}

	/**
	 * 播放音频文件
	 * 
	 * @param path
	 *            音频文件服务器地址
	 */
	private void playSound(String path) {
		try {
			// Any earlier player is released before a new one is created, so taps on successive
			// voice entries never overlap. An IllegalStateException from release is ignored.
			if (mp != null) {
				mp.release();
			}
		} catch (IllegalStateException e1) {
		}
		Uri uri = Uri.parse(path);
		try {
			mp = new MediaPlayer();
			mp.setDataSource(this, uri);

			// prepareAsync() buffers the remote audio without blocking the UI thread; playback
			// starts once it is prepared.
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					player.start();
				}
			});
			mp.prepareAsync();

		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// 当音频播放完毕是调用此回调
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Releases whichever player is still referenced so audio does not outlive the screen. The
		// same guarded release is used as in playSound.
		try {
			if (mp != null) {
				mp.release();
			}
		} catch (IllegalStateException e) {
		}
		super.onDestroy();
	}
	
	/**
	 * Returns true only when an active network exists and reports itself both connected and
	 * available; a null context gives false.
	 */
	public boolean isNetConnected(Context context) {  
        if (context != null) {  
               ConnectivityManager mCnnManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
               NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();  
               if (mNetInfo != null && mNetInfo.isConnected()) {  
                   return mNetInfo.isAvailable();  
               }  
        }   
        return false;  
   }  
	
}
