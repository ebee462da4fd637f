/*
 * Shows one system-settings list, chosen by the integer extra "bz", and lets the user add entries,
 * delete entries and, for member categories, pick members, all through GET and POST calls to a
 * server. onCreate picks the list URL for bz; for 3, 5 and 6 it first loads the member list into
 * the multi-select panel and only then calls httpData, which fills dataList and iddataList. Those
 * two lists stay index-aligned, so a long-pressed row maps to its server id. Adding goes through a
 * per-category dialog or the multi-select panel, which sets bcparams and all_bcurl before
 * httpUpdateBaocun posts them. Requests run on new threads and report back through Handler fields
 * that run on the main thread, where a successful add or delete clears and reloads the list.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
import com.dalterix.adapter.XiTongSheZhiBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.WangLaiKeHuAddDialog;
import com.dalterix.other.XiangMuSheZhiAddDialog;
import com.dalterix.other.ZhangHuXinXiAddDialog;
import com.dalterix.other.ZuoYeLeiBieAddDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置页面
 */
public class HeZuoSheXiTongSheZhiActivity extends Activity implements OnClickListener,OnItemLongClickListener,OnItemClickListener{

	private ImageView blackImage;
	private TextView biaotiText;
	private View blackView;
	private ProgressBar proBar;
	private LinearLayout addLinear;//点击添加
	
	
	/**
	 * Read from the "userid2" preference, defaulting to an empty string, and appended as the u=
	 * parameter of every request URL.
	 */
	private String uid;
	/**
	 * Base URL prefix that every request path below is appended to.
	 */
	private String fuwuqi_url;
	
	/**属性一——服务器数据——开始*/
	private List<String> dataList;//列表名称
	/**
	 * Index-aligned with dataList: row i shows dataList[i] and is deleted on the server by
	 * iddataList[i].
	 */
	private List<String> iddataList;//列表id
	/**
	 * all_url lists the current category and all_scurl deletes one entry; both are set from bz
	 * before their request thread starts.
	 */
	private String all_url,all_scurl;
	/**属性一——服务器数据——结束*/
	
	
	/**属性二——列表框——开始*/
	private ListView mListView;
	private XiTongSheZhiBaseAdapter mAdapter;
	
	/**
	 * Form fields for the POST in httpUpdateBaocun; it is cleared when the add button is pressed,
	 * and each dialog's confirm listener appends its fields.
	 */
	private List<NameValuePair> bcparams=new ArrayList<NameValuePair>();
	/**
	 * Target of httpUpdateBaocun, assigned per category just before each post.
	 */
	private String all_bcurl;
	private WangLaiKeHuAddDialog wlkhDialog;
	private ZhangHuXinXiAddDialog zhxxDialog;
	private XiangMuSheZhiAddDialog xmszDialog;
	private ZuoYeLeiBieAddDialog zylbDialog;
	private Calendar cal;
	/**
	 * Today's date from getDate, with a zero-based month, used as the starting date of both date
	 * pickers.
	 */
	int mYear, mMonth, mDay;
	
	/**
	 * Category selector from the intent extra "bz" (default 0); each switch in this class branches
	 * on it to pick URLs, dialogs and JSON field names.
	 */
	private int bz;
	private int bzindex=1;
	/**
	 * List position saved on long press, so the delete confirmation reached two dialogs later
	 * still knows which row to remove.
	 */
	private int scindex;
	
	
	private LinearLayout duoxuanLayout;//多选框
	private ListView duoxuanListView;
	private Button quxiaoBu,quedingBu;
	private List<String> duoXuanList;
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	/**
	 * Per-member selected flags, kept index-aligned with duoXuanList (names) and duoxuanidList
	 * (ids) because all three are appended in the same loop.
	 */
	private List<Boolean> dxclickLsit;//多选框点击标识list
	private List<String> duoxuanidList;//多选框idList
	
	/**
	 * Both adapters are built on the same list objects that later requests fill in place, so
	 * notifyDataSetChanged alone refreshes their rows.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hzsxitongshezhi);
		CloseActivityClass.activityList.add(this);

		SharedPreferences sharedPrefrences=getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
		uid = sharedPrefrences.getString("userid2", "");
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		bz=this.getIntent().getIntExtra("bz", 0);
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("系统设置");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		blackView=findViewById(R.id.hzsxitongshezhi_blackview);
		proBar=(ProgressBar)findViewById(R.id.hzsxitongshezhi_probar);
		addLinear=(LinearLayout)findViewById(R.id.hzxxitongshezhi_addLinear);
		addLinear.setOnClickListener(this);
		
		
		/**列表框，开始*/
		dataList=new ArrayList<String>();
		iddataList=new ArrayList<String>();
		mListView=(ListView)findViewById(R.id.hzxxitongshezhi_listView);
		mAdapter=new XiTongSheZhiBaseAdapter(this,dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemLongClickListener(this);
		/**列表框，结束*/	
		
		duoxuanLayout=(LinearLayout)findViewById(R.id.cwgljiekuan_duoxuanlinearlayout);
		duoxuanListView=(ListView)findViewById(R.id.cwgljiekuan_duoxuanlistView);
		quxiaoBu=(Button)findViewById(R.id.cwgljiekuan_quxiaoBu);
		quedingBu=(Button)findViewById(R.id.cwgljiekuan_quedingBu);
		quxiaoBu.setOnClickListener(this);
		quedingBu.setOnClickListener(this);
		duoXuanList=new ArrayList<String>();
		dxclickLsit=new ArrayList<Boolean>();
		duoxuanidList=new ArrayList<String>();
		duoxuanAdapter=new DuoXuanKuangBaseAdapter(this, duoXuanList, dxclickLsit);
		duoxuanListView.setAdapter(duoxuanAdapter);
		duoxuanListView.setOnItemClickListener(this);
		
		// Without a network this returns before choosing a URL, so no list is requested and
		// getDate is not reached, leaving mYear, mMonth and mDay at 0.
		if(isNetConnected(HeZuoSheXiTongSheZhiActivity.this)==false)
		{
			Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		
		switch (bz) {
		case 1://1--往来客户设置
			all_url=fuwuqi_url+"HzsXiTongSheZhi.do?method=kehu&m=list&u="+uid;
			break;
		case 3:
			all_url=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=listByQx&qx=2000_4&u="+uid;
			break;
		case 4://4--项目设置
			all_url=fuwuqi_url+"HzsXiTongSheZhi.do?method=xiangmu&m=list&u="+uid;
			break;
		case 5:
			all_url=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=listByQx&qx=2000_2&u="+uid;
			break;
		case 6:
			all_url=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=listByQx&qx=2000_3&u="+uid;
			break;
		case 7://7--作业类别
			all_url=fuwuqi_url+"HzsXiTongSheZhi.do?method=module&m=list&type=4&u="+uid;
			break;
		}	
		
		// The member categories need the full member list for the multi-select panel first;
		// httpPeopleListData then triggers httpData through handler_peoplesucc.
		if(bz==3||bz==5||bz==6)
		{
			httpPeopleListData();//获取成员id和name
		}else {
			httpData();//获取列表数据
		}
		/**初始化系统日期*/
		getDate();
		
	}
	
	
	//初始化系统日期
	private void getDate() {
		// Calendar.MONTH is zero-based, which is the form DatePickerDialog expects for its initial
		// month.
		cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DATE);
	}
	
	/**
	 * Handles the back image, the add row, and the panel's cancel and confirm buttons; the add
	 * row's behaviour depends on bz.
	 */
	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image://返回
			finish();
			break;
			
		case R.id.hzxxitongshezhi_addLinear://点击添加
			// Cleared here rather than in the confirm listeners, so each add starts from an empty
			// form.
			bcparams.clear();
			
			switch (bz) {
			case 1://1--往来客户设置
				// A fresh dialog is built on every add; the listeners read it back through the
				// field when they run.
				wlkhDialog=null;
				wlkhDialog=new WangLaiKeHuAddDialog(HeZuoSheXiTongSheZhiActivity.this);
				wlkhDialog.setOnPositiveListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						EditText edit1,edit2,edit3,edit4,edit5;
						edit1=wlkhDialog.getEdit1();
						edit2=wlkhDialog.getEdit2();
						edit3=wlkhDialog.getEdit3();
						edit4=wlkhDialog.getEdit4();
						edit5=wlkhDialog.getEdit5();
						
						all_bcurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=kehu&m=save&id=0&u="+uid;//服务器
						bcparams.add(new BasicNameValuePair("mingcheng", edit1.getText().toString()));
						bcparams.add(new BasicNameValuePair("name", edit2.getText().toString()));
						bcparams.add(new BasicNameValuePair("phone", edit3.getText().toString()));
						bcparams.add(new BasicNameValuePair("address", edit4.getText().toString()));
						bcparams.add(new BasicNameValuePair("remark", edit5.getText().toString()));
						// The overlay and spinner stay visible until a result handler hides them.
						blackView.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						httpUpdateBaocun();//提交到服务器，保存数据
						wlkhDialog.dismiss();
					}
				});
				
				wlkhDialog.setOnNegativeListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						wlkhDialog.dismiss();
					}
				});
				wlkhDialog.show();
				break;
			// The member categories show the multi-select panel instead of a dialog; its rows were
			// filled by httpPeopleListData.
			case 3:
				duoxuanLayout.setVisibility(View.VISIBLE);
				duoxuanAdapter.notifyDataSetChanged();
				break;
			case 4://4--项目设置
				xmszDialog=null;
				xmszDialog=new XiangMuSheZhiAddDialog(HeZuoSheXiTongSheZhiActivity.this);			
				// Declared final so the listeners below can capture them; their button text is
				// later sent as the bt and et fields.
				final Button startB = xmszDialog.getButton1();//选择时间按钮
				final Button endB = xmszDialog.getButton2();//选择时间按钮
				startB.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						OnDateSetListener listener=new OnDateSetListener() {
						 
						  @Override
						  public void onDateSet(DatePicker arg0, int year, int month,
						     int day) {
						   // DatePicker months are zero-based, so month 2, day 5 shows as
						   // "...-3-5"; neither part is zero-padded.
						   startB.setText(year+"-"+(month+1)+"-"+day); //封装按钮上 
						   
						  }
						 }; 
						 // The picker always opens at the date captured in getDate, not at the
						 // date currently shown on the button.
						 DatePickerDialog dialog = new DatePickerDialog(HeZuoSheXiTongSheZhiActivity.this,0,listener,mYear,mMonth,mDay); 
						 dialog.show();

					}
				});
				endB.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						OnDateSetListener listener=new OnDateSetListener() {
						 
						  @Override
						  public void onDateSet(DatePicker arg0, int year, int month,
						     int day) {
						   endB.setText(year+"-"+(month+1)+"-"+day); //封装按钮上 
						   
						  }
						 }; 
						 DatePickerDialog dialog = new DatePickerDialog(HeZuoSheXiTongSheZhiActivity.this,0,listener,mYear,mMonth,mDay); 
						 dialog.show();

					}
				});
				xmszDialog.setOnPositiveListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						EditText edit1,edit2,edit3;
						edit1=xmszDialog.getEdit1();
						edit2=xmszDialog.getEdit2();
						edit3=xmszDialog.getEdit3();
						
						all_bcurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=xiangmu&m=save&id=0&u="+uid;//服务器
						bcparams.add(new BasicNameValuePair("mingcheng", edit1.getText().toString()));
						bcparams.add(new BasicNameValuePair("feiyong", edit2.getText().toString()));
						// The button text is sent as it stands, so if no date was picked this is
						// whatever the button showed when the dialog was built.
						bcparams.add(new BasicNameValuePair("bt", startB.getText().toString()));
						bcparams.add(new BasicNameValuePair("et", endB.getText().toString()));
						bcparams.add(new BasicNameValuePair("remark", edit3.getText().toString()));
						blackView.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						httpUpdateBaocun();//提交到服务器，保存数据
						xmszDialog.dismiss();
					}
				});
				
				xmszDialog.setOnNegativeListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						xmszDialog.dismiss();
					}
				});
				xmszDialog.show();			
				break;
			case 5:
				duoxuanLayout.setVisibility(View.VISIBLE);
				duoxuanAdapter.notifyDataSetChanged();
				break;
			case 6:
				duoxuanLayout.setVisibility(View.VISIBLE);
				duoxuanAdapter.notifyDataSetChanged();
				break;
			case 7://7--作业类别
				zylbDialog=null;
				zylbDialog=new ZuoYeLeiBieAddDialog(HeZuoSheXiTongSheZhiActivity.this,"事由");			
				zylbDialog.setOnPositiveListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						EditText editT;
						editT=zylbDialog.getEditKouLing();
						
						all_bcurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=module&m=save&id=0&type=4&u="+uid;//服务器
						bcparams.add(new BasicNameValuePair("name", editT.getText().toString()));
						blackView.setVisibility(View.VISIBLE);
						proBar.setVisibility(View.VISIBLE);
						httpUpdateBaocun();//提交到服务器，保存数据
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
			}
			
			break;
			
		// Hides the panel; toggled flags are kept, so reopening it shows the same selection.
		case R.id.cwgljiekuan_quxiaoBu://取消
			duoxuanLayout.setVisibility(View.GONE);
			break;
			
		case R.id.cwgljiekuan_quedingBu://确定
			// The panel closes either way, but a request is sent only when at least one member is
			// ticked.
			duoxuanLayout.setVisibility(View.GONE);
			if(dxclickLsit.contains(true))
			{
				// Joins the ids of ticked rows with commas in list order, e.g. flags
				// [true,false,true] with ids ["7","8","9"] give "7,9".
				String idStr="";
				for (int i = 0; i < dxclickLsit.size(); i++) {
					if(dxclickLsit.get(i)==true)
					{
						if(idStr.equals(""))
						{
							idStr=duoxuanidList.get(i);
						}else {
							idStr=idStr+","+duoxuanidList.get(i);
						}
					}
				}
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				// Each member category has its own update URL; the same qx value is used in its
				// list and delete URLs.
				switch (bz) {
				case 3:
					all_bcurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=update&qx=2000_4&u="+uid;
					break;
				case 5:
					all_bcurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=update&qx=2000_2&u="+uid;
					break;
				case 6:
					all_bcurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=update&qx=2000_3&u="+uid;
					break;
				}
				bcparams.add(new BasicNameValuePair("ids", idStr));
				
				httpUpdateBaocun();
			}
			
			break;
		}
	}
	
	/*保存              添加提交到服务器*/
	private void httpUpdateBaocun()
	{
		// Posts bcparams to all_bcurl on a new thread and reports through handlers, since the UI
		// may only be touched from the main thread.
		new Thread(new Runnable() {
			public void run() {
				HttpPostRequest postRe=new HttpPostRequest(HeZuoSheXiTongSheZhiActivity.this);
				String result=postRe.httpPostRequest(all_bcurl, bcparams);
				MyLog.e("tag", "结果:"+result);
				
				// A null or empty reply is treated as a failed add.
				if(result==null||result.length()==0)
				{
					handler_bczywpcbfail.sendEmptyMessage(5);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					// "0" means saved, "000105" carries a server message that is shown as is, and
					// any other code is treated as a failed add.
					String ztm=obj.getString("ztm");
					if(ztm.equals("0"))
					{
						handler_bczywpcbsucc.sendEmptyMessage(4);
					}
					else if(ztm.equals("000105"))
					{
						Message mes=new Message();
						mes.obj=obj.getString("msg");
						handler_bczywpcbnoquanxian.sendMessage(mes);
					}
					else {
						handler_bczywpcbfail.sendEmptyMessage(5);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**长按listview上的item，并且获取item在listview中的位置*/
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The adapter position is stored for twoTiShiDialog, which builds the delete URL from it.
		scindex=arg2;
		
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("确定要删除?");
		builder.setCancelable(false);
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				twoTiShiDialog();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create().show();
		// Returning true consumes the long press, so it does not also count as a plain click.
		return true;
	}
	
	
	/**删除前，需要进行第二次确认*/
	private void twoTiShiDialog()
	{
		// The delete runs only after this second confirmation; the network check comes after both
		// dialogs, just before the request.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("二次确认，真的要删除?");
		builder.setCancelable(false);
		builder.setPositiveButton("删除", new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				/**判断当前是否有网络*/
				if(isNetConnected(HeZuoSheXiTongSheZhiActivity.this)==false)
				{
					Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
					return;
				}
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				
				//删除
				String ids=iddataList.get(scindex);
				// iddataList.get(scindex) gives the server id of the long-pressed row; each
				// category has its own delete URL built around that id.
				switch (bz) {
				case 1://1--往来客户设置
					all_scurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=kehu&m=del&u="+uid+"&id="+ids;
					break;
				case 3:
					all_scurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=delByQx&qx=2000_4&u="+uid+"&id="+ids;
					break;
				case 4://4--项目设置
					all_scurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=xiangmu&m=del&u="+uid+"&id="+ids;
					break;
				case 5:
					all_scurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=delByQx&qx=2000_2&u="+uid+"&id="+ids;
					break;
				case 6:
					all_scurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=delByQx&qx=2000_3&u="+uid+"&id="+ids;
					break;
				case 7://7--作业类别
					all_scurl=fuwuqi_url+"HzsXiTongSheZhi.do?method=module&m=del&type=4&u="+uid+"&id="+ids;
					break;
				}
				httpShanChuData();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.create().show();
	}
	
	/**多选的点击事件*/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Flips the flag for the tapped member and redraws so the adapter can show the new state.
		if(dxclickLsit.get(arg2)==true)
		{
			dxclickLsit.set(arg2, false);
		}else {
			dxclickLsit.set(arg2, true);
		}
		duoxuanAdapter.notifyDataSetChanged();
	}
	
	
	/**请求成员列表*/
	private void httpPeopleListData()
	{
		// Loads every member into the three panel lists, then hands off to httpData whatever the
		// outcome.
		new Thread(new Runnable() {
			public void run() {
				String peourl=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=all&u="+uid;
				
				HttpGetRequest getRe=new HttpGetRequest(HeZuoSheXiTongSheZhiActivity.this);				
				String result=getRe.httpGetRequest(peourl);
				MyLog.e("tag", "结果:"+result);
				
				// Even an empty reply goes on to load the settings list; only a JSON error stops
				// the chain.
				if(result==null||result.length()==0)
				{
					handler_peoplesucc.sendEmptyMessage(6);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					String ztm=obj.getString("ztm");
					if(ztm.equals("0"))
					{
						JSONArray arr=obj.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj2=arr.getJSONObject(i);
							duoXuanList.add(obj2.getString("name"));
							// The numeric id is stored as a string; name, id and a false flag are
							// appended together, so index i refers to the same member in all three
							// lists.
							duoxuanidList.add(obj2.getInt("id")+"");
							dxclickLsit.add(false);
						}
						handler_peoplesucc.sendEmptyMessage(6);
					}
					else {
						handler_peoplesucc.sendEmptyMessage(6);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	/**
	 * Starts the main list request once the member request has finished, so the two requests never
	 * overlap.
	 */
	private Handler handler_peoplesucc=new Handler(){
		public void handleMessage(Message mes)
		{
			httpData();//获取列表数据
		}
	};
	
	
	/**请求服务器数据,data---**/
	private void httpData()
	{
		// GETs all_url and appends the returned names and ids to dataList and iddataList; callers
		// that reload clear both lists first, because this only appends.
		new Thread(new Runnable() {
			public void run() {
				HttpGetRequest getRe=new HttpGetRequest(HeZuoSheXiTongSheZhiActivity.this);				
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				
				if(result==null||result.length()==0)
				{
					handler_null.sendEmptyMessage(3);
					return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					String ztm=obj.getString("ztm");
					if(ztm.equals("0"))
					{
						JSONArray arr=obj.getJSONArray("data");
						// An empty array just hides the overlay and leaves the lists as they are.
						if(arr.length()==0)
						{
							handler_ztmzq.sendEmptyMessage(1);
							return;
						}
						final List<String> newNames=new ArrayList<String>();
						final List<String> newIds=new ArrayList<String>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj2=arr.getJSONObject(i);
							String ids=obj2.getInt("id")+"";
							String name="";
							// Customer and project entries use "mingcheng" as the label, and the
							// member and job-category entries use "name".
							switch (bz) {
							case 1://1--往来客户设置
								name=obj2.getString("mingcheng");
								break;		
							case 3:
							case 5:
							case 6:
							case 7://7--作业类别
								name=obj2.getString("name");
								break;	
							case 4://4--项目设置
								name=obj2.getString("mingcheng");
								break;	
							}	
							newNames.add(name);
							newIds.add(ids);
						}
						// The rows are built on the worker thread and appended on the main thread;
						// this post is queued before the message below, so the lists are filled
						// before the overlay is hidden.
						handler_ztmzq.post(new Runnable() {
							public void run() {
								dataList.addAll(newNames);
								iddataList.addAll(newIds);
								mAdapter.notifyDataSetChanged();
							}
						});
						handler_ztmzq.sendEmptyMessage(1);
					}
					
					else if(ztm.equals("000103"))
					{
						// "000103" is shown as a parameter error; any other code is shown raw.
						handler_ztmcanshu.sendEmptyMessage(2);
					}
					else {
						Message mess=new Message();
						mess.obj=ztm;
						handler_ztmother.sendMessage(mess);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**删除数据*/
	private void httpShanChuData()
	{
		// GETs all_scurl on a new thread; success reloads the list, "000105" shows the server
		// message, and other codes are shown with the failure text.
		new Thread(new Runnable() {
			public void run() {
				HttpGetRequest getRe=new HttpGetRequest(HeZuoSheXiTongSheZhiActivity.this);
				String result=getRe.httpGetRequest(all_scurl);

				MyLog.e("tag", "结果:"+result);				
				// An empty reply goes to the same handler as the permission case, which shows
				// whatever text the message carries.
				if(result==null||result.length()==0)
				{
					Message mes=new Message();
					mes.obj="删除失败";
					handler_bczywpcbnoquanxian.sendMessage(mes);
					return;
				}

				try {
					JSONObject obj=new JSONObject(result);
					String ztm=obj.getString("ztm");
					if(ztm.equals("0"))//{"ztm":"0"}
					{
						handler_delsucc.sendEmptyMessage(3);
					}
					else if(ztm.equals("000105"))
					{
						Message mes=new Message();
						mes.obj=obj.getString("msg");
						handler_bczywpcbnoquanxian.sendMessage(mes);
					}
					else {
						Message mes=new Message();
						mes.obj=ztm;
						handler_delotherztm.sendMessage(mes);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Shows an unexpected status code from the list request; the overlay is left as it is.
	 */
	private Handler handler_ztmother=new Handler(){
		public void handleMessage(Message mes)
		{
			String ztm=(String)mes.obj;
			Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, "ztm为"+ztm, Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_null=new Handler(){
		public void handleMessage(Message mes)
		{
			Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, "返回数据为null", Toast.LENGTH_SHORT).show();
		}
	};
	
	private Handler handler_ztmcanshu=new Handler(){
		public void handleMessage(Message mes)
		{
			Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Hides the overlay and redraws; it runs after the posted row update from httpData.
	 */
	private Handler handler_ztmzq=new Handler(){
		public void handleMessage(Message mes)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Both lists are cleared before httpData, since httpData appends rows instead of replacing
	 * them.
	 */
	private Handler handler_delsucc=new Handler(){
		public void handleMessage(Message mes)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
			dataList.clear();
			iddataList.clear();
			httpData();
		}
	};
	
	private Handler handler_delotherztm=new Handler(){
		public void handleMessage(Message mes)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String str=(String)mes.obj;
			Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, "删除失败,ztm为"+str, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * The overlay stays up here; the handler_ztmzq message from the reload hides it.
	 */
	private Handler handler_bczywpcbsucc=new Handler(){
		public void handleMessage(Message mes)
		{
			Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, "添加成功", Toast.LENGTH_LONG).show();
			dataList.clear();
			iddataList.clear();
			httpData();
		}
	};
	
	/**
	 * Used for an empty reply or a non-zero status from httpUpdateBaocun.
	 */
	private Handler handler_bczywpcbfail=new Handler(){
		public void handleMessage(Message mes)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, "添加失败", Toast.LENGTH_LONG).show();
		}
	};
	
	
	/**
	 * Shared by the add and delete paths; it hides the overlay and shows mes.obj, which must be a
	 * String.
	 */
	private Handler handler_bczywpcbnoquanxian=new Handler(){
		public void handleMessage(Message mes)
		{
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String str=(String)mes.obj;
			Toast.makeText(HeZuoSheXiTongSheZhiActivity.this, str, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 判断是否有网络连接
	 */
	public boolean isNetConnected(Context context) {

		// Returns true only when a context is given and the active network is both connected and
		// available; with no active network it returns false.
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
