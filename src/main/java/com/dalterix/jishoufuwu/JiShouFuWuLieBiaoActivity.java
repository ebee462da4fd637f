package com.dalterix.jishoufuwu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.JiShouFuWuViewBaseAdapter;

/**
 * 大家帮：第0和第2项为空白占位行
 */
public class JiShouFuWuLieBiaoActivity extends Activity implements AdapterView.OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
	private JiShouFuWuViewBaseAdapter mAdapter;
	private String[] fabuviewArr = {"", "客服电话", "", "我要救援"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("大家帮");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		mAdapter = new JiShouFuWuViewBaseAdapter(this, fabuviewArr);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 1:
			Toast.makeText(this, "请联系客服", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Intent ii_wyjy = new Intent(this, WoYaoJiuYuanActivity.class);
			startActivity(ii_wyjy);
			break;
		default:
			break;
		}
	}
}
