/*
 * Shows a spinner of four categories above a list, and lets the user tap a list row to open the
 * detail screen. The list and the spinner selection share one piece of state, dataList, which is
 * also handed to CaiWuGuanLiFenPeiYuShenHeAdapter. Picking a category clears dataList and refills
 * it in place with five rows for that category, then calls notifyDataSetChanged so the list view
 * redraws. Every row opens the same detail activity.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.dalterix.R;
import com.dalterix.adapter.CaiWuGuanLiFenPeiYuShenHeAdapter;
import com.dalterix.other.CloseActivityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaiWuGuanLiFenPeiYuShenHeActivity extends Activity implements OnItemClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	
	/**
	 * The index of each label here is the spinner position handled by the matching case (0 to 3)
	 * in onItemSelected, so the array and the switch have to stay in the same order.
	 */
	private String[] lbArr = {"领用","入库","采购","报销"};
	private List<Map<String,Object>> lbList;
	private SimpleAdapter spAdapter;
	
	private List<String> dataList;
	private Spinner spinner;
	private CaiWuGuanLiFenPeiYuShenHeAdapter mAdapter;
	private ListView mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caiwuguanlifenpeiyushenhe);
		CloseActivityClass.activityList.add(this);
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("分配与审核");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The starting rows match case 0, so what is shown first agrees with the spinner's initial
		// selection at position 0.
		dataList = new ArrayList<String>();
		for(int i=0; i<5; i++){
			dataList.add("领用 化肥 15");
		}
		mListView = (ListView) findViewById(R.id.caiwuguanlifenpeiyushenhe_listView);
		mAdapter = new CaiWuGuanLiFenPeiYuShenHeAdapter(CaiWuGuanLiFenPeiYuShenHeActivity.this, dataList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// SimpleAdapter needs one map per row; each map carries a single "title" key, which is
		// bound to item_spinner_textView below.
		lbList = new ArrayList<Map<String,Object>>();
		spinner = (Spinner) findViewById(R.id.caiwuguanlifenpeiyushenhe_spinner);
		for(int i=0; i<lbArr.length; i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", lbArr[i]);
			lbList.add(map);
		}
		spAdapter = new SimpleAdapter(CaiWuGuanLiFenPeiYuShenHeActivity.this, lbList, R.layout.item_spinner, new String[] { "title" },
				new int[] { R.id.item_spinner_textView });
		spinner.setAdapter(spAdapter);
		// The selection is set before the listener is attached, so this call itself goes to no
		// listener.
		spinner.setSelection(0, true);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Each case clears the same list object and refills it rather than assigning a new
				// list, so the reference passed to mAdapter stays the one being changed. A
				// position outside 0–3 leaves the rows as they were.
				switch(arg2){
				case 0:
					dataList.clear();
					for(int i=0; i<5; i++){
						dataList.add("领用 化肥 15");
					}
					mAdapter.notifyDataSetChanged();
					break;
				case 1:
					dataList.clear();
					for(int i=0; i<5; i++){
						dataList.add("入库 种子 150");
					}
					mAdapter.notifyDataSetChanged();
					break;
				case 2:
					dataList.clear();
					for(int i=0; i<5; i++){
						dataList.add("采购 农药 130");
					}
					mAdapter.notifyDataSetChanged();
					break;
				case 3:
					dataList.clear();
					for(int i=0; i<5; i++){
						dataList.add("报销 1300");
					}
					mAdapter.notifyDataSetChanged();
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is ignored and no extras are attached, so every row opens an identical
		// detail screen.
		Intent ii = new Intent(CaiWuGuanLiFenPeiYuShenHeActivity.this, CaiWuGuanLiFenPeiYuShenHeXiangQingActivity.class);
		startActivity(ii);
	}
	
}
