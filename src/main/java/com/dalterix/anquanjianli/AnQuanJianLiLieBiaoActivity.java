/*
 * Shows a titled list menu for this section and routes row taps to other screens. onCreate builds
 * the list from two parallel arrays of labels and icons, then registers the activity itself as the
 * row click listener. onItemClick dispatches on row position: position 1 opens the scanner, 2
 * opens ChaYiChaActivity and 4 opens jiuYuanLieBiaoActivity. Positions 0 and 3 have an empty label
 * and icon 0, and tapping them does nothing.
 */
package com.dalterix.anquanjianli;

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

import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;
import com.dalterix.adapter.AnQuanJianLiViewBaseAdapter;
import com.dalterix.other.CloseActivityClass;

public class AnQuanJianLiLieBiaoActivity extends Activity implements OnItemClickListener{
	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
	private AnQuanJianLiViewBaseAdapter mAdapter;

	/**
	 * fabuviewArr[i] and imageArr[i] describe the same row, so both arrays must keep the same
	 * length and order. The switch in onItemClick depends on these positions.
	 */
	private String[] fabuviewArr = new String[] { "", "\u626b\u4e00\u626b", "\u67e5\u4e00\u67e5", "", "\u6551\u63f4\u5217\u8868" };
	private Integer[] imageArr = new Integer[] { 0, R.drawable.saoyisao, R.drawable.wodezycxbig, 0, R.drawable.nongshiweituo };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);

		CloseActivityClass.activityList.add(this);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("\u5b89\u5168\u76d1\u7406");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		// The adapter receives both arrays directly, so the row count and order come only from
		// them.
		mAdapter = new AnQuanJianLiViewBaseAdapter(this, fabuviewArr, imageArr);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		// arg2 is the tapped row's position in the adapter. Each case number must match an index
		// in fabuviewArr and imageArr.
		switch (arg2) {
		case 1:
			Intent ii_sao = new Intent(AnQuanJianLiLieBiaoActivity.this, CaptureActivity.class);
			// The scanner gets extra "bz" holding the same string that is set as this screen's
			// title.
			ii_sao.putExtra("bz", "\u5b89\u5168\u76d1\u7406");
			startActivity(ii_sao);
			break;
		case 2:
			Intent ii_cha = new Intent(AnQuanJianLiLieBiaoActivity.this, ChaYiChaActivity.class);
			startActivity(ii_cha);
			break;
		case 4:
			Intent ii_jylb = new Intent(AnQuanJianLiLieBiaoActivity.this, jiuYuanLieBiaoActivity.class);
			startActivity(ii_jylb);
			break;
		default:
			break;
		}
	}
}
