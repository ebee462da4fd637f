/*
 * Shows the cached ruler five-zone check records stored for one plot, read from the preferences
 * file "wuqu" plus the plot id passed in the intent, and uploads one record when its row asks for
 * it. Each non-empty image path in the record is sent in turn on a background thread, and then the
 * returned file names plus the record's other fields are posted to the check endpoint. Handlers on
 * the main thread receive each result, set that record's status flag ("1" for success, "2" for
 * failure) and write the flag string back. The fields index, upindex, imageArr and upImageList
 * carry the upload state from one callback to the next. Retrying the same row continues from the
 * image that failed.
 */
package com.torrolor.shengnongji.zhijian;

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
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.ZhiChiWuQuHuanCunAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.UploadImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 质检上传缓存
 *
 */
public class ZhiChiWuQuHuanCunActivity  extends Activity implements View.OnClickListener, ZhiChiWuQuHuanCunAdapter.MyZhiChiHuanCunClickListener{
	
	private ImageView blackImage;
	private TextView biaotiText;
	private TextView rightText;
	
	
	private ListView mListView;
	private List<String> mList;
	private List<String> biaoZhiList;
	private ZhiChiWuQuHuanCunAdapter mAdapter;
	private ProgressBar proBar;
	private String fuwuqi_url;//服务器
	
	private String upxinxi_url = "DeepAreaCheck.do";//提交数据接口
	
	/**
	 * Comma-separated image paths of the record being uploaded; upindex points at the image being
	 * sent, and upImageList collects the server file names, one slot per entry here.
	 */
	private String[] imageArr;
	private List<String> upImageList;
	
	// userId
	private String uStr;
	private String xZuoYeLeixing;
	private String xZJF;
	private int upindex = 0; // 上传图片角标
	private String chuan_dkid;//传过来的地块id
	private String chuan_biaozhi;//传过来的标志位区分是正常完成还是补录
	
	/**
	 * Position of the record being uploaded; the handlers use it to know which flag to update.
	 */
	private int index;
	
	private Handler handler_pfail = new Handler() {
		public void handleMessage(android.os.Message msg) { // 上传失败
			// The flag becomes "2" and is saved, but upindex and upImageList are kept, so tapping
			// the same row again resends this same image.
			biaoZhiList.set(index, "2");
			baocunBiaozhi();
			
			mAdapter.notifyDataSetChanged();
			
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			Toast.makeText(ZhiChiWuQuHuanCunActivity.this,
					"照片上传失败,重新上传", Toast.LENGTH_SHORT).show();
		};
	};
	private Handler handler_psucc = new Handler() {
		public void handleMessage(android.os.Message msg) { // 上传图片成功
			// The upload reply has the form "x,name", and only the name part is kept.
			String[] arr = ((String) msg.obj).split(",");
			upImageList.add(arr[1]);
			int i = 0;
			// Scans forward for the next non-empty path and adds "" for each empty one, so
			// upImageList stays aligned with imageArr. For example, with ["a","","b"], after "a"
			// succeeds the list gets "" for slot 1, and upload moves on to index 2.
			for (i = upindex + 1; i < imageArr.length; i++) {
				if (!imageArr[i].equals("")) {
					upindex = i;
					break;
				} else {
					upImageList.add("");
				}
			}
			if (i == imageArr.length) {
				// Setting upindex to the length marks every image as sent, so a retry after a
				// failed post goes straight back to upJiBenXinXi.
				upindex = imageArr.length;
				upJiBenXinXi();
			} else {
				uploadImage();
			}
		};
	};
	private Handler handler_null = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			biaoZhiList.set(index, "2");
			baocunBiaozhi();
			
			mAdapter.notifyDataSetChanged();
			
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			Toast.makeText(ZhiChiWuQuHuanCunActivity.this,
					"返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
			
		};
	};
	private Handler handler_ztm = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			biaoZhiList.set(index, "2");
			baocunBiaozhi();
			
			mAdapter.notifyDataSetChanged();
			
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			Toast.makeText(ZhiChiWuQuHuanCunActivity.this,
					"返回数据无ztm,请重新上传", Toast.LENGTH_SHORT).show();
			
		};
	};
	
	private Handler handler_data = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
			proBar.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			String ztm = (String) msg.obj;
			
			// A ztm of "0" is the only success code; every other code marks the row "2" and shows
			// a message for the known codes, or the raw code otherwise.
			if (ztm.equals("0")) {
				
				biaoZhiList.set(index, "1");
				baocunBiaozhi();
				
				mAdapter.notifyDataSetChanged();
				
				Toast.makeText(ZhiChiWuQuHuanCunActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				
			} else {
				
				biaoZhiList.set(index, "2");
				baocunBiaozhi();
				
				mAdapter.notifyDataSetChanged();
				
				if (ztm.equals("099001")) {
					Toast.makeText(ZhiChiWuQuHuanCunActivity.this, "地块不存在", Toast.LENGTH_SHORT)
							.show();
				} else if (ztm.equals("001101")) {
					Toast.makeText(ZhiChiWuQuHuanCunActivity.this, "用户登录超时", Toast.LENGTH_SHORT)
							.show();
				} else if (ztm.equals("000103")) {
					Toast.makeText(ZhiChiWuQuHuanCunActivity.this, "参数错误", Toast.LENGTH_SHORT)
							.show();
				} else if (ztm.equals("000102")) {
					Toast.makeText(ZhiChiWuQuHuanCunActivity.this, "无效访问", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ZhiChiWuQuHuanCunActivity.this,
							"ztm为:" + ztm + ",上传失败", Toast.LENGTH_SHORT).show();
				}
			}
			
		};
	};
	
	/**
	 * Joins the flags with "*" and no trailing separator, for example ["1","2","0"] becomes
	 * "1*2*0", and overwrites only the flag key, leaving the records themselves untouched.
	 */
	private void baocunBiaozhi(){
		
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < biaoZhiList.size(); i++) {
			if (i == biaoZhiList.size() - 1) {
				sb.append(biaoZhiList.get(i));
			} else {
				sb.append(biaoZhiList.get(i) + "*");
			}
		}
		
		
		SharedPreferences share = getSharedPreferences("wuqu"+chuan_dkid, MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("wuquwudianzhi_bz", sb.toString());
		edit.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fujindikuaidata);
		
		SharedPreferences shareurl = this.getSharedPreferences("fuwuqi_name_url",
				Context.MODE_PRIVATE);
		fuwuqi_url = shareurl.getString("fuwuqi_url", "");
		
		SharedPreferences shareid = this.getSharedPreferences("userid", Context.MODE_PRIVATE);
		uStr = shareid.getString("userid", "");
		
		SharedPreferences zuoye = this.getSharedPreferences("mokuai",Context.MODE_PRIVATE);
		xZuoYeLeixing = zuoye.getString("mokuai", "");
		
		
		SharedPreferences share_zjf = this.getSharedPreferences("xuanZJF",Context.MODE_PRIVATE);
		xZJF = share_zjf.getString("zjf", "");
		
		Intent intent = getIntent();
		
		chuan_dkid = intent.getStringExtra("dkid");
		chuan_biaozhi = intent.getStringExtra("biaozhi");
		
		MyLog.e("tag", chuan_dkid + "----");
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("直尺五区质检缓存");
		
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightText = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("全部清除");
		rightText.setOnClickListener(this);
		
		upImageList = new ArrayList<String>();
		
		proBar = (ProgressBar) findViewById(R.id.fujindikuaidata_probar);
		mListView = (ListView) findViewById(R.id.fujindikuaidata_listview);
		
		mList = new ArrayList<String>();
		biaoZhiList = new ArrayList<String>();
		
		// Records and their flags are stored as parallel "*"-joined strings under two keys in the
		// same per-plot file.
		SharedPreferences share = getSharedPreferences("wuqu"+chuan_dkid, MODE_PRIVATE);
		String res = share.getString("wuquwudianzhi", "");
		String res_bz = share.getString("wuquwudianzhi_bz", "");
		
		if (!res.equals("")) {
			
			// The "*" is escaped because split takes a regex. The flag string must hold at least
			// as many entries as the record string, or the arr2[i] lookup goes out of range.
			String[] arr = res.split("[*]");
			String[] arr2 = res_bz.split("[*]");
			for (int i = 0; i < arr.length; i++) {
				mList.add(arr[i]);
				biaoZhiList.add(arr2[i]);
			}
			
		}
		
		mAdapter = new ZhiChiWuQuHuanCunAdapter(ZhiChiWuQuHuanCunActivity.this,
				mList, biaoZhiList,this);
		mListView.setAdapter(mAdapter);
		
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		
		
	}
	
	
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();//结束当前的activity
		} else if (id == R.id.biaoti_title_rightbutton2) {
			showAlertDialog();
		}
	}
	
	private void showAlertDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请确定全部上传成功后再清除!");
		builder.setCancelable(false); // 点空白处不可取消,点back键不可取消
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The visible progress bar is the sign that an upload is running, so clearing is
				// refused until it is hidden.
				if (proBar.getVisibility() == View.VISIBLE) {
					Toast.makeText(ZhiChiWuQuHuanCunActivity.this, "正在上传,请稍后再清除", Toast.LENGTH_SHORT).show();
					return;
				}
				
				SharedPreferences share = getSharedPreferences("wuqu"+chuan_dkid, MODE_PRIVATE);
				SharedPreferences.Editor edit = share.edit();
				// Only the record string and mList are emptied; the saved flags and biaoZhiList
				// are left as they were.
				edit.putString("wuquwudianzhi", "");
				edit.commit();
				
				mList.clear();
				mAdapter.notifyDataSetChanged();
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}





	@Override
	public void myclickupload(int position) {
		if (!isNetConnected(ZhiChiWuQuHuanCunActivity.this)) {
			Toast.makeText(ZhiChiWuQuHuanCunActivity.this, "请链接网络才能上传", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		// 换了一条记录时,从头开始上传图片
		if (position != index) {
			upindex = 0;
			upImageList.clear();
		}
		index = position;// 记录上传哪个
		
		proBar.setVisibility(View.VISIBLE);
	    mListView.setVisibility(View.GONE);
		
	    // A record has at least three "&"-separated parts: the image paths first, then two fields
	    // that upJiBenXinXi appends to the post.
	    String str = mList.get(position);
	    String[] arr = str.split("[&]");
	    // The limit -1 keeps trailing empty strings, so empty image slots at the end still count
	    // and get their "" placeholders.
	    imageArr = arr[0].split(",", -1);
	    
	    int i = 0;
		for (i = upindex; i < imageArr.length; i++) {
			if (!imageArr[i].equals("")) {
				upindex = i;
				break;
			} else {
				upImageList.add("");
			}
		}
		// i equal to the length covers a record with no images at all; upindex equal to the length
		// covers a retry after every image was already sent.
		if(i==imageArr.length||upindex==imageArr.length){
			upJiBenXinXi();
		}else{
			// 图片上传,第一个不为空的图片
			uploadImage();
		}
		
	}
	
	//上传图片代码
	private void uploadImage() {
		// Runs off the main thread because of the network call. Results go back through handlers,
		// since the list, the progress bar and toasts must be changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyLog.e("tag",""+upindex);
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(imageArr[upindex]);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag","res:" + res);
				// "重新上传" is the failure text compared against here. Any reply that does not split
				// into exactly two comma parts is also treated as a failure.
				if (!res.equals("重新上传")) {
					// 表示上传图片成功
					String[] arr = res.split(",");
					if (arr.length == 2) {
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);
					} else {
						handler_pfail.sendEmptyMessage(2);
					}
				} else {
					
					handler_pfail.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	// 图片上传成功后,上传上面信息
	private void upJiBenXinXi() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String all_url = fuwuqi_url + upxinxi_url;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				MyLog.e("tag","-----" + chuan_dkid);
				
				String imageS = "";
				// Joins the names with "&" and then adds the record's second and third fields. For
				// example, names ["n1","","n3"] with fields f1 and f2 become "n1&&n3&f1&f2".
				for (int i = 0; i < upImageList.size(); i++) {
					if (i == 0) {
						imageS = upImageList.get(i);
					} else {
						imageS = imageS + "&" + upImageList.get(i);
					}
				}
				
				String[] arr = mList.get(index).split("[&]");
				imageS = imageS + "&" + arr[1]+"&"+arr[2];
				
				params.add(new BasicNameValuePair("check_content5",imageS));
				params.add(new BasicNameValuePair("zuoye", xZuoYeLeixing));
				params.add(new BasicNameValuePair("zjf", xZJF));
				params.add(new BasicNameValuePair("m", "check5"));
				params.add(new BasicNameValuePair("alias", chuan_dkid));
				// A record opened in "bulu" mode is sent with biaozhi "1", any other value with
				// "0". chuan_biaozhi must not be null here.
				if (chuan_biaozhi.equals("bulu")) {
					params.add(new BasicNameValuePair("biaozhi", "1"));
				}else{
					params.add(new BasicNameValuePair("biaozhi", "0"));
				}

				HttpPostRequest postRe = new HttpPostRequest(ZhiChiWuQuHuanCunActivity.this);
				String result = postRe.httpPostRequest(all_url, params);

				MyLog.e("tag","结果:" + result);

				// A null reply, a reply without ztm and JSON that fails to parse all go to
				// handlers that mark the row "2"; only a reply with a ztm reaches handler_data.
				if (result == null) {
					handler_null.sendEmptyMessage(0);
					return;
				} else {
					JSONObject obj1 = null;
					try {
						obj1 = new JSONObject(result);
						if (obj1.has("ztm")) {
							String ztm = obj1.getString("ztm");
							
							Message mess = new Message();
							mess.obj = ztm;
							handler_data.sendMessage(mess);
							
							
						} else {
							handler_ztm.sendEmptyMessage(1);
							return;
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler_ztm.sendEmptyMessage(1);
					}

				}
			}
		}).start();

	}
	
	@SuppressWarnings("deprecation")
	public boolean isNetConnected(Context context) {  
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
