/*
 * Lists fixed nearby-place categories and opens the map screen for the tapped one. It passes that
 * row's label as the "biaozhi" extra, which the map screen uses as both its title and its search
 * keyword.
 */
package com.dalterix.chazhoubian;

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
import com.dalterix.adapter.ZhouBianLieBiaoViewBaseAdapter;
import com.dalterix.other.CloseActivityClass;

public class ZhouBianLieBiaoActivity extends Activity implements AdapterView.OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;

	private ListView mListView;
	private ZhouBianLieBiaoViewBaseAdapter mAdapter;
	
	/**
	 * The row order here must match the case numbers in onItemClick; index 2 is an empty label.
	 */
	private String [] zhoubianArr={"合作社","维修点","","加油站","银行","餐厅"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);
		CloseActivityClass.activityList.add(this);
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("一公里");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView=(ListView)findViewById(R.id.gongxuliebiao_listView);
		
		mAdapter=new ZhouBianLieBiaoViewBaseAdapter(this, zhoubianArr);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent ii=new Intent(ZhouBianLieBiaoActivity.this,ZhouBianDiTuActivity.class);
		// Positions 0, 1, 3, 4 and 5 pass the same label as the array entry at that index.
		// Position 2 falls through to default, so the map screen starts without the extra and
		// reads null as its keyword.
		switch (arg2) {
		case 0:
			ii.putExtra("biaozhi", "合作社");
			break;
		case 1:
			ii.putExtra("biaozhi", "维修点");
			break;
		case 3:
			ii.putExtra("biaozhi", "加油站");
			break;
		case 4:
			ii.putExtra("biaozhi", "银行");
			break;
		case 5:
			ii.putExtra("biaozhi", "餐厅");
			break;

		default:
			break;
		}
		startActivity(ii);
	}
}
