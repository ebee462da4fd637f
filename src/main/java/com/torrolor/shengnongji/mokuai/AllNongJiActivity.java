/*
 * Shows a drill-down list of farm machinery names for one region level and opens a detail screen
 * at the lowest level. onCreate reads the optional "jibie2" level and "name" extras and turns them
 * into the shi/xian/xiang/hezuoshe filters, with "no" for every unused one. httpNongJiData posts
 * those filters on a background thread and fills mList, the vid list and the sbcs list from the
 * JSON. It then signals the handler, which refreshes the list on the main thread. A tap either
 * opens NongjiCheXinXiActivity or starts another instance of this activity one level deeper, using
 * the level the server returned.
 */
package com.torrolor.shengnongji.mokuai;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.AllNongJiOneBaseAdapter;
import com.dalterix.other.HttpPostRequest;
import com.torrolor.shengnongji.nongji.NongjiCheXinXiActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllNongJiActivity extends Activity implements OnItemClickListener{

		private TextView biaotiText;
		private ImageView blackImage;
		private ListView mListView;
		private ProgressBar proBar;
		private String xian;
		private String shi;
		private String xiang;
		private String hezuoshe;
		private String jibie1;
		private String jibie2;
		private String nongji_name=null;
		/**
		 * Null means the activity was opened without extras and queries the top level with every
		 * filter set to "no".
		 */
		private String nongji_jibie2=null;//请求listView数据所用的级别
		
		private String fuwuqi_url;
		private String butie;
		
		//分装
		private List<String> nongjinext_list_vid;
		/**
		 * Holds one sbcs value per row, parallel to the vid list; "1" is used when an item has no
		 * sbcs.
		 */
		private List<String> nongji_listsbcs=null;
		//绑定
		private List<String> mList;
		private AllNongJiOneBaseAdapter mAdapter;
		//数据加载完成后刷新列表
		private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A non-zero what means failure: all three lists are cleared together so their
				// indices stay aligned, and the list stays hidden.
				if (msg.what!=0) {
					mList.clear();
					nongjinext_list_vid.clear();
					nongji_listsbcs.clear();
					mAdapter.notifyDataSetChanged();
					proBar.setVisibility(View.GONE);
					Toast.makeText(AllNongJiActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				mAdapter.notifyDataSetChanged();
				proBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongji_next);
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null) {
			nongji_jibie2=bundle.getString("jibie2");
			nongji_name=bundle.getString("name");
		}
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("全部农机");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
			// mList is assigned only here; the adapter keeps this instance, so loads fill and
			// clear it rather than replacing it.
			mList=new ArrayList<String>();
			nongjinext_list_vid=new ArrayList<String>();
			nongji_listsbcs=new ArrayList<String>();
			proBar=(ProgressBar) findViewById(R.id.nongji_next_progressBar);
			mListView=(ListView) findViewById(R.id.nongji_next_listView);
			mListView.setOnItemClickListener(this);
			mAdapter=new AllNongJiOneBaseAdapter(this,mList);
			mListView.setAdapter(mAdapter);
	
			SharedPreferences fuwuqiPreferences = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
			fuwuqi_url = fuwuqiPreferences.getString("fuwuqi_url", null);
			SharedPreferences butiePreferences = getSharedPreferences("butie", MODE_PRIVATE);
			// The subsidy flag defaults to "1" and is appended to the request query.
			butie = butiePreferences.getString("butie", "1");
			//级别
			if (nongji_jibie2==null) {
				shi="no";
				xian="no";
				xiang="no";
				hezuoshe="no";
			}else {
				if (nongji_jibie2.equals("shi")) {
					shi=nongji_name;
					xian="no";
					xiang="no";
					hezuoshe="no";
				}else if (nongji_jibie2.equals("xian")) {
					shi="no";
					xian=nongji_name;
					xiang="no";
					hezuoshe="no";
				}else if (nongji_jibie2.equals("xiang")) {
					shi="no";
					xian="no";
					xiang=nongji_name;
					hezuoshe="no";
				}else if (nongji_jibie2.equals("hezuoshe")) {
					shi="no";
					xian="no";
					xiang="no";
					hezuoshe=nongji_name;
				}
			}
			
			httpNongJiData();
	}
	private void httpNongJiData() {
		new Thread(new Runnable() {
			public void run() {
				// The query string is fixed; only the subsidy flag and the four posted filters
				// vary between screens.
				String path =fuwuqi_url+"ReportAreaDeep.do?che=-1&che2=no&jiBie=all&&jiBie2=all&sheng=no&&t=nongjinum&cun=no&region=no&type=4&m=all&subsidy="+butie;
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("shi", shi));
				params.add(new BasicNameValuePair("xian", xian));
				params.add(new BasicNameValuePair("xiang", xiang));
				params.add(new BasicNameValuePair("hezuoshe", hezuoshe));
				HttpPostRequest postRe=new HttpPostRequest(AllNongJiActivity.this);
				String result=postRe.httpPostRequest(path, params);
				try {
					JSONObject obj=new JSONObject(result);
					String ztm=obj.getString("ztm");
					// Only ztm "0" with non-null data, jiBie and jiBie2 counts as success. Any
					// other outcome reports a failure to the main thread and returns, so the
					// list stays hidden.
					if (ztm.equals("0")&&!obj.isNull("ztm")) {
						if(!obj.isNull("data")&&!obj.isNull("jiBie")&&!obj.isNull("jiBie2")){
							// jiBie decides what a tap on a row does, and jiBie2 is the level
							// handed to the next screen when drilling down.
							jibie1=obj.getString("jiBie");
							jibie2=obj.getString("jiBie2");
							JSONArray jsonArr=obj.getJSONArray("data");
							if (jsonArr.length()!=0) {
								for (int i = 0; i < jsonArr.length(); i++) {
									JSONObject meimap=(JSONObject) jsonArr.get(i);
									if (!meimap.isNull("name")) {
										String name=meimap.getString("name");
										mList.add(name);
										//请求农机的vid
										if (jibie1.equals("hezuoshe")||jibie1.equals("nongjishou")) {
											// getString throws if "vid" is absent, which ends in
											// the catch below and reports a failure.
											String vid=meimap.getString("vid");
											nongjinext_list_vid.add(vid);
											//sbcs
											if (meimap.has("sbcs")) {
												// sbcs is read as an int and stored as text so it
												// can be passed as a bundle string.
												String sbcs=meimap.getInt("sbcs")+"";
												nongji_listsbcs.add(sbcs);
											}else {
												nongji_listsbcs.add("1");
											}
										}
									}else {
									    // An item without a name discards this pass and reports a
									    // failure. Items already added to the lists are cleared
									    // on the main thread.
									    handler.sendEmptyMessage(1);
									    return ; 
									}
								}
								// Success is signalled only after every item has been parsed.
								handler.sendEmptyMessage(0);
							}else {
								handler.sendEmptyMessage(1);
								return ;
							}
						}else {
							handler.sendEmptyMessage(1);
							return ;
						}
					}else {
						handler.sendEmptyMessage(1);
						return ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			};
		}).start();
		
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Rows exist only after a successful load, and jibie1 is set before they are added, so it
		// is filled when a row is tapped.
		if (jibie1.equals("hezuoshe")||jibie1.equals("nongjishou")) {
			 Intent intentche=new Intent(this,NongjiCheXinXiActivity.class);
			 Bundle bundle=new Bundle();
			 bundle.putString("title_name",mList.get(arg2));
			 bundle.putString("vid",nongjinext_list_vid.get(arg2));
			 bundle.putString("biaozhi","allnongji");
			 bundle.putString("sbcs",nongji_listsbcs.get(arg2));
			 intentche.putExtras(bundle);
			 startActivity(intentche);
		}else {
			// Drills down by starting this same activity with the returned jiBie2 as the level and
			// the tapped name as the filter.
			Intent intent=new Intent(this,AllNongJiActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("jibie2",jibie2);
			bundle.putString("name",mList.get(arg2));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
