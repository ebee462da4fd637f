/*
 * Shows a detail form in which tapping an edit field opens an overlay multi-select list, and
 * confirming writes the checked labels back into that field. dataList holds the row labels and
 * clickLsit holds each row's checked flag at the same index. Both lists are given to
 * DuoXuanKuangBaseAdapter. onClick shows, cancels or confirms the overlay, and onItemClick toggles
 * single flags. The picker has to be opened through the edit field before any row can be tapped,
 * because that is the only place the lists are filled.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
import com.dalterix.other.CloseActivityClass;

import java.util.ArrayList;
import java.util.List;

public class CaiWuGuanLiFenPeiYuShenHeXiangQingActivity extends Activity implements OnClickListener, OnItemClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	
	private Button quxiaoBu, quedingBu;
	
	private List<String> dataList;
	/**
	 * Parallel to dataList: the entry at index i is true when the label dataList.get(i) is
	 * checked, so the two lists must always keep the same size.
	 */
	private List<Boolean> clickLsit;
	private EditText fplbEdit;
	private LinearLayout duoxuanLayout;
	private ListView duoxuanListView;
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caiwuguanlifenpeiyushenhexiangqing);
		CloseActivityClass.activityList.add(this);
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("分配与审核详情");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		fplbEdit = (EditText) findViewById(R.id.caiwuguanlifenpeiyushenhexiangqing_xuanzefplbedit);
		// The click listener on the EditText lets a tap on the field open the picker overlay.
		fplbEdit.setOnClickListener(this);
		duoxuanLayout = (LinearLayout) findViewById(R.id.nsapxqcgll_duoxuanlinearlayout);
		duoxuanListView = (ListView) findViewById(R.id.nsapxqcgll_duoxuanlistView);
		quxiaoBu = (Button) findViewById(R.id.nsapxqcgll_quxiaoBu);
		quedingBu = (Button) findViewById(R.id.nsapxqcgll_quedingBu);
		quxiaoBu.setOnClickListener(this);
		quedingBu.setOnClickListener(this);
		
		dataList = new ArrayList<String>();
		clickLsit = new ArrayList<Boolean>();
		duoxuanAdapter = new DuoXuanKuangBaseAdapter(CaiWuGuanLiFenPeiYuShenHeXiangQingActivity.this, dataList, clickLsit);
		duoxuanListView.setAdapter(duoxuanAdapter);
		duoxuanListView.setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.nsapxqcgll_quxiaoBu:
			duoxuanLayout.setVisibility(View.GONE);
			break;
		case R.id.nsapxqcgll_quedingBu:
			duoxuanLayout.setVisibility(View.GONE);
			// With nothing checked, the field keeps its old text. Otherwise the checked labels are
			// joined with commas in list order; for example, checking positions 1 and 4 gives
			// "地块号1,项目名称4".
			if(clickLsit.contains(true)){
				String ss = "";
				for(int i=0; i<clickLsit.size(); i++){
					if(clickLsit.get(i)){
						if(ss.equals("")){
							ss = dataList.get(i);
						}else {
							ss = ss+","+dataList.get(i);
						}
					}
				}
				fplbEdit.setText(ss);
			}
			break;
		case R.id.caiwuguanlifenpeiyushenhexiangqing_xuanzefplbedit:
			duoxuanLayout.setVisibility(View.VISIBLE);
			// Each opening rebuilds both lists from scratch, so earlier checks are reset to false.
			// This gives seven rows: indices 0–3 use the first prefix, and 4–6 use the second
			// prefix with the loop index as their number.
			dataList.clear();
			clickLsit.clear();
			for(int i=0; i<4; i++){
				dataList.add("地块号"+i);
				clickLsit.add(false);
			}
			for(int i=4; i<7; i++){
				dataList.add("项目名称"+i);
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The flag at the tapped position is flipped, and the adapter is told to redraw so the row
		// shows its new checked state.
		if(clickLsit.get(position)){
			clickLsit.set(position, false);
		}else {
			clickLsit.set(position, true);
		}
		duoxuanAdapter.notifyDataSetChanged();
	}
	
}
