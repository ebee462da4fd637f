/*
 * Records one profile-pit quality check for the plot whose id arrives in the "dkid" extra, in
 * either "renwu" or "bulu" mode, chosen by the "biaozhi" extra. onCreate binds and prefills the
 * form. Each photo button starts the camera app with a file path fixed beforehand, and
 * onActivityResult reloads that file at reduced size, stamps the coordinates on it and writes it
 * back. The save click checks the fields in order, builds one "$"-separated record and appends it,
 * ";"-separated, to a SharedPreferences file named after the plot id; any mode other than "renwu"
 * also adds the id to a shared list. photo_name and bzPaiZhao link each camera launch to its
 * result, and onSaveInstanceState keeps them across recreation.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.other.GpsConvert;
import com.dalterix.other.MyLog;
import com.torrolor.other.XJson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class LiXianZhiJianActivity extends Activity implements
		OnClickListener {
	private ImageView blackImage,bigImageview,image_zhaopian,image_zhaopian5;
	private TextView biaotiText, righText;
	private Button button,button5;
	private EditText edit_ptmushu,edit_ptshendu,edit_bcsm,edit_changdu,edit_kuandu,
			edit_sjmushu,edit_sjshendu,edit_sjchanju,edit_sjhangju;
	private LinearLayout layout1,layout2;
	private TextView text_ptms,text_ptsd;
	/**
	 * Values copied from the launching Intent. chuan_biaozhi is dereferenced with equals, so the
	 * "biaozhi" extra must be present, and chuan_lat and chuan_lng must parse as doubles because
	 * saving and watermarking both call Double.parseDouble on them.
	 */
	private String chuan_biaozhi,chuan_zjms,chuan_deep,chuan_dkid,chuan_lat,chuan_lng;
	/**
	 * Paths of the two watermarked photos; the empty string means not taken yet, and saving is
	 * refused until both are non-empty.
	 */
	private String zhaopian_path = "",zhaopian_path5 = "";
	/**
	 * Directory both photos are written to, fixed when the activity object is built.
	 */
	private String camera_path = Environment.getExternalStorageDirectory()+"/zj_image";
	private RadioGroup radiogroup1, radiogroup2;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * Codes written into each record: pjHeGe is "0" for the pass option and "1" for the fail
	 * option, and it starts at "0" until the group changes.
	 */
	private String clTool = "1",pjHeGe = "0";
	/**
	 * photo_name is the file the camera was told to write, and bzPaiZhao ("1" or "5") is the slot
	 * that file belongs to; onActivityResult reads both, so they are set before the camera starts.
	 */
	private String photo_name,bzPaiZhao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dikuaizhijian);
		
		Intent intent = getIntent();
		chuan_dkid = intent.getStringExtra("dkid");
		chuan_biaozhi = intent.getStringExtra("biaozhi");
		// Only "renwu" launches read the current area and depth extras.
		if(chuan_biaozhi.equals("renwu")){
			chuan_zjms = intent.getStringExtra("zjms");//当前质检亩数
			chuan_deep = intent.getStringExtra("deep");//当前质检深度
		}
		chuan_lat = intent.getStringExtra("gpsLat");
		chuan_lng = intent.getStringExtra("gpsLng");
		
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("亩数剖面坑质检");
		
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		righText = (TextView) findViewById(R.id.biaoti_title_right);
		righText.setText("保存");
		righText.setOnClickListener(this);
		
		edit_ptmushu = (EditText) findViewById(R.id.dikuaizhijian_edit_ptmushu);
		edit_ptshendu = (EditText) findViewById(R.id.dikuaizhijian_edit_ptdeep);
		edit_changdu = (EditText) findViewById(R.id.dikuaizhijian_edit_changdu);
		edit_kuandu = (EditText) findViewById(R.id.dikuaizhijian_edit_kuandu);
		
		layout1 = (LinearLayout) findViewById(R.id.dikuaizhijian_layout_linear1);
		layout2 = (LinearLayout) findViewById(R.id.dikuaizhijian_layout_linear2);
		
		text_ptms = (TextView) findViewById(R.id.dikuaizhijian_text_ptms);
		text_ptsd = (TextView) findViewById(R.id.dikuaizhijian_text_ptsd);
		
		edit_sjmushu = (EditText) findViewById(R.id.dikuaizhijian_edit_sjmushu);
		edit_sjshendu = (EditText) findViewById(R.id.dikuaizhijian_edit_sjdeep);
		edit_sjchanju = (EditText) findViewById(R.id.dikuaizhijian_edit_sjchanju);
		edit_sjhangju = (EditText) findViewById(R.id.dikuaizhijian_edit_sjhangju);
		
		// In "renwu" mode the two platform fields show the passed values, and TYPE_NULL keeps the
		// soft keyboard away from them. Any other mode reveals the extra rows and relabels the
		// same two fields as phone number and work time.
		if(chuan_biaozhi.equals("renwu")){
			edit_ptmushu.setInputType(InputType.TYPE_NULL);
			edit_ptshendu.setInputType(InputType.TYPE_NULL);
			edit_ptshendu.setText(chuan_deep);
			edit_ptmushu.setText(chuan_zjms);
			edit_ptmushu.setSelection(edit_ptmushu.getText().length());
			edit_sjmushu.setHint("选填");
		}else{
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			text_ptms.setText("手机号:");
			text_ptsd.setText("作业时间:");
		}
		
		button = (Button) findViewById(R.id.dikuaizhijian_button);
		button.setOnClickListener(this);
		image_zhaopian = (ImageView) findViewById(R.id.dikuaizhijain_image);
		image_zhaopian.setOnClickListener(this);
		button5 = (Button) findViewById(R.id.dikuaizhijian_button5);
		button5.setOnClickListener(this);
		image_zhaopian5 = (ImageView) findViewById(R.id.dikuaizhijain_image5);
		image_zhaopian5.setOnClickListener(this);
		bigImageview = (ImageView) findViewById(R.id.dikuaizhijian_bigimage);
		bigImageview.setOnClickListener(this);
		
		blackView = findViewById(R.id.dikuaizhijian_blackview);
		proBar = (ProgressBar) findViewById(R.id.dikuaizhijian_probar);
		
		radiogroup1 = (RadioGroup) findViewById(R.id.dikuaizhijian_radiogroup1);
		radiogroup2 = (RadioGroup) findViewById(R.id.dikuaizhijian_radiogroup2);
		
		edit_bcsm  = (EditText) findViewById(R.id.dikuaizhijian_edit_bcsm);
		
		// 对选择的作业工具进行筛选
		radiogroup1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Only this id is handled, so any other checked id leaves clTool at its current
				// "1".
				if (arg1 == R.id.dikuaizhijian_group1_keng) {
					clTool = "1";
				} 
			}
		});
		// 选择是否合格
		radiogroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == R.id.dikuaizhijian_group2_hege) {
					pjHeGe = "0";
				} else if (arg1 == R.id.dikuaizhijian_group2_buhege) {
					pjHeGe = "1";
				}
			}
		});
		
		// Restores the values saved in onSaveInstanceState after the activity was recreated, for
		// example while the camera app was in front, and rebuilds the thumbnails and retake labels
		// from the saved paths.
		if (savedInstanceState != null) {
			photo_name = savedInstanceState.getString("photo_name");
			bzPaiZhao = savedInstanceState.getString("bzPaiZhao");
			zhaopian_path = savedInstanceState.getString("zhaopian_path", "");
			zhaopian_path5 = savedInstanceState.getString("zhaopian_path5", "");
			if (!zhaopian_path.equals("")) {
				button.setText("重拍");
				button.setBackgroundResource(R.drawable.button_selector3);
				image_zhaopian.setImageBitmap(compressImageFromFile(zhaopian_path));
			}
			if (!zhaopian_path5.equals("")) {
				button5.setText("重拍");
				button5.setBackgroundResource(R.drawable.button_selector3);
				image_zhaopian5.setImageBitmap(compressImageFromFile(zhaopian_path5));
			}
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// photo_name and bzPaiZhao must survive here because onActivityResult may run in a fresh
		// instance and needs them to find and place the new photo.
		outState.putString("photo_name", photo_name);
		outState.putString("bzPaiZhao", bzPaiZhao);
		outState.putString("zhaopian_path", zhaopian_path);
		outState.putString("zhaopian_path5", zhaopian_path5);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.biaoti_title_right) {
			
			// Save path: the checks run in a fixed order, and the first failure shows a toast and
			// returns before anything is written; "bulu" mode additionally requires length and
			// width.
			if(chuan_biaozhi.equals("bulu")){//如果是补录状态
				if(edit_changdu.getText().toString().length()==0 || edit_changdu.getText().toString().contains(" ") || 
						edit_changdu.getText().toString().contains("\n")){
					Toast.makeText(LiXianZhiJianActivity.this, "长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				
				return;
				}else if(edit_kuandu.getText().toString().length()==0 || edit_kuandu.getText().toString().contains(" ") || 
						edit_kuandu.getText().toString().contains("\n")){
					Toast.makeText(LiXianZhiJianActivity.this, "宽度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				
				return;
				}
			}
			
			// The same field holds platform area in "renwu" mode and phone number otherwise, hence
			// the two messages.
			if(edit_ptmushu.getText().toString().length()==0 || edit_ptmushu.getText().toString().contains(" ") || 
					edit_ptmushu.getText().toString().contains("\n")){
				if(chuan_biaozhi.equals("renwu")){//如果是任务状态
				Toast.makeText(LiXianZhiJianActivity.this, "平台亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(LiXianZhiJianActivity.this, "手机号不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();	
				}
			return;
			}
			if(chuan_biaozhi.equals("renwu")){//如果是任务状态
				if(edit_ptshendu.getText().toString().length()==0 || edit_ptshendu.getText().toString().contains(" ") || 
						edit_ptshendu.getText().toString().contains("\n")){
				Toast.makeText(LiXianZhiJianActivity.this, "平台深度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				
				return;
				}
			}else{
				// The work-time field may contain spaces, unlike the other required fields.
				if(edit_ptshendu.getText().toString().length()==0 || 
						edit_ptshendu.getText().toString().contains("\n")){
				Toast.makeText(LiXianZhiJianActivity.this, "作业时间不能为空、有空行", Toast.LENGTH_SHORT).show();
				
				return;
				}
			}
			if(chuan_biaozhi.equals("bulu")){//如果是补录状态
				if(edit_sjmushu.getText().toString().length()==0 || edit_sjmushu.getText().toString().contains(" ") || 
						edit_sjmushu.getText().toString().contains("\n")){
				Toast.makeText(LiXianZhiJianActivity.this, "实际亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
				
				return;
				}
			}
			if(edit_sjshendu.getText().toString().length()==0 || edit_sjshendu.getText().toString().contains(" ") || 
					edit_sjshendu.getText().toString().contains("\n")){
			Toast.makeText(LiXianZhiJianActivity.this, "剖面坑深度1不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
			
			return;
			}
			
			if(edit_sjhangju.getText().toString().length()==0 || edit_sjhangju.getText().toString().contains(" ") || 
					edit_sjhangju.getText().toString().contains("\n")){
			Toast.makeText(LiXianZhiJianActivity.this, "剖面坑深度2不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
			
			return;
			}
			
			// ";" and "$" are banned in the free-text fields because "$" separates fields inside a
			// record and ";" separates records in storage, so either one inside a value would
			// shift every later field.
			if(edit_sjshendu.getText().toString().length()!=0 && (edit_sjshendu.getText().toString().contains(";") || 
					edit_sjshendu.getText().toString().contains("$"))){
			Toast.makeText(LiXianZhiJianActivity.this, "剖面坑深度1不能含有;和$两个符号", Toast.LENGTH_SHORT).show();
			
			return;
			}
			if(edit_sjhangju.getText().toString().contains(";") || 
					edit_sjhangju.getText().toString().contains("$")){
			Toast.makeText(LiXianZhiJianActivity.this, "剖面坑深度2不能含有;和$两个符号", Toast.LENGTH_SHORT).show();
			
			return;
			}
			// Actual area is optional in "renwu" mode, so its separator check runs only in "bulu"
			// mode or when something was typed.
			if(chuan_biaozhi.equals("bulu") || edit_sjmushu.getText().length() != 0){//补录状态或已填写
			if(edit_sjmushu.getText().toString().length()!=0 && (edit_sjmushu.getText().toString().contains(";") || 
					edit_sjmushu.getText().toString().contains("$"))){
			Toast.makeText(LiXianZhiJianActivity.this, "实际亩数不能含有;和$两个符号", Toast.LENGTH_SHORT).show();
			return;
			}
			}
			if(edit_bcsm.getText().toString().length()!=0 && (edit_bcsm.getText().toString().contains(";") || 
					edit_bcsm.getText().toString().contains("$"))){
			Toast.makeText(LiXianZhiJianActivity.this, "补充说明不能含有;和$两个符号", Toast.LENGTH_SHORT).show();
			return;
			}
			if(zhaopian_path.equals("") || zhaopian_path5.equals("")){
				Toast.makeText(LiXianZhiJianActivity.this, "两张照片必须全拍", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The record's timestamp is taken at save time, not when the photos were taken.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String paiSj = sDateFormat.format(new java.util.Date());
			
			// The raw coordinates go through GpsConvert.gcj_encrypt and the returned "lat" and
			// "lon" values are stored as text, while the photo watermark uses the raw values.
			XJson xjon = GpsConvert.gcj_encrypt(Double.parseDouble(chuan_lat),
					Double.parseDouble(chuan_lng));
			String gglat = xjon.getDouble2("lat") + "";
			String gglng = xjon.getDouble2("lon") + "";
			
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			
			// 读取该地块已保存的质检记录
			SharedPreferences zjxxShare = getSharedPreferences(chuan_dkid, MODE_PRIVATE);
			String zjxxs = zjxxShare.getString("zjxx", "");
			String zjxx_biaozhi = zjxxShare.getString("zjxx_biaozhi", "");
			String zhijianins = "";
			
			// Record layout: actual area $ depth 1 $ tool $ pass flag $ lat $ lng $ time $
			// photo1&photo5 $ 0 $ depth 2 $ && $ note. An empty area in this mode becomes "0",
			// e.g. "0$30$1$0$…$0$35$&&$" for depth 1 of 30, depth 2 of 35 and no note.
			if(chuan_biaozhi.equals("renwu")){
			if (edit_sjmushu.getText().length() == 0) {
				 zhijianins = "0"
							
							+ "$" + edit_sjshendu.getText().toString() + "$" + // 剖面坑深度1
							clTool + "$" // 作业工具
							+ pjHeGe + "$" // 是否合格
							+ gglat + "$" + gglng + "$" + paiSj + "$"
							+ zhaopian_path + "&" + zhaopian_path5 // 照片路径
							+ "$0$"
							+ edit_sjhangju.getText().toString() + "$&&$" +
							edit_bcsm.getText().toString();
				
			} else {
				 zhijianins = edit_sjmushu.getText().toString() + "$" + edit_sjshendu.getText()
							.toString()
					+ "$"
					+ clTool
					+ "$" // 作业工具
					+ pjHeGe
					+ "$" // 是否合格
					+ gglat
					+ "$"
					+ gglng
					+ "$"
					+ paiSj
					+ "$"
					+ zhaopian_path
					+ "&"
					+ zhaopian_path5 // 照片路径
					+ "$0$"
					+ edit_sjhangju.getText().toString() + "$&&$" +
					edit_bcsm.getText().toString();
			}
			}else{//如果是补录
			// Any mode other than "renwu" builds this longer record, which after the "&&" field
			// also carries length, width and the two platform fields before the note.
			zhijianins = edit_sjmushu.getText().toString() + "$" + edit_sjshendu.getText()
					.toString()
				+ "$"
				+ clTool
				+ "$" // 作业工具
				+ pjHeGe
				+ "$" // 是否合格
				+ gglat
				+ "$"
				+ gglng
				+ "$"
				+ paiSj
				+ "$"
				+ zhaopian_path
				+ "&"
				+ zhaopian_path5 // 照片路径
				+ "$0$"
				+ edit_sjhangju.getText().toString() + "$&&$" + edit_changdu.getText().toString() + "$" +
						edit_kuandu.getText().toString() + "$" +
				edit_ptmushu.getText().toString() + "$" + edit_ptshendu.getText().toString() + "$" +
				edit_bcsm.getText().toString();
			
			
			SharedPreferences bulu_share = getSharedPreferences("dikuaibuluidarr", MODE_PRIVATE);
			// Key "dikuaibuluid" holds the ids of plots saved in this mode, joined by ";".
			String bulu_res = bulu_share.getString("dikuaibuluid", "");
			Editor bulu_editor = bulu_share.edit();
			if(bulu_res.equals("")){
				bulu_editor.putString("dikuaibuluid", chuan_dkid);
			}else{
				// Whole-id test on the ";"-joined list, so an id already listed is not added twice.
				if(!(";"+bulu_res+";").contains(";"+chuan_dkid+";")){
				// Example: with the list "12;3" and id "1", ";12;3;" does not contain ";1;", so
				// the list becomes "12;3;1".
				bulu_res = bulu_res+";"+chuan_dkid;
				bulu_editor.putString("dikuaibuluid", bulu_res);
				}
			}
			bulu_editor.commit();
			}
			
							
			Editor zjxxsEdit = zjxxShare.edit();
			// The first record is stored alone; later ones are appended after ";", and the flag
			// list gets a matching ";0", so flags "0" become "0;0" on the second save.
			if (zjxxs.equals("")) {
				zjxxsEdit.putString("zjxx", zhijianins);
				zjxxsEdit.putString("zjxx_biaozhi", "0");

			} else {
				zjxxs = zjxxs + ";" + zhijianins;
				zjxxsEdit.putString("zjxx", zjxxs);

				zjxx_biaozhi = zjxx_biaozhi + ";" + 0;
				zjxxsEdit.putString("zjxx_biaozhi", zjxx_biaozhi);
			}

			// commit() writes synchronously, so the record is stored before finish() closes the
			// screen.
			zjxxsEdit.commit();
			
			Toast.makeText(LiXianZhiJianActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			
			finish();

		} else if (id == R.id.dikuaizhijian_button) {//拍照1
			// The camera app writes the full-size image straight to camera_path/photo_name through
			// EXTRA_OUTPUT. Both buttons use request code 101, so bzPaiZhao alone tells
			// onActivityResult which slot the result fills.
			bzPaiZhao= "1";
			// 调用摄像头拍照
			Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
			File path1 = new File(camera_path);
			if (!path1.exists()) {
				path1.mkdirs();
			}

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			java.util.Date datez = new java.util.Date(System
					.currentTimeMillis());
			// The name is "MT" plus the current time to the second in yyyyMMddHHmmss form, plus
			// ".jpg".
			photo_name = "MT" + format.format(datez) + ".jpg";
			File file = new File(path1, photo_name);
			itent_pai.putExtra("orientation", 0);

			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// 跳转到系统摄像头，并且返回图片值
			startActivityForResult(itent_pai, 101);

		} else if (id == R.id.dikuaizhijain_image) {
			// Shows the thumbnail's drawable in the full-screen view, or a default image if no
			// photo exists yet; tapping that view hides it again.
			bigImageview.setVisibility(View.VISIBLE);
			if(zhaopian_path.equals("")){
				bigImageview.setBackgroundResource(R.drawable.moren);
			}else{
			bigImageview.setBackgroundDrawable(image_zhaopian.getDrawable());
			}
			
		} else if (id == R.id.dikuaizhijian_button5) {//拍照5
			bzPaiZhao= "5";
			// 调用摄像头拍照
			Intent itent_pai5 = new Intent("android.media.action.IMAGE_CAPTURE");
			File path5 = new File(camera_path);
			if (!path5.exists()) {
				path5.mkdirs();
			}

			SimpleDateFormat format5 = new SimpleDateFormat("yyyyMMddHHmmss");
			java.util.Date datez5 = new java.util.Date(System
					.currentTimeMillis());
			photo_name = "MT" + format5.format(datez5) + ".jpg";
			File file5 = new File(path5, photo_name);
			itent_pai5.putExtra("orientation", 0);

			itent_pai5.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file5));
			// 跳转到系统摄像头，并且返回图片值
			startActivityForResult(itent_pai5, 101);

		} else if (id == R.id.dikuaizhijain_image5) {
			bigImageview.setVisibility(View.VISIBLE);
			if(zhaopian_path5.equals("")){
				bigImageview.setBackgroundResource(R.drawable.moren);
			}else{
			bigImageview.setBackgroundDrawable(image_zhaopian5.getDrawable());
			}
			
		} else if (id == R.id.dikuaizhijian_bigimage) {
			bigImageview.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 判断手机是否插入sd卡，且应用程序是否有权限访问
		if (resultCode == RESULT_OK) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// 将保存在本地的图片取出并缩小

				Bitmap bit = compressImageFromFile(camera_path + "/"
						+ photo_name);
				// bit is the camera file decoded at reduced size by compressImageFromFile; null
				// means the file could not be read.
				if (bit == null) {
					Toast.makeText(LiXianZhiJianActivity.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
					return;
				}

				// 复制一份可修改的bitmap，与原图宽高相同
				Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);

				// 构建一个画框
				Canvas mCanvas = new Canvas(newBit);

				// 把原始图片绘制到画框中
				mCanvas.drawBitmap(bit, 0, 0, null);

				// 设置文字水印画笔
				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				// The watermark is drawn on a mutable RGB_565 copy, as "坐标: lng,lat" to four
				// decimals, at x 20 and 30 pixels above the bottom edge of the downsampled image.
				textPaint.setColor(Color.RED);
				textPaint.setTextSize(26);

				// 设置字体
				String familyName = "宋体";
				Typeface font = Typeface.create(familyName, Typeface.BOLD);
				textPaint.setTypeface(font);

				// 文字左对齐
				textPaint.setTextAlign(Align.LEFT);

				// 画出坐标水印
				mCanvas.drawText("坐标: " + String.format("%.4f", Double.parseDouble(chuan_lng)) + ","
						+ String.format("%.4f", Double.parseDouble(chuan_lat)),
						20, bit.getHeight() - 30, textPaint);

				mCanvas.save(Canvas.ALL_SAVE_FLAG);// 保存画布
				mCanvas.restore();

				// 回收bit
				if (!bit.isRecycled()) {
					// bit is no longer needed once it has been copied and drawn, so its memory is
					// released before the file is written.
					bit.recycle(); // 回收图片所占的内存
					System.gc();
				}

				File dir = new File(camera_path);
				if (!dir.exists()) {
					dir.mkdir();
				}
				File file = new File(dir, photo_name);

				// 输出文件
				BufferedOutputStream bos;
				try {

					// The stamped copy replaces the camera's full-size file as JPEG at quality 70,
					// so the stored photo is the downsampled image. Write exceptions are only
					// printed, and the path is still recorded below.
					bos = new BufferedOutputStream(new FileOutputStream(file));
					newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);// 把数据写入文件
					bos.flush();
					bos.close();// 记得关闭流

				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// bzPaiZhao decides which slot gets the path, the retake label and a thumbnail
				// decoded again from the file just written.
				if (bzPaiZhao.equals("1")) {
					button.setText("重拍");
					button.setBackgroundResource(R.drawable.button_selector3);
					zhaopian_path = camera_path+ "/" + photo_name;
					image_zhaopian.setImageBitmap(compressImageFromFile(zhaopian_path));
				} else if (bzPaiZhao.equals("5")) {
					button5.setText("重拍");
					button5.setBackgroundResource(R.drawable.button_selector3);
					zhaopian_path5 = camera_path+ "/" + photo_name;
					image_zhaopian5.setImageBitmap(compressImageFromFile(zhaopian_path5));
				}
				MyLog.e("tag", "照片的路径:" + file.getPath());

				if (!newBit.isRecycled()) {
					newBit.recycle(); // 回收图片所占的内存
					newBit = null;
					System.gc();
				}
				if (!bit.isRecycled()) {
					bit.recycle(); // 回收图片所占的内存
					bit = null;
					System.gc();
				}

			} else {
				Toast.makeText(LiXianZhiJianActivity.this, "sd卡不存在", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// 根据路径获得图片并压缩返回bitmap用于显示
	@SuppressWarnings("deprecation")
	private Bitmap compressImageFromFile(String srcPath) {
		try {
			// Two passes: the first decodes only the image size into newOpts, and the second
			// decodes the pixels with inSampleSize set to the ratio computed from that size.
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);

			int h, w;

			// Ratios use integer division against 640x480, with the longer side compared to 640. A
			// 3000x4000 portrait gives h = 4000/640 = 6 and w = 3000/480 = 6.
			if (newOpts.outHeight > newOpts.outWidth) {
				h = (int) Math.ceil(newOpts.outHeight / 640);// 设置采样率
				w = (int) Math.ceil(newOpts.outWidth / 480);// 设置采样率
			} else {
				h = (int) Math.ceil(newOpts.outHeight / 480);// 设置采样率
				w = (int) Math.ceil(newOpts.outWidth / 640);// 设置采样率
			}

			int be = 0;// 缩放比
			// The smaller ratio is taken, so neither side is divided below its 640 or 480 target.
			if (h >= w) {
				be = w;
			} else {
				be = h;
			}

			// A ratio of 0 occurs when either side is below its target, e.g. a 600x400 image gives
			// 400/480 = 0, and falls back to sample size 3.
			if (be > 0) {
				newOpts.inSampleSize = be;
			} else {
				newOpts.inSampleSize = 3;
			}

			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;

			// A missing file makes this constructor throw, and the method then returns null; a
			// file that cannot be decoded also yields null from decodeStream.
			FileInputStream fis = new FileInputStream(srcPath);

			// 按采样率解码图片
			Bitmap bitmap = BitmapFactory.decodeStream(fis, null, newOpts);
			fis.close();

			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}
}
