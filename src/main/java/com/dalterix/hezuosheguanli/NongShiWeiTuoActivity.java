/*
 * Shows a fixed menu of the four entries in dataArr, with a back image that closes the screen.
 * Only position 0 opens another screen, NongShiAnPaiActivity; taps on the other three rows do
 * nothing.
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
import com.dalterix.adapter.NongShiWeiTuoBaseAdapter;
import com.dalterix.hezuosheguanli.nongshiweituo.NongShiAnPaiActivity;
import com.dalterix.other.CloseActivityClass;

public class NongShiWeiTuoActivity extends Activity implements AdapterView.OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
	private NongShiWeiTuoBaseAdapter mAdapter;
	/**
	 * The order of this array fixes the positions that onItemClick switches on, so reordering it
	 * changes which row opens NongShiAnPaiActivity.
	 */
	private String[] dataArr = { "农事安排", "工时、工作量统计", "农事评价", "报酬计算" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nongshiweituo);
		CloseActivityClass.activityList.add(this);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("农事委托");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vv) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.nongshiweituo_listView);
		mAdapter = new NongShiWeiTuoBaseAdapter(NongShiWeiTuoActivity.this, dataArr);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the position of the tapped row; positions 1 to 3 match no case and nothing
		// happens.
		switch (arg2) {
		case 0:
			Intent ii_nsap = new Intent(NongShiWeiTuoActivity.this, NongShiAnPaiActivity.class);
			startActivity(ii_nsap);
			break;
		}
	}
}
