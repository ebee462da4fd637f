/*
 * Collects a mechanical-harvest quality-inspection record for one plot and saves it on the device.
 * onCreate reads the plot id, coordinates and a mode tag from the launching Intent; the "bulu"
 * mode also shows and looks up extra fields for length, width, phone, mu and job time. Tapping the
 * right title text validates the inputs and builds one "$"-joined record. It then appends that
 * record, with a matching "0" flag, to SharedPreferences files keyed by the plot id, and in
 * non-"renwu" mode it also adds the plot id to a shared list before closing.
 */
package com.torrolor.shengnongji.jixieshouhuozjhebulu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LXJiXieShouHuozjAndbulu extends Activity implements View.OnClickListener{
	private TextView biaotiText;
	private TextView rightText;
	private ImageView blackImage;
	
	private LinearLayout linearLay1;
	private LinearLayout linearLay2;
	private LinearLayout linearLay3;
	private LinearLayout linearLay4;

	private TextView text_zuoyetime;
	private EditText edit_sunshilv;
	private EditText edit_liuchagaodu;
	private EditText edit_bcsm;
	private EditText edit_changdu;
	private EditText edit_kuandu;
	private EditText edit_phone;
	private EditText edit_mushu;
	private EditText edit_zuoyetime;

	private View blackView;
	private ProgressBar proBar;

	private String upxinxi_url= "DeepAreaCheck.do";// 上传地块信息的服务器地址
	private String fuwuqi_url;// 服务器地址
	private String uStr;// 用户id
	
	/**
	 * Intent values from onCreate: coordinates, plot id and the mode tag that picks the title, the
	 * visible fields and the record layout.
	 */
	private String chuan_lat=null;
	private String chuan_lng=null;
	private String chuan_dkid;
	private String chuan_biaozhi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only takes effect before setContentView, so it must stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jixieshouhuozhijian);
		
		// The server address and user id are read from their own preference files, and each falls
		// back to "" when nothing has been stored yet.
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url",
				Context.MODE_PRIVATE);
		fuwuqi_url = share.getString("fuwuqi_url", "");
		
		
		SharedPreferences share_login = getSharedPreferences(
				"login_success", MODE_PRIVATE);
		uStr = share_login.getString("userid", "");

		//获取传值
		Intent ii=getIntent();
		chuan_lat=ii.getStringExtra("lat");
		chuan_lng=ii.getStringExtra("lng");
		chuan_dkid=ii.getStringExtra("dkid");
		chuan_biaozhi=ii.getStringExtra("biaozhi");
		
		biaotiText= (TextView) findViewById(R.id.biaoti_title);
		// Only the exact tag "renwu" gets the inspection-only title; any other tag gets the
		// combined 补录 title.
		if(chuan_biaozhi.equals("renwu")){
			biaotiText.setText("机械收获质检");
		}else{
			biaotiText.setText("机械收获补录及质检");		
		}
		
		
		blackImage= (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText= (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("保存");
		rightText.setOnClickListener(this);
		
		// These views are looked up and made visible only for "bulu", so they are not assigned in
		// other modes.
		if (chuan_biaozhi.equals("bulu")) {
			linearLay1 = (LinearLayout) findViewById(R.id.jixieshouhuozhijian_layout_linear1);
			linearLay2 = (LinearLayout) findViewById(R.id.jixieshouhuozhijian_layout_linear2);
			linearLay3 = (LinearLayout) findViewById(R.id.jixieshouhuozhijian_layout_linear3);
			linearLay4 = (LinearLayout) findViewById(R.id.jixieshouhuozhijian_layout_linear4);
			
			text_zuoyetime= (TextView) findViewById(R.id.jixieshouhuozhijian_text_zuoyetime);
			edit_zuoyetime= (EditText) findViewById(R.id.jixieshouhuozhijian_edit_zuoyetime);
			edit_changdu= (EditText) findViewById(R.id.jixieshouhuozhijian_edit_changdu);
			edit_kuandu= (EditText) findViewById(R.id.jixieshouhuozhijian_edit_kuandu);
			edit_phone= (EditText) findViewById(R.id.jixieshouhuozhijian_edit_phone);
			edit_mushu= (EditText) findViewById(R.id.jixieshouhuozhijian_edit_mushu);
			
			linearLay1.setVisibility(View.VISIBLE);
			linearLay2.setVisibility(View.VISIBLE);
			linearLay3.setVisibility(View.VISIBLE);
			linearLay4.setVisibility(View.VISIBLE);
			text_zuoyetime.setVisibility(View.VISIBLE);
			edit_zuoyetime.setVisibility(View.VISIBLE);
		}
		// The loss rate, stubble height and remark fields are used in every mode.
		edit_sunshilv= (EditText) findViewById(R.id.jixieshouhuozhijian_edit_sunshilv);
		edit_liuchagaodu= (EditText) findViewById(R.id.jixieshouhuozhijian_edit_liuchagaodu);
		edit_bcsm= (EditText) findViewById(R.id.jixieshouhuozhijian_edit_bcsm);

		blackView=findViewById(R.id.jixieshouhuozhijian_blackview);
		proBar=(ProgressBar) findViewById(R.id.jixieshouhuozhijian_probar);
	}

	@Override
	public void onClick(View vv) {
		// The back image closes the screen without saving, and the right title text, labelled 保存,
		// runs validation and then saves.
		int id = vv.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_right) {
            // In "bulu" mode each extra field must be non-empty and free of spaces and line
            // breaks. The checks run in order, and the first failure shows a toast and returns
            // before anything is written.
            if (chuan_biaozhi.equals("bulu")) {
				if (edit_changdu.getText().toString().length() == 0
						|| edit_changdu.getText().toString().contains(" ")
						|| edit_changdu.getText().toString().contains("\n")) {
					Toast.makeText(this, "长度不能为空、有空格、有空行",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_kuandu.getText().toString().length() == 0
						|| edit_kuandu.getText().toString().contains(" ")
						|| edit_kuandu.getText().toString().contains("\n")) {
					Toast.makeText(this, "宽度不能为空、有空格、有空行",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_phone.getText().toString().length() == 0
						|| edit_phone.getText().toString().contains(" ")
						|| edit_phone.getText().toString().contains("\n")) {
					Toast.makeText(this, "手机号不能为空、有空格、有空行",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_mushu.getText().toString().length() == 0
						|| edit_mushu.getText().toString().contains(" ")
						|| edit_mushu.getText().toString().contains("\n")) {
					Toast.makeText(this, "实际亩数不能为空、有空格、有空行",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_zuoyetime.getText().toString().length() == 0
						|| edit_zuoyetime.getText().toString().contains(" ")
						|| edit_zuoyetime.getText().toString().contains("\n")) {
					Toast.makeText(this, "作业时间不能为空、有空格、有空行",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// Loss rate and stubble height may be empty but may not contain a space, a line break,
			// ";" or "$". The remark may contain spaces and line breaks, but not ";" or "$",
			// because ";" separates saved records and "$" separates fields.
			if (edit_sunshilv.getText().toString().contains(" ")
					|| edit_sunshilv.getText().toString().contains("\n")
					|| edit_sunshilv.getText().toString().contains(";")
					|| edit_sunshilv.getText().toString().contains("$")) {
				Toast.makeText(this, "损失率不能有空格、有空行、有;或$",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_liuchagaodu.getText().toString().contains(" ")
					|| edit_liuchagaodu.getText().toString().contains("\n")
					|| edit_liuchagaodu.getText().toString().contains(";")
					|| edit_liuchagaodu.getText().toString().contains("$")) {
				Toast.makeText(this, "留茬高度不能有空格、有空行、有;或$",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_bcsm.getText().toString().contains(";")
					|| edit_bcsm.getText().toString().contains("$")) {
				Toast.makeText(this, "补充说明不能有;或$",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The timestamp uses the device's local time to the second, for example 2020-01-01
			// 08:00:00, and becomes the second-to-last field of the record.
			SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date=sDateFormat.format(new java.util.Date());
			// The overlay and progress bar are shown while the preferences are written and are
			// hidden again just before finish.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);

			// Each plot gets its own preference file, named by adding the plot id to
			// "jixieshouhuo". Its record list and its flag list are read together so that both can
			// be appended in step.
			SharedPreferences ss=getSharedPreferences("jixieshouhuo"+chuan_dkid, Context.MODE_PRIVATE);
			String res=ss.getString("jixieshouhuozjxx", "");
			String res2=ss.getString("jixieshouhuozjxx_biaozhi", "");
			Editor edit=ss.edit();

			// Fields are joined with "$", so a "$" typed into any field shifts every later field for
			// whoever splits the record; loss rate, stubble height and remark reject it above. Example in
			// "renwu" mode with an empty loss rate and a height of 15: "无$15$lat$lng$2020-01-01
			// 08:00:00$remark". A "bulu" record has five extra leading fields: length, width,
			// phone, mu and job time.
			String nbc= null;
			// Four branches cover the empty and filled cases of loss rate and stubble height, and
			// each empty value is written as "无" so that no field is blank. For example, a loss
			// rate of 2 with an empty height gives "2$无$lat$lng$date$remark".
			if(chuan_biaozhi.equals("renwu")){
				if(edit_sunshilv.getText().toString().length()==0&&edit_liuchagaodu.getText().toString().length()!=0){
					nbc="无"+"$"+edit_liuchagaodu.getText().toString()+"$"+chuan_lat+"$"+chuan_lng+"$"+date+"$"+edit_bcsm.getText().toString();
				}else if(edit_sunshilv.getText().toString().length()!=0&&edit_liuchagaodu.getText().toString().length()==0){
					nbc=edit_sunshilv.getText().toString()+"$"+"无"+"$"+chuan_lat+"$"+chuan_lng+"$"+date+"$"+edit_bcsm.getText().toString();
				}else if(edit_sunshilv.getText().toString().length()==0&&edit_liuchagaodu.getText().toString().length()==0){
					nbc="无"+"$"+"无"+"$"+chuan_lat+"$"+chuan_lng+"$"+date+"$"+edit_bcsm.getText().toString();
				}else{
					nbc=edit_sunshilv.getText().toString()+"$"+edit_liuchagaodu.getText().toString()+"$"+chuan_lat+"$"+chuan_lng+"$"+date+"$"+edit_bcsm.getText().toString();
				}
			}else{
				if(edit_sunshilv.getText().toString().length()==0&&edit_liuchagaodu.getText().toString().length()!=0){
					nbc=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_phone.getText().toString()+"$"+edit_mushu.getText().toString()+"$"
							+edit_zuoyetime.getText().toString()+"$"+"无"+"$"+edit_liuchagaodu.getText().toString()+"$"+chuan_lat+"$"+chuan_lng+"$"+date
							+"$"+edit_bcsm.getText().toString();
				}else if(edit_sunshilv.getText().toString().length()!=0&&edit_liuchagaodu.getText().toString().length()==0){
					nbc=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_phone.getText().toString()+"$"+edit_mushu.getText().toString()+"$"
							+edit_zuoyetime.getText().toString()+"$"+edit_sunshilv.getText().toString()+"$"+"无"+"$"+chuan_lat+"$"+chuan_lng+"$"+date
							+"$"+edit_bcsm.getText().toString();
				}else if(edit_sunshilv.getText().toString().length()== 0&&edit_liuchagaodu.getText().toString().length()== 0){
					nbc=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_phone.getText().toString()+"$"+edit_mushu.getText().toString()+"$"
							+edit_zuoyetime.getText().toString()+"$"+"无"+"$"+"无"+"$"+chuan_lat+"$"+chuan_lng+"$"+date
							+"$"+edit_bcsm.getText().toString();
				}else{
					nbc=edit_changdu.getText().toString()+"$"+edit_kuandu.getText().toString()+"$"+edit_phone.getText().toString()+"$"+edit_mushu.getText().toString()+"$"
							+edit_zuoyetime.getText().toString()+"$"+edit_sunshilv.getText().toString()+"$"+edit_liuchagaodu.getText().toString()+"$"+chuan_lat+"$"+chuan_lng+"$"+date
							+"$"+edit_bcsm.getText().toString();
				}
				//记录补录过的地块id
				SharedPreferences bulu_share=getSharedPreferences("jixieshouhuobuluidarr", Context.MODE_PRIVATE);
				// The id list is a ";"-separated string. An empty string means no plot has been
				// recorded yet, so the first id is stored on its own.
				String bulu_res=bulu_share.getString("jixieshouhuobuluid", "");
				Editor bulu_editor=bulu_share.edit();
				if(bulu_res.equals("")){
					bulu_editor.putString("jixieshouhuobuluid", chuan_dkid);
				}else{
					// Wrapping both the list and the id in ";" makes the check match whole ids
					// only. With a list of "3;112" and the id "12", ";3;112;" does not contain
					// ";12;", so "12" is appended and the list becomes "3;112;12".
					if(!(";"+bulu_res+";").contains(";"+chuan_dkid+";")){
						bulu_editor.putString("jixieshouhuobuluid", bulu_res+";"+chuan_dkid);
					}
				}
				// commit writes synchronously, so the id list is stored before the record itself
				// is saved below.
				bulu_editor.commit();
			}
			
			// Records are joined with ";". Each save also appends one "0" to the flag list, so the
			// two lists hold the same number of entries. After two saves, for example, the flags
			// read "0;0".
			if(res.equals("")){
				edit.putString("jixieshouhuozjxx", nbc);
				edit.putString("jixieshouhuozjxx_biaozhi", "0");
			}else{
				edit.putString("jixieshouhuozjxx", res+";"+nbc);
				edit.putString("jixieshouhuozjxx_biaozhi", res2+";0");
			}
			// commit blocks until the per-plot file is written, so the success toast and finish
			// come only after the record is stored.
			edit.commit();
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			finish();
		}
	}

}
