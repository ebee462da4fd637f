/*
 * Shows the township names from the rq_xiang string-array resource as a list and filters them as
 * the user types, then opens HanCeGaiZaoCunLieBiaoActivity for the tapped name. Two lists work
 * together: xiangList keeps every name, and dataList holds the rows currently shown and is rebuilt
 * from xiangList on each edit. Row taps read dataList, so the position always maps to the filtered
 * rows.
 */
package com.dalterix.rengongzhijian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.adapter.HanCeGaiZaoXiangCunLieBiaoBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class HanCeGaiZaoXiangZhenLieBiaoActivity extends Activity implements
		View.OnClickListener,AdapterView.OnItemClickListener{
	private View blackView;
	private ProgressBar proBar;
	private Button bu_sousuo;
	private EditText edit_sousuo;
	private ListView listView;
	//数据
	private List<String> dataList;
	private HanCeGaiZaoXiangCunLieBiaoBaseAdapter mAdapter;
	private TextView biaotiText;
	private ImageView blackImage;
	/**
	 * Full set of names, filled once in onCreate and only read afterwards; it is the source each
	 * filter pass copies from.
	 */
	private List<String> xiangList;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhijianjiluliebiao);
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("任丘市乡镇");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		blackView = findViewById(R.id.zhijianjiluliebiao_blackview);
		proBar = (ProgressBar)findViewById(R.id.zhijianjiluliebiao_probar);
		// Nothing here loads from the network, so the overlay and progress bar stay hidden.
		blackView.setVisibility(View.GONE);
		proBar.setVisibility(View.GONE);
		edit_sousuo = (EditText)findViewById(R.id.zhijianjiluliebiao_edit_sousuo);
		bu_sousuo = (Button)findViewById(R.id.zhijianjiluliebiao_button);
		// Filtering runs on every text change, so the search button is not used.
		bu_sousuo.setVisibility(View.GONE);
		listView = (ListView)findViewById(R.id.zhijianjiluliebiao_listview);
		listView.setOnItemClickListener(this);
		String[] xiang = getResources().getStringArray(R.array.rq_xiang);
		xiangList = new ArrayList<String>();
		dataList = new ArrayList<String>();
		// Both lists start with the same entries, so the first display shows every name.
		for(int i = 0;i<xiang.length;i++){
			xiangList.add(xiang[i]);
			dataList.add(xiang[i]);
		}
		mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(this,dataList);
		listView.setAdapter(mAdapter);
		// 输入搜索内容时过滤乡镇列表
		edit_sousuo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Empty text restores the whole list; the else branch would give the same result,
				// since String.contains("") is true for every name.
				if (edit_sousuo.getText().toString().length() == 0) {
					dataList.clear();
					dataList.addAll(xiangList);

					mAdapter = null;
					// A new adapter is built over the same dataList each time and set on the list,
					// which redraws the rows.
					mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(HanCeGaiZaoXiangZhenLieBiaoActivity.this, dataList);
					listView.setAdapter(mAdapter);
				} else{
					dataList.clear();
					for (int k = 0; k < xiangList.size(); k++) {
						// Case-sensitive substring match: typing "a" keeps "ab" and "ca" but not
						// "A".
						if (xiangList.get(k).contains(
								edit_sousuo.getText().toString())) {
							dataList.add(xiangList.get(k));
						}
					}
					mAdapter = null;
					mAdapter = new HanCeGaiZaoXiangCunLieBiaoBaseAdapter(HanCeGaiZaoXiangZhenLieBiaoActivity.this, dataList);
					listView.setAdapter(mAdapter);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.biaoti_titleblack_image:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent ii = new Intent(this,HanCeGaiZaoCunLieBiaoActivity.class);
		// position indexes dataList, the filtered rows, so the name sent as "xiang" is the one
		// shown in the tapped row.
		ii.putExtra("xiang", dataList.get(position));
		startActivity(ii);
	}
}
