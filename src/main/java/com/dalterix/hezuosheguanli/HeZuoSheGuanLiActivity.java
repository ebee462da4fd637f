/*
 * Shows the cooperative's main menu as a list and, on launch, uploads scan records cached in
 * preferences. Each list row opens a feature screen, and the title bar's right icon opens a popup
 * for scanning or for the scan cache. The upload is a sequential chain: onCreate prepares the
 * first record, httpUploadData posts it on a worker thread, and handler records the outcome and
 * starts the next one. When the list runs out, handler writes back only the records that failed.
 * The chain shares hcdataList, upindex, upindexList and the upimei/sctime/flag fields, which must
 * be set before each httpUploadData call.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.dalterix.adapter.HeZuoSheGuanLiBaseAdapter;
import com.torrolor.shengnongji.mokuai.ActionItem;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.torrolor.shengnongji.mokuai.XiaLaLieBiaoPopup;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作社管理
 */
public class HeZuoSheGuanLiActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private TextView biaotiText;
	private ImageView blackImage,rightImage;
	private ListView mListView;
	private LinearLayout addLinear;
	
	private View blackView;
	private ProgressBar proBar;
	/**
	 * Cached records, one per ";"-separated chunk of the "hcdata" string, each read as comma
	 * fields imei, time, flag.
	 */
	private List<String> hcdataList=new ArrayList<String>();
	/**
	 * Indexes into hcdataList of records the server accepted with status 0; these are dropped from
	 * the cache at the end.
	 */
	private List<Integer> upindexList=new ArrayList<Integer>();
	/**
	 * Position of the record being uploaded; the handler moves it forward after every response.
	 */
	private int upindex;
	/**
	 * Fields of the current record, read by the upload thread when it builds its request.
	 */
	private String upimei,sctime,flag;
	private SharedPreferences.Editor editor;
	
	private String uid,uid2,fuwuqi_url;
	      
	/**
	 * Labels and icons are parallel arrays whose order fixes the list positions handled in
	 * onItemClick, so reordering one means changing the other and the switch.
	 */
	private String[] dataArr={"机务管理","作业查询","订单","人员管理","内部培训","记账本","记事本","社务公开","云档案","农田标记","通知公告","留言板"};
	private int[] imageArr={R.drawable.hzs_jiwuguanli,R.drawable.hzs_zuoyechaxun,R.drawable.hzs_dingdan,
							R.drawable.hzs_renyuanguanli,R.drawable.hzs_neibupeixun,R.drawable.hzs_jizhangben,
							R.drawable.hzs_jishiben,R.drawable.hzs_shewugongkai,R.drawable.hzs_yundangan,
							R.drawable.hzs_nongtianbiaoji,R.drawable.hzs_tongzhigonggao,R.drawable.hzs_jishiben};
	private HeZuoSheGuanLiBaseAdapter mAdapter;
	private XiaLaLieBiaoPopup xiala_popup;
	private SharedPreferences sharebz;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hezuosheguanli);
		CloseActivityClass.activityList.add(this);
		// Missing login values default to empty strings; uid is sent with uploads and uid2 goes to
		// the order screen.
		SharedPreferences share=getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
		uid=share.getString("userid", "");
		uid2=share.getString("userid2", "");
		fuwuqi_url=share.getString("fuwuqi_url", "");
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("合作社");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightImage=(ImageView)findViewById(R.id.biaoti_title_right);
		rightImage.setImageResource(R.drawable.xialatu);
		rightImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				xiala_popup=null;
				// A fresh popup is built on every tap, so its two actions are never added twice.
				xiala_popup=new XiaLaLieBiaoPopup(HeZuoSheGuanLiActivity.this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				xiala_popup.addAction(new ActionItem(HeZuoSheGuanLiActivity.this,"扫一扫",R.drawable.syslogo));
				xiala_popup.addAction(new ActionItem(HeZuoSheGuanLiActivity.this,"扫描记录",R.drawable.wnt));
				xiala_popup.setItemOnClickListener(new XiaLaLieBiaoPopup.OnItemOnClickListener(){
					@Override
					public void onItemClick(ActionItem item, int position){
						// Position 0 opens the scanner tagged with "bz", and position 1 opens the
						// scan cache list.
						switch(position){
						case 0:
							Intent ii_sao=new Intent(HeZuoSheGuanLiActivity.this,CaptureActivity.class);
							ii_sao.putExtra("bz", "合作社管理");//合作社管理
							startActivity(ii_sao);
							break;
						case 1:
							Intent ii_saohclb=new Intent(HeZuoSheGuanLiActivity.this,HeZuoSheGuanLiSaoyiSaoHuanCunLieBiaoActivity.class);
							startActivity(ii_saohclb);
							break;
						}
					}
				});
				xiala_popup.show(rightImage);
			}
		});
		
		mListView=(ListView)findViewById(R.id.hezuosheguanli_listView);
		mAdapter=new HeZuoSheGuanLiBaseAdapter(this, dataArr, imageArr);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		addLinear=(LinearLayout)findViewById(R.id.hezuosheguanli_addLinear);
		addLinear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent ii=new Intent(HeZuoSheGuanLiActivity.this,HeZuoSheXiTongSheZhiLieBiaoActivity.class);
				startActivity(ii);
			}
		});
		
		blackView=findViewById(R.id.hezuosheguanli_blackview);
		proBar=(ProgressBar)findViewById(R.id.hezuosheguanli_probar);
		
		sharebz=getSharedPreferences("hzssyskcjczt", Context.MODE_PRIVATE);
		editor=sharebz.edit();
		String bcstr=sharebz.getString("hcdata","");
		// Uploading starts only with a live network and a non-empty cache; otherwise the overlay
		// stays hidden and the cache is left alone.
		if(isNetConnected(this)&&!bcstr.equals("")){
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			Toast.makeText(HeZuoSheGuanLiActivity.this, "正在上传缓存数据,请稍等!", Toast.LENGTH_LONG).show();
			// For example, "A,t1,1;B,t2,0" gives two records, and the first one supplies upimei
			// "A", sctime "t1" and flag "1".
			String[] bcArr=bcstr.split(";");
			for(int i=0;i<bcArr.length;i++){
				hcdataList.add(bcArr[i]);
			}
			// Only the first upload starts here; the handler starts each later one after the
			// previous result arrives.
			upindex=0;
			String[] itemArr=hcdataList.get(upindex).split(",");
			upimei=itemArr[0];
			sctime=itemArr[1];
			flag=itemArr[2];
			httpUploadData();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each position matches the index in dataArr; position 6 only shows a toast, and position
		// 11 reuses the training publish screen with bz "lyb".
		switch(position){
		case 0:
			Intent ii_njgl=new Intent(HeZuoSheGuanLiActivity.this,NongJiGuanLiActivity.class);
			ii_njgl.putExtra("bz", "hezuoshe");
			startActivity(ii_njgl);
			break;
		case 1:
			Intent ii_zycx=new Intent(HeZuoSheGuanLiActivity.this,ZuoYeChaXunWebViewActivity.class);
			startActivity(ii_zycx);
			break;
		case 2:
			Intent ii_dd=new Intent(HeZuoSheGuanLiActivity.this,HeZuoSheDingDanActivity.class);
			ii_dd.putExtra("uid", uid2);
			ii_dd.putExtra("bz", "hezuoshe");
			startActivity(ii_dd);
			break;
		case 3:
			Intent ii_rygl=new Intent(HeZuoSheGuanLiActivity.this,RenYuanGuanLiActivity.class);
			startActivity(ii_rygl);
			break;
		case 4:
			Intent ii_nbpx=new Intent(HeZuoSheGuanLiActivity.this,HeZuoSheNeiBuPeiXunActivity.class);
			startActivity(ii_nbpx);
			break;
		case 5:
			Intent ii_cwgl=new Intent(HeZuoSheGuanLiActivity.this,CaiWuGuanLiActivity.class);
			startActivity(ii_cwgl);
			break;
		case 6:
			Toast.makeText(this, "内容待补", Toast.LENGTH_SHORT).show();
			break;
		case 7:
			Intent ii_swgk=new Intent(HeZuoSheGuanLiActivity.this,HeZuoSheSheWuGongKaiActivity.class);
			startActivity(ii_swgk);
			break;
		case 8:
			Intent ii_yda=new Intent(HeZuoSheGuanLiActivity.this,HeZuoSheYunDangAnLieBiaoActivity.class);
			startActivity(ii_yda);
			break;
		case 9:
			Intent ii_ntbj=new Intent(HeZuoSheGuanLiActivity.this,HeZuoSheNongTianBiaoJiActivity.class);
			ii_ntbj.putExtra("bz", "hezuoshe");
			startActivity(ii_ntbj);
			break;
		case 10:
			Intent ii_tzgg=new Intent(HeZuoSheGuanLiActivity.this,HeZuoSheTongZhiGongGaoActivity.class);
			startActivity(ii_tzgg);
			break;
		case 11:
			Intent ii_lyb=new Intent(HeZuoSheGuanLiActivity.this,HeZuoSheNeiBuPeiXunFaBuActivity.class);
			ii_lyb.putExtra("bz", "lyb");
			startActivity(ii_lyb);
			break;
		}
	}
	
	/**
	 * Posts one record with m=save to the server's NUserVhcHistory.do on a new thread, which keeps
	 * network work off the UI thread. Every path sends exactly one message to handler. arg1
	 * carries the parsed "ztm" status and obj carries "msg". An empty or null response, or
	 * unparseable JSON or status, gives -1 and an error text.
	 */
	private void httpUploadData(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				String all_url=fuwuqi_url+"NUserVhcHistory.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
			    params.add(new BasicNameValuePair("m","save"));
			    params.add(new BasicNameValuePair("imei",upimei));
			    params.add(new BasicNameValuePair("flag",flag));
			    params.add(new BasicNameValuePair("time",sctime));
			    params.add(new BasicNameValuePair("u",uid));
			    HttpPostRequest postRe=new HttpPostRequest(HeZuoSheGuanLiActivity.this);
			    String result=postRe.httpPostRequest(all_url, params);
			    MyLog.e("tag", "结果:"+result);
			    if(result!=null&&result.length()!=0){
				    try {
				    	JSONObject obj=new JSONObject(result);
						String ztm=obj.getString("ztm");
						String msg=obj.getString("msg");
						Message mess=new Message();
						mess.arg1=Integer.parseInt(ztm);
						mess.obj=msg;
						handler.sendMessage(mess);
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
						Message mess=new Message();
						mess.arg1=-1;
						mess.obj="上传失败,返回数据格式错误";
						handler.sendMessage(mess);
					}
			    }else{
			    	Message mess=new Message();
			    	mess.arg1=-1;
			    	mess.obj="上传失败,返回数据为null";
			    	handler.sendMessage(mess);
			    }
			}
		}).start();
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String obj=(String)msg.obj;
			int ztm=msg.arg1;
			// Only status 0 counts as success; any other code, including the local -1, keeps the
			// record cached.
			if(ztm==0){
				upindexList.add(upindex);
			}
			// The index advances whatever the outcome, so each record is tried once per launch.
			upindex++;
			if(hcdataList.size()>upindex){
				String[] itemArr=hcdataList.get(upindex).split(",");
				upimei=itemArr[0];
				sctime=itemArr[1];
				flag=itemArr[2];
				httpUploadData();
			}else{
				MyLog.e("tag", upindexList.toString()+"----"+hcdataList.size());
				String ss="";
				// Rebuilds the cache from the failed records. With three records and upindexList
				// [0, 2], ss becomes just the second record. If all succeed, ss is "" and the next
				// launch skips uploading.
				for(int i=0;i<hcdataList.size();i++){
					if(upindexList.contains(i)){
						//上传成功的条目从缓存中去掉
					}else{
						if(ss.equals("")){
							ss=hcdataList.get(i);
						}else{
							ss+=";"+hcdataList.get(i);
						}
					}
				}
				editor.putString("hcdata", ss);
				// commit writes synchronously before the overlay is hidden.
				editor.commit();
				
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				Toast.makeText(HeZuoSheGuanLiActivity.this, "缓存数据上传完成", Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 判断网络是否连接
	 * @param context
	 * @return
	 */
	public boolean isNetConnected(Context context) {
		// A null context, no active network, or a network that is not connected all give false;
		// otherwise the result is the network's availability.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			} 
		}
		return false;
	}
}
