/*
 * Shows a fixed list of three office modules and opens WangShangBanGongDataLieBiaoActivity for the
 * tapped one, passing that module's title as the "bt" extra; the back image closes the screen.
 */
package com.dalterix.wangshangbangong;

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
import com.dalterix.adapter.WangShangBanGongBaseAdapter;

public class WangShangBanGongActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView mListView ;
	private WangShangBanGongBaseAdapter mAdapter ;
	/**
	 * Only indices 1, 3 and 5 hold labels; the empty strings at even indices are passed to the
	 * adapter too, and onItemClick depends on these exact positions.
	 */
	private String[] fuwuviewArr = {"","文件下发","","工作汇报","","方案审核"};
	private TextView biaotiText;
	private ImageView blackImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gongxuliebiao);
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("网上办公");
		
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		mAdapter = new WangShangBanGongBaseAdapter(this, fuwuviewArr);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent ii=new Intent(this,WangShangBanGongDataLieBiaoActivity.class);
		// The "bt" value must match the strings the next screen compares to choose its endpoint;
		// taps on any other position return without starting anything.
		switch (position) {
		case 1:
			ii.putExtra("bt", "文件下发");
			break;
		case 3:
			ii.putExtra("bt", "工作汇报");
			break;
		case 5:
			ii.putExtra("bt", "方案审核");
			break;

		default:
			return;
		}
		startActivity(ii);

	}
}
