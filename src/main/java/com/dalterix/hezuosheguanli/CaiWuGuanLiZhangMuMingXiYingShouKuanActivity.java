/*
 * Shows the fixed title "应收款" over a list of four "1" strings drawn by
 * CaiWuGuanLiZhangMuMingXiKuCunBiaoAdapter. The back arrow finishes the activity, and each
 * instance is added to CloseActivityClass's list in onCreate.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.adapter.CaiWuGuanLiZhangMuMingXiKuCunBiaoAdapter;
import com.dalterix.other.CloseActivityClass;

import java.util.ArrayList;
import java.util.List;

/**
 * 合作社财务-账目明细-应收款
 * 
 */
public class CaiWuGuanLiZhangMuMingXiYingShouKuanActivity extends Activity
		implements AdapterView.OnItemClickListener {
	private TextView biaotiText; // 标题栏文字
	private ImageView blackImage; // 标题栏黑色箭头

	private ListView mListView;
	private List<String> dataList;
	private CaiWuGuanLiZhangMuMingXiKuCunBiaoAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requesting the feature after setContentView would make Android throw, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);
		// Adds this activity to the static activityList kept by CloseActivityClass.
		CloseActivityClass.activityList.add(this);

		biaotiText = (TextView) findViewById(R.id.biaoti_title); // 标题栏文字
		biaotiText.setText("应收款"); // 设置标题栏文字

		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image); // 返回按钮
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dataList = new ArrayList<>();
		// 假数据
		for (int i = 0; i < 4; i++) {
			// Four passes put four identical "1" entries in the list, one per row.
			dataList.add("1");
		}

		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		// Shares the adapter class of CaiWuGuanLiZhangMuMingXiKuCunBiaoActivity and receives this
		// same list object.
		mAdapter = new CaiWuGuanLiZhangMuMingXiKuCunBiaoAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
