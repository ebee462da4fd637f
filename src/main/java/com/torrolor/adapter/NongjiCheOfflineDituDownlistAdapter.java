/*
 * Shows the names of downloaded offline map cities, each row with a delete button. Pressing delete
 * drops the clicked position from the comma-joined "downname" and "downid" strings in the
 * "downcitylist" preferences, asks MKOfflineMap to remove that city's data, then swaps in the
 * trimmed lists and refreshes. Row positions, list indexes and stored string order are read as the
 * same index.
 */
package com.torrolor.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.example.dalterix.R;
import com.dalterix.other.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NongjiCheOfflineDituDownlistAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<String> nameList;//已下载城市名称
	private List<String> idList;//已下载城市id
	private MKOfflineMap moffline;
	/**
	 * nameList and idList must be parallel: the same index gives a city's name and its id.
	 */
	public NongjiCheOfflineDituDownlistAdapter(MKOfflineMap moffline,Context context,List<String> nameList,List<String> idList){
		this.context=context;
		this.nameList=nameList;
		this.idList=idList;
		this.moffline=moffline;
	}
	@Override
	public int getCount() {
		return nameList.size();
	}
	@Override
	public Object getItem(int position) {
		return nameList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		Log.e("tag", "下载adapter传过来的:"+nameList);
		// When the list is empty, the incoming convertView is returned unchanged.
		if(nameList.size()!=0){
			View view= LayoutInflater.from(context).inflate(R.layout.item_nongjicheofflineditudownlist, null);
			TextView nameText=(TextView) view.findViewById(R.id.item_nongjicheofflineditudownlist_textView);
			Button deleBu=(Button) view.findViewById(R.id.item_nongjicheofflineditudownlist_button);
			// The row position is stored as text so onClick can find the matching list index.
			deleBu.setTag(position+"");
			deleBu.setOnClickListener(this);
			nameText.setText(nameList.get(position));
			return view;
		}

		return convertView;
	}
	@Override
	public void onClick(View v) {
		Button button=(Button) v;
		String tagStr=(String) button.getTag();
		int tag=Integer.parseInt(tagStr);
		// The id is taken from idList before the preference strings are rewritten.
		String cityidStr=idList.get(tag);
		MyLog.e("tag", "点击的tag:"+tag);
		List<String> arrnameList=new ArrayList<>();
		List<String> arridList=new ArrayList<>();
		String strname="",strid="";
		SharedPreferences share=context.getSharedPreferences("downcitylist", context.MODE_PRIVATE);
		SharedPreferences.Editor editor=share.edit();
		String cityNameStr=share.getString("downname", null);
		String cityIdStr=share.getString("downid", null);
		if(cityNameStr!=null){
			String[]arrname=cityNameStr.split(",");
			String[]arrid=cityIdStr.split(",");
			List<String> aList=new ArrayList<>();
			List<String> bList=new ArrayList<>();
			aList=Arrays.asList(arrname);
			bList=Arrays.asList(arrid);
			// Every stored entry except the one at the clicked index is kept. For example, "A,B,C"
			// with tag 1 leaves A and C.
			for(int i=0;i<aList.size();i++){
				if(i!=tag){
					arrnameList.add(aList.get(i));
					arridList.add(bList.get(i));
				}
			}
		}
		// Rejoins the kept entries with commas between them but none at the end, so "A" and "C"
		// become "A,C", and a single entry stays bare.
		if(arrnameList.size()!=0){
			for(int i=0;i<arrnameList.size();i++){
				if(i==0&&i!=arrnameList.size()-1){
					strname =arrnameList.get(0)+",";
					strid=arridList.get(0)+",";
				}
				else if(i!=arrnameList.size()-1&&i!=0){
					strname =strname+arrnameList.get(i)+",";
					strid=strid+arridList.get(i)+",";
				}else if(i==arrnameList.size()-1&&i!=0){
					strname =strname+arrnameList.get(i);
					strid=strid+arridList.get(i);
				}else if(i==0&&i==arrnameList.size()-1){
					strname =arrnameList.get(i);
					strid=arridList.get(i);
				}
			}
			editor.putString("downname", strname);
			editor.putString("downid", strid);
		}else{
			// When nothing is left, both keys are written as null, so later reads get the null
			// default and treat the list as empty.
			editor.putString("downname", null);
			editor.putString("downid", null);
		}
		editor.commit();
		// The preferences are already committed here, so an id that fails to parse throws after
		// the stored list has changed.
		int cityid=Integer.parseInt(cityidStr);
		moffline.remove(cityid);
		// The adapter's lists are replaced with the trimmed ones so the removed row disappears on
		// refresh.
		nameList=arrnameList;
		idList=arridList;
		notifyDataSetChanged();
	}
}
