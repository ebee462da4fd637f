/*
 * Presents a single-task menu of four rows for one plot and routes each tapped row to another
 * screen. onCreate copies the plot extras from the launching intent into fields, builds the row
 * labels and binds them to the list. onItemClick then forwards a subset of those fields to the
 * screen chosen by row position. The third row's target is also picked by an operation-type value
 * read from shared preferences.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiLieBiaoOneBaseAdapter;
import com.torrolor.shengnongji.bozhongzjhebulu.BoZhongHuanCunActivity;
import com.torrolor.shengnongji.jieganhuantianzjhebulu.JieGanHuanTianHuanCunActivity;
import com.torrolor.shengnongji.jixieshouhuozjhebulu.JiXieShouHuoHuanCunActivity;
import com.torrolor.shengnongji.tongzhizjhebulu.TongZhiHuanCunActivity;

import java.util.ArrayList;
import java.util.List;

public class OneRenWuOtherSelectActivity extends Activity implements OnItemClickListener{
	private TextView biaotiText;
	private ImageView blackImage;			//返回键
	private ProgressBar proBar;
	private ListView mListView;
	private List<String> mList;
	private NongJiLieBiaoOneBaseAdapter mAdapter;
	
	/**
	 * Filled from the launching intent in onCreate and kept so onItemClick can forward them. Each
	 * is null when the caller did not supply that extra, and that null is passed on unchanged.
	 */
	private String chuan_dkid;
	private String chuan_zjms;
	private String chuan_deep;
	private String chuan_lat;
	private String chuan_lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds the layout, because
		// Android refuses window features once content is set.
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
		// The back image only finishes this screen, returning to whichever activity started it.
		blackImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		proBar = (ProgressBar) findViewById(R.id.fujindikuaidata_probar);
		mListView = (ListView) findViewById(R.id.fujindikuaidata_listview);
		mListView.setOnItemClickListener(this);

		// The order these labels are added in is what onItemClick relies on: switch cases 0 to 3
		// match rows by position. Inserting or reordering a label here means renumbering those
		// cases too.
		mList = new ArrayList<String>();
		mList.add("在线质检");
		mList.add("离线质检");
		mList.add("缓存列表");
		mList.add("质检详情");
		mAdapter = new NongJiLieBiaoOneBaseAdapter(OneRenWuOtherSelectActivity.this, mList);
		mListView.setAdapter(mAdapter);

		// The rows are built synchronously above, so there is nothing to wait for and the progress
		// bar is hidden straight away.
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the tapped row's zero-based position, so the case numbers follow the order
		// labels were added in onCreate.
		switch (arg2) {
		case 0:				//在线质检
			Intent ii_zaixian = new Intent(OneRenWuOtherSelectActivity.this, WeiZhiJianDiTuActivity.class);
			ii_zaixian.putExtra("dkid", chuan_dkid);
			ii_zaixian.putExtra("zjms", chuan_zjms);
			// Each intent started from this screen carries biaozhi set to renwu.
			ii_zaixian.putExtra("biaozhi", "renwu");
			startActivity(ii_zaixian);
			break;
		case 1:				//离线质检
			Intent ii_lixian = new Intent(OneRenWuOtherSelectActivity.this, LiXianZhiJianDiTuActivity.class);
			ii_lixian.putExtra("dkid", chuan_dkid);
			ii_lixian.putExtra("zjms", chuan_zjms);
			// Only this route forwards deep and the coordinates. They arrive under lat and lng but
			// are sent on as dklat and dklng.
			ii_lixian.putExtra("deep", chuan_deep);
			ii_lixian.putExtra("dklat", chuan_lat);
			ii_lixian.putExtra("dklng", chuan_lng);
			ii_lixian.putExtra("biaozhi", "renwu");
			startActivity(ii_lixian);
			break;
		case 2:				//缓存列表
			// The operation type comes from the private preferences file mokuai, read under the
			// same key. When nothing is stored the default is the empty string, which matches no
			// branch below, so the tap silently does nothing. For example, a stored yumishouge
			// fails the first two tests, matches the third, and opens JiXieShouHuoHuanCunActivity
			// with only dkid and biaozhi.
			SharedPreferences preferencesMoKuai = getSharedPreferences("mokuai", MODE_PRIVATE);		//作业种类
			String xZuoyeleixing = preferencesMoKuai.getString("mokuai", "");
			
			if (xZuoyeleixing.equals("bozhong") || xZuoyeleixing.equals("tudoubozhong") || xZuoyeleixing.equals("ganzhezhongzhi")) {		//播种作业
				Intent ii_huancun= new Intent(OneRenWuOtherSelectActivity.this,BoZhongHuanCunActivity.class );
				ii_huancun.putExtra("dkid", chuan_dkid);
				ii_huancun.putExtra("biaozhi", "renwu");
				startActivity(ii_huancun);
			}else if (xZuoyeleixing.equals("penyao")) {		//喷药
				Intent ii_huancun= new Intent(OneRenWuOtherSelectActivity.this,TongZhiHuanCunActivity.class );
				ii_huancun.putExtra("dkid", chuan_dkid);
				ii_huancun.putExtra("biaozhi", "renwu");
				startActivity(ii_huancun);
			}else if (xZuoyeleixing.equals("shouge") || xZuoyeleixing.equals("yumishouge") || xZuoyeleixing.equals("ganzheshouhuo") || xZuoyeleixing.equals("tudoushouhuo")) {		//收割
				Intent ii_huancun= new Intent(OneRenWuOtherSelectActivity.this,JiXieShouHuoHuanCunActivity.class );
				ii_huancun.putExtra("dkid", chuan_dkid);
				ii_huancun.putExtra("biaozhi", "renwu");
				startActivity(ii_huancun);
			}else if (xZuoyeleixing.equals("jiegan")) {		//秸秆还田
				Intent ii_huancun= new Intent(OneRenWuOtherSelectActivity.this,JieGanHuanTianHuanCunActivity.class );
				ii_huancun.putExtra("dkid", chuan_dkid);
				ii_huancun.putExtra("biaozhi", "renwu");
				startActivity(ii_huancun);
			}
			break;
		case 3:				//质检详情
			// This row only shows a short toast and starts no screen.
			Toast.makeText(OneRenWuOtherSelectActivity.this, "正在开发中", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

}
