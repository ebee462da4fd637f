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

import com.example.dalterix.R;
import com.dalterix.adapter.QiTaJianLiLieBiaoBaseAdapter;

import java.util.List;

/**
 * 其他监理部门：data1 为部门名称，data2 为部门位置；选中后以 xqindex 返回所选下标
 */
public class QiTaJianLiLieBiaoActivity extends Activity implements AdapterView.OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
	private QiTaJianLiLieBiaoBaseAdapter mAdapter;
	private List<String> dataList1, dataList2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);

		dataList1 = getIntent().getStringArrayListExtra("data1");
		dataList2 = getIntent().getStringArrayListExtra("data2");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("其他监理");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		mAdapter = new QiTaJianLiLieBiaoBaseAdapter(this, dataList1, dataList2);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent ii = new Intent();
		ii.putExtra("xqindex", position);
		setResult(RESULT_OK, ii);
		finish();
	}
}
