/*
 * Lists the plot ids saved for supplementary seeding records and opens the cache screen for the
 * chosen one. The ids are read once in onCreate from the "bozhongbuluidarr" preferences, key
 * "bozhongbuluid", as one ";"-separated string, and each becomes a numbered row. Tapping a row
 * starts BoZhongHuanCunActivity with that id and the marker "bulu". The clear button asks for
 * confirmation and then blanks the stored string and the shown rows.
 */
package com.torrolor.shengnongji.bozhongzjhebulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.torrolor.adapter.NongJiLieBiaoOneBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 补录地块编号数据ID
 */
public class BoZhongBuLuXuanIDActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView biaotiText, rightText;
	private ImageView blackImage;
	private ProgressBar proBar;
	private ListView mListView;

	private List<String> mList;
	private NongJiLieBiaoOneBaseAdapter mAdapter;
	/**
	 * Ids in the same order as the rows of mList, so a row position indexes this array directly.
	 * It stays null when nothing is stored, and the list is then empty.
	 */
	private String[] dkidArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);

		biaotiText=(TextView)findViewById(R.id.biaoti_title);	biaotiText.setText("离线播种补录地块");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText=(TextView)findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("全部清除");
		rightText.setOnClickListener(this);

		proBar=(ProgressBar)findViewById(R.id.fujindikuaidata_probar);
		mListView=(ListView)findViewById(R.id.fujindikuaidata_listview);


		mList=new ArrayList<String>();
                SharedPreferences ssdk=getSharedPreferences("bozhongbuluidarr", MODE_PRIVATE);
                String ids=ssdk.getString("bozhongbuluid", "");
                // An empty string would split into one empty element, so it is skipped. For
                // example, "a;b" gives the rows "第1个补录地块" and "第2个补录地块".
                if (!ids.equals("")) {
				dkidArr=ids.split(";");
                                for (int i = 0; i < dkidArr.length; i++) {
                                  mList.add("第"+(i+1)+"个补录地块");
                                }
                }
		mAdapter=new NongJiLieBiaoOneBaseAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		proBar.setVisibility(View.GONE);mListView.setVisibility(View.VISIBLE);

	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_rightbutton2) {// 清空
			showAlertDialog();
		}
	}
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请确定缓存数据全部上传完成再清除!");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					//数据删除完成
                    SharedPreferences share=getSharedPreferences("bozhongbuluidarr", MODE_PRIVATE);
					SharedPreferences.Editor edit=share.edit();
					// The key is set to "" rather than removed, which onCreate reads as no ids.
					// dkidArr keeps the old ids, but with mList empty there is no row left to tap.
					edit.putString("bozhongbuluid", "");
					edit.commit();
					mList.clear();
					mAdapter.notifyDataSetChanged();


					}
				});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog dia = builder.create();
		dia.show();
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		 Intent ii_huancun=new Intent(BoZhongBuLuXuanIDActivity.this,BoZhongHuanCunActivity.class);
		 // arg2 is the tapped row position, which matches the dkidArr index because both were
		 // filled in the same loop.
		 ii_huancun.putExtra("dkid", dkidArr[arg2]);
		 ii_huancun.putExtra("biaozhi", "bulu");
		 startActivity(ii_huancun);
	}

}
