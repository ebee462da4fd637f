/*
 * Opens a detail list whose title is the incoming "title" extra followed by "明细". The list holds a
 * single string and is drawn by CaiWuGuanLiZhangMuMingXiKuCunBiaoAdapter, and the back arrow
 * finishes the activity.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Intent;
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

public class CaiWuGuanLiZhangMuMingXiKuCunBiaoActivity extends Activity
		implements AdapterView.OnItemClickListener {
	private TextView biaotiText; // 标题栏文字
	private ImageView blackImage; // 标题栏黑色箭头

	private ListView mListView;
	private List<String> dataList; // 存取在服务器要拿的数据
	private CaiWuGuanLiZhangMuMingXiKuCunBiaoAdapter mAdapter;

	private String chuan_title; // 存取上个页面传递过来的标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);
		// Adds this activity to the static activityList held by CloseActivityClass.
		CloseActivityClass.activityList.add(this);

		Intent intent = getIntent();
		chuan_title = intent.getStringExtra("title"); // 获取上个页面传递过来的标题

		biaotiText = (TextView) findViewById(R.id.biaoti_title); // 标题栏文字
		// When the extra is missing, chuan_title is null and the title reads "null明细".
		biaotiText.setText(chuan_title+"明细"); // 设置标题栏文字

		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image); // 返回按钮
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dataList = new ArrayList<>();
		// 假数据
		for (int i = 0; i < 1; i++) {
			// The loop runs once, so the adapter receives one "1" entry.
			dataList.add("1");
		}

		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		// The adapter gets this same list object, so later changes to dataList need
		// notifyDataSetChanged to show.
		mAdapter = new CaiWuGuanLiZhangMuMingXiKuCunBiaoAdapter(this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

}
