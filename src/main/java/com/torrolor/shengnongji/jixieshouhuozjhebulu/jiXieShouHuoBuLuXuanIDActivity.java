/*
 * Lists the plot ids saved for offline supplementary harvest entry and opens the cache screen for
 * the one tapped. The ids come from one semicolon-joined preference string, which is split into
 * dkidArr, and each id gets a numbered row in mList. A row's position indexes dkidArr directly.
 * The clear button, after confirmation, empties both the stored string and the visible list.
 */
package com.torrolor.shengnongji.jixieshouhuozjhebulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiLieBiaoOneBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class jiXieShouHuoBuLuXuanIDActivity extends Activity implements View.OnClickListener,
						AdapterView.OnItemClickListener{
	
	private TextView biaotiText;
	private ImageView blackImage;
	
	private TextView rightText;
	
	private ListView mListView;
	private NongJiLieBiaoOneBaseAdapter mAdapter;
	private List<String> mList;
	
	/**
	 * Stays null when no ids are stored, which is safe only because the list is then empty and no
	 * row can be tapped.
	 */
	private String[] dkidArr;
	
	private ProgressBar proBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉title
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);	 
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("离线机械收获补录地块");
		
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		rightText = (TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("全部清除");
		rightText.setOnClickListener(this);
		
		proBar = (ProgressBar)findViewById(R.id.fujindikuaidata_probar);
		
		mListView = (ListView)findViewById(R.id.fujindikuaidata_listview);
		
		mList = new ArrayList<String>();
		
		//查询已存储的数据
		SharedPreferences shref = getSharedPreferences("jixieshouhuobuluidarr",
		Context.MODE_PRIVATE);
		String res = shref.getString("jixieshouhuobuluid", "");
		if(!res.equals("")){
			// For example, "a;b;c" yields three ids and rows; String.split drops trailing empty
			// strings, so "a;b;" yields two.
			dkidArr = res.split(";");
			for (int i = 0; i < dkidArr.length ; i++) {
				// Rows are numbered from 1 while dkidArr is indexed from 0, so row "第1个" maps to
				// dkidArr[0].
				mList.add("第" + (i+1) + "个补录地块");
			}
		}
		
		mAdapter = new NongJiLieBiaoOneBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onClick(View vv) {
		int id = vv.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_rightbutton2) {
				showAlertDialog();
		}
	}
	
	private void showAlertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setTitle("请确定缓存数据全部上传完成再清除!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Writes "" rather than removing the key, which onCreate treats as having nothing
				// stored.
				SharedPreferences share = getSharedPreferences("jixieshouhuobuluidarr", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = share.edit();
				edit.putString("jixieshouhuobuluid", "");
				edit.commit();
				
				// dkidArr keeps its old ids, but with mList empty no row is left to index it.
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
			
		});
		
		builder.setNegativeButton("取消", new AlertDialog.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
			
		});
		
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent ii_huancun = new Intent(jiXieShouHuoBuLuXuanIDActivity.this,JiXieShouHuoHuanCunActivity.class);
		// Relies on mList and dkidArr being built in the same order; the "bulu" flag makes the
		// next screen run in supplementary mode.
		ii_huancun.putExtra("dkid", dkidArr[position]); //地块id
		ii_huancun.putExtra("biaozhi", "bulu"); //点击的标志/补录
		startActivity(ii_huancun);
		
	}
}
