/*
 * Lists the plots that have supplementary records saved offline, and lets the user open one or
 * clear the list. onCreate splits the ";"-separated id list written by LXTongzhizhijianAndbulu
 * into dkidArr and shows one numbered row per id. Tapping a row starts TongZhiHuanCunActivity with
 * that id in "bulu" mode. The right title button asks for confirmation, then empties the stored id
 * list and the visible rows.
 */
package com.torrolor.shengnongji.tongzhizjhebulu;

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

public class TongZhiBuLuXuanIDActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private TextView biaotiText;
    private ImageView blackImage;
    private TextView rightText;//白框上右边的提示文字
    private ProgressBar proBar;
    
    private ListView mListView;
    private List<String> mList; 
	private NongJiLieBiaoOneBaseAdapter mAdapter;
	/**
	 * This array stays null when no ids are stored, and row positions index into it directly.
	 */
	private String[] dkidArr;//存储地块ID的
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fujindikuaidata);
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("离线统防统治补录地块");
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        //显示在标题右边的文字
        rightText=(TextView)findViewById(R.id.biaoti_title_rightbutton2);
        rightText.setText("全部清除");
        rightText.setOnClickListener(this);
        
        proBar=(ProgressBar)findViewById(R.id.fujindikuaidata_probar);
        mListView=(ListView)findViewById(R.id.fujindikuaidata_listview);
        
        mList=new ArrayList<String>();
        SharedPreferences bulu_share=getSharedPreferences("tongzhibuluidarr", MODE_PRIVATE);
		String bulu_res=bulu_share.getString("tongzhibuluid", "");
		// The empty string is skipped because "".split(";") returns one empty element, which would
		// show a row for a nonexistent plot.
		if(!bulu_res.equals(""))
        {
        	dkidArr=bulu_res.split(";");
        	for(int i=0;i<dkidArr.length;i++)
        	{
        		// Rows show only an ordinal, not the id itself: the second stored id appears as
        		// "第2个补录地块".
        		mList.add("第"+(i+1)+"个补录地块");
        	}
        }
        mAdapter=new NongJiLieBiaoOneBaseAdapter(TongZhiBuLuXuanIDActivity.this,mList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// The list is built synchronously from preferences, so the progress bar is hidden as soon
		// as the adapter is set.
		proBar.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}
	@Override
	public void onClick(View v)
	{
		int id=v.getId();
		if(id==R.id.biaoti_titleblack_image)
		{
			finish();
		}
		else if(id==R.id.biaoti_title_rightbutton2)
		{
			showAlertDialog();
		}
	}
	private void showAlertDialog()
	{
        AlertDialog.Builder  builder = new AlertDialog.Builder(this);  
        builder.setTitle("请确定缓存数据全部上传完成再清除!");//提示  
        builder.setCancelable(false);//点击对话框外面,对话框不消失  
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener()  
        {  
            @Override  
            public void onClick(DialogInterface dialog, int which)  
            {  
            	//在这里清空缓存数据
            	SharedPreferences share=getSharedPreferences("tongzhibuluidarr", MODE_PRIVATE);
    			SharedPreferences.Editor edit=share.edit();
    			// An empty string is stored rather than the key being removed, which onCreate
    			// already treats as "no ids". Only the id list is cleared; the per-plot
    			// "tongzhi"+id preference files are left as they are.
    			edit.putString("tongzhibuluid", "");
    			edit.commit();
    			
            	// Clearing the rows means no position can reach the old dkidArr entries any more.
            	mList.clear(); 
    			mAdapter.notifyDataSetChanged();
            }  
        });  
        // Cancel does nothing beyond dismissing the dialog, since it is not cancelable by touching
        // outside.
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener()  
        {  
            @Override  
            public void onClick(DialogInterface dialog, int which)  
            {  
  
            }  
        });  
        builder.create().show();  
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent ii_huancun=new Intent(TongZhiBuLuXuanIDActivity.this,TongZhiHuanCunActivity.class);
		// Positions match dkidArr indexes because mList was filled in the same order from the same
		// split.
		ii_huancun.putExtra("dkid", dkidArr[position]);
		ii_huancun.putExtra("biaozhi", "bulu");
		startActivity(ii_huancun);
	}
}
