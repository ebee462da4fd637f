/*
 * Lists three work types. Tapping one opens ZuoYeChaXunWebViewActivity with the account type
 * "zhddzh" and the module code for that row. The row position is the only link between the shown
 * name and the code that is sent, so dataArr and mokuaiArr must keep the same length and order.
 */
package com.dalterix.zuoyechaxun;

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
import com.dalterix.adapter.ZuoYeChaXunBaseAdapter;
import com.dalterix.hezuosheguanli.ZuoYeChaXunWebViewActivity;

/**
 * 作业查询：按作业类型列出，点击打开作业查询账号服务器上该类型的作业查询页面
 */
public class ZuoYeChaXunActivity extends Activity implements AdapterView.OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
	private ZuoYeChaXunBaseAdapter mAdapter;
	// 名称与 mokuaiArr 按下标对应
	private String[] dataArr = {"深松作业", "深耕作业", "通用作业"};
	private String[] mokuaiArr = {"shensong", "shengeng", "tongyong"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("作业查询");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		mAdapter = new ZuoYeChaXunBaseAdapter(this, dataArr);
		mListView.setAdapter(mAdapter);
		// The activity itself is the click listener. Without this line the rows would show but do
		// nothing.
		mListView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent ii = new Intent(this, ZuoYeChaXunWebViewActivity.class);
		ii.putExtra("zhtype", "zhddzh");
		// Tapping row 1 (深耕作业) sends m = "shengeng". A position beyond mokuaiArr would throw
		// ArrayIndexOutOfBoundsException.
		ii.putExtra("m", mokuaiArr[position]);
		startActivity(ii);
	}
}
