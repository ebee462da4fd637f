/*
 * Settings screen that lists three fixed labels in a ListView through WodeShezhiBaseAdapter.
 * Tapping the back image finishes the activity. No row clicks are handled in this class.
 */
package com.torrolor.shengnongji.wo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.WodeShezhiBaseAdapter;
import com.dalterix.other.CloseActivityClass;

import java.util.ArrayList;
import java.util.List;

/*
 * 设置
 */
public class SheZhiActivity extends Activity implements OnClickListener {

	private TextView biaoti_title;
	private ImageView blackImage;
	private WodeShezhiBaseAdapter mAdapyter;
	private ListView mListView;
	/**
	 * The outer list holds groups of row labels, and only one group is built here.
	 */
	private List<List<String>> listData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_shezhi);
		CloseActivityClass.activityList.add(this);
		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		biaoti_title.setText("设置");
		blackImage = (ImageView) this
				.findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		mListView = (ListView) this.findViewById(R.id.wo_shezhi_listView);
		// The labels are added in the order they are displayed.
		List<String> data_shezhi = new ArrayList<String>();
		data_shezhi.add("声音");
		data_shezhi.add("振动");
		data_shezhi.add("退出登录");
		listData = new ArrayList<List<String>>();
		listData.add(data_shezhi);
		// The adapter receives the nested list together with this activity as its context.
		mAdapyter = new WodeShezhiBaseAdapter(listData, this);
		mListView.setAdapter(mAdapyter);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.biaoti_titleblack_image) {
			this.finish();
		}
	}

}
