/*
 * Lists the cached records stored for one plot id and uploads them one row at a time. Records and
 * their upload flags are kept as parallel ';'-separated strings under "zjxx" and "zjxx_biaozhi",
 * in a SharedPreferences file named by the "dkid" extra. An upload runs as a chain: the two photos
 * are posted in turn on worker threads, each success passing through handler_psucc to start the
 * next step, and then upJiBenXinXi posts the record's fields. Each outcome the chain reports ends
 * in a main-thread handler that sets the row's flag, saves the flags and shows the list again.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.torrolor.adapter.HuanCunBaseAdapter;
import com.torrolor.other.GpsConvert;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;
import com.torrolor.other.XJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HuanCunLieBiaoActivity extends Activity implements View.OnClickListener,HuanCunBaseAdapter.MyClickListener{

	private TextView biaotiText,	rightText;
	private ImageView blackImage,	bigIamge;
	private ProgressBar proBar;
	private ListView mListView;
	private HuanCunBaseAdapter mAdapter;
	private List<String> mList;
	private String  chuan_dkid,	chuan_biaozhi;//标志，"renwu"为任务，否则自主
	/**
	 * Upload flag per row, at the same positions as mList; this activity writes "1" after a ztm of
	 * "0" and "2" after any failure.
	 */
	private List<String> biaoZhiList;
	/**
	 * Read by the worker threads and every handler of one upload chain, so it must not change
	 * mid-chain; the list stays hidden while the progress bar shows, which blocks a second click.
	 */
	private int index;// 点击上传按钮的索引
	
	/**
	 * fuwuqi_url is a plain prefix: "FileUploadServlet" and upxinxi_url are appended with no
	 * separator added.
	 */
	private String upxinxi_url="DeepAreaCheck.do",fuwuqi_url,uStr;
	private String xZuoYeLeixing,xZJF;//作业类型，作业分支
	
	
	/**
	 * Local paths of the two photos of the row being uploaded, taken from field 7 of its record.
	 */
	private String  zhaopian_path="",zhaopian_path5="";
	/**
	 * Server paths returned for those photos, later joined with "&" into the pic parameter.
	 */
	private String	upimage_path = "",upimage_path5 = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);
		//服务器
		SharedPreferences shares2 = getSharedPreferences("fuwuqi_name_url",
				MODE_PRIVATE);
		fuwuqi_url = shares2.getString("fuwuqi_url", "");
		// userid
		SharedPreferences shares = getSharedPreferences("userid",
				MODE_PRIVATE);
		uStr = shares.getString("userid", "");
		SharedPreferences mokuaiShare = getSharedPreferences("mokuai",MODE_PRIVATE);
		xZuoYeLeixing = mokuaiShare.getString("mokuai", "");//作业类型
		SharedPreferences ShareZJF=getSharedPreferences("xuanZJF",MODE_PRIVATE);
		xZJF=ShareZJF.getString("zjf",  "");//作业分支代码
		Intent ii=getIntent();
		chuan_dkid=ii.getStringExtra("dkid");
		chuan_biaozhi=ii.getStringExtra("biaozhi");
		MyLog.e("tag", chuan_dkid+"----"+chuan_biaozhi);
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("亩数和剖面坑缓存");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightText = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("全部清除");
		rightText.setOnClickListener(this);
		bigIamge=(ImageView)findViewById(R.id.fujindikuai_bigimage);
		bigIamge.setOnClickListener(this);
		proBar = (ProgressBar) findViewById(R.id.fujindikuaidata_probar);
		mListView = (ListView) findViewById(R.id.fujindikuaidata_listview);
		mList = new ArrayList<String>();
		biaoZhiList = new ArrayList<String>();
		// Each plot id has its own preferences file, so records of different plots never mix.
		SharedPreferences share=getSharedPreferences(chuan_dkid, MODE_PRIVATE);
		String res=share.getString("zjxx", "");
		MyLog.e("tag", res);
		String res2 = share.getString("zjxx_biaozhi", "");

		// An empty "zjxx" leaves both lists empty; otherwise record i is paired with flag i, so
		// "zjxx_biaozhi" needs at least as many entries. split drops trailing empty entries, so
		// "a;b;" yields two records.
		if (!res.equals("")) {
			String[] arr = res.split(";");
			String[] arr2 = res2.split(";");
			for (int i = 0; i < arr.length; i++) {
				mList.add(arr[i]);
				biaoZhiList.add(arr2[i]);
			}
		}
		
		// The adapter reports image and upload taps back through myclickImage and myclickupload on
		// this activity.
		mAdapter=new HuanCunBaseAdapter(HuanCunLieBiaoActivity.this, mList, biaoZhiList, this ,chuan_biaozhi);
		mListView.setAdapter(mAdapter);
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View vv) {
		int i = vv.getId();
		if (i == R.id.biaoti_titleblack_image) {
			finish();
		} else if (i == R.id.biaoti_title_rightbutton2) {
			// Clearing is refused while an upload runs, since the chain still reads mList and
			// biaoZhiList at index.
			if (proBar.getVisibility() != View.VISIBLE) {
				showAlertDialog();
			}
		} else if (i == R.id.fujindikuai_bigimage) {//全屏图片隐藏的点击事件
			// Swapping in the default drawable drops the reference to the large bitmap before the
			// view is hidden.
			bigIamge.setBackgroundResource(R.drawable.moren);
			System.gc();
			bigIamge.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showAlertDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(HuanCunLieBiaoActivity.this);
		builder.setTitle("请确定全部上传成功后再清除!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				// Both keys are emptied in one commit and both lists cleared, so rows and flags
				// stay the same length; rows go whatever their flags.
				SharedPreferences share=getSharedPreferences(chuan_dkid, MODE_PRIVATE);
				SharedPreferences.Editor edit=share.edit();
				edit.putString("zjxx", "");
				edit.putString("zjxx_biaozhi", "");
				edit.commit();
				mList.clear();
				biaoZhiList.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		builder.create().show();
	}

	/**
	 * 接口回调的点击查看大图事件
	 */
	@Override
	public void myclickImage(String  imaPath) {
		// The list is hidden while the enlarged photo shows; a tap on the photo brings the list
		// back through onClick.
		Bitmap bitmap=compressImageFromFile(imaPath);
		bigIamge.setBackgroundDrawable(new BitmapDrawable( bitmap));
		bigIamge.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	/**
	 * 接口回调的点击上传事件
	 */
	@Override
	public void myclickupload(int aa) {
		if(!isNetConnected(HuanCunLieBiaoActivity.this)){
			Toast.makeText(HuanCunLieBiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		// index is set before any thread starts, so the whole chain works on this row.
		index=aa;
		proBar.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
		
		String ttStr = mList.get(index);
		// Records are '$'-separated and field 7 holds two photo paths joined by '&', e.g. "p1&p5"
		// gives zhaopian_path "p1" and zhaopian_path5 "p5"; only the first is sent here,
		// handler_psucc sends the second.
		String[] arr1 = ttStr.split("[$]")[7].split("[&]");// 对图片路径不加判断
		zhaopian_path=arr1[0];
		zhaopian_path5=arr1[1];
		uploadImage(zhaopian_path);
	}
	
	// 将图片路径转换成bitmap避免OOM溢出,采样比例为2
		private Bitmap compressImageFromFile(String srcPath) {  
			try {
				InputStream is = new FileInputStream(srcPath);  
		        BitmapFactory.Options newOpts = new BitmapFactory.Options();  
		        // Halving both sides quarters the pixels, and RGB_565 uses 2 bytes per pixel
		        // instead of 4: a 4000x3000 photo decodes to 2000x1500, about 6 MB.
		        newOpts.inSampleSize = 2;  
				//图片的宽高为原来的1/2  
		        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;//降低图片从ARGB8888到RGB565  
		        //下面这两个字段需要组合使用  
		        newOpts.inPurgeable = true;  
		        newOpts.inInputShareable = true;    
		        Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);  
		        try {
		        	is.close();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		        // decodeStream returns null when the data cannot be decoded, so callers may
		        // receive null here too.
		        return bitmap; 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A missing file gives null rather than an exception.
				return null;
			}  
	    }
	
	/**
	 * Handlers built in field initializers belong to the main thread's looper, so worker threads
	 * report through them and all view updates run on the UI thread. This one handles any photo
	 * upload failure.
	 */
	private Handler handler_pfail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			biaoZhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(HuanCunLieBiaoActivity.this, "照片上传失败,重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_psucc=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String result=(String) msg.obj;
			// A successful upload response has exactly two ','-separated parts; the second is kept
			// as the server path of the photo.
			String[]arr=result.split(",");
			int arg=msg.arg1;
			// arg1 1 means the first photo is done, so the second is sent next; arg1 5 means both
			// are done, so the record itself is posted.
			if(arg==1){
				upimage_path = arr[1];
				uploadImage(zhaopian_path5);
			}
			else if(arg==5){
				upimage_path5 = arr[1];
				upJiBenXinXi();
			}
		}
	};
	
	private void uploadImage(final String zhaopianPath) {
		 new Thread(new Runnable() {
			 public void run() {
				 // 上传图片
				 String RequestURL =fuwuqi_url+"FileUploadServlet";
				 File file = new File(zhaopianPath);
				 // The response "重新上传" signals failure; any other reply must split into exactly
				 // two parts, or it is treated as failure too.
				 String res=UploadImageUtil.uploadFile(file, RequestURL);
				 MyLog.e("tag", "res:"+res);
				 if (res.equals("重新上传")) {
					 handler_pfail.sendEmptyMessage(2);
				 } else {  
					 String[] arr=res.split(",");
					 if(arr.length==2){
						 Message mess=new Message();
						 mess.obj=res;
						 // The path is compared with both fields to tag the message, so
						 // handler_psucc knows which step just finished.
						 if(zhaopianPath.equals(zhaopian_path)){	
							 mess.arg1=1;
						 }
						 else if(zhaopianPath.equals(zhaopian_path5)){
							 mess.arg1=5;
						 }
						 handler_psucc.sendMessage(mess);
					 }else{
						 handler_pfail.sendEmptyMessage(2);
					 }
				 }
			 }
		 }).start();
	}
	
	/*
	 * 上传基本信息
	 */
	private void upJiBenXinXi() {
		new Thread(new Runnable() {
					public void run() {
					MyLog.e("tag", "-----"+chuan_dkid);
					// The record is read again by index on this worker thread; its '$' fields fill
					// the request parameters.
					String str=mList.get(index);
					String[] arrSp=str.split("[$]");
					String all_url = fuwuqi_url + upxinxi_url;
					// Fields 4 and 5 are passed to GpsConvert.gcj_decrypt, and the lat and lon it
					// returns are what is sent.
					XJson xj = GpsConvert.gcj_decrypt(
							Double.parseDouble(arrSp[4]),
							Double.parseDouble(arrSp[5]));
					String gpsLat = xj.getDouble2("lat") + "";
					String gpsLng = xj.getDouble2("lon") + "";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("zuoye", xZuoYeLeixing));
					params.add(new BasicNameValuePair("zjf", xZJF));
					params.add(new BasicNameValuePair("m", "check"));
					params.add(new BasicNameValuePair("alias", chuan_dkid));//编号
					// An area of exactly "0" is sent as an empty string.
					if(arrSp[0].equals("0")){
						params.add(new BasicNameValuePair("area", ""));//面积
					}else{
						params.add(new BasicNameValuePair("area", arrSp[0]));//面积
					}
					params.add(new BasicNameValuePair("lng", gpsLng));
					params.add(new BasicNameValuePair("lat", gpsLat));	
					// deep combines fields 1 and 9 with a comma, e.g. "30" and "40" give "30,40".
					params.add(new BasicNameValuePair("deep", arrSp[1]+","+arrSp[9]));
					params.add(new BasicNameValuePair("pic", upimage_path + "&"+ upimage_path5));	
					params.add(new BasicNameValuePair("clsdff", arrSp[2]));
					params.add(new BasicNameValuePair("zjrpj", arrSp[3]));
					params.add(new BasicNameValuePair("chanju", ""));	
					params.add(new BasicNameValuePair("hangju", ""));
					params.add(new BasicNameValuePair("pic2", ""));
					// Task records send bcsm from field 11 only when there are at least 12 fields;
					// others need at least 15 fields for 11 to 14, with bcsm from field 15 when
					// present.
					if(chuan_biaozhi.equals("renwu")){//任务
						params.add(new BasicNameValuePair("biaozhi",  "0"));//标志，0任务，1自主
						if( arrSp.length<12){
							params.add(new BasicNameValuePair("bcsm", ""));
						}else{
							params.add(new BasicNameValuePair("bcsm",  arrSp[11]));
						}
					}else{//自主
						params.add(new BasicNameValuePair("biaozhi",  "1"));//标志，1自主
						params.add(new BasicNameValuePair("bululength", arrSp[11]));
						params.add(new BasicNameValuePair("buluwidth", arrSp[12]));
						params.add(new BasicNameValuePair("buluphone", arrSp[13]));
						params.add(new BasicNameValuePair("buludotime",arrSp[14]));
						if( arrSp.length<16){
							params.add(new BasicNameValuePair("bcsm", ""));
						}else{
							params.add(new BasicNameValuePair("bcsm",  arrSp[15]));
						}
					}
					HttpPostRequest postRe = new HttpPostRequest(HuanCunLieBiaoActivity.this);
					String result = postRe.httpPostRequest(all_url,params);
					MyLog.e("tag", "结果:"+result);
					// Empty or null replies go to handler_null; replies that are not JSON or lack
					// ztm go to handler_ztm; all others pass ztm to handler_data.
					if (result == null || result.length() == 0) {
						handler_null.sendEmptyMessage(0);
					} else {
						 JSONObject obj;
						try {
							obj = new JSONObject(result);
							 if(!obj.has("ztm")){
								 handler_ztm.sendEmptyMessage(1);
								 
							 }else{
								 String ztm=obj.getString("ztm");
								 Message mess=new Message();
								 mess.obj=ztm;
								 handler_data.sendMessage(mess);
							 }		
						} catch (JSONException e) {
							e.printStackTrace();
							handler_ztm.sendEmptyMessage(1);
						}
					}
			}
		}).start();
	}
	
	private Handler handler_null=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			biaoZhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(HuanCunLieBiaoActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_ztm=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			biaoZhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			Toast.makeText(HuanCunLieBiaoActivity.this, "返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_data=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			String ztm = (String) msg.obj;
			// Only ztm "0" marks the row uploaded; every other code marks it "2", and codes not
			// listed are shown in the toast.
			if (ztm.equals("0")) {
				biaoZhiList.set(index, "1");
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
				Toast.makeText(HuanCunLieBiaoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
			} else {
				biaoZhiList.set(index, "2");
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
				if (ztm.equals("099001")) {
					Toast.makeText(HuanCunLieBiaoActivity.this, "地块不存在",
							Toast.LENGTH_SHORT).show();
				} else if (ztm.equals("001101")) {
					Toast.makeText(HuanCunLieBiaoActivity.this, "用户登录超时",
							Toast.LENGTH_SHORT).show();
				} else if (ztm.equals("000103")) {
					Toast.makeText(HuanCunLieBiaoActivity.this, "参数错误",
							Toast.LENGTH_SHORT).show();
				} else if (ztm.equals("000102")) {
					Toast.makeText(HuanCunLieBiaoActivity.this, "无效访问",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HuanCunLieBiaoActivity.this, "ztm为:" + ztm+ ",上传失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	
	// 保存上传标志列表的状态
		private void baocunBiaozhi() {
			// Flags are joined with ';' and no trailing separator, e.g. ["1","2","0"] gives
			// "1;2;0"; an empty list saves "". Only the flags are rewritten, the records stay as
			// stored.
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < biaoZhiList.size(); i++) {
				if (i == biaoZhiList.size() - 1) {
					sb.append(biaoZhiList.get(i));
				} else {
					sb.append(biaoZhiList.get(i) + ";");
				}
			}
			SharedPreferences share =getSharedPreferences(chuan_dkid, MODE_PRIVATE);
			SharedPreferences.Editor edit = share.edit();
			edit.putString("zjxx_biaozhi", sb.toString());
			edit.commit();
		}
		
		// 网络是否链接
		public boolean isNetConnected(Context context) {
			// A null context, no active network, or one not connected all give false; a connected
			// network still needs isAvailable to return true.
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
