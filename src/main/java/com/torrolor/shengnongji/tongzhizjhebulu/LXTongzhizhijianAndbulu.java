/*
 * Records an offline quality check for one plot and, in "bulu" mode, a supplementary work record
 * as well. It saves the result to SharedPreferences instead of sending it anywhere. onCreate reads
 * the user id from stored preferences, and reads the plot id, coordinates and mode from the
 * Intent. It reveals the extra input rows only for "bulu" and turns three yes/no radio groups into
 * "1"/"0" string flags. Tapping the right title text validates the input and joins the values with
 * "$". It then appends that record with ";" to the plot's own preference file. In "bulu" mode it
 * also adds the plot id to the ";"-separated list that TongZhiBuLuXuanIDActivity reads.
 */
package com.torrolor.shengnongji.tongzhizjhebulu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LXTongzhizhijianAndbulu extends Activity implements View.OnClickListener
{

	private TextView biaotiText;
    private ImageView blackImage;
    private TextView rightText;//白框上右边的提示文字
	private LinearLayout linearLay1,linearLay2,linearLay3,linearLay4;
	private TextView text_zuoyetime;
	private EditText edit_zuoyetime,edit_changdu,edit_kuandu,edit_phone,edit_mushu,edit_bcsm;
    private RadioGroup radiogroup1,radiogroup2,radiogroup3;
    private View blackView;
    private ProgressBar proBar;
    
    private String fuwuqi_url;
	private String upxinxi_url="DeepAreaCheck.do";
	private String uStr,chuan_biaozhi,chuan_dkid;
	private String chuan_lat=null,chuan_lng=null;//传过来的纬度和经度
	/**
	 * Each flag starts at "1", so a group the user never touches is saved as "1".
	 */
	private String isJiShi="1",isJunYun="1",isLouPin="1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tongzhitongzhizhijian);
		
		SharedPreferences fuwuqi_share=getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_url=fuwuqi_share.getString("fuwuqi_url", "");
		SharedPreferences share=getSharedPreferences("login_success", MODE_PRIVATE);
		uStr=share.getString("userid", "");
		
		Intent ii=getIntent();
		chuan_lat=ii.getStringExtra("lat");
		chuan_lng=ii.getStringExtra("lng");
		chuan_dkid=ii.getStringExtra("dkid");
		// The "biaozhi" extra must be present, because equals is called on it directly below and
		// again in onClick.
		chuan_biaozhi=ii.getStringExtra("biaozhi");//标志来区分 通防统治任务质检 还是 通防统治做业补录质检
		
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		// Any value other than "renwu" gets the supplementary title, but the extra rows below
		// appear only for exactly "bulu".
		if(chuan_biaozhi.equals("renwu"))//通防统治任务质检
		{
			biaotiText.setText("通防统治质检");
		}
		else
		{
			biaotiText.setText("通防统治补录及质检");
		}
        blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
        blackImage.setOnClickListener(this);
        //显示在标题右边的文字
        rightText=(TextView)findViewById(R.id.biaoti_title_right);
        rightText.setText("保存");
        rightText.setOnClickListener(this);
        
        // Outside "bulu" mode these six views are never looked up and stay null, so onClick may
        // touch them only on the "bulu" path.
        if(chuan_biaozhi.equals("bulu"))//通防统治做业补录质检
        {
        	linearLay1=(LinearLayout)findViewById(R.id.tongzhitongzhizhijian_layout_linear1);
        	linearLay2=(LinearLayout)findViewById(R.id.tongzhitongzhizhijian_layout_linear2);
        	linearLay3=(LinearLayout)findViewById(R.id.tongzhitongzhizhijian_layout_linear3);
        	linearLay4=(LinearLayout)findViewById(R.id.tongzhitongzhizhijian_layout_linear4);
        	text_zuoyetime=(TextView)findViewById(R.id.tongzhitongzhizhijian_text_zuoyetime);
        	edit_zuoyetime=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_zuoyetime);
        	edit_changdu=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_changdu);
        	edit_kuandu=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_kuandu);
        	edit_phone=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_phone);
        	edit_mushu=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_mushu);
        	
        	linearLay1.setVisibility(View.VISIBLE);
        	linearLay2.setVisibility(View.VISIBLE);
        	linearLay3.setVisibility(View.VISIBLE);
        	linearLay4.setVisibility(View.VISIBLE);
        	text_zuoyetime.setVisibility(View.VISIBLE);
        	edit_zuoyetime.setVisibility(View.VISIBLE);
        }
        // The remark field and the three radio groups are used in both modes, so they are looked
        // up unconditionally.
        edit_bcsm=(EditText)findViewById(R.id.tongzhitongzhizhijian_edit_bcsm);
        
        radiogroup1=(RadioGroup)findViewById(R.id.tongzhitongzhizhijian_radiogroup1);
        radiogroup2=(RadioGroup)findViewById(R.id.tongzhitongzhizhijian_radiogroup2);
        radiogroup3=(RadioGroup)findViewById(R.id.tongzhitongzhizhijian_radiogroup3);
        
        blackView=findViewById(R.id.tongzhitongzhizhijian_blackview);
        proBar=(ProgressBar)findViewById(R.id.tongzhitongzhizhijian_probar);
        
        // Only the two known button ids change the flag; any other id leaves the previous value in
        // place.
        radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				if(checkedId==R.id.tongzhitongzhizhijian_group1_shi)
				{
					isJiShi="1";
				}
				else if(checkedId==R.id.tongzhitongzhizhijian_group1_fou)
				{
					isJiShi="0";
				}
			}
		});
        radiogroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
 		{
 			@Override
 			public void onCheckedChanged(RadioGroup group, int checkedId)
 			{
 				if(checkedId==R.id.tongzhitongzhizhijian_group2_shi)
 				{
 					isJunYun="1";
 				}
 				else if(checkedId==R.id.tongzhitongzhizhijian_group2_fou)
 				{
 					isJunYun="0";
 				}
 			}
 		});
        radiogroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
 		{
 			@Override
 			public void onCheckedChanged(RadioGroup group, int checkedId)
 			{
 				if(checkedId==R.id.tongzhitongzhizhijian_group3_shi)
 				{
 					isLouPin="1";
 				}
 				else if(checkedId==R.id.tongzhitongzhizhijian_group3_fou)
 				{
 					isLouPin="0";
 				}
 			}
 		});
	}
	@Override
	public void onClick(View v)
	{
		// The back image closes the screen without saving, and the right title text runs
		// validation and then the save.
		int id=v.getId();
		if(id==R.id.biaoti_titleblack_image)
		{
			finish();
		}
		else if(id==R.id.biaoti_title_right)
		{
			// Only these five fields are checked, and only in "bulu" mode; they are refused if
			// empty or holding a space or newline. The remark field is checked below only for
			// the record separators "$" and ";".
			if(chuan_biaozhi.equals("bulu"))//通防统治做业补录质检
			{
				if(edit_changdu.getText().toString().length()==0||edit_changdu.getText().toString().contains(" ")||edit_changdu.getText().toString().contains("\n"))
				{
					Toast.makeText(LXTongzhizhijianAndbulu.this, "长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_kuandu.getText().toString().length()==0||edit_kuandu.getText().toString().contains(" ")||edit_kuandu.getText().toString().contains("\n"))
				{
					Toast.makeText(LXTongzhizhijianAndbulu.this, "宽度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_phone.getText().toString().length()==0||edit_phone.getText().toString().contains(" ")||edit_phone.getText().toString().contains("\n"))
				{
					Toast.makeText(LXTongzhizhijianAndbulu.this, "手机号不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_mushu.getText().toString().length()==0||edit_mushu.getText().toString().contains(" ")||edit_mushu.getText().toString().contains("\n"))
				{
					Toast.makeText(LXTongzhizhijianAndbulu.this, "实际亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if(edit_zuoyetime.getText().toString().length()==0||edit_zuoyetime.getText().toString().contains(" ")||edit_zuoyetime.getText().toString().contains("\n"))
				{
					Toast.makeText(LXTongzhizhijianAndbulu.this, "作业时间不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if(edit_bcsm.getText().toString().contains("$")||edit_bcsm.getText().toString().contains(";"))
			{
				Toast.makeText(LXTongzhizhijianAndbulu.this, "补充说明不能包含$或;", Toast.LENGTH_SHORT).show();
				return;
			}
			// The timestamp is taken in the device's local time zone with second precision and
			// becomes the record's time field.
			SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
        	String date    =   sDateFormat.format(new Date());//提交时间
        	blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
        	// Records are kept per plot: a plot id of "12" uses the preference file "tongzhi12".
        	SharedPreferences ss=getSharedPreferences("tongzhi"+chuan_dkid, MODE_PRIVATE);
        	// res holds the earlier records joined by ";", and res2 holds a parallel ";"-joined
        	// list with one flag per record.
        	String res=ss.getString("tongzhizjxx", "");
        	String res2=ss.getString("tongzhizjxx_biaozhi", "");
        	String nbc="";
        	if(chuan_biaozhi.equals("renwu"))//通防统治任务质检
			{
        		// Seven "$"-separated fields: flags, lat, lng, time, remark. A missing lat or lng
        		// is written as the text "null"; a remark holding "$" or ";" is refused above.
        		nbc=isJiShi+"$"+isJunYun+"$"+isLouPin+"$"+chuan_lat+"$"+chuan_lng+"$"+date+"$"+edit_bcsm.getText().toString();
			}
        	else//通防统治补录及质检
			{
        		// Twelve "$"-separated fields are written here: length, width, phone, acreage,
        		// work time, three flags, lat, lng, save time and remark.
        		nbc=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_phone.getText().toString()+"$"+edit_mushu.getText().toString()+"$"+edit_zuoyetime.getText().toString()+"$"+isJiShi+"$"+isJunYun+"$"+isLouPin+"$"+chuan_lat+"$"+chuan_lng+"$"+date+"$"+edit_bcsm.getText().toString();
        		//把补录ID存在SharePreference里面
				SharedPreferences bulu_share=getSharedPreferences("tongzhibuluidarr", MODE_PRIVATE);
				// This is the ";"-separated list of plot ids that TongZhiBuLuXuanIDActivity turns
				// into rows.
				String bulu_res=bulu_share.getString("tongzhibuluid", "");
				SharedPreferences.Editor bulu_editor=bulu_share.edit();
				if(bulu_res.equals(""))
				{
					bulu_editor.putString("tongzhibuluid", chuan_dkid);
				}
				else
				{
					// Both sides are wrapped in ";" so that an id only matches a whole entry. For
					// example, with the list "12;3" and id "1", ";12;3;" does not contain ";1;",
					// so the list becomes "12;3;1". If the id is "3", nothing is added.
					if(!(";"+bulu_res+";").contains(";"+chuan_dkid+";"))
					{
						bulu_editor.putString("tongzhibuluid", bulu_res+";"+chuan_dkid);
					}
				}
				// commit writes synchronously, so the id list is on disk before the screen
				// finishes.
				bulu_editor.commit();
			}
        	//补录和任务两种情况统一  把质检信息缓存SharePreference里面
    		SharedPreferences.Editor edit=ss.edit();
        	// The first record is stored alone. Later ones are appended after ";", so two saves
        	// give "A;B" with flags "0;0". This keeps the two lists aligned one-to-one.
        	if(res.equals(""))
        	{
        		edit.putString("tongzhizjxx", nbc);
        		edit.putString("tongzhizjxx_biaozhi", "0");
        	}
        	else
        	{
        		edit.putString("tongzhizjxx", res+";"+nbc);
        		edit.putString("tongzhizjxx_biaozhi", res2+";0");
        	}
    		// Both keys go in one commit, so the record list and the flag list are written
    		// together.
    		edit.commit();
    		
    		Toast.makeText(LXTongzhizhijianAndbulu.this, "保存成功", Toast.LENGTH_SHORT).show();
    		blackView.setVisibility(View.GONE);
        	proBar.setVisibility(View.GONE);
        	// After a successful save the screen closes, returning to whichever Activity started
        	// it.
        	finish();
		}
	}
}
