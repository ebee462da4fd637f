/*
 * Shows the cached scan records and sends them to the server. onCreate loads the "hcdata"
 * preference into dataList, which the adapter displays. That preference is a ';'-joined string of
 * comma-separated entries: imei, time, flag and a status text. The right title button either
 * queues a new entry while offline or uploads one at once. The adapter's uploadData callback
 * retries a single row. Both paths set upimei, sctime, flag and clickindex on the UI thread before
 * httpUploadData starts its worker, and the handler reads clickindex to decide how to apply a
 * success.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.HeZuoSheGuanLiSaoYiSaoHuanCunAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HeZuoSheGuanLiSaoyiSaoHuanCunLieBiaoActivity extends Activity implements View.OnClickListener,
														HeZuoSheGuanLiSaoYiSaoHuanCunAdapter.MyHZSGLSYSHCLBListener{

	/**
	 * One editor serves every write to the "hzssyskcjczt" preferences; edits only persist when
	 * commit is called.
	 */
	private android.content.SharedPreferences.Editor editor;
	private SharedPreferences sharebz;
	
	private ImageView blackImage;
	private TextView rightText,biaotiText;
	private View blackView;
	private ProgressBar proBar;
	
	private String uid,fuwuqi_url;
	
	private ListView mListView;
	private HeZuoSheGuanLiSaoYiSaoHuanCunAdapter mAdapter;
	
	private String sctime,scimei;
	/**
	 * Only "1" lets the right button open the confirm dialog; a confirmed return sets it to the
	 * passed flag, "2".
	 */
	private String kcjczt;
	/**
	 * An empty string marks the pending upload as a fresh return; otherwise it holds the decimal
	 * dataList index of the row being retried.
	 */
	private String clickindex="";
	private String flag,upimei;
	
	/**
	 * Holds one raw entry string per row, in the same order as the stored "hcdata" string, so a
	 * row index also indexes the stored entries.
	 */
	private List<String> dataList=new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hezuosheguanlisaoyisaohuancunliebiao);
		
		SharedPreferences share = getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
		uid=share.getString("userid", "");
		fuwuqi_url=share.getString("fuwuqi_url", "");
		
		sharebz = getSharedPreferences("hzssyskcjczt", Context.MODE_PRIVATE);
		editor=sharebz.edit();
		kcjczt=sharebz.getString("kcjczt", "0");
		scimei=sharebz.getString("scimei", "");
		
		String bcstr=sharebz.getString("hcdata", "");
		// Without this check "".split(";") would yield one empty string and add a blank row.
		if(!bcstr.equals("")){
			String [] bcArr=bcstr.split(";");
			for (int i = 0; i < bcArr.length; i++) {
				dataList.add(bcArr[i]);
			}
		}
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("扫描记录");
		
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightText=(TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("我要交车");
		rightText.setOnClickListener(this);
		
		blackView=findViewById(R.id.hezuosheguanlisaoyisaohuancunliebiao_blackview);
		proBar=(ProgressBar) findViewById(R.id.hezuosheguanlisaoyisaohuancunliebiao_probar);
		
		mListView=(ListView) findViewById(R.id.hezuosheguanlisaoyisaohuancunliebiao_listView);
		mAdapter=new HeZuoSheGuanLiSaoYiSaoHuanCunAdapter(this,dataList,this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_right:
			// Any other state, including "2" after a return, shows only the information dialog.
			if(kcjczt.equals("1")){
				showDialogmess("2");
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle("提示:您没有车需要交");
				builder.setCancelable(false);
				builder.setPositiveButton("知道了",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

							}
				});
				builder.create().show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * ss becomes the flag field of the new record; the only caller passes "2".
	 */
	private void showDialogmess(final String ss) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("确定要交车?");
		builder.setCancelable(false);
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				
				// The same formatted time becomes the entry's second field and the "time" request
				// parameter.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				sctime = formatter.format(curDate);
				
				// While offline no request is made. The entry is appended with a status field and
				// kcjczt is switched at once, so the row must later be sent through uploadData.
				if(!isNetConnected(HeZuoSheGuanLiSaoyiSaoHuanCunLieBiaoActivity.this)){
					String data=scimei+","+sctime+","+ss+",未上传";
					String bcstr=sharebz.getString("hcdata", "");
					// Appending without ';' when empty keeps the stored string from starting with
					// a separator.
					if(bcstr.equals("")){
						editor.putString("hcdata", data);
					}else{
						editor.putString("hcdata", bcstr+";"+data);
					}
					editor.putString("kcjczt", ss);
					editor.commit();
					kcjczt=ss;
					blackView.setVisibility(View.GONE);
					proBar.setVisibility(View.GONE);
					dataList.add(data);
					mAdapter.notifyDataSetChanged();
				}else{
					flag=ss;
					upimei=scimei;
					// Clearing clickindex makes the handler store the new state rather than delete
					// a row.
					clickindex="";
					httpUploadData();
				}
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		builder.create().show();
	}
	
	
	//-------------------------------保存数据给服务器--------------------------------
	private void httpUploadData() {
		// The request runs off the UI thread. It reads the shared fields when it runs. Every
		// outcome reaches the handler as a status in arg1 and a message in obj, with -1 for a
		// missing or unparsable response.
		new Thread(new Runnable() {
			public void run() {
				String all_url = fuwuqi_url + "NUserVhcHistory.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("imei", upimei));
				params.add(new BasicNameValuePair("flag", flag));
				params.add(new BasicNameValuePair("time", sctime));
				params.add(new BasicNameValuePair("u", uid));
				HttpPostRequest postRe = new HttpPostRequest(HeZuoSheGuanLiSaoyiSaoHuanCunLieBiaoActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);
				// A JSON parse failure is reported as a failed result so the progress overlay is hidden.
				if (result != null && result.length() != 0) {
					try {
						JSONObject obj = new JSONObject(result);
						// Both keys are required; a missing one throws JSONException and goes to
						// the format-error branch.
						String ztm = obj.getString("ztm");
						String msg = obj.getString("msg");
						Message mess = new Message();
						// A ztm that is not an integer string is reported as a failed result too.
						mess.arg1 = Integer.parseInt(ztm);
						mess.obj = msg;
						handler.sendMessage(mess);
						
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
						Message mess = new Message();
						mess.arg1 = -1;
						mess.obj = "上传失败,返回数据格式错误";
						handler.sendMessage(mess);
					}
				} else {
					Message mess = new Message();
					mess.arg1 = -1;
					mess.obj = "上传失败,返回数据为null";
					handler.sendMessage(mess);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Every result
	 * hides the overlay and shows its message, but only status 0 changes state.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String mss = (String) msg.obj;
			final int ztm = msg.arg1;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			AlertDialog.Builder builder = new AlertDialog.Builder(HeZuoSheGuanLiSaoyiSaoHuanCunLieBiaoActivity.this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("提示:" + mss);
			builder.setCancelable(false);
			builder.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0,int arg1) {

						}
			});
			builder.create().show();
			if (ztm == 0) {
				// A retried row succeeded, so the string is rebuilt without it. For example, rows
				// ["A","B","C"] with index 1 give "A;C".
				if(!clickindex.equals("")){
					Integer index=Integer.parseInt(clickindex);
					clickindex="";
					String ss="";
					for (int i = 0; i < dataList.size(); i++) {
						if(i!=index){
							if(ss.equals("")){
								ss=dataList.get(i);
							}else{
								ss+=";"+dataList.get(i);
							}
						}
					}
					editor.putString("hcdata", ss);
					// Reloading dataList from the rebuilt string keeps row indexes aligned with
					// the stored entries.
					dataList.clear();
					if(!ss.equals("")){
						String [] bcArr=ss.split(";");
						for (int i = 0; i < bcArr.length; i++) {
							dataList.add(bcArr[i]);
						}
					}
					mAdapter.notifyDataSetChanged();
				}else{
					// A fresh return succeeded, so the new state and imei are saved; no row is
					// added because the entry was never cached.
					editor.putString("kcjczt", flag);
					editor.putString("scimei", upimei);
					kcjczt=flag;
				}
				// One commit persists the edits of whichever branch ran.
				editor.commit();
			}
		};
	};

	//点击上传
	@Override
	public void uploadData(int i) {
		// When offline only a toast is shown, and clickindex and the other shared fields stay
		// untouched.
		if (!isNetConnected(HeZuoSheGuanLiSaoyiSaoHuanCunLieBiaoActivity.this)) {
			Toast.makeText(HeZuoSheGuanLiSaoyiSaoHuanCunLieBiaoActivity.this, "请链接网络",Toast.LENGTH_LONG).show();
			return;
		}
		clickindex=""+i;
		// Fields 0 to 2 are reused for the request; the status text in field 3 is ignored.
		String[] arr=dataList.get(i).split(",");
		upimei=arr[0];
		sctime=arr[1];
		flag=arr[2];
		
		blackView.setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		httpUploadData();
	}
	
	/** 判断是否链接网络 */
	public boolean isNetConnected(Context context) {
		// Returns true only when a context is given and the active network is both connected and
		// available.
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
}
