/*
 * Shows a fixed menu of eight rows built from fabuviewArr through FaBuViewBaseAdapter, and routes
 * each tap by its row position. Four rows open other activities, two show a toast and the two
 * blank rows do nothing. The back image in the title bar closes the screen.
 */
package com.dalterix.chagongxu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.FaBuViewBaseAdapter;
import com.dalterix.other.CloseActivityClass;

public class GongXuLieBiaoActivity extends Activity implements
		OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
	private FaBuViewBaseAdapter fabuAdapter;
	/**
	 * Row positions match array indexes, so the case numbers in onItemClick depend on this order.
	 * Indexes 1 and 6 are empty strings and fall through to the default case.
	 */
	private String[] fabuviewArr = new String[] { "找农活", "", "农机购买", "二手农机", "农资供需",
			"农产品", "", "招聘机手" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);
		CloseActivityClass.activityList.add(this);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("逛街");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		fabuAdapter = new FaBuViewBaseAdapter(this, fabuviewArr);
		mListView.setAdapter(fabuAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reordering or inserting entries in fabuviewArr shifts these positions, so the cases must
		// change with it.
		switch (position) {
		case 0:

			Intent ii_znh = new Intent(this,ZhaoNongHuoActivity.class); 
            startActivity(ii_znh); 

			break;

		case 2:
			Toast.makeText(this, "请联系客服", Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Intent ii_esnj = new Intent(this,CGXErShouNongJiActivity.class); 
            startActivity(ii_esnj); 
			break;
		case 4:
			Toast.makeText(this, "请联系客服", Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Intent ii_ncp = new Intent(this,CGXNongChanPinActivity.class); 
            startActivity(ii_ncp); 
			break;

		case 7:
			Intent ii_zpjs = new Intent(this,ZhaoPinJiShouActivity.class); 
            startActivity(ii_zpjs); 
			break;

		default:
			break;
		}
	}
}
