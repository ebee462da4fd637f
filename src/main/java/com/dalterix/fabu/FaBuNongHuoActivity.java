/*
 * Collects a farm-work request from a form, sends its attachments one at a time to the server,
 * then posts the whole request as a draft or as published. onCreate reads the account id from the
 * preferences that match the "ishzs" extra, sets up the two spinners and, when online, fetches the
 * work-type and crop lists on a thread and fills the spinners through a main-thread handler. Up to
 * four photo or voice attachments are kept in two parallel lists: a kind label and a local path.
 * On submit, uploadImage and handler_psucc call each other in turn, adding each stored name to
 * upImagePathStr, and the last step calls httpUpDateFaBu. Network work runs on plain threads, and
 * every result comes back through Handler fields that update the UI.
 */
package com.dalterix.fabu;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.hezuosheguanli.HeZuoSheNongTianBiaoJiActivity;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.UploadImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable view on the form, switching on the view id, so each new
 * control must be added both as a listener and as a case.
 */
public class FaBuNongHuoActivity extends Activity implements OnClickListener{

	private ImageView blackImage;
	private View blackView;
	private TextView biaotiText;
	private EditText edit_fzrname, edit_fzrphone, edit_zygm, edit_weizhi, edit_dikuai, edit_zysm;
	private Spinner spinner_zylx, spinner_zwzl;
	private Button bu_zystarttime, bu_zyendtime,bu_caogao, bu_fabu;
	private ImageView imbu_xqwz, imbu_xqdk, imbu_xiala;
	private RadioGroup mRadioGroup;
	private LinearLayout fujianLinear,fjcamareLinear,fjsyLinear,fjxcLinear,fjdocLinear;
	/**
	 * Tracks whether the attachment panel is shown; the dropdown arrow flips it and sets
	 * fujianLinear to VISIBLE or GONE to match.
	 */
	private boolean isFJOpen = false;
	private ImageView imageView1,imageView2,imageView3,imageView4,bigImageview;
	/**
	 * Order source sent as "ordersource": "0" for a new order and "1" for a back-filled one, set
	 * by the radio group and starting at "0".
	 */
	private String ddly = "0";
	/**
	 * uid is the account id read in onCreate; chuan_ishzs is the "ishzs" extra, where "0" selects
	 * the farmer account store and any other value the co-op store.
	 */
	private String uid, chuan_ishzs;
	private String fuwuqi_url;
	/**
	 * Plot id returned by the plot picker (request code 8); it stays unset unless a plot is picked
	 * and is sent as "zydkid".
	 */
	private String zydkid;
	/**
	 * Kind label of each attachment, "照片" for a photo or "声音文件" for a voice clip; index i
	 * describes the same attachment as index i of fjimageList.
	 */
	private List<String> fjnameList;
	/**
	 * Local file path of each attachment, in the order added. Its size decides which thumbnail
	 * slot is filled, and the adding paths stop at four.
	 */
	private List<String> fjimageList;
	private ProgressBar proBar;
	private Calendar cal;  
	/**
	 * "1" when publishing and "0" when saving a draft; set before the upload starts and read later
	 * by the success and failure handlers to pick the toast text.
	 */
	private String fbstate;
	/**
	 * Today's date, read once by getDate and used as the starting date of both date pickers.
	 */
	int mYear,mMonth,mDay; 
	private String camera_path = Environment.getExternalStorageDirectory()+"/jsb_image"; //文件路径
	/**
	 * Name of the latest camera or voice file. The camera result (101) and the stop-recording
	 * button rebuild the full path from it, so it must not change between the start and the end of
	 * a capture.
	 */
	private String photo_name; //拍照图片名称
	/**
	 * Server-side names of uploaded attachments, joined with commas in upload order, e.g.
	 * "a.jpg,b.amr"; httpUpDateFaBu splits it again and pairs each part with fjnameList by index.
	 */
	private String upImagePathStr = "";              //上传成功的图片名称
	private String xzzylxid, xzzwzlid;//选择的作业类型id和作物种类id
	//定义多媒体
	private MediaRecorder mr; //音频录制
	private MediaPlayer mp; //音频播放器
	private ProgressDialog voiceRecordDialog;
	private Timer voiceRecordTimer; //录音计时器
	
	
	/**
	 * Set to false when a recording starts; voiceRecordHandler updates the elapsed-seconds text
	 * only while it is false.
	 */
	private boolean successFlag = false;
	/**
	 * Seconds counted by the recording timer; reset to 0 for each new recording.
	 */
	private int recordSec = 0;
	
	private SimpleAdapter zylxAdapter=null; //存放作业类型控件存放的变量
	private SimpleAdapter zwzlAdapter=null; //存放作物种类控件存放的变量
	/**
	 * Name lists and id lists are filled in the same loop in httpZWZLData, so spinner position i
	 * maps to id i in the matching id list.
	 */
	private List<String> zylxAdataList = new ArrayList<String>();
	private List<String> zwzldataList = new ArrayList<String>();
	private List<String> zylxAdataidList = new ArrayList<String>();
	private List<String> zwzldataidList = new ArrayList<String>();
	/**
	 * Spinner rows, one map per name with the key "title" that the SimpleAdapter binds to the row
	 * text view.
	 */
	private List<Map<String, Object>> zylxList = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> zwzlList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Thumbnail bitmaps for slots 1 to 4, kept so a click on a photo thumbnail can show it in the
	 * large view.
	 */
	private Bitmap bitmap1,bitmap2,bitmap3,bitmap4;
	
	/**
	 * Chosen location from the position picker (request code 7); if none is picked they stay 0.0
	 * and are sent as "0.0".
	 */
	private double xqlat,xqlng; //需求的经纬度
	private String xqwzstr; //需求位置的名称
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabu_fabunonghuo);
		
		// Adds this activity to the static list held by CloseActivityClass.
		CloseActivityClass.activityList.add(this);
		
		Intent intent = getIntent();
		chuan_ishzs = intent.getStringExtra("ishzs");
		PublicClass publicclass = new PublicClass();
		fuwuqi_url = publicclass.TDFUWUQI;
		
		// Farmer accounts read "userid" from "zhuce_nongyou"; co-op accounts read "userid2" from
		// "hzszhlogin_success". A missing key gives an empty uid.
		if(chuan_ishzs.equals("0")){
			//它是农友，
			SharedPreferences spf_token = getSharedPreferences("zhuce_nongyou", MODE_PRIVATE); 
			uid = spf_token.getString("userid",""); //获取到注册成功之后的用户id
		}else{
			//它是合作社账户
			SharedPreferences spf_token = getSharedPreferences("hzszhlogin_success", MODE_PRIVATE); 
			uid = spf_token.getString("userid2",""); //获取到注册成功之后的用户id
		}
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("发布农活");
		
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		
		fjnameList = new ArrayList<String>();
		fjimageList = new ArrayList<String>();
		
		edit_fzrname = (EditText)findViewById(R.id.fabu_fabunonghuo_editfzrlname);
		edit_fzrphone = (EditText)findViewById(R.id.fabu_fabunonghuo_editfzrldianhua);
		spinner_zylx = (Spinner)findViewById(R.id.fabu_fabunonghuo_spinnerzylx);
		spinner_zwzl = (Spinner)findViewById(R.id.fabu_fabunonghuo_spinnerzwzl);
		edit_zygm = (EditText)findViewById(R.id.fabu_fabunonghuo_editzygm);
		bu_zystarttime = (Button)findViewById(R.id.fabu_fabunonghuo_starttimeBu);
		bu_zyendtime = (Button)findViewById(R.id.fabu_fabunonghuo_endtimeBu);
		edit_weizhi = (EditText)findViewById(R.id.fabu_fabunonghuo_editzywz);
		edit_dikuai = (EditText)findViewById(R.id.fabu_fabunonghuo_edizydk);
		imbu_xqwz = (ImageView)findViewById(R.id.fabu_fabunonghuo_xwzbu);
		imbu_xqdk = (ImageView)findViewById(R.id.fabu_fabunonghuo_tzbu);
		mRadioGroup = (RadioGroup)findViewById(R.id.nongjiguanlitianjia_radiogroup);
		edit_zysm = (EditText)findViewById(R.id.fabu_fabunonghuo_editzysm);
		imageView1=(ImageView)findViewById(R.id.nongjiguanlitianjia_image1);
		imageView2=(ImageView)findViewById(R.id.nongjiguanlitianjia_image2);
		imageView3=(ImageView)findViewById(R.id.nongjiguanlitianjia_image3);
		imageView4=(ImageView)findViewById(R.id.nongjiguanlitianjia_image4);
		bigImageview=(ImageView)findViewById(R.id.nongjiguanlitianjia_bigimageview);
		bu_caogao = (Button)findViewById(R.id.fabujishi_chulibutton);
		bu_fabu = (Button)findViewById(R.id.fabu_fabunonghuo_fabuBu);
		imbu_xiala = (ImageView)findViewById(R.id.fabujishi_xialaimage);
		blackView = findViewById(R.id.fabu_fabunonghuo_blackview);
		proBar = (ProgressBar)findViewById(R.id.fabu_fabunonghuo_probar);
		fujianLinear = (LinearLayout)findViewById(R.id.fabujishi_fujian);
		fjcamareLinear = (LinearLayout)findViewById(R.id.fujian_paizhaoimageview);
		fjsyLinear = (LinearLayout)findViewById(R.id.fujian_shengyinimageview);
		fjxcLinear = (LinearLayout)findViewById(R.id.fujian_xiangceimageview);
		fjdocLinear = (LinearLayout)findViewById(R.id.fujian_wendangimageview);
		
		bu_zystarttime.setOnClickListener(this);
		bu_zyendtime.setOnClickListener(this);
		imbu_xqwz.setOnClickListener(this);
		imbu_xqdk.setOnClickListener(this);
		bu_fabu.setOnClickListener(this);
		bu_caogao.setOnClickListener(this);
		imbu_xiala.setOnClickListener(this);
		fjcamareLinear.setOnClickListener(this);
		fjsyLinear.setOnClickListener(this);
		fjxcLinear.setOnClickListener(this);
		fjdocLinear.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		bigImageview.setOnClickListener(this);
		
		// Only the two known radio ids change ddly; any other id leaves the previous value.
		mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.nongjiguanlitianjia_radio1:
					ddly = "0"; //订单来源是new
					break;
				case R.id.nongjiguanlitianjia_radio2:
					ddly = "1"; //订单来源是补录的
					break;
				}
				
			}
		});
		
		// Order matters here: the adapters must exist before the fetch, because handler_sxdatasucc
		// fills their backing lists and calls notifyDataSetChanged.
		getDate();
		
		zhengLiSpinner();
		
		//判斷是否有網絡
		if(isNetConnected(this) == false){
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}else{
			httpZWZLData();
		}
	}
	
	/**
	 * Captures the current year, the 0-based month and the day of month as the pickers' starting
	 * date.
	 */
	private void getDate() {

		cal = Calendar.getInstance();   
		mYear = cal.get(Calendar.YEAR);  
		mMonth = cal.get(Calendar.MONTH);     
		mDay = cal.get(Calendar.DAY_OF_MONTH);   
	
	}
	
	/**
	 * Binds both spinners to initially empty row lists; the rows appear only after the fetched
	 * data arrives.
	 */
	private void zhengLiSpinner() {
		zylxAdapter = new SimpleAdapter(this, zylxList, R.layout.item_spinner,
				new String[] { "title" }, new int[] { R.id.item_spinner_textView });
		zwzlAdapter = new SimpleAdapter(this, zwzlList, R.layout.item_spinner,
				new String[] { "title" }, new int[] { R.id.item_spinner_textView });
		
		spinner_zylx.setAdapter(zylxAdapter);
		spinner_zwzl.setAdapter(zwzlAdapter);
		spinner_zylx.setSelection(0, true);
		spinner_zwzl.setSelection(0, true);
		spinner_zylx.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks up the id at the same index as the chosen name, so the name and id lists
				// must stay the same length and order.
				xzzylxid = zylxAdataidList.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner_zwzl.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				xzzwzlid = zwzldataidList.get(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.fabu_fabunonghuo_starttimeBu: //开始时间
			// DatePicker months are 0-based, so 1 is added: month index 2 shows as 3. The text is
			// year-month-day with no zero padding.
			OnDateSetListener listener= new OnDateSetListener() {    //用哪种监听要看清楚是哪个选择日期的控件
				public void onDateSet(DatePicker dp, int year, int month,int dayOfMonth) {
					bu_zystarttime.setText(year +"-"+ (month + 1) +"-"+ dayOfMonth);
					}
				 };
			// Theme 0 uses the default dialog theme; the picker opens on today's date from
			// getDate.
			DatePickerDialog dialog= new DatePickerDialog(FaBuNongHuoActivity.this,0,listener,mYear, mMonth, mDay);
			dialog.show();
			break;
		case R.id.fabu_fabunonghuo_endtimeBu: //结束时间
			OnDateSetListener listener2= new OnDateSetListener() {    //用哪种监听要看清楚是哪个选择日期的控件
				public void onDateSet(DatePicker dp, int year, int month,int dayOfMonth) {
					bu_zyendtime.setText(year +"-"+ (month + 1) +"-"+ dayOfMonth);
					}
				 };
			DatePickerDialog dialog2= new DatePickerDialog(FaBuNongHuoActivity.this,0,listener2,mYear, mMonth, mDay);
			dialog2.show();
			break;
		case R.id.fabu_fabunonghuo_xwzbu: //作业位置
			Intent ii_xwz = new Intent(this,XuanQuWeiZhiActivity.class);
			// Request code 7 is handled in onActivityResult, which reads xqlat, xqlng and xqwzstr
			// from the returned intent.
			startActivityForResult(ii_xwz, 7);
			break;
		case R.id.fabu_fabunonghuo_tzbu: //作业地块

			Intent ii_zydk = new Intent(this,HeZuoSheNongTianBiaoJiActivity.class);
			
			// The "bz" extra tells the plot screen whether the caller is a farmer ("nyfabu") or a
			// co-op ("hzsfabu").
			if(chuan_ishzs.equals("0")){
				//它是农友
				ii_zydk.putExtra("bz", "nyfabu");
			}else{
				//它是合作社
				ii_zydk.putExtra("bz", "hzsfabu");
			}
			// Request code 8 returns "zydkid" and the plot text "xqzydk".
			startActivityForResult(ii_zydk,8);
			break;
		case R.id.fabu_fabunonghuo_fabuBu: //发布
			// Publishing checks connectivity, then each field in turn; the first failed check
			// shows its toast and stops.
			if(isNetConnected(this) == false){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(edit_fzrname.getText().toString().length() == 0){
					Toast.makeText(this, "负责人姓名不能为空", Toast.LENGTH_LONG).show();
					return;
				}else if(edit_fzrphone.getText().toString().length() == 0){
					Toast.makeText(this, "负责人电话不能为空", Toast.LENGTH_LONG).show();
					return;
				}else if(edit_zygm.getText().toString().length() == 0){
					Toast.makeText(this, "作业规模不能为空", Toast.LENGTH_LONG).show();
					return;
				}else if(bu_zystarttime.getText().toString().equals("开始时间")){
					Toast.makeText(this, "请选择作业开始时间", Toast.LENGTH_LONG).show();
					return;
				}else if(bu_zyendtime.getText().toString().equals("结束时间")){
					Toast.makeText(this, "请选择作业结束时间", Toast.LENGTH_LONG).show();
					return;
				}else if(edit_weizhi.getText().toString().length() == 0 && edit_dikuai.getText().toString().length() == 0){
					Toast.makeText(this, "作业位置和作业地块至少选择一个", Toast.LENGTH_LONG).show();
					return;
				}else if(edit_zysm.getText().toString().length() == 0){
					Toast.makeText(this, "主要说明不能为空", Toast.LENGTH_LONG).show();
					return;
				}else{
					// "1" marks a publish. The overlay and progress bar stay shown until a success
					// or failure handler hides them.
					fbstate="1";
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					
					//开始上传附件信息
					if(fjimageList.size() == 0){
						httpUpDateFaBu(); //它没有上传照片的情况
					}else{
						uploadImage(fjimageList.get(0));
					}
					
				}
			}
			break;
		// Same checks and upload path as publishing; the only difference is fbstate "0", which
		// saves a draft.
		case R.id.fabujishi_chulibutton: //草稿
			if(isNetConnected(this) == false){
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(edit_fzrname.getText().toString().length() == 0){
					Toast.makeText(this, "负责人姓名不能为空", Toast.LENGTH_LONG).show();
					return;
				}else if(edit_fzrphone.getText().toString().length() == 0){
					Toast.makeText(this, "负责人电话不能为空", Toast.LENGTH_LONG).show();
					return;
				}else if(edit_zygm.getText().toString().length() == 0){
					Toast.makeText(this, "作业规模不能为空", Toast.LENGTH_LONG).show();
					return;
				}else if(bu_zystarttime.getText().toString().equals("开始时间")){
					Toast.makeText(this, "请选择作业开始时间", Toast.LENGTH_LONG).show();
					return;
				}else if(bu_zyendtime.getText().toString().equals("结束时间")){
					Toast.makeText(this, "请选择作业结束时间", Toast.LENGTH_LONG).show();
					return;
				}else if(edit_weizhi.getText().toString().length() == 0 && edit_dikuai.getText().toString().length() == 0){
					Toast.makeText(this, "作业位置和作业地块至少选择一个", Toast.LENGTH_LONG).show();
					return;
				}else if(edit_zysm.getText().toString().length() == 0){
					Toast.makeText(this, "主要说明不能为空", Toast.LENGTH_LONG).show();
					return;
				}else{
					fbstate="0";
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					
					//开始上传附件信息
					if(fjimageList.size() == 0){
						httpUpDateFaBu(); //它没有上传照片的情况
					}else{
						uploadImage(fjimageList.get(0));
					}
					
				}
			}
			break;
		case R.id.fabujishi_xialaimage: //显示或者不显示
			if(isFJOpen == true){
				isFJOpen = false;
				fujianLinear.setVisibility(View.GONE);
			}else{
				isFJOpen = true;
				fujianLinear.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.fujian_paizhaoimageview:   //拍照
			// All three add paths (camera, voice, album) refuse once four attachments exist,
			// matching the four thumbnail slots.
			if(fjimageList.size()==4){
				Toast.makeText(this, "附件已达上限", Toast.LENGTH_LONG).show();
				return;
			}
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
			if (!path1.exists()) {
				// Creates the image folder so the camera app can write into it.
				path1.mkdirs();
			}
			//时间格式化时间戳名称
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());  //当前时间
			// File names are "MT" plus a second-resolution timestamp, e.g. MT followed by 14
			// digits and ".jpg".
			photo_name = "MT" + dateformat.format(date) + ".jpg";
			File file = new File(path1, photo_name);

			itent_pai.putExtra("orientation",0);
			// EXTRA_OUTPUT makes the camera write the full-size image to this file, which the 101
			// branch of onActivityResult then reads back from camera_path plus photo_name.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

			 startActivityForResult(itent_pai,101);    //照相成功返回
			break;
		case R.id.fujian_shengyinimageview:   //声音
			if(fjimageList.size()==4){
				Toast.makeText(this, "附件已达上限", Toast.LENGTH_LONG).show();
				return;
			}
			//获取sd卡状态
			String sdcardFile = Environment.getExternalStorageState();

			// Recording needs mounted external storage, because the clip is written under
			// camera_path.
			if (sdcardFile.equals(Environment.MEDIA_MOUNTED)) {
				
				//时间格式化时间戳名称
				SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date2 = new Date(System.currentTimeMillis()); // 当前时间
				// The ".amr" extension matches the AMR_NB output format set in recordVoice.
				photo_name = "MT" + dateformat2.format(date2) + ".amr";
				
				// 录音文件
				File voiceFile = new File(camera_path + "/" + photo_name);
				
				//录制
				recordVoice(voiceFile);
				
				//设置一个等待框
				voiceRecordDialog = new ProgressDialog(this);
				// A new recording resets the flag and the second counter so the dialog starts from
				// "0 秒".
				successFlag = false;
				recordSec = 0;
				
				voiceRecordDialog.setTitle("正在录音");
				voiceRecordDialog.setMessage("0 秒");
				
				voiceRecordDialog.setIndeterminateDrawable(null);
				// Stopping the recording finalizes the file, closes the dialog and stops the timer
				// before the clip is added as an attachment.
				voiceRecordDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "停止录音",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int i) {
								//结束录音
								closeMr();
								voiceRecordDialog.cancel();
									if(voiceRecordTimer != null){
										voiceRecordTimer.cancel();
										voiceRecordTimer = null;
									}
									
									File imageFile = new File(camera_path + "/" + photo_name);
									try {
										// 建立文件
										File tempfile = new File(imageFile.getCanonicalPath());
										//文件大小
										long fileS = tempfile.length();
										String.format("%.2f", fileS / 1000.0);
										
										//在集合中加入声音元素
										fjimageList.add(camera_path + "/" + photo_name);
										// The clip takes the slot equal to the new list size: with
										// one photo already present, the clip becomes item 2 and
										// shows in imageView2 with the voice icon.
										fjnameList.add("声音文件");
										
										//加入到控件中
										switch (fjnameList.size()) {
										case 1:
											imageView1.setBackgroundResource(R.drawable.shengyin);
											imageView1.setVisibility(View.VISIBLE);
											break;
										case 2:
											imageView2.setBackgroundResource(R.drawable.shengyin);
											imageView2.setVisibility(View.VISIBLE);
											break;
										case 3:
											imageView3.setBackgroundResource(R.drawable.shengyin);
											imageView3.setVisibility(View.VISIBLE);
											break;
										case 4:
											imageView4.setBackgroundResource(R.drawable.shengyin);
											imageView4.setVisibility(View.VISIBLE);
											break;
										}
									} catch (IOException e) {
										e.printStackTrace();
									}
							}
						});
				voiceRecordDialog.show();
				
				// 录音计时器
				if(voiceRecordTimer != null){
					voiceRecordTimer.cancel();
					voiceRecordTimer = null;
				}
				voiceRecordTimer = new Timer();
				TimerTask timeoutTask = new TimerTask() {
					public void run() {
						recordSec ++;
						Message mess = new Message();
						mess.obj = recordSec + " 秒";
						mess.what = 1;
						voiceRecordHandler.sendMessage(mess);
					}
				};
				// Ticks every 1000 ms after a first 1000 ms delay; the ticks run off the main
				// thread, so text changes go through voiceRecordHandler.
				voiceRecordTimer.schedule(timeoutTask, 1000, 1000);
			}else{
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
				return;
			}
			
			
			break;
		case R.id.fujian_wendangimageview:   //文档
			Toast.makeText(this, "暂不支持", Toast.LENGTH_LONG).show();
			break;
		case R.id.fujian_xiangceimageview:    //相册
			if(fjimageList.size()==4){
				Toast.makeText(this, "附件已达上限", Toast.LENGTH_LONG).show();
				return;
			}
			// Opens an image picker limited to JPEG; the result comes back as request code 102.
			Intent intent_xc = new Intent(Intent.ACTION_PICK);
			intent_xc.setType("image/jpeg");
	        startActivityForResult(intent_xc, 102);
			break;
			
			//查看大图
		case R.id.nongjiguanlitianjia_image1: //第一张图片
			// Thumbnail clicks use the kind label: photos show the stored bitmap full size and
			// voice clips play from their path.
			if(fjnameList.get(0).equals("照片")){
				//显示大图
				bigImageview.setVisibility(View.VISIBLE);
		        bigImageview.setImageBitmap(bitmap1);    //设置Bitmap
			}else{
				//播放声音
				playSound(fjimageList.get(0));
			}
			break;
		case R.id.nongjiguanlitianjia_image2:
			if(fjnameList.get(1).equals("照片")){
				//显示大图
				bigImageview.setVisibility(View.VISIBLE);
		        bigImageview.setImageBitmap(bitmap2);    //设置Bitmap
			}else{
				//播放声音
				playSound(fjimageList.get(1));
			}
			break;
		case R.id.nongjiguanlitianjia_image3:
			if(fjnameList.get(2).equals("照片")){
				//显示大图
				bigImageview.setVisibility(View.VISIBLE);
		        bigImageview.setImageBitmap(bitmap3);    //设置Bitmap
			}else{
				//播放声音
				playSound(fjimageList.get(2));
			}
			break;
		case R.id.nongjiguanlitianjia_image4:
			if(fjnameList.get(3).equals("照片")){
				//显示大图
				bigImageview.setVisibility(View.VISIBLE);
		        bigImageview.setImageBitmap(bitmap4);    //设置Bitmap
			}else{
				//播放声音
				playSound(fjimageList.get(3));
			}
			break;
		case R.id.nongjiguanlitianjia_bigimageview: //大图点击
			// Dropping the image before hiding the large view lets its bitmap reference go.
			bigImageview.setImageDrawable(null);    //清除图片
			System.gc();
			bigImageview.setVisibility(View.GONE);    //隐藏大图
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//判断是否是请求的编号
		if((requestCode == 7 || requestCode == 8) && data == null){
			return;
		}
		if(requestCode == 7){
			xqlat = data.getDoubleExtra("xqlat", 0);
			xqlng = data.getDoubleExtra("xqlng", 0);
			xqwzstr = data.getStringExtra("xqwzstr"); //获取到需求地址
			edit_weizhi.setText(xqwzstr);
			return;
		}else if(requestCode == 8){
			zydkid = data.getStringExtra("zydkid");
			String xqzydk = data.getStringExtra("xqzydk");
			edit_dikuai.setText(xqzydk);
			return;
		}
		
		// Camera and album results are handled only on RESULT_OK, so a cancelled capture adds
		// nothing.
		if (resultCode == RESULT_OK) {
			//获取sd卡状态
			String sdcardFile2 = Environment.getExternalStorageState();
			if(!sdcardFile2.equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
				return;
			}
			Bitmap bit=null;
			switch (requestCode) {
			case 101:
                // Decodes a reduced copy of the captured file; a null result means the file could
                // not be read.
                bit = compressImageFromFile(camera_path + "/" + photo_name);
                if (bit == null) {
                    Toast.makeText(this, "照片读取失败", Toast.LENGTH_LONG).show();
                    return;
                }
                File dir = new File(camera_path);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = new File(dir, photo_name);
                try {
                    // Overwrites the captured file with the reduced bitmap at JPEG quality 70, so
                    // the file later uploaded is the smaller one.
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    //把位图输出到指定的文件中
                    bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);

                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
				
				//控件中存放的图片
				fjimageList.add(camera_path + "/" + photo_name);
				// The path is added before the slot is chosen, so fjnameList.size() now equals the
				// 1-based slot for this photo.
				fjnameList.add("照片");
				//显示到控件中
				switch (fjnameList.size()) {
				case 1:
					imageView1.setBackground(new BitmapDrawable(bit));
					bitmap1 = bit;
					imageView1.setVisibility(View.VISIBLE);
					break;
				case 2:
					imageView2.setBackground(new BitmapDrawable(bit));
					bitmap2 = bit;
					imageView2.setVisibility(View.VISIBLE);
					break;
				case 3:
					imageView3.setBackground(new BitmapDrawable(bit));
					bitmap3 = bit;
					imageView3.setVisibility(View.VISIBLE);
					break;
				case 4:
					imageView4.setBackground(new BitmapDrawable(bit));
					bitmap4 = bit;
					imageView4.setVisibility(View.VISIBLE);
					break;
				}
				
				break;
			case 102:	
            	ContentResolver resolver = getContentResolver();

                /**照片的原始资源地址 */
                Uri originalUri = data.getData();
                //上传照片路径
                Cursor cursor2 = getContentResolver().query(originalUri, null, null, null, null);
                // Gets the album file path from the MediaStore DATA column; if the query returns
                // no cursor, nothing is added to the lists.
                if (cursor2 != null) {
                    cursor2.moveToFirst();
                    String path2 = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Media.DATA));
                    //控件中存放的图片
    				fjimageList.add(path2);
    				fjnameList.add("照片");
                }
				
                try {
                    //获取照片(调用Android api 读取相册图片并显示)
                	Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
					// The bitmap is decoded at full size from the content URI; any failure is
					// silently ignored and no thumbnail is shown.
					if(bitmap != null){
						//显示到控件中
						switch (fjnameList.size()) {
						case 1:
							imageView1.setBackground(new BitmapDrawable(bitmap));
							bitmap1 = bitmap;
							imageView1.setVisibility(View.VISIBLE);
							break;
						case 2:
							imageView2.setBackground(new BitmapDrawable(bitmap));
							bitmap2 = bitmap;
							imageView2.setVisibility(View.VISIBLE);
							break;
						case 3:
							imageView3.setBackground(new BitmapDrawable(bitmap));
							bitmap3 = bitmap;
							imageView3.setVisibility(View.VISIBLE);
							break;
						case 4:
							imageView4.setBackground(new BitmapDrawable(bitmap));
							bitmap4 = bitmap;
							imageView4.setVisibility(View.VISIBLE);
							break;
						}
					}
                } catch (Exception ex) {}
				
				break;
			}
        }
	}
	
	/**
     * 根据路径获得图片信息并按比例压缩，返回bitmap
     */
    private Bitmap compressImageFromFile(String srcPath) {
        // A bounds-only decode reads outWidth and outHeight without loading pixels; the real
        // decode comes later with a sample size.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;//只读边,不读内容
        Bitmap bitmap;
        try {
            FileInputStream is = null;

            BitmapFactory.decodeFile(srcPath, newOpts);

            int heightRatio;
            int widthRatio;

            // Portrait images are compared with 640x480 and landscape ones with 480x640, using
            // integer division: a 2448x3264 portrait gives 3264/640=5 and 2448/480=5.
            if (newOpts.outHeight > newOpts.outWidth) {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
            } else {
                heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
                widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
            }

            // Uses the smaller of the two ratios, so the shorter scaled side stays at or above its
            // target.
            if (heightRatio >= widthRatio) {
                newOpts.inSampleSize = widthRatio;
            } else {
                newOpts.inSampleSize = heightRatio;
            }

            // A ratio of 0, as with any image under 480 pixels on the matching side, falls back to
            // a sample size of 3.
            if (newOpts.inSampleSize > 0)
                newOpts.inSampleSize = newOpts.inSampleSize;
            else
                newOpts.inSampleSize = 3;
            // PreferredConfig是枚举类型，用来控制解码后的质量的高低
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;

            // RGB_565 with purgeable, shareable input lowers the memory used by the decoded
            // bitmap.
            newOpts.inPurgeable = true;
            newOpts.inInputShareable = true;

            newOpts.inJustDecodeBounds = false;//读内容
            is = new FileInputStream(srcPath);

            // The pixel decode streams from the file with the options worked out above.
            bitmap = BitmapFactory.decodeStream(is, null, newOpts);
            is.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the file is missing or cannot be read.
        return null;
    }
    
//-------------------------上传照片----------------------------------	
	 /**
     * 向服务端上传文件
     */
    private void uploadImage(final String zhaopianPath) {
        // Runs the blocking upload on a new thread and reports through handler_pfail or
        // handler_psucc, which run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	String RequestURL = fuwuqi_url+"FileUploadServlet";
                File file = new File(zhaopianPath);
                String res=UploadImageUtil.uploadFile(file, RequestURL);
                MyLog.e("tag", "res:"+res);  //输出返回值
                // The upload helper returns "重新上传" to signal failure, which hides the overlay and
                // shows the retry toast.
                if (res.equals("重新上传")) {
                	handler_pfail.sendEmptyMessage(2);  //上传失败的错误
				}else{
					String[] arr = res.split(",");
					// A good reply has exactly two comma-separated parts; handler_psucc keeps the
					// second part as the stored file name.
					if(arr.length == 2){
						//将照片的名称放到图片框中
						Message mess = new Message();
						mess.obj = res;
						
						// The attachment's position is found by matching the exact list entry
						// object that was passed in, so equal paths stay distinct. This position
						// becomes arg1 and tells the success handler which attachment comes next.
						if(zhaopianPath == fjimageList.get(0)){
							//它是第一张图片
							mess.arg1 = 1;
						}else if(zhaopianPath == fjimageList.get(1)){
							//它是第二张图片
							mess.arg1 = 2;
						}else if(zhaopianPath == fjimageList.get(2)){
							//它是第三张图片
							mess.arg1 = 3;
						}else if(zhaopianPath == fjimageList.get(3)){
							//它是第四张图片
							mess.arg1 = 4;
						}
						handler_psucc.sendMessage(mess);
					}else{
						handler_pfail.sendEmptyMessage(2);  //上传失败的错误
					}
				}
            }
        }).start();
    }
    
   //照片上传失败
    private Handler handler_pfail = new Handler(){
  		// Shared failure path for uploads, empty publish replies and unreadable publish replies:
  		// hides the overlay and asks the user to retry.
  		public void handleMessage(android.os.Message msg) {
  			blackView.setVisibility(View.GONE);
  			proBar.setVisibility(View.GONE);
  			Toast.makeText(FaBuNongHuoActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
  		};
    };
    
    //照片上传成功,拼接上传成功的名称并继续上传
    private Handler handler_psucc = new Handler(){
  		// arg1 is the 1-based position of the file just uploaded. Each branch adds the stored
  		// name, then uploads the next path if the list is longer, or posts the request.
  		public void handleMessage(android.os.Message msg) {
  			String ss = (String)msg.obj;
  			String[] arr = ss.split(",");
  			
  			int arg = msg.arg1;
  			
  			// The first upload replaces upImagePathStr instead of appending to it; later positions
  			// add a comma and the new name.
  			if(arg == 1){
  				//将第一张图片上传成功的结果存放到第一个位置
  				upImagePathStr = arr[1];
  	  			
  	  			//判断它还有没有多余的照片
  	  			if(fjimageList.size()>1){
  	  				//那么开始上传第二张照片
  	  				uploadImage(fjimageList.get(1));
  	  			}else{
  	  				//开始上传到数据库
  	  				httpUpDateFaBu();
  	  			}
  			}else if(arg == 2){
  				//将第二张图片上传成功的结果存放到第二个位置
  				upImagePathStr = upImagePathStr + "," + arr[1];
  	  			
  	  			//判断它还有没有多余的照片
  	  			if(fjimageList.size()>2){
  	  				//那么开始上传第三张照片
  	  				uploadImage(fjimageList.get(2));
  	  			}else{
  	  				//开始上传到数据库
  	  				httpUpDateFaBu();
  	  			}
  			}else if(arg == 3){
  				//将第三张图片上传成功的结果存放到第三个位置
  				upImagePathStr = upImagePathStr + "," + arr[1];
  	  			
  	  			//判断它还有没有多余的照片
  	  			if(fjimageList.size()>3){
  	  				//那么开始上传第四张照片
  	  				uploadImage(fjimageList.get(3));
  	  			}else{
  	  				//开始上传到数据库
  	  				httpUpDateFaBu();
  	  			}
  			}else if(arg == 4){
  				//将第四张图片上传成功的结果存放到第四个位置
  				upImagePathStr = upImagePathStr + "," + arr[1];
  				//直接上传到数据库
  				httpUpDateFaBu();
  			}
  			
  		};
    };
    
//------------------------录音和播放---------------------------------------    
    
    Handler voiceRecordHandler = new Handler() {
		// Runs on the main thread, so it can change the dialog text the timer thread cannot touch
		// directly.
		public void handleMessage(Message msg) {
			String message = msg.obj.toString();
			if (msg.what == 1) {
				if (successFlag == false) {
					voiceRecordDialog.setMessage(message);
				}
			}
		}
	};
    
    private void recordVoice(File file) {
		 
		 // Releases any recorder still open before creating a new one.
		 if (mr != null) {
		     closeMr();
		 }
		   
		 mr = new MediaRecorder(); // Create MediaRecorder   
		
		 // MediaRecorder needs this order: source, then format, then encoder, then output file,
		 // before prepare and start.
		 mr.setAudioSource(MediaRecorder.AudioSource.DEFAULT);   
		 mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  
		 mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
		 mr.setOutputFile(file.getAbsolutePath());   
		   
		 try {   
		        // Create a new file to record into
		        file.getParentFile().mkdirs();
		        file.createNewFile();   
		        mr.prepare();   
		        mr.start();   
		 } catch (IOException e) {   
		        e.printStackTrace();   
		 }   
	}
    
    private void playSound(String path) {
		//关闭声音
    	try {
			// Frees the previous player before replacing it; a release on a player in a bad state
			// is ignored.
			if(mp != null){
				mp.release();
			}
		} catch (IllegalStateException e1) {
		}
    	
		File imageFile = new File(path);
		try {
			// 打开音频文件，并播放
			mp = new MediaPlayer();
			// 获取文件路径
			mp.setDataSource(imageFile.getAbsolutePath());
			// 准备(好)
			mp.prepare();
			// 播放
			mp.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Releases the player once playback ends; the mp field still holds that released player
		// until the next playSound.
		mp.setOnCompletionListener(new OnCompletionListener() {
			// 监听，播放完毕后，会自动回调此方法
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();// 释放
			}
		});
	}
    
    private void closeMr() {
		 if (mr != null) {
            // stop finalizes the file and release frees the recorder; setting mr to null stops a
            // second close from running them again.
            mr.stop();    // stop recording and free up resources   
            mr.release();   
            mr = null;  
		 }   
	}
    
//----------------------判断网络是否连接正常--------------------------------    
	 /** 
     * 判断网络连接是否已开 
     * @param context 
     * @return  true 已打开  false 未打开 
     */
	public boolean isNetConnected(Context context) {
	    // Returns true only when an active network exists, is connected and reports itself
	    // available; a null context gives false.
	    if (context != null) {
	        ConnectivityManager mCnnManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();  
	        if (mNetInfo != null && mNetInfo.isConnected()) {   
	            return mNetInfo.isAvailable();  
	        }  
	    }  
	    return false;  
	}  
	
	
	@Override  
    protected void onDestroy() {  
		// Frees the recorder and player so neither outlives the screen; state errors during
		// cleanup are ignored.
		try {
			closeMr();
			if(mp != null){
				mp.release();
			}
		} catch (IllegalStateException e) {}
		super.onDestroy();
    } 
	
	//----------------------------发布------------------------------------------------
	private void httpUpDateFaBu() {
		// Builds the attachment JSON and form fields on a new thread, posts them, and reports
		// through the publish handlers.
		new Thread(new Runnable(){
			@Override
			public void run() {
				//上传附件信息
				JSONArray fjjson = new JSONArray(); //存放附件信息
				
				// With a single stored name (no comma), the kind of the first attachment picks the
				// key "pic" or "voice".
				if(!upImagePathStr.equals("") && !upImagePathStr.contains(",")){
					try {
						JSONObject obj = new JSONObject();
						
						if(fjnameList.get(0).equals("照片")){
							obj.put("pic", upImagePathStr);
						}else{
							obj.put("voice", upImagePathStr);
						}
						fjjson.put(obj);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}else if(!upImagePathStr.equals("") && upImagePathStr.contains(",")){
					//如果它有多个附件，那么要拆分附件的名称
					String[] imageArr = upImagePathStr.split(",");
					
					// Each split name is paired with the label at the same index: "a.jpg,b.amr"
					// with labels photo, voice gives [{"pic":"a.jpg"},{"voice":"b.amr"}].
					for(int i=0;i<imageArr.length;i++){
						try {
							JSONObject obj = new JSONObject();
							
							if(fjnameList.get(i).equals("照片")){
								obj.put("pic", imageArr[i]);
							}else{
								obj.put("voice", imageArr[i]);
							}
							fjjson.put(obj);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
				
				
//--------------------------------------------------------------------------------------				
				
				String all_url = fuwuqi_url+"XNongJiZuoYe.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// "m" selects the server's save action on XNongJiZuoYe.do.
				params.add(new BasicNameValuePair("m","save"));   //请求方法
				params.add(new BasicNameValuePair("title","农机作业"));   //标题
				params.add(new BasicNameValuePair("fzr", edit_fzrname.getText().toString()));     									//负责人
				params.add(new BasicNameValuePair("fzrdh", edit_fzrphone.getText().toString()));    												//负责人电话
				params.add(new BasicNameValuePair("module", xzzylxid));  								//作业类型
				params.add(new BasicNameValuePair("zwlx", xzzwzlid));    								//作物种类
				params.add(new BasicNameValuePair("zygm", edit_zygm.getText().toString()));            												//作业规模
				// Start and end dates are joined with "至" into one value.
				params.add(new BasicNameValuePair("zydate", bu_zystarttime.getText().toString()+"至"+bu_zyendtime.getText().toString()));//作业起止时间
				params.add(new BasicNameValuePair("zyposition", edit_weizhi.getText().toString()));            												//作业位置
				params.add(new BasicNameValuePair("remark", edit_zysm.getText().toString()));              												//备注 
				params.add(new BasicNameValuePair("lat", ""+xqlat));                   											//纬度
				params.add(new BasicNameValuePair("lng", ""+xqlng));                   											//经度
				params.add(new BasicNameValuePair("u", uid));                        								    //用户id
				// With no uploads the attachment field is sent empty rather than as an empty JSON
				// array.
				if(upImagePathStr.equals("")){
					params.add(new BasicNameValuePair("attachment", ""));                   									//附件数据    
				}else{
					params.add(new BasicNameValuePair("attachment", fjjson.toString()));                   									//附件数据    
				}
				params.add(new BasicNameValuePair("ordersource", ddly));                        						   //订单来源   (0表示新增,1表示补录)
				params.add(new BasicNameValuePair("zydkid", zydkid));                   									   //作业地块ID
				params.add(new BasicNameValuePair("state", fbstate));                   									   //状态（0是草稿，1是发布）
				params.add(new BasicNameValuePair("ishzs", chuan_ishzs));  //1是发布的是合作社账户,0是发布的是农户账户
				
				HttpPostRequest postRe = new HttpPostRequest(FaBuNongHuoActivity.this);
				// The post blocks this worker thread until the server replies.
				String result = postRe.httpPostRequest(all_url, params);
				// An empty or null reply is reported through the failure handler.
				if(result == null || result.length() == 0){
					handler_pfail.sendEmptyMessage(2);
					return;
				}
				try {
					JSONObject obj1 = new JSONObject(result);
					String ztm = obj1.getString("ztm");
					// A status code of "0" means success; any other code is passed to
					// handler_fabufail to show in the toast.
					if(ztm.equals("0")){
						//成功了
						handler_fabusucc.sendEmptyMessage(1);
					}else{
						Message mess = new Message();
						mess.obj = ztm;
						
						handler_fabufail.sendMessage(mess);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that is not valid JSON, or has no "ztm", goes to the shared upload
					// failure handler.
					handler_pfail.sendEmptyMessage(2);
				}
				
			}
		}).start();
	}
	
	//---------------------获取作业类型和作物种类-----------------------------------
 	private void httpZWZLData() {
 		new Thread(new Runnable(){
 			@Override
 			public void run() {
 				// The user id is added to the query string of the lookup request.
 				String all_url = fuwuqi_url+"Nong.do?m=get&u="+uid;
 				HttpGetRequest getRe = new HttpGetRequest(FaBuNongHuoActivity.this);
 				String result = getRe.httpGetRequest(all_url);
 				if(result == null || result.length() == 0){
 					handler_sxdatanull.sendEmptyMessage(1);
 					return;
 				}
 				try {
 					JSONObject obj = new JSONObject(result);
 					String ztm = obj.getString("ztm");
 					if(ztm.equals("0")){
 						//请求成功
 						JSONArray infoArr = obj.getJSONArray("data");
 						// Only the first element of "data" is read; its "zylx" array holds the
 						// work types and "nzw" the crops, each entry with a name and an integer
 						// id.
 						JSONObject interObj = infoArr.getJSONObject(0);
 						//获取到作业类型
 						JSONArray zylxArr = interObj.getJSONArray("zylx");
 						//获取到作物列表
 						JSONArray zwzlArr = interObj.getJSONArray("nzw");
 						
 						for(int i=0;i<zylxArr.length();i++){
 							JSONObject obj2 = zylxArr.getJSONObject(i);
 							zylxAdataList.add(obj2.getString("name"));
 							// Ids arrive as integers and are stored as strings, e.g. 12 becomes
 							// "12", because they are later sent as form values.
 							zylxAdataidList.add(obj2.getInt("id")+"");
 						}
 						for(int i=0;i<zwzlArr.length();i++){
 							JSONObject obj2 = zwzlArr.getJSONObject(i);
 							zwzldataList.add(obj2.getString("name"));
 							zwzldataidList.add(obj2.getInt("id")+"");
 						}
 						
 						//发送成功标识
 						handler_sxdatasucc.sendEmptyMessage(0);
 					}else{
 						Message mess = new Message();
 						mess.obj = ztm;
 						
 						handler_sxdatafail.sendMessage(mess);
 					}
 				} catch (JSONException e) {
 					// A reply that cannot be parsed is only printed to the stack trace; no handler
 					// runs, so the user sees no message.
 					e.printStackTrace();
 				}
 			}
 		}).start();
 	}
     
     /**
      * Shown when the lookup request returns null or an empty body.
      */
     private Handler handler_sxdatanull = new Handler(){
 		public void handleMessage(android.os.Message msg) {
 			Toast.makeText(FaBuNongHuoActivity.this, "请求所需数据返回null", Toast.LENGTH_LONG).show();
 		};
     };
     
     /**
      * Shows the non-zero status code returned by the lookup request.
      */
     private Handler handler_sxdatafail = new Handler(){
 		public void handleMessage(android.os.Message msg) {
 			String ztm = (String)msg.obj;
 			Toast.makeText(FaBuNongHuoActivity.this, "请求所需数据失败,ztm为"+ztm, Toast.LENGTH_LONG).show();
 		};
     };
     
     /**
      * Turns each fetched name into a "title" row so the spinners can show it; both fetched lists
      * are expected to hold at least one entry.
      */
     private Handler handler_sxdatasucc = new Handler(){
 		public void handleMessage(android.os.Message msg) {
 			for(int i=0;i<zylxAdataList.size();i++){
 				Map<String, Object> map1 = new HashMap<String, Object>();
 				map1.put("title", zylxAdataList.get(i));
 				zylxList.add(map1);
 			}
 			for(int i=0;i<zwzldataList.size();i++){
 				Map<String, Object> map2 = new HashMap<String, Object>();
 				map2.put("title", zwzldataList.get(i));
 				zwzlList.add(map2);
 			}
 			// The default selection ids are set here because onItemSelected may not fire for
 			// position 0 once the rows appear.
 			xzzylxid = zylxAdataidList.get(0); //将作业类型初始化
 			xzzwzlid = zwzldataidList.get(0);  //将作物种类初始化
 			
 			zylxAdapter.notifyDataSetChanged();
 			zwzlAdapter.notifyDataSetChanged();
 			
 			// Hides the overlay and progress bar after the spinners are filled.
 			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
 		};
     };
     
  // 发布失败
 	private Handler handler_fabufail = new Handler() {
 		// fbstate, set when the button was pressed, picks draft or publish wording; the form and
 		// attachments are left in place.
 		public void handleMessage(android.os.Message msg) {
 			String ztm = (String) msg.obj;
 			blackView.setVisibility(View.GONE);
 			proBar.setVisibility(View.GONE);
 			
 			if(fbstate.equals("0")){
 				Toast.makeText(FaBuNongHuoActivity.this, "保存草稿失败,ztm为" + ztm,Toast.LENGTH_LONG).show();
 			}else{
 				Toast.makeText(FaBuNongHuoActivity.this, "发布失败,ztm为" + ztm,Toast.LENGTH_LONG).show();
 			}

 			
 		};
 	};

 	// 发布成功
 	private Handler handler_fabusucc = new Handler() {
 		// Hides the overlay and reports success in draft or publish wording; the screen stays open
 		// with its inputs unchanged.
 		public void handleMessage(android.os.Message msg) {
 			blackView.setVisibility(View.GONE);
 			proBar.setVisibility(View.GONE);
 			if(fbstate.equals("0")){
 				Toast.makeText(FaBuNongHuoActivity.this, "保存草稿成功,可在首页查看",Toast.LENGTH_LONG).show();
 			}else{
 				Toast.makeText(FaBuNongHuoActivity.this, "发布成功,可在首页查看",Toast.LENGTH_LONG).show();
 			}
 		};
 	};
	
}
