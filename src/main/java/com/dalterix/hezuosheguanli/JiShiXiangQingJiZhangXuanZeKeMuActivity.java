/*
 * Lets the user pick one accounting subject from a two-level list and return it to the calling
 * screen. addData fills four parallel structures: group titles, child names per group, a selected
 * flag per child and an id string per child, all indexed the same way. The child-click handler
 * keeps at most one flag true and copies the chosen name and id into kumuName and kumuid, then
 * refreshes the adapter. The adapter is given the names and flags but not the ids. The confirm
 * button returns the two values, while back and cancel close without a result.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.jiShiXiangQingXuanZeKeMuBaseAdapter;

import java.util.ArrayList;
import java.util.List;

//计时详情   ---- 记账   ----选择科目
public class JiShiXiangQingJiZhangXuanZeKeMuActivity extends Activity implements OnClickListener{

	private TextView biaotiText;
	private ImageView blackImage;
	private ExpandableListView mListView;
	private jiShiXiangQingXuanZeKeMuBaseAdapter mAdapter;
	private Button qdBu,qxBu;
	/**
	 * An empty string means nothing is selected, and the confirm button checks kumuName for this.
	 */
	private String kumuName="",kumuid="";
	private List<String> zuList;
	/**
	 * Holds the child names for each group and must have the same shape as yuan_biaozhiList and
	 * yuan_idList, so one (group, child) pair indexes all three.
	 */
	private List<List<String>> yuanList;
	/**
	 * Selection flags shown by the adapter; at most one entry is true at a time.
	 */
	private List<List<Boolean>> yuan_biaozhiList;
	private List<List<String>> yuan_idList;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jishixiangqingjizhangxuanzekemu);
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);   //标题
		biaotiText.setText("选择科目");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		qdBu=(Button) findViewById(R.id.jishixiangqingxuanzekemu_queding);
		qxBu=(Button) findViewById(R.id.jishixiangqingxuanzekemu_quxiao);
		qdBu.setOnClickListener(this);
		qxBu.setOnClickListener(this);
		
		zuList=new ArrayList<String>();
		yuanList=new ArrayList<List<String>>();
		yuan_biaozhiList=new ArrayList<List<Boolean>>();
		yuan_idList=new ArrayList<List<String>>();
		// Filled before the adapter is built, so the adapter receives populated lists.
		addData();
		
		mListView=(ExpandableListView) findViewById(R.id.jishixiangqingxuanzekemu_listview);
		
		mAdapter=new jiShiXiangQingXuanZeKeMuBaseAdapter(
				this, zuList, yuanList, yuan_biaozhiList);
		mListView.setAdapter(mAdapter);
		mListView.setOnChildClickListener(new OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Clicking an already selected child turns it off and clears the result; clicking
				// any other child selects it instead.
				boolean z_biaozhi=yuan_biaozhiList.get(groupPosition).get(childPosition);
				if(z_biaozhi){   //如果为true,此时将其置为false
					yuan_biaozhiList.get(groupPosition).set(childPosition, false);
					kumuName="";
					kumuid="";
				}else{
					// Clears every flag in every group first, so selecting a child in one group
					// drops an earlier selection in another.
					for(int i=0;i<yuan_biaozhiList.size();i++){
						for(int j=0;j<yuan_biaozhiList.get(i).size();j++){
							yuan_biaozhiList.get(i).set(j, false);
						}
					}
					yuan_biaozhiList.get(groupPosition).set(childPosition, true);
					// For example, group 1, child 0 gives the name 工商银行 and the id "10".
					kumuName=yuanList.get(groupPosition).get(childPosition);
					kumuid=yuan_idList.get(groupPosition).get(childPosition);
				}
				// Redraws the rows so the changed flags show; returning true marks the click as
				// handled.
				mAdapter.notifyDataSetChanged();
				return true;
			}
		});
	}
	
	/**
	 * Builds six groups in a fixed order: the first three have three children each with ids 7 to
	 * 15, and the last three have one child each with ids 4, 5 and 6. Each group adds one entry to
	 * every child list, so indexes stay aligned with zuList.
	 */
	private void addData() {
		zuList.add("现金科目");
		zuList.add("银行存款");
		zuList.add("库存材料");
		zuList.add("应收应付款");
		zuList.add("成本分配");
		zuList.add("项目分配");
		
		List<String> ll1=new ArrayList<String>();
		ll1.add("现金101");
		ll1.add("现金102");
		ll1.add("现金103");
		yuanList.add(ll1);
		List<Boolean> ll1_bz=new ArrayList<Boolean>();
		ll1_bz.add(false);
		ll1_bz.add(false);
		ll1_bz.add(false);
		yuan_biaozhiList.add(ll1_bz);
		List<String> ll1_id=new ArrayList<String>();
		ll1_id.add("7");
		ll1_id.add("8");
		ll1_id.add("9");
		yuan_idList.add(ll1_id);
		
		List<String> ll2=new ArrayList<String>();
		ll2.add("工商银行");
		ll2.add("建设银行");
		ll2.add("交通联社");
		yuanList.add(ll2);
		List<Boolean> ll2_bz=new ArrayList<Boolean>();
		ll2_bz.add(false);
		ll2_bz.add(false);
		ll2_bz.add(false);
		yuan_biaozhiList.add(ll2_bz);
		List<String> ll2_id=new ArrayList<String>();
		ll2_id.add("10");
		ll2_id.add("11");
		ll2_id.add("12");
		yuan_idList.add(ll2_id);
		
		List<String> ll3=new ArrayList<String>();
		ll3.add("材料101");
		ll3.add("材料102");
		ll3.add("材料103");
		yuanList.add(ll3);
		List<Boolean> ll3_bz=new ArrayList<Boolean>();
		ll3_bz.add(false);
		ll3_bz.add(false);
		ll3_bz.add(false);
		yuan_biaozhiList.add(ll3_bz);
		List<String> ll3_id=new ArrayList<String>();
		ll3_id.add("13");
		ll3_id.add("14");
		ll3_id.add("15");
		yuan_idList.add(ll3_id);
		
		List<String> ll4=new ArrayList<String>();
		ll4.add("应收应付");
		yuanList.add(ll4);
		List<Boolean> ll4_bz=new ArrayList<Boolean>();
		ll4_bz.add(false);
		yuan_biaozhiList.add(ll4_bz);
		List<String> ll4_id=new ArrayList<String>();
		ll4_id.add("4");
		yuan_idList.add(ll4_id);
		
		List<String> ll5=new ArrayList<String>();
		ll5.add("成本分配");
		yuanList.add(ll5);
		List<Boolean> ll5_bz=new ArrayList<Boolean>();
		ll5_bz.add(false);
		yuan_biaozhiList.add(ll5_bz);
		List<String> ll5_id=new ArrayList<String>();
		ll5_id.add("5");
		yuan_idList.add(ll5_id);
		
		List<String> ll6=new ArrayList<String>();
		ll6.add("项目分配");
		yuanList.add(ll6);
		List<Boolean> ll6_bz=new ArrayList<Boolean>();
		ll6_bz.add(false);
		yuan_biaozhiList.add(ll6_bz);
		List<String> ll6_id=new ArrayList<String>();
		ll6_id.add("6");
		yuan_idList.add(ll6_id);
		
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.jishixiangqingxuanzekemu_queding:
			// With no selection, a toast asks for one and the screen stays open.
			if(kumuName.equals("")){
				Toast.makeText(this, "请选择一个科目", Toast.LENGTH_LONG).show();
			}else{
				Intent ii=new Intent();
				ii.putExtra("kmname", kumuName);
				ii.putExtra("kmid", kumuid);
				// The caller reads result code 5 with the extras kmname and kmid.
				setResult(5,ii);
				finish();
			}
			
			break;
		case R.id.jishixiangqingxuanzekemu_quxiao:
			// Cancel closes without setting a result.
			finish();
			break;
		default:
			break;
		}
	}
}
