/*
 * Shows a two-row menu under a custom title bar and opens a different screen for each row. The
 * rows come from dataArr through CaiWuGuanLiBaseAdapter. onItemClick maps each tapped position to
 * its target activity. The activity adds itself to CloseActivityClass.activityList when created
 * and removes itself when destroyed.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.adapter.CaiWuGuanLiBaseAdapter;
import com.dalterix.other.CloseActivityClass;

/**
 * 合作社管理财务管理
 */
public class CaiWuGuanLiActivity extends Activity implements OnItemClickListener{

	private TextView biaotiText;
	private ImageView blackImage;

	private String[] dataArr = {"记事本","账本报表"};
	private ListView mListView;
	private CaiWuGuanLiBaseAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView adds content, otherwise
		// Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caiwuguanli);
		// Paired with the removal in onDestroy, so the shared list only holds this instance while
		// it is alive.
		CloseActivityClass.activityList.add(this);
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("记账本");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mListView = (ListView) findViewById(R.id.caiwuguanli_listView);
		// The row order of dataArr fixes the positions that onItemClick switches on, so reordering
		// the array changes which screen each row opens.
		mAdapter = new CaiWuGuanLiBaseAdapter(CaiWuGuanLiActivity.this, dataArr);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
	}

	@Override
	protected void onDestroy() {
		CloseActivityClass.activityList.remove(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is dataArr[0] and position 1 is dataArr[1]; any other position falls through
		// the switch and does nothing.
		switch(position){
		case 0:
			//记事本
			Intent ii_jsb = new Intent(CaiWuGuanLiActivity.this, JiShiBenActivity.class);
			startActivity(ii_jsb);
			break;
		case 1:
			//账簿报表
			Intent ii_jszbbb = new Intent(CaiWuGuanLiActivity.this, JiShiZhangBenBaoBiaoActivity.class);
			// Both extras are passed as strings, including the level value "1", so the receiving
			// activity has to read them with string getters under these exact keys.
			ii_jszbbb.putExtra("jibie", "1");
			ii_jszbbb.putExtra("kemubiaoti", "账本报表");
			startActivity(ii_jszbbb);
			break;
		}
		
	}
	
}
