/*
 * Shows a titled list of four rows, each built from the string "1", through
 * CaiWuGuanLiZhangMuMingXiCBMXZAdapter. The back image in the title bar finishes the activity. A
 * row listener is attached, but tapping a row has no effect.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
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
import com.dalterix.adapter.CaiWuGuanLiZhangMuMingXiCBMXZAdapter;
import com.dalterix.other.CloseActivityClass;

import java.util.ArrayList;
import java.util.List;

public class CaiWuGuanLiZhangMuMingXiChengBenMingXiZhangActivity extends Activity implements OnItemClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	private List<String> dataList;
	private CaiWuGuanLiZhangMuMingXiCBMXZAdapter mAdapter;
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The gongxuliebiao layout is used here, so it has to contain biaoti_title,
		// biaoti_titleblack_image and gongxuliebiao_listView. Otherwise findViewById returns null
		// and the calls that follow throw a NullPointerException.
		setContentView(R.layout.gongxuliebiao);
		CloseActivityClass.activityList.add(this);
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("成本明细账");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The list receives four identical "1" entries, which is the data passed to the adapter.
		dataList = new ArrayList<String>();
		for(int i=0; i<4; i++){
			dataList.add("1");
		}
		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		mAdapter = new CaiWuGuanLiZhangMuMingXiCBMXZAdapter(CaiWuGuanLiZhangMuMingXiChengBenMingXiZhangActivity.this, dataList);
		mListView.setAdapter(mAdapter);
		// This activity is registered as the row listener, but its onItemClick body is empty.
		mListView.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
}
