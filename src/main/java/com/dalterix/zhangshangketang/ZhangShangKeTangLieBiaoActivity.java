/*
 * Shows the 掌上课堂 screen. The back arrow finishes the activity, and the list is filled from
 * fabuviewArr by ZhangShangKeTangLieBiaoBaseAdapter. No item click listener is set here, so any
 * row behaviour comes from the adapter.
 */
package com.dalterix.zhangshangketang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.adapter.ZhangShangKeTangLieBiaoBaseAdapter;

/**
 * 掌上课堂列表；第0和第3项为空白占位行
 */
public class ZhangShangKeTangLieBiaoActivity extends Activity {
	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
	private ZhangShangKeTangLieBiaoBaseAdapter mAdapter;
	private String[] fabuviewArr = {"", "农机保养", "农机维修", "", "驾驶考试", "安全教育", "机手培训"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or the platform throws. Here it
		// also comes before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("掌上课堂");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		mAdapter = new ZhangShangKeTangLieBiaoBaseAdapter(this, fabuviewArr);
		mListView.setAdapter(mAdapter);
	}
}
