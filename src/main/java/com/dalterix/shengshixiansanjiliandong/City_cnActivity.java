package com.dalterix.shengshixiansanjiliandong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.example.dalterix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市县三级联动：依次选省、市、县（行政区划取自高德行政区查询），选完县后以结果码 7 返回 sheng/shi/xian
 */
public class City_cnActivity extends Activity implements AdapterView.OnItemClickListener,
		DistrictSearch.OnDistrictSearchListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private List<String> nameList = new ArrayList<String>();
	private DistrictSearch districtSearch;
	private int level = 0;// 0 省,1 市,2 县
	private String sheng, shi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gongxuliebiao);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("选择省份");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.gongxuliebiao_listView);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		districtSearch = new DistrictSearch(getApplicationContext());
		districtSearch.setOnDistrictSearchListener(this);
		searchDistrict("中国");
	}

	// 查询一个行政区的下一级行政区
	private void searchDistrict(String keywords) {
		DistrictSearchQuery query = new DistrictSearchQuery();
		query.setKeywords(keywords);
		query.setShowChild(true);
		districtSearch.setQuery(query);
		districtSearch.searchDistrictAsyn();
	}

	public void onDistrictSearched(DistrictResult result) {
		if (result == null || result.getDistrict() == null || result.getDistrict().size() == 0) {
			Toast.makeText(this, "获取失败,请重新获取", Toast.LENGTH_SHORT).show();
			if (level > 0) {
				level--;
				biaotiText.setText(level == 0 ? "选择省份" : sheng);
			}
			return;
		}
		nameList.clear();
		for (DistrictItem item : result.getDistrict().get(0).getSubDistrict()) {
			nameList.add(item.getName());
		}
		mAdapter.notifyDataSetChanged();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = nameList.get(position);
		if (level == 0) {
			sheng = name;
			level = 1;
			biaotiText.setText(sheng);
			searchDistrict(sheng);
		} else if (level == 1) {
			shi = name;
			level = 2;
			biaotiText.setText(sheng + " " + shi);
			searchDistrict(shi);
		} else {
			Intent ii = new Intent();
			ii.putExtra("sheng", sheng);
			ii.putExtra("shi", shi);
			ii.putExtra("xian", name);
			setResult(7, ii);
			finish();
		}
	}
}
