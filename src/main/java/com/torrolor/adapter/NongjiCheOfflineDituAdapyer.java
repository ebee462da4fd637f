/*
 * Lists provinces as groups and their cities as children for offline map downloads through
 * MKOfflineMap, showing each city's size and download state, plus a button that starts the
 * download. A button click first checks connectivity. With no network it shows a toast, on a
 * mobile connection it asks for confirmation, and on any other connection it downloads at once.
 * Each started download is also appended to the comma-joined name and id strings stored under
 * "downname" and "downid" in the "downcitylist" preferences, which the downloaded-list adapter
 * later reads and trims. The group and child lists passed in are read with the same indexes, so
 * their positions must line up.
 */
package com.torrolor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.example.dalterix.R;
import com.torrolor.other.FileUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NongjiCheOfflineDituAdapyer extends BaseExpandableListAdapter implements View.OnClickListener{
	private Context context;
	private List<String> groupList;//省份集合
	/**
	 * Same length and order as groupList. Each entry is shown in parentheses after its province
	 * name.
	 */
	private List<String> groupSizeList;//省份的大小
	private List<List<MKOLSearchRecord>> childList;//省份集合下所有的城市信息
	/**
	 * Parallel to childList: the same group and child index gives a city's search record there and
	 * its update element here.
	 */
	private List<List<MKOLUpdateElement>> childDownList;//省份集合下所有城市下载信息
	/**
	 * Set to the record of the child view being built, so it holds whichever city was bound last.
	 */
	private MKOLSearchRecord rr;
	private MKOfflineMap moffline;
	/**
	 * Names of cities already downloaded. A not-started city whose name appears here is shown as
	 * finished, with its button hidden.
	 */
	private List<String>downcityList;
	private List<String>downcityidList;
	/**
	 * Holds the clicked button until the confirm dialog's positive button hands it to downOffline.
	 */
	private View paramV;
	/**
	 * The lists are stored by reference, so the caller's later changes show up when the list is
	 * redrawn.
	 */
	public NongjiCheOfflineDituAdapyer(MKOfflineMap moffline,Context context,List<String> groupList,List<String> groupSizeList,
			 List<List<MKOLSearchRecord>> childList,List<List<MKOLUpdateElement>> childDownList,List<String> downcityList,
			 List<String> downcityidList){
		this.moffline=moffline;
		this.context=context;
		this.groupList=groupList;
		this.groupSizeList=groupSizeList;
		this.childList=childList;
		this.childDownList=childDownList;
		this.downcityList=downcityList;
		this.downcityidList=downcityidList;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, and hasStableIds reports them as stable.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	class ViewHodler{
		TextView groupTextView;
	}
	class ViewHodlerChild{
		TextView childTextView;
		Button childButton;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		ViewHodler viewH=new ViewHodler();
		// A fresh row is inflated on every call without reusing convertView, so ViewHodler is only
		// a local holder.
		View view= LayoutInflater.from(context).inflate(R.layout.item_nongjilistcheofflineditu, null);
		viewH.groupTextView=(TextView) view.findViewById(R.id.item_nongjicheofflineditu_textView);
		// For example, a province "X" with size entry "12" shows as "X(12)".
		viewH.groupTextView.setText(groupList.get(groupPosition)+"("+groupSizeList.get(groupPosition)+")");
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHodlerChild viewChild=new ViewHodlerChild();
		View view= LayoutInflater.from(context).inflate(R.layout.item_nongjicheofflinedituchild, null);
		viewChild.childTextView=(TextView) view.findViewById(R.id.item_nongjicheofflinedituchild_textView);
		viewChild.childButton=(Button) view.findViewById(R.id.item_nongjicheofflinedituchild_button);
		rr=childList.get(groupPosition).get(childPosition);
		MKOLUpdateElement ee=childDownList.get(groupPosition).get(childPosition);
		// The tag holds "group,child", for example "3,5", which downOffline splits back into
		// indexes.
		viewChild.childButton.setTag(groupPosition+","+childPosition);
		viewChild.childButton.setOnClickListener(this);
		// Not started: the button is shown unless the city name matches an entry in downcityList.
		if(ee.status==0){//未开始
			viewChild.childButton.setVisibility(View.VISIBLE);
			viewChild.childTextView.setText(rr.cityName+"("+FileUtil.getSizeStr(rr.size)+")");
			for(int i=0;i<downcityList.size();i++){
				if(downcityList.get(i).equals(rr.cityName)){
					viewChild.childButton.setVisibility(View.GONE);
					viewChild.childTextView.setText(rr.cityName+"("+FileUtil.getSizeStr(rr.size)+") 已下载完成");
				}
			}
		}else if(ee.status==1){//下载中
			viewChild.childButton.setVisibility(View.GONE);
			if(ee.ratio==100){
				viewChild.childTextView.setText(rr.cityName+"("+FileUtil.getSizeStr(rr.size)+") 已下载完成");
			}else{
				viewChild.childTextView.setText(rr.cityName+"("+FileUtil.getSizeStr(rr.size)+") "+ee.ratio+"%");
			}
		}else if(ee.status==MKOLUpdateElement.FINISHED||ee.ratio==100){
			viewChild.childButton.setVisibility(View.GONE);
			viewChild.childTextView.setText(rr.cityName+"("+FileUtil.getSizeStr(rr.size)+") 已下载完成");
		}else{
			viewChild.childTextView.setText(rr.cityName+"("+FileUtil.getSizeStr(rr.size)+") "+ee.ratio+"%");
		}
		return view;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	@Override
	public void onClick(View v) {
		// getNetworkType is queried again for the second branch, so it may run twice per click.
		if(getNetworkType().equals("no")){
			Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
		}else if(getNetworkType().equals("mobile")){//数据
			isDownAlert(v);
		}else{
			downOffline(v);
		}
	}
	private void downOffline(View v){
		Button button=(Button) v;
		// A tag of "3,5" gives a=3 and b=5, the same indexes getChildView bound.
		String[]args=((String)button.getTag()).split(",");
		int a=Integer.parseInt(args[0]);
		int b=Integer.parseInt(args[1]);
		MKOLSearchRecord rr=childList.get(a).get(b);
		// The download starts before the preference strings are updated.
		moffline.start(rr.cityID);
		SharedPreferences share=context.getSharedPreferences("downcitylist", context.MODE_PRIVATE);
		SharedPreferences.Editor editor=share.edit();
		String strname="",strid="";
		String cityNameStr=share.getString("downname", null);
		String cityIdStr=share.getString("downid", null);
		// Both keys are written together, so when a name string exists the id string is read as
		// present too.
		if(cityNameStr!=null){
			String[]arrname=cityNameStr.split(",");
			String[]arrid=cityIdStr.split(",");
			List<String> aList=new ArrayList<>();
			List<String> bList=new ArrayList<>();
			aList=Arrays.asList(arrname);
			bList=Arrays.asList(arrid);
			// Existing entries are rebuilt with trailing commas and the new city is appended. For
			// example, "A,B" and "1,2" plus city C with id 3 become "A,B,C" and "1,2,3". Clicking
			// the same city again appends it a second time.
			for(int i=0;i<aList.size();i++){
				if(i==0){
					strname =aList.get(0)+",";
					strid=bList.get(0)+",";
				}
				else if(i!=0){
					strname =strname+aList.get(i)+",";
					strid=strid+bList.get(i)+",";
				}

			}
			strname=strname+rr.cityName;
			strid=strid+rr.cityID;
		}else{
			// With no stored list, the new city alone becomes the whole string.
			strname =rr.cityName;
			strid=rr.cityID+"";
		}
		editor.putString("downname", strname);
		editor.putString("downid", strid);
		// commit writes synchronously before the method returns.
		editor.commit();
	}
	private void isDownAlert(View v){
		AlertDialog.Builder builer = new AlertDialog.Builder(context) ;
		builer.setTitle("是否要使用流量下载?");
		// The dialog can't be dismissed by tapping outside it, so one of its two buttons must be
		// pressed.
		builer.setCancelable(false);
		paramV=v;
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				downOffline(paramV);
			}
		});
		// Cancel only closes the dialog, and nothing is downloaded.
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.create().show();
	}
	//检测网络
	public String getNetworkType() {   
		// Returns "wifi" or "mobile" for those connected types, "all" for any other connected
		// type, and "no" when there is no active connected network.
		ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();   
		if (mNetInfo != null && mNetInfo.isConnected()) {
			if (mNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {   
				return "wifi";   
			}else if(mNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){   
				return "mobile";   
			}   
			return "all";   
		}   
		return "no";   
	}   
}
