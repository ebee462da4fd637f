/*
 * Lists the supplementary-entry plots stored offline as one semicolon-joined id string in
 * preferences, with one numbered row per id. Tapping a row opens the cache screen for that plot
 * with the "bulu" flag. The clear button wipes the stored id string after a confirmation. Row
 * positions in mList and entries in dkidArr come from the same split, so position i always maps to
 * dkidArr[i].
 */
package com.torrolor.shengnongji.jieganhuantianzjhebulu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class JieGanHuanTianBuLuXuanIDActivity extends Activity implements OnClickListener, OnItemClickListener {
	private ListView mListView;
	private NongJiLieBiaoOneBaseAdapter mAdapter;
	private List<String> mList;
	private ProgressBar proBar;
	private TextView rightText, biaotiText;
	private ImageView blackImage;
	/**
	 * Ids split from the stored string, in the same order as the rows; it stays null when nothing
	 * is stored, in which case no rows exist to be tapped.
	 */
	private String[] dkidArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("离线秸秆还田补录地块");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_rightbutton2);
		rightText.setText("全部清除");
		rightText.setOnClickListener(this);
		proBar = (ProgressBar) findViewById(R.id.fujindikuaidata_probar);
		mListView = (ListView) findViewById(R.id.fujindikuaidata_listview);
		mList = new ArrayList<String>();
		SharedPreferences shareDkid = getSharedPreferences("jieganhuantianbuluidarr", Context.MODE_PRIVATE);
		String dkStr = shareDkid.getString("jieganhuantianbuluid", "");
		// An empty stored string means no plots and leaves the list empty; for example "A;B" gives
		// two rows, "第1个补录地块" and "第2个补录地块".
		if (!dkStr.equals("")) {
			dkidArr = dkStr.split(";");
			for (int i = 0; i < dkidArr.length; i++) {
				mList.add("第" + (i + 1) + "个补录地块");
			}
		}
		mAdapter = new NongJiLieBiaoOneBaseAdapter(JieGanHuanTianBuLuXuanIDActivity.this, mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(JieGanHuanTianBuLuXuanIDActivity.this);
		// Loading is synchronous, so the progress bar is hidden and the list shown as soon as the
		// adapter is set.
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.biaoti_title_rightbutton2:
			showAlertDialog();
			break;
		default:
			break;
		}
	}

	// 采用AlertDialog.Builder构造对话框
	private void showAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请确定缓存数据全部上传完成再清除!");
		// Not cancelable, so only the two buttons can dismiss the dialog.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Writing an empty string matches the check in onCreate, so the screen opens with
				// no rows next time; clearing mList removes every row that could be tapped.
				SharedPreferences share = getSharedPreferences("jieganhuantianbuluidarr", Context.MODE_PRIVATE);
				Editor edit = share.edit();
				edit.putString("jieganhuantianbuluid", "");
				edit.commit();
				mList.clear();
				mAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent ii_huancun = new Intent(this, JieGanHuanTianHuanCunActivity.class);
		ii_huancun.putExtra("dkid", dkidArr[arg2]);
		ii_huancun.putExtra("biaozhi", "bulu");
		startActivity(ii_huancun);
	}
}
