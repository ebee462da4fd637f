/*
 * Records a sowing quality check for one plot and stores it in local preferences. onCreate reads
 * the plot id, coordinates and mode from the launching intent, and the mode "bulu" reveals extra
 * inputs for length, width, phone, acreage and work time. Tapping the right title text validates
 * the inputs and builds one '$'-joined record. It appends that record to the plot's own preference
 * file, alongside a parallel list of "0" flags, and then closes the screen. In "bulu" mode it also
 * adds the plot id to a shared list of plot ids.
 */
package com.torrolor.shengnongji.bozhongzjhebulu;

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
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LXBoZhongzhijianAndbuulu extends Activity implements View.OnClickListener {
	private TextView biaotiText, rightText;
	private ImageView blackImage;
	private LinearLayout linearLay1, linearLay2, linearLay3, linearLay4;
	private EditText edit_zuoyetime, edit_changdu, edit_kuandu, edit_phone,
			edit_mushu, edit_bozhongshendu, edit_bcsm;
	private String uStr, fuwuqi_url;
	private String upxinxi_url = "DeepAreaCheck.do";
	private View blackView;
	private ProgressBar proBar;
	private TextView text_zuoyetime;
	private String chuan_lat = null, chuan_lng = null, chuan_dkid;
	/**
	 * Mode passed in the intent's "biaozhi" extra; the intent must supply it, because both
	 * onCreate and onClick call equals on it.
	 */
	private String chuan_biaozhi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, so this line must stay ahead
		// of the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bozhongzhijian);
		SharedPreferences share = getSharedPreferences("fuwuqi_name_url", MODE_PRIVATE);
		fuwuqi_url = share.getString("fuwuqi_url", "");
		SharedPreferences share_name = getSharedPreferences("login_success", MODE_PRIVATE);
		uStr = share_name.getString("userid", "");
		Intent intent = getIntent();
		chuan_lat = intent.getStringExtra("lat");
		chuan_lng = intent.getStringExtra("lng");
		chuan_dkid = intent.getStringExtra("dkid");
		chuan_biaozhi = intent.getStringExtra("biaozhi");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		// Only "renwu" gets the short title; every other mode, "bulu" included, gets the title
		// that mentions supplementary entry.
		if (chuan_biaozhi.equals("renwu")) {
			biaotiText.setText("播种地块质检");
		} else {
			biaotiText.setText("播种地块补录及质检");
		}
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("保存");
		rightText.setOnClickListener(this);

		// The extra inputs are looked up only in "bulu" mode, so in other modes these fields stay
		// null and onClick may touch them only under the same mode check.
		if (chuan_biaozhi.equals("bulu")) {
			linearLay1 = (LinearLayout) findViewById(R.id.bozhongzhijian_layout_linear1);
			linearLay2 = (LinearLayout) findViewById(R.id.bozhongzhijian_layout_linear2);
			linearLay3 = (LinearLayout) findViewById(R.id.bozhongzhijian_layout_linear3);
			linearLay4 = (LinearLayout) findViewById(R.id.bozhongzhijian_layout_linear4);
			text_zuoyetime = (TextView) findViewById(R.id.bozhongzhijian_text_zuoyetime);
			edit_zuoyetime = (EditText) findViewById(R.id.bozhongzhijian_edit_zuoyetime);
			edit_changdu = (EditText) findViewById(R.id.bozhongzhijian_edit_changdu);
			edit_kuandu = (EditText) findViewById(R.id.bozhongzhijian_edit_kuandu);
			edit_phone = (EditText) findViewById(R.id.bozhongzhijian_edit_phone);
			edit_mushu = (EditText) findViewById(R.id.bozhongzhijian_edit_mushu);
			linearLay1.setVisibility(View.VISIBLE);
			linearLay2.setVisibility(View.VISIBLE);
			linearLay3.setVisibility(View.VISIBLE);
			linearLay4.setVisibility(View.VISIBLE);
			text_zuoyetime.setVisibility(View.VISIBLE);
			edit_zuoyetime.setVisibility(View.VISIBLE);
		}

		edit_bozhongshendu = (EditText) findViewById(R.id.bozhongzhijian_edit_shendu);
		edit_bcsm = (EditText) findViewById(R.id.bozhongzhijian_edit_bcsm);
		blackView = findViewById(R.id.bozhongzhijian_blackview);
		proBar = (ProgressBar) findViewById(R.id.bozhongzhijian_probar);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_right) {
			// Each required "bulu" field is checked in turn, and the first one that is empty or
			// holds a space or newline shows its message and returns without saving anything.
			if (chuan_biaozhi.equals("bulu")) {
				if (edit_changdu.getText().toString().length() == 0
						|| edit_changdu.getText().toString().contains(" ")
						|| edit_changdu.getText().toString().contains("\n")) {
					Toast.makeText(LXBoZhongzhijianAndbuulu.this,
							"长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_kuandu.getText().toString().length() == 0
						|| edit_kuandu.getText().toString().contains(" ")
						|| edit_kuandu.getText().toString().contains("\n")) {
					Toast.makeText(LXBoZhongzhijianAndbuulu.this,
							"宽度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_phone.getText().toString().length() == 0
						|| edit_phone.getText().toString().contains(" ")
						|| edit_phone.getText().toString().contains("\n")) {
					Toast.makeText(LXBoZhongzhijianAndbuulu.this,
							"手机号不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_mushu.getText().toString().length() == 0
						|| edit_mushu.getText().toString().contains(" ")
						|| edit_mushu.getText().toString().contains("\n")) {
					Toast.makeText(LXBoZhongzhijianAndbuulu.this,
							"实际亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_zuoyetime.getText().toString().length() == 0
						|| edit_zuoyetime.getText().toString().contains(" ")
						|| edit_zuoyetime.getText().toString().contains("\n")) {
					Toast.makeText(LXBoZhongzhijianAndbuulu.this,
							"作业时间不能为空、有空格、有空行", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			// Depth may be empty, which is stored as "无", but it may not hold a space or newline.
			// Remarks may not hold a '$' or ';', since those separate the fields and records.
			if (edit_bozhongshendu.getText().toString().contains(" ")
					|| edit_bozhongshendu.getText().toString().contains("\n")) {
				Toast.makeText(LXBoZhongzhijianAndbuulu.this, "播种深度不能有空格、有空行",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_bcsm.getText().toString().contains("$")
					|| edit_bcsm.getText().toString().contains(";")) {
				Toast.makeText(LXBoZhongzhijianAndbuulu.this, "备注不能有$或;",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The save time uses the device's default time zone and becomes the second-to-last
			// field of the record.
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			// The overlay and progress bar are shown only while the synchronous preference writes
			// below run, and they are hidden again just before finish.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// Records are kept in one preference file per plot, so plot id "12" reads and writes
			// the file "bozhong12".
			SharedPreferences share = getSharedPreferences("bozhong"
					+ chuan_dkid, MODE_PRIVATE);
			String bozhongzjxx = share.getString("bozhongzjxx", "");
			String biaozhi = share.getString("bozhongzjxx_biaozhi", "");
			// One record: fields joined by '$'; stored records are separated by ';'
			String bozhongxx = "";
			// A "renwu" record has five fields: depth or "无", latitude, longitude, time and
			// remark, so an empty depth with remark "ok" gives "无$lat$lng$time$ok"; a null
			// coordinate is concatenated as the text "null".
			if (chuan_biaozhi.equals("renwu")) {
				if (edit_bozhongshendu.getText().toString().length() == 0) {
					bozhongxx = "无$" + chuan_lat + "$" + chuan_lng + "$" + date + "$" + edit_bcsm.getText().toString();
				} else {
					bozhongxx = edit_bozhongshendu.getText().toString()+ "$" + chuan_lat + "$" 
					+ chuan_lng + "$"
							+ date + "$" + edit_bcsm.getText().toString();
				}
			} else {
				// A "bulu" record puts length, width, phone, acreage and work time ahead of the
				// same five fields, giving ten fields in all.
				if (edit_bozhongshendu.getText().toString().length() == 0) {
					bozhongxx = edit_changdu.getText().toString() + "$"
							+ edit_kuandu.getText().toString() + "$"
							+ edit_phone.getText().toString() + "$"
							+ edit_mushu.getText().toString() + "$"
							+ edit_zuoyetime.getText().toString() + "$"
							+ "无$" + chuan_lat + "$"
							+ chuan_lng + "$" + date + "$"
							+ edit_bcsm.getText().toString();
				} else {
					bozhongxx = edit_changdu.getText().toString() + "$"
							+ edit_kuandu.getText().toString() + "$"
							+ edit_phone.getText().toString() + "$"
							+ edit_mushu.getText().toString() + "$"
							+ edit_zuoyetime.getText().toString() + "$"
							+ edit_bozhongshendu.getText().toString() + "$"
							+ chuan_lat + "$"
							+ chuan_lng + "$" + date + "$"
							+ edit_bcsm.getText().toString();
				}
				// Keeps a ';' separated list of plot ids that have "bulu" records.
				SharedPreferences sharedBuLuiD = getSharedPreferences(
						"bozhongbuluidarr", MODE_PRIVATE);
				String BuLuidStr = sharedBuLuiD.getString("bozhongbuluid", "");
				SharedPreferences.Editor editor2 = sharedBuLuiD.edit();
				// Wrapping both the list and the id in ';' makes the duplicate check match whole
				// ids only; with the list "12;13" and id "1", ";12;13;" lacks ";1;", so the list
				// becomes "12;13;1", while id "13" leaves the list unchanged.
				if (BuLuidStr.equals("")) {
					editor2.putString("bozhongbuluid", chuan_dkid);
				} else if ((";" + BuLuidStr + ";").contains(";" + chuan_dkid + ";")) {
				} else {
					editor2.putString("bozhongbuluid", BuLuidStr + ";"
							+ chuan_dkid);
				}
				// When the id is already listed, nothing was put, so this commit writes no change.
				editor2.commit();
			}
			SharedPreferences.Editor editor = share.edit();
			// The flag list keeps one "0" per record in the same order, so splitting both strings
			// on ';' pairs them by index; after two saves they read "r1;r2" and "0;0".
			if (bozhongzjxx.equals("")) {
				editor.putString("bozhongzjxx", bozhongxx);
				editor.putString("bozhongzjxx_biaozhi", "0");
			} else {
				editor.putString("bozhongzjxx", bozhongzjxx + ";" + bozhongxx);
				editor.putString("bozhongzjxx_biaozhi", biaozhi + ";" + "0");
			}
			// commit writes synchronously, so the records are on disk before the success message
			// appears and the screen closes.
			editor.commit();
			Toast.makeText(LXBoZhongzhijianAndbuulu.this, "保存成功",
					Toast.LENGTH_SHORT).show();
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			// Closing the screen returns to the caller with no result set, so any caller that
			// reads these records must re-read the preferences itself.
			finish();
		}
	}
}
