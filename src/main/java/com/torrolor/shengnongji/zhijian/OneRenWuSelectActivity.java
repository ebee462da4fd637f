/*
 * Presents a five-row single-task menu for one plot and routes each tapped row to another screen.
 * onCreate stores the plot extras from the launching intent, builds the labels and binds them to
 * the list. onItemClick picks the target purely by row position and forwards stored fields to it.
 * Unlike the sibling four-row menu, it uses two fixed cache screens instead of choosing one from a
 * stored operation type.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiLieBiaoOneBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class OneRenWuSelectActivity extends Activity implements OnItemClickListener{
	private TextView biaotiText;
	private ImageView blackImage;			//返回键
	private ProgressBar proBar;
	private ListView mListView;
	private List<String> mList;
	private NongJiLieBiaoOneBaseAdapter mAdapter;
	
	/**
	 * Copied from the launching intent in onCreate for onItemClick to forward. A missing extra
	 * leaves its field null, and that null is passed along.
	 */
	private String chuan_dkid;
	private String chuan_zjms;
	private String chuan_deep;
	private String chuan_lat;
	private String chuan_lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the layout is set with setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);
		
		Intent ii = getIntent();
		chuan_dkid = ii.getStringExtra("dkid");				//地块ID
		chuan_zjms = ii.getStringExtra("zjms");				//质检模式
		chuan_deep = ii.getStringExtra("deep");
		chuan_lat = ii.getStringExtra("lat");
		chuan_lng = ii.getStringExtra("lng");
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("单任务功能");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		proBar = (ProgressBar) findViewById(R.id.fujindikuaidata_probar);
		mListView = (ListView) findViewById(R.id.fujindikuaidata_listview);
		mListView.setOnItemClickListener(this);

		// onItemClick matches rows by position, cases 0 to 4 in the order added here. Any reorder
		// or insertion must be mirrored in the switch.
		mList = new ArrayList<String>();
		mList.add("在线质检");
		mList.add("离线质检");
		mList.add("亩数和剖面坑缓存列表");
		mList.add("直尺五区五点缓存列表");
		mList.add("质检详情");
		mAdapter = new NongJiLieBiaoOneBaseAdapter(OneRenWuSelectActivity.this, mList);
		mListView.setAdapter(mAdapter);

		// The list is ready synchronously, so the progress bar is hidden at once.
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (arg2) {
		case 0:				//在线质检
			Intent ii_zaixian = new Intent(OneRenWuSelectActivity.this, WeiZhiJianDiTuActivity.class);
			ii_zaixian.putExtra("dkid", chuan_dkid);
			ii_zaixian.putExtra("zjms", chuan_zjms);
			ii_zaixian.putExtra("biaozhi", "renwu");
			startActivity(ii_zaixian);
			break;
		case 1:				//离线质检
			Intent ii_lixian = new Intent(OneRenWuSelectActivity.this, LiXianZhiJianDiTuActivity.class);
			ii_lixian.putExtra("dkid", chuan_dkid);
			ii_lixian.putExtra("zjms", chuan_zjms);
			// deep and the coordinates go only to the offline route, with lat and lng renamed to
			// dklat and dklng.
			ii_lixian.putExtra("deep", chuan_deep);
			ii_lixian.putExtra("dklat", chuan_lat);
			ii_lixian.putExtra("dklng", chuan_lng);
			ii_lixian.putExtra("biaozhi", "renwu");
			startActivity(ii_lixian);
			break;
		case 2:				//亩数和剖面坑缓存列表
			// Both cache rows send just dkid and the renwu marker.
			Intent ii_huancun = new Intent(OneRenWuSelectActivity.this, HuanCunLieBiaoActivity.class);
			ii_huancun.putExtra("dkid", chuan_dkid);
			ii_huancun.putExtra("biaozhi", "renwu");
			startActivity(ii_huancun);
			break;
		case 3:				//直尺五区五点缓存列表
			Intent ii_zhichihuancun = new Intent(OneRenWuSelectActivity.this, ZhiChiWuQuHuanCunActivity.class);
			ii_zhichihuancun.putExtra("dkid", chuan_dkid);
			ii_zhichihuancun.putExtra("biaozhi", "renwu");
			startActivity(ii_zhichihuancun);
			break;
		case 4:				//质检详情
			// Only dkid is forwarded here. No biaozhi extra is set, unlike every other route from
			// this menu.
			Intent ii_xiangqing= new Intent(OneRenWuSelectActivity.this,DiKuaiZhiJianXiangQingOne.class );
			ii_xiangqing.putExtra("dkid", chuan_dkid);
			startActivity(ii_xiangqing);
			break;

		default:
			break;
		}
	}

}
