/*
 * Lets the user manage offline map data through two tabs: a download-manager list of cities
 * recorded as downloaded, and an expandable list of all offline cities grouped by province. The
 * download record lives in the "downcitylist" preferences as two comma-separated strings of names
 * and ids whose positions line up, and it is re-read in onCreate and on each tab tap.
 * getCityListData rebuilds four group lists that share indices from the offline map's city list.
 * When the map reports progress, onGetOfflineMapState swaps one city's status element in those
 * lists. The offline map is created in onCreate and destroyed in onDestroy.
 */
package com.torrolor.shengnongji.nongji;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.example.dalterix.R;
import com.torrolor.adapter.NongjiCheOfflineDituAdapyer;
import com.torrolor.adapter.NongjiCheOfflineDituDownlistAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.other.FileUtil;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NongjiCheOffLineDiTu extends Activity implements View.OnClickListener,MKOfflineMapListener{
	
	private ImageView blackImage;
	private Button downManagerBu,cityListBu;
	private ListView downListView;
	private ExpandableListView mListView;
	private TextView tishiTextView;
	private NongjiCheOfflineDituAdapyer dituadapter;
	private NongjiCheOfflineDituDownlistAdapter downAdapter;
	private MKOfflineMap moffline;
	/**
	 * Start empty so getCityListData sees no downloaded cities when the city-list tab is opened
	 * before any record exists.
	 */
	private List<String> downmanagernameData=new ArrayList<String>();
	private List<String> downmanageridData=new ArrayList<String>();
	private List<String> citylistData=new ArrayList<String>();//列表显示的父类城市名
	private List<List<MKOLSearchRecord>> childlistData=new ArrayList<List<MKOLSearchRecord>>();//列表显示的子类城市(没有子类的也是一起)
	private List<List<MKOLUpdateElement>> childDownlistData=new ArrayList<List<MKOLUpdateElement>>();//对应每一个城市的下载状态
	private List<String> citylistSizeData=new ArrayList<String>();
	/**
	 * Cities that have no child cities; they become the children of group 0.
	 */
	private List<MKOLSearchRecord> siglelistData=new ArrayList<MKOLSearchRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏（要写在setContentView之前）  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongji_cheofflineditu);
		CloseActivityClass.activityList.add(this);
		blackImage=(ImageView) findViewById(R.id.nongji_cheofflineditu_back);
		downManagerBu=(Button) findViewById(R.id.nongji_cheofflineditu_downmanager);
		cityListBu=(Button) findViewById(R.id.nongji_cheofflineditu_citylist);
		mListView=(ExpandableListView) findViewById(R.id.nongji_cheofflineditu_listView);
		downListView=(ListView) findViewById(R.id.nongji_cheofflineditu_downlistview);
		
		blackImage.setOnClickListener(this);
		downManagerBu.setOnClickListener(this);
		cityListBu.setOnClickListener(this);
		
		tishiTextView=(TextView) findViewById(R.id.nongji_cheofflineditu_textView);
		tishiTextView.setText("暂无下载，点击\"城市列表\"进行下载吧!");
		//根据保存的下载记录，判断界面显示
		moffline=new MKOfflineMap();
		// init takes this activity as its listener, so download progress arrives in
		// onGetOfflineMapState.
		moffline.init(this);
		
		SharedPreferences share=getSharedPreferences("downcitylist", Context.MODE_PRIVATE);
		String cityname=share.getString("downname", null);
		String cityid=share.getString("downid", null);
		
		// Only the name string decides which view appears; the city list stays hidden until its
		// tab is tapped.
		if(cityname!=null){
			String []arrname=cityname.split(",");
			String []arrid=cityid.split(",");
			downmanagernameData=Arrays.asList(arrname);
			downmanageridData=Arrays.asList(arrid);
			downListView.setVisibility(View.VISIBLE);
			tishiTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}else{
			downListView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			tishiTextView.setVisibility(View.VISIBLE);
		}
		MyLog.e("tag", "下载的城市:"+downmanagernameData+";城市ID:"+downmanageridData);
		downAdapter=new NongjiCheOfflineDituDownlistAdapter(moffline,NongjiCheOffLineDiTu.this,downmanagernameData,downmanageridData);
		downListView.setAdapter(downAdapter);
	}
	
	/**
	 * Rebuilds the expandable list's data from scratch: group 0 holds every city without child
	 * cities, and each later group holds one record with its children. citylistData,
	 * citylistSizeData, childlistData and childDownlistData must stay aligned by group index, and
	 * each inner status list must stay aligned with its child list.
	 */
	private void getCityListData(){
		citylistData.clear();
		childlistData.clear();
		citylistSizeData.clear();
		childDownlistData.clear();
		siglelistData.clear();
		
		// The label for group 0 is added first, but its children, statuses and size are inserted
		// at index 0 only after the loop, once all single cities are known.
		citylistData.add("全国概略图、直辖市、港澳台");
		List<MKOLUpdateElement> list_one=new ArrayList<MKOLUpdateElement>();
		List<MKOLSearchRecord> list=moffline.getOfflineCityList();
		for(int i=0;i<list.size();i++){
			MKOLSearchRecord rr=list.get(i);
			List<MKOLSearchRecord> childs=rr.childCities;
			if(childs==null||childs.isEmpty()){
				siglelistData.add(rr);
				MKOLUpdateElement ele=new MKOLUpdateElement();
				if(downmanagernameData.size()!=0){
					for(int m=0;m<downmanagernameData.size();m++){
						// A city counts as downloaded when its name equals any recorded name;
						// otherwise the element keeps its default status.
						if(downmanagernameData.get(m).equals(rr.cityName)){//已经下载过这个城市
							ele.status=MKOLUpdateElement.FINISHED;
						}
					}
				}
				list_one.add(ele);
			}else{
				// Label, children and size are added together so the group lists keep matching
				// indices.
				citylistData.add(rr.cityName);
				childlistData.add(childs);
				citylistSizeData.add(FileUtil.getSizeStr(rr.size));
				//初始化每个城市的下载状态
				List<MKOLUpdateElement> list_two=new ArrayList<MKOLUpdateElement>();
				for(int j=0;j<childs.size();j++){
					MKOLUpdateElement ee=new MKOLUpdateElement();
					if(downmanagernameData.size()!=0){
						for(int m=0;m<downmanagernameData.size();m++){
							// This compares the child's own name, so only a downloaded child
							// city is marked as finished.
							if(downmanagernameData.get(m).equals(childs.get(j).cityName)){//已经下载过这个城市
								ee.status=MKOLUpdateElement.FINISHED;
							}
						}
					}
					list_two.add(ee);
				}
				childDownlistData.add(list_two);
			}
		}
		// Inserting at 0 shifts every province group up by one, matching the label already at
		// position 0 of citylistData.
		childDownlistData.add(0,list_one);
		childlistData.add(0,siglelistData);
		//所有单独的市或者非市的城市放在一起
		int size=0;
		// Group 0's size is the sum of its cities' sizes; records of 100 and 250 give 350 before
		// FileUtil.getSizeStr formats it.
		for(int j=0;j<siglelistData.size();j++){
			MKOLSearchRecord ss=siglelistData.get(j);
			size=size+ss.size;
		}
		citylistSizeData.add(0,FileUtil.getSizeStr(size));
	}
	
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.nongji_cheofflineditu_back) {
			finish();
		} else if (i == R.id.nongji_cheofflineditu_downmanager) {
			// Swapping text and background colours marks the download-manager tab as active.
			downManagerBu.setTextColor(getResources().getColor(R.color.main_btn_msg_count_text));
			downManagerBu.setBackgroundColor(getResources().getColor(R.color.com_blue));
			cityListBu.setTextColor(getResources().getColor(R.color.com_blue));
			cityListBu.setBackgroundColor(getResources().getColor(R.color.main_btn_msg_count_text));
			
			// The record is re-read on each tap so the list reflects what is stored now; with no
			// record both lists become empty so the size check below sees zero.
			SharedPreferences share=getSharedPreferences("downcitylist", Context.MODE_PRIVATE);
			String cityname=share.getString("downname", null);
			String cityid=share.getString("downid", null);
			
			if(cityname!=null){
				String []arrname=cityname.split(",");
				String []arrid=cityid.split(",");
				downmanagernameData=Arrays.asList(arrname);
				downmanageridData=Arrays.asList(arrid);
			}else{
				downmanagernameData=null;
				downmanageridData=null;
				downmanagernameData=new ArrayList<String>();
				downmanageridData=new ArrayList<String>();
			}
			MyLog.e("tag", "点击后下载的城市:"+downmanagernameData+";城市ID:"+downmanageridData);
			// An empty record shows only the prompt text.
			if(downmanagernameData.size()!=0){
				tishiTextView.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				downListView.setVisibility(View.VISIBLE);
				downAdapter=null;
				downAdapter=new NongjiCheOfflineDituDownlistAdapter(moffline,NongjiCheOffLineDiTu.this,downmanagernameData,downmanageridData);
				downListView.setAdapter(downAdapter);
			}else{
				tishiTextView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				downListView.setVisibility(View.GONE);
			}
		}else if (i == R.id.nongji_cheofflineditu_citylist) {
			// Swapping the colours marks the city-list tab as active.
			downManagerBu.setTextColor(getResources().getColor(R.color.com_blue));
			downManagerBu.setBackgroundColor(getResources().getColor(R.color.main_btn_msg_count_text));
			cityListBu.setTextColor(getResources().getColor(R.color.main_btn_msg_count_text));
			cityListBu.setBackgroundColor(getResources().getColor(R.color.com_blue));
			
			tishiTextView.setVisibility(View.GONE);
			downListView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			
			// Re-read here because getCityListData marks cities as finished by matching these
			// names.
			SharedPreferences share_down=getSharedPreferences("downcitylist", Context.MODE_PRIVATE);
			String cityname_down=share_down.getString("downname", null);
			String cityid_down=share_down.getString("downid", null);
			
			if(cityname_down!=null){
				String []arrname_down=cityname_down.split(",");
				String []arrid_down=cityid_down.split(",");
				downmanagernameData=Arrays.asList(arrname_down);
				downmanageridData=Arrays.asList(arrid_down);
			}else{
				downmanagernameData=null;
				downmanageridData=null;
				downmanagernameData=new ArrayList<String>();
				downmanageridData=new ArrayList<String>();
			}
			
			//从离线地图获取城市列表
			getCityListData();
			
			dituadapter=null;
			dituadapter=new NongjiCheOfflineDituAdapyer(moffline, NongjiCheOffLineDiTu.this, citylistData, citylistSizeData, childlistData,childDownlistData,downmanagernameData,downmanageridData);
			mListView.setAdapter(dituadapter);
		}

	}

	@Override
	protected void onDestroy() {
		// The offline map is released before the activity leaves the shared activity list.
		if(moffline!=null){
			moffline.destroy();
		}
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		MyLog.e("tag", "监听下载的cityid:"+state);
		switch (type) {  
	    case MKOfflineMap.TYPE_DOWNLOAD_UPDATE: {  
	    	MKOLUpdateElement element=moffline.getUpdateInfo(state);
	    	// If the city list was never built, childlistData is empty and this loop does nothing,
	    	// so dituadapter is not touched.
	    	for(int i=0;i<childlistData.size();i++){
	    		for(int j=0;j<childlistData.get(i).size();j++){
	    			MKOLSearchRecord mm=childlistData.get(i).get(j);
	    			// For a download update, state carries the city id, which is checked against
	    			// every child in every group, so a city is found in group 0 or under a
	    			// province.
	    			if(state==mm.cityID){
	    				List<MKOLUpdateElement>list=childDownlistData.get(i);
	    				// The new element takes the old one's position, keeping the status list
	    				// aligned with the child list.
	    				list.remove(j);
	    				list.add(j, element);
	    				// Removing and re-adding the list at the same index keeps the group order
	    				// unchanged.
	    				childDownlistData.remove(i);
	    				childDownlistData.add(i, list);
	    				dituadapter.notifyDataSetChanged();
	    				// This break leaves only the inner loop; the outer loop goes on scanning
	    				// the remaining groups.
	    				break;
	    			}
	    		}
	    	}
	    	break;
	    }	      
	    default:  
	    	break;  
	    }  
	}
}
