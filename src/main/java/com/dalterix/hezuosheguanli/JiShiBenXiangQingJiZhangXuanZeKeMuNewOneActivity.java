/*
 * Lets the user pick an accounting subject from a tree of up to three levels, with one instance of
 * this screen per level. Level "1" fetches the tree as JSON from the server on a worker thread.
 * Levels "2" and "3" re-parse the JSON text passed in the "kemudata" extra, walking into it with
 * the passed row indexes. When a subject is chosen, its full path name and three ids go into the
 * "kemuid" preferences. A result code of 2 then passes back down the chain so that every level
 * closes in turn.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.XuanZeKeMuListBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One list row can be marked at a time. The "确定" bar confirms the marked row, while tapping a row
 * either descends a level or hands off to another picker screen.
 */
public class JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private LinearLayout addLinear;
	private ListView mListView;
	private XuanZeKeMuListBaseAdapter mAdapter;
	private View blackView;
	private ProgressBar proBar;
	private TextView kemuallText; //科目全称

	/**
	 * dataList, bzList and the three id lists are parallel: position i in each describes the same
	 * row, so they must always be appended together.
	 */
	private List<String> dataList;
	private List<Boolean> bzList;
	private List<String> id1List,id2List,id3List;
	private String uid,fuwuqi_url,kemubiaoti,kemujbStr,kemujibie;
	/**
	 * yijiindex and erjiindex are row positions, held as strings, in the top-level "data" array
	 * and in that entry's "d" array. kemudata is the whole tree JSON handed down from the level
	 * above.
	 */
	private String yijiindex,erjiindex,kemudata;
	
	private TextView biaotiText;
	private ImageView blackImage;
	/**
	 * The selection is shared with other screens only through this preferences file, under the
	 * keys kmname, kemuid1, kemuid2 and kemuid3.
	 */
	private SharedPreferences sharekmid;
	private SharedPreferences.Editor editorkmid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hzsxitongshezhi);
		CloseActivityClass.activityList.add(this);
		/************** 实例化sp ***************/
		sharekmid = getSharedPreferences("kemuid",Context.MODE_PRIVATE);
		editorkmid = sharekmid.edit();
		/*************** 从sp取出uid ****************/
		SharedPreferences share = getSharedPreferences("hzszhlogin_success", Context.MODE_PRIVATE);
		// Falls back to an empty user id when no login has been saved, and that id is then sent as
		// the u parameter.
		uid = share.getString("userid2", "");
		/****************取出公共类里面的数据********************************/
		PublicClass publicdata = new PublicClass();
		fuwuqi_url = publicdata.TDFUWUQI;
		/**********接收上一级传来的数据**********/
		Intent ii = getIntent();
		kemujibie = ii.getStringExtra("kemujibie");
		kemubiaoti = ii.getStringExtra("kemubiaoti");
		kemujbStr = ii.getStringExtra("kemujbStr");
		// Every extra read here is required later; at level 2 or 3 a missing index or data extra
		// makes the parse below fail.
		if (kemujibie.equals("2")) {yijiindex = ii.getStringExtra("yijiindex");kemudata = ii.getStringExtra("kemudata");} 
		else if (kemujibie.equals("3")) {yijiindex = ii.getStringExtra("yijiindex");erjiindex = ii.getStringExtra("erjiindex");kemudata = ii.getStringExtra("kemudata");} 
		else if (kemujibie.equals("1")) {
			// Only the first level clears the keys, so each new pick starts empty and the deeper
			// levels can rely on a fresh state.
			editorkmid.putString("kemuid1","");
			editorkmid.putString("kemuid2","");
			editorkmid.putString("kemuid3","");
			editorkmid.putString("kemuid4","");
			editorkmid.putString("cheliangid","");
			editorkmid.putString("kmname","");
			editorkmid.commit();
		}
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText(kemubiaoti);
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		blackView = findViewById(R.id.hzsxitongshezhi_blackview);
		proBar = (ProgressBar) findViewById(R.id.hzsxitongshezhi_probar);
		addLinear = (LinearLayout) findViewById(R.id.hzxxitongshezhi_addLinear);
		addLinear.setOnClickListener(this);
		/****************隐藏特定的控件******************/
		ImageView jiaImage = (ImageView) findViewById(R.id.hzxxitongshezhi_jiahaoimage);
		jiaImage.setVisibility(View.GONE);
		TextView jiatext = (TextView) findViewById(R.id.hzxxitongshezhi_jiatextview);
		jiatext.setText("确定");
		kemuallText = (TextView) findViewById(R.id.hzxxitongshezhi_kemuquancheng);
		// kemujbStr is the path shown above the list, made of "/"-terminated names; when it is
		// empty the label is hidden.
		if (kemujbStr.equals("")) {kemuallText.setVisibility(View.GONE);} else {kemuallText.setVisibility(View.VISIBLE);kemuallText.setText(kemujbStr);}
		dataList = new ArrayList<String>();bzList = new ArrayList<Boolean>();
		id1List = new ArrayList<String>();id2List = new ArrayList<String>();id3List = new ArrayList<String>();
		mListView = (ListView) findViewById(R.id.hzxxitongshezhi_listView);
		mAdapter = new XuanZeKeMuListBaseAdapter(this,dataList,bzList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Levels 2 and 3 need no network because the tree arrives as text, so the overlay and
		// spinner are hidden right after parsing.
		if (kemujibie.equals("2")) {
			try {
				JSONArray arr = new JSONObject(kemudata).getJSONArray("data");
				int yiijiindex = Integer.parseInt(yijiindex);
				// For example, with yijiindex "1" the rows are data[1].d, and each row has its own
				// id1, id2, id3, n and d.
				JSONArray arr2 = arr.getJSONObject(yiijiindex).getJSONArray("d");
				for (int i=0;i<arr2.length();i++) {
					JSONObject obj3 = arr2.getJSONObject(i);
					// getInt throws if a value is not numeric, and appending "" turns the number
					// into a string.
					String id1 = obj3.getInt("id1") + "";
					String id2 = obj3.getInt("id2") + "";
					String id3 = obj3.getInt("id3") + "";
					id1List.add(id1);id2List.add(id2);id3List.add(id3);
					String kmname = obj3.getString("n"); dataList.add(kmname);bzList.add(false);
				}
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (kemujibie.equals("3")) {
			try {
				JSONArray arr = new JSONObject(kemudata).getJSONArray("data");
				JSONArray arr2 = arr.getJSONObject(Integer.parseInt(yijiindex)).getJSONArray("d");
				JSONArray arr3 = arr2.getJSONObject(Integer.parseInt(erjiindex)).getJSONArray("d");
				for (int i=0;i<arr3.length();i++) {
					JSONObject obj4 = arr3.getJSONObject(i);
					String id1 = obj4.getInt("id1") + "";
					String id2 = obj4.getInt("id2") + "";
					String id3 = obj4.getInt("id3") + "";
					id1List.add(id1);id2List.add(id2);id3List.add(id3);
					String kmname = obj4.getString("n"); dataList.add(kmname);bzList.add(false);
				}
				blackView.setVisibility(View.GONE);
				proBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// When offline, only a toast appears and the overlay and progress bar stay visible.
			boolean isConnected = isNetConnected(this);
			if (isConnected) {
				httpData();
			} else {
				Toast mToast = Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT);
				mToast.show();
			}
		}
			
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;

		case R.id.hzxxitongshezhi_addLinear:
			// Since onItemClick keeps at most one true flag, indexOf(true) gives the marked row.
			if (bzList.contains(true)) {
				int aa = bzList.indexOf(true);
				// For example, kemujbStr "A/" with row "B" stores kmname "A/B".
				if (kemujbStr.equals("")) {editorkmid.putString("kmname", dataList.get(aa));} else {editorkmid.putString("kmname", kemujbStr + dataList.get(aa));}
				editorkmid.putString("kemuid1", id1List.get(aa));editorkmid.putString("kemuid2", id2List.get(aa));editorkmid.putString("kemuid3", id3List.get(aa));
				editorkmid.commit();
				// Level 1 has nothing below it to notify, while deeper levels return code 2 so
				// onActivityResult below them closes too.
				if (kemujibie.equals("1")) {finish();} else {Intent ii = new Intent();setResult(2,ii);finish();}
			} else {Toast.makeText(this, "请选择科目", Toast.LENGTH_LONG).show();}
			break;

		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// Keeps a single selection: with bzList [F,T,F], a tap on index 2 clears index 1 and sets
		// index 2, giving [F,F,T]. Tapping the marked row again clears it and then sets it, so it
		// stays marked.
		if (bzList.contains(true)) {
			int aa = bzList.indexOf(true);
			bzList.set(aa, false);bzList.set(index, true);
		} else {
			bzList.set(index, true);
		}
		mAdapter.notifyDataSetChanged();
		if (kemujibie.equals("1")) {
			try {
				// Level 1 reads kemuData, the server response stored by httpData, not the kemudata
				// extra used at deeper levels.
				JSONArray arr = new JSONObject(kemuData).getJSONArray("data");
				JSONObject obj2 = arr.getJSONObject(index);
				String yijiname = obj2.getString("n");
				JSONArray arr2 = obj2.getJSONArray("d");
				// A top-level entry with an empty "d" is a leaf. Only the two names checked here
				// lead on to a counterparty picker, and any other leaf just shows a toast and
				// stays here.
				if (arr2.length() == 0) {
					if (yijiname.equals("应收款") || yijiname.equals("应付款")) {
						if (kemujbStr.equals("")) {editorkmid.putString("kmname", dataList.get(index));} else {editorkmid.putString("kmname",kemujbStr + dataList.get(index));}
						editorkmid.putString("kemuid1", id1List.get(index));editorkmid.putString("kemuid2", id2List.get(index));editorkmid.putString("kemuid3", id3List.get(index));
						editorkmid.commit();
						Intent ii = new Intent(JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.this, XuanZeKeMuWangLaiKeHuActivity.class);
						ii.putExtra("kemujbStr", kemujbStr + dataList.get(index) + "/");
						startActivityForResult(ii, 2);
					} else {Toast mToast = Toast.makeText(this, "这是最后级别", Toast.LENGTH_LONG);mToast.show();}
					// Returning here keeps the code after the catch from opening a deeper level
					// for a leaf.
					return;
				}
			} catch (Exception e) {}
			// When "d" has children, or the parse above threw, this same screen opens one level
			// down with the full tree text and the tapped row's index.
			Intent ii = new Intent(JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.this,JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.class);
			ii.putExtra("kemujibie", "2");
			ii.putExtra("kemubiaoti", dataList.get(index));
			// This path starts from the tapped name alone, without the level 1 prefix.
			ii.putExtra("kemujbStr", dataList.get(index) + "/");
			ii.putExtra("yijiindex", index + "");
			ii.putExtra("kemudata", kemuData);
			startActivityForResult(ii, 2);
		} else if (kemujibie.equals("2")) {
			// These two second-level names are saved at once and lead to the vehicle picker
			// instead of a third level.
			if (dataList.get(index).equals("定期保养") || dataList.get(index).equals("日常维护")) {
				if (kemujbStr.equals("")) {editorkmid.putString("kmname", dataList.get(index));} else {editorkmid.putString("kmname",kemujbStr + dataList.get(index));}
				editorkmid.putString("kemuid1", id1List.get(index));editorkmid.putString("kemuid2", id2List.get(index));editorkmid.putString("kemuid3", id3List.get(index));
				editorkmid.commit();
				Intent ii = new Intent(this,XuanZeKeMuCheLiangActivity.class);
				ii.putExtra("kemujbStr", kemujbStr + dataList.get(index) + "/");
				startActivityForResult(ii, 2);
			} else {
				try {
					JSONArray arr = new JSONObject(kemudata).getJSONArray("data");
					JSONObject obj2 = arr.getJSONObject(Integer.parseInt(yijiindex));
					String yijiname = obj2.getString("n");
					JSONArray arr2 = obj2.getJSONArray("d");
					// Looks at the third-level children of the tapped row,
					// data[yijiindex].d[index].d, to decide if the row is a leaf.
					JSONArray arr3 = arr2.getJSONObject(index).getJSONArray("d");
					if (arr3.length() == 0) {
						if (yijiname.equals("应收款") || yijiname.equals("应付款")) {
							if (kemujbStr.equals("")) {editorkmid.putString("kmname", dataList.get(index));} else {editorkmid.putString("kmname",kemujbStr + dataList.get(index));}
							editorkmid.putString("kemuid1", id1List.get(index));editorkmid.putString("kemuid2", id2List.get(index));editorkmid.putString("kemuid3", id3List.get(index));
							editorkmid.commit();
							Intent ii = new Intent(this, XuanZeKeMuWangLaiKeHuActivity.class);
							ii.putExtra("kemujbStr", kemujbStr + dataList.get(index) + "/");
							startActivityForResult(ii, 2);
						} else {Toast mToast = Toast.makeText(this, "这是最后级别", Toast.LENGTH_LONG);mToast.show();}
						return;
					}
				} catch (Exception e) {}
				// Passes yijiindex through unchanged and the tapped row as erjiindex, so level 3
				// can reach data[yijiindex].d[erjiindex].d.
				Intent ii = new Intent(this,JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.class);
				ii.putExtra("kemujibie", "3");
				ii.putExtra("kemubiaoti", dataList.get(index));
				ii.putExtra("kemujbStr", kemujbStr + dataList.get(index) + "/");
				ii.putExtra("yijiindex", yijiindex);
				ii.putExtra("erjiindex", index + "");
				ii.putExtra("kemudata", kemudata);
				startActivityForResult(ii, 2);
			}
		} else if (kemujibie.equals("3")) {
			try {
				JSONArray arr = new JSONObject(kemudata).getJSONArray("data");
				String yijiname = arr.getJSONObject(Integer.parseInt(yijiindex)).getString("n");
				// At level 3 the row is selectable only when its top-level ancestor has one of the
				// two listed names; otherwise a toast is shown and nothing is saved.
				if (!(yijiname.equals("应收款") || yijiname.equals("应付款"))) {
					Toast.makeText(this, "这是最后级别", Toast.LENGTH_LONG).show();return;
				}
			} catch (Exception e) {}
			// The subject is saved before the counterparty picker opens, so that screen, or the
			// one reading the preferences later, sees the ids of this row.
			if (kemujbStr.equals("")) {editorkmid.putString("kmname", dataList.get(index));} else {editorkmid.putString("kmname",kemujbStr + dataList.get(index));}
			editorkmid.putString("kemuid1", id1List.get(index));editorkmid.putString("kemuid2", id2List.get(index));editorkmid.putString("kemuid3", id3List.get(index));
			editorkmid.commit();
			Intent ii = new Intent(this, XuanZeKeMuWangLaiKeHuActivity.class);
			ii.putExtra("kemujbStr", kemujbStr + dataList.get(index) + "/");
			startActivityForResult(ii, 2);
		}
	}

	/********************** 取服务器数据  ***************************/
	private String kemuData;
	/**
	 * Parses on a worker thread; the shared lists are filled on the main thread. The result is
	 * handed to the main thread through the handlers.
	 */
	private void httpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request sends the server base URL, the list action and the stored user id.
				String all_url = fuwuqi_url + "JzbKemu.do?m=list&u=" + uid;
				HttpGetRequest getRe = new HttpGetRequest(JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.this);
				String result = getRe.httpGetRequest(all_url);
				// A null or empty body goes to handler_null, which hides the overlay and reports
				// it.
				if (result == null || result.length()==0) {handler_null.sendEmptyMessage(0);return;}
				MyLog.e("tag", "结果:" + result  );
				// The raw body is stored before the ztm check, so onItemClick at level 1 walks the
				// same text whose rows were shown.
				kemuData = result;
				try {
					JSONObject obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					if (ztm.equals("0")) {
						JSONArray arr = obj.getJSONArray("data");
						final List<String> ids1 = new ArrayList<String>(), ids2 = new ArrayList<String>(), ids3 = new ArrayList<String>(), names = new ArrayList<String>();
						for (int i=0;i<arr.length();i++) {
							JSONObject obj2 = arr.getJSONObject(i);
							String id1 = obj2.getInt("id1") + "";
							String id2 = obj2.getInt("id2") + "";
							String id3 = obj2.getInt("id3") + "";
							ids1.add(id1);ids2.add(id2);ids3.add(id3);
							String kmname = obj2.getString("n"); names.add(kmname);
						}
						// post and then sendEmptyMessage on the same handler queue in order, so
						// the runnable adding rows runs before handleMessage calls
						// notifyDataSetChanged.
						handler_ztm0.post(new Runnable() {public void run(){id1List.addAll(ids1);id2List.addAll(ids2);id3List.addAll(ids3);for (String n : names) {dataList.add(n);bzList.add(false);}}});
						handler_ztm0.sendEmptyMessage(1);
					} else {handler_ztmno0.sendEmptyMessage(2);}
				} catch (JSONException e) {e.printStackTrace();}
			}
		}).start();
	}
	/**
	 * Both error handlers only hide the overlay and spinner and show a toast; the lists stay
	 * empty.
	 */
	private Handler handler_null = new Handler() {public void handleMessage(Message msg){blackView.setVisibility(View.GONE);proBar.setVisibility(View.GONE);Toast mToast = Toast.makeText(JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.this,"返回数据为null", Toast.LENGTH_SHORT);mToast.show();}};
	private Handler handler_ztmno0 = new Handler() {public void handleMessage(Message msg){blackView.setVisibility(View.GONE);proBar.setVisibility(View.GONE);Toast mToast = Toast.makeText(JiShiBenXiangQingJiZhangXuanZeKeMuNewOneActivity.this,"返回ztm不为0", Toast.LENGTH_SHORT);mToast.show();}};
	/**
	 * Runs on the main thread, so the list only redraws after all five lists were filled there and
	 * message 1 was sent.
	 */
	private Handler handler_ztm0 = new Handler() {public void handleMessage(Message msg){blackView.setVisibility(View.GONE);proBar.setVisibility(View.GONE);mAdapter.notifyDataSetChanged();}};

	/*********** 下一级返回值 ****************/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && resultCode == 2) {
			// requestCode 2 is used for every child screen started here, and resultCode 2 means a
			// subject was confirmed, so this level closes and passes code 2 on to its own parent.
			if (kemujibie.equals("1")) {finish();} else {Intent ii = new Intent();setResult(2,ii);finish();}
		}
    }
	/*********** 判断网络 ****************/
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			// Returns true only when a context is given, an active network exists, and that
			// network reports both connected and available.
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}

}
