/*
 * Shows the cached seeding inspection records of one plot and uploads them one at a time. The
 * preferences file "bozhong"+dkid holds the ";"-separated records under "bozhongzjxx" and a
 * parallel status string under "bozhongzjxx_biaozhi". An upload click from the adapter stores the
 * row in index, shows the progress bar and posts the record as JSON on a worker thread. The reply
 * is routed to one of three main-thread handlers. Each handler sets that row's status to "1" or
 * "2", saves all statuses with baocunBiaozhi and redraws the list. The visible progress bar marks
 * an upload in progress, and the clear action checks it.
 */
package com.torrolor.shengnongji.bozhongzjhebulu;

import android.annotation.SuppressLint;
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
import com.torrolor.adapter.BoZhongHuanCunBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线播种，质检降补录质检缓存页面
 */
public class BoZhongHuanCunActivity extends Activity implements View.OnClickListener,BoZhongHuanCunBaseAdapter.MyBoZhongClickListener{

	private TextView biaotiText,rightText;
	private ImageView blackImage;
	private ProgressBar proBar;
	private ListView mListView;
        /**
         * The server base URL, user id, module type and inspector value are read once from
         * preferences in onCreate. Each is "" when nothing is stored.
         */
        private String chuan_dkid,chuan_biaozhi,fuwuqi_url,uStr,xZJF,xZuoYeLeixing;

        private List<String> dataList,biaozhiList;
	private BoZhongHuanCunBaseAdapter mAdapter;
        /**
         * Endpoint name appended to fuwuqi_url to form the upload address.
         */
        private String upxinxi_url="DeepAreaCheck.do";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);

                  SharedPreferences sserver=getSharedPreferences("fuwuqi_name_url", Context.MODE_PRIVATE);
			fuwuqi_url=sserver.getString("fuwuqi_url", "");
                  SharedPreferences suname=getSharedPreferences("userid", Context.MODE_PRIVATE);
			uStr=suname.getString("userid", "");
                   SharedPreferences sx=getSharedPreferences("mokuai", Context.MODE_PRIVATE);
			xZuoYeLeixing=sx.getString("mokuai", "");
                 SharedPreferences sjf=getSharedPreferences("xuanZJF", Context.MODE_PRIVATE);
			xZJF =sjf.getString("zjf","");

                   Intent ii=getIntent();
               chuan_dkid=ii.getStringExtra("dkid");
               chuan_biaozhi=ii.getStringExtra("biaozhi");

		biaotiText=(TextView)findViewById(R.id.biaoti_title);
                                    // biaozhi must be passed in the intent, because equals on a
                                    // null extra throws. "renwu" gets the plain title and any
                                    // other value gets the supplementary title.
                                    if (chuan_biaozhi.equals("renwu")) {
                                        biaotiText.setText("播种质检缓存");
                                    }else {
                                      biaotiText.setText("播种补录质检缓存");
                                    }

		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText=(TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("全部清除");
		rightText.setOnClickListener(this);

		proBar=(ProgressBar)findViewById(R.id.fujindikuaidata_probar);
		mListView=(ListView)findViewById(R.id.fujindikuaidata_listview);


		dataList=new ArrayList<String>();
                biaozhiList=new ArrayList<String>();
                SharedPreferences sspp=getSharedPreferences("bozhong"+chuan_dkid, Context.MODE_PRIVATE);
                String xinxi=sspp.getString("bozhongzjxx", "");
                String bzstr=sspp.getString("bozhongzjxx_biaozhi", "");
                // The two strings are parallel: status entry i belongs to record i, so the status
                // string needs at least as many entries as the record string.
                if (!xinxi.equals("")) {
                                    String[] xxArr=xinxi.split(";");
			  String[] biaozhiArr=bzstr.split(";");
                                    for (int i = 0; i < xxArr.length; i++) {
	  						dataList.add(xxArr[i]);
	  						biaozhiList.add(biaozhiArr[i]);
	                                    }
                }


		mAdapter=new BoZhongHuanCunBaseAdapter(this,dataList,biaozhiList,chuan_biaozhi,this);
		mListView.setAdapter(mAdapter);
		proBar.setVisibility(View.GONE);mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_rightbutton2) {// 清空
			showAlertDialog();
		}
	}
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请确定全部上传成功后再清除!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					// The progress bar is visible only while an upload is running. Clearing then
					// would drop the rows that the pending handler is about to update by index.
					if (proBar.getVisibility() == View.VISIBLE) {
						Toast.makeText(BoZhongHuanCunActivity.this, "正在上传,请稍后再清除", Toast.LENGTH_SHORT).show();
						return;
					}
					//数据删除完成
                    SharedPreferences share=getSharedPreferences("bozhong"+chuan_dkid, Context.MODE_PRIVATE);
					SharedPreferences.Editor edit=share.edit();
					// Both keys are blanked, so a later onCreate sees no records and builds an
					// empty list.
					edit.putString("bozhongzjxx", "");
                                    edit.putString("bozhongzjxx_biaozhi", "");
					edit.commit();
					dataList.clear();biaozhiList.clear();
					mAdapter.notifyDataSetChanged();


					}
				});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog dia = builder.create();
		dia.show();
	}
	/**
	 * 上传
	 */
       private int index;
	/**
	 * index records which row is uploading. The worker thread and the result handlers read it, so
	 * only one upload may run at a time.
	 */
	@Override
	public void myclickupload(int position) {
		// Without an active connection nothing is shown or started, and the row keeps its status.
		if (!isNetConnected(BoZhongHuanCunActivity.this)) {
	          Toast.makeText(BoZhongHuanCunActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();	return;
	        }

                      index=position;
                        // Hiding the list during the upload stops another row from being tapped
                        // and overwriting index before the reply arrives.
                        proBar.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			uplodData();
	}
	private void uplodData() {
		new Thread(new Runnable(){
		  @Override
		  public void run() {
                           // Base URL from preferences followed by the endpoint name.
                           String all_url = fuwuqi_url + upxinxi_url;


                       	String dataha_str=dataList.get(index);
                       	// "[$]" matches a literal "$", since a bare "$" is a regex end anchor. A
                       	// supplementary record "a$b$c$d$e$f$g$h$i$j" gives 10 parts: parts 0–7
                       	// fill the named fields, part 8 is not sent, and part 9 becomes bcsm.
                       	String[] dataha_arr=dataha_str.split("[$]");
            				JSONObject rj=new JSONObject();
            				try {
            					rj.put("zuoye", xZuoYeLeixing);
            					rj.put("zjf", xZJF);
                        // The server receives "1" for supplementary records and "0" otherwise. The
                        // same marker also picks the field layout below.
                        if (chuan_biaozhi.equals("bulu")) {
                          rj.put("bulu", "1");
                        }else {
                          rj.put("bulu", "0");
                        }
            					rj.put("alias", chuan_dkid);
            					JSONObject rjzj=new JSONObject();
                        if (chuan_biaozhi.equals("bulu")) {
                                rjzj.put("bululength", dataha_arr[0]);
                                rjzj.put("buluwidth", dataha_arr[1]);
                                rjzj.put("buluphone", dataha_arr[2]);
                                rjzj.put("buluarea", dataha_arr[3]);
                                rjzj.put("buludotime", dataha_arr[4]);
                                rjzj.put("bozhongdeep", dataha_arr[5]);
                                rjzj.put("lat", dataha_arr[6]);
                                rjzj.put("lng", dataha_arr[7]);
                                // String.split drops trailing empty parts, so a record ending
                                // "…$h$i$" yields 9 parts and bcsm is sent as "".
                                if (dataha_arr.length<10) {
                              			rjzj.put("bcsm", "");
                                }else {
	                                  rjzj.put("bcsm", dataha_arr[9]);
                                }
            					   }else {
                                   // A task record carries depth, latitude and longitude first.
                                   // For example, "5$lat$lng$x$note" sends bcsm "note", and part 3
                                   // is not sent.
                                   rjzj.put("bozhongdeep", dataha_arr[0]);
                                   rjzj.put("lat", dataha_arr[1]);
                                   rjzj.put("lng", dataha_arr[2]);
                                   if (dataha_arr.length<5) {
                                    rjzj.put("bcsm", "");
                                   }else {
	                                      rjzj.put("bcsm", dataha_arr[4]);
                                   }
                                }


          				rj.put("zhijian", rjzj);

            				} catch (JSONException e) {
            					e.printStackTrace();
            				}
                              List<NameValuePair> params = new ArrayList<NameValuePair>();
            				// The request is form-encoded, with a fixed method name and the whole
            				// payload as one JSON string.
            				params.add(new BasicNameValuePair("m", "checkcommon"));
                                    params.add(new BasicNameValuePair("json", rj.toString()));

            				HttpPostRequest postRe = new HttpPostRequest(BoZhongHuanCunActivity.this);
            				String result = postRe.httpPostRequest(all_url, params);
                              MyLog.e("tag", "结果:" + result);
      				// A null result is treated as a failed upload, just like a reply without a
      				// status code.
      				if (result == null) {
      							handler_null.sendEmptyMessage(0);
      				} else {
      					// A reply that is not JSON is logged and handled like one without ztm,
      					// so the row is flagged "2" and the list is shown again.
      					try {
      						JSONObject jk = new JSONObject(result);
      						if (jk.has("ztm")) {
      							String ztm = jk.getString("ztm");
      							Message mess = new Message();
      							mess.obj = ztm;
      							handler_data.sendMessage(mess);
      						} else {
      							handler_ztm.sendEmptyMessage(1);
      						}
      					} catch (JSONException e) {
      						e.printStackTrace();
      						handler_ztm.sendEmptyMessage(1);
      					}
      				}
                        }
                }).start();

	}
	/**
	 * The handlers are created while the activity is built on the UI thread, so their
	 * handleMessage runs there and may change views and the adapter.
	 */
	private Handler handler_null=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Status "2" is stored for the row, so the failure stays visible after the screen is
			// reopened.
			biaozhiList.set(index, "2");
			baocunBiaozhi();
			mAdapter.notifyDataSetChanged();
                        proBar.setVisibility(View.GONE);mListView.setVisibility(View.VISIBLE);
	                  Toast.makeText(BoZhongHuanCunActivity.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_ztm=new Handler(){
		@Override
		public void handleMessage(Message msg) {
				biaozhiList.set(index, "2");
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
                                proBar.setVisibility(View.GONE);mListView.setVisibility(View.VISIBLE);
		          Toast.makeText(BoZhongHuanCunActivity.this, "返回数据无ztm,请重新上传",Toast.LENGTH_SHORT).show();
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_data=new Handler(){
		@Override
		public void handleMessage(Message msg) {
                     proBar.setVisibility(View.GONE);mListView.setVisibility(View.VISIBLE);
			String ztm=(String) msg.obj;
			// Only status code "0" counts as success and stores "1". Every other code stores "2";
			// four known codes get their own message and any other shows the raw code.
			if (ztm.equals("0")) {
				biaozhiList.set(index, "1");
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();
				Toast.makeText(BoZhongHuanCunActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
			}else {
				biaozhiList.set(index, "2");
				baocunBiaozhi();
				mAdapter.notifyDataSetChanged();

				if (ztm.equals("099001")) {
					Toast.makeText(BoZhongHuanCunActivity.this, "地块不存在", Toast.LENGTH_SHORT).show();
				}else if (ztm.equals("001101")) {
					Toast.makeText(BoZhongHuanCunActivity.this, "用户登录超时", Toast.LENGTH_SHORT).show();
				}else if (ztm.equals("000103")) {
					Toast.makeText(BoZhongHuanCunActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
				}else if (ztm.equals("000102")) {
					Toast.makeText(BoZhongHuanCunActivity.this, "无效访问", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(BoZhongHuanCunActivity.this, "ztm为:"+ztm+",上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

        /**
         * Writes the statuses back, joined by ";" with no trailing separator: ["1","2","0"]
         * becomes "1;2;0", and an empty list becomes "". The record string itself is left
         * unchanged.
         */
        private void baocunBiaozhi(){
                        StringBuilder sb = new StringBuilder();

                                	for (int i = 0; i < biaozhiList.size(); i++) {
                                		if (i == biaozhiList.size() - 1) {
                                			sb.append(biaozhiList.get(i));
                                		} else {
                                			sb.append(biaozhiList.get(i) + ";");
                                		}
                                	}
  				SharedPreferences share=getSharedPreferences("bozhong"+chuan_dkid, Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit=share.edit();
				edit.putString("bozhongzjxx_biaozhi", sb.toString());

 				edit.commit();
        }

    //检查网络状态,是否为连接中状态
 	public  boolean isNetConnected(Context context) {
 		// A null context gives false. Otherwise the active network must exist and be connected,
 		// and the result is whether it is also available.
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
