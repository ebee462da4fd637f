/*
 * Builds a form that collects a start and end date, comma-joined id lists picked from five
 * server-supplied option lists, a remark and up to four photo or voice attachments, then publishes
 * it to the server. On start, the option lists are fetched once in the background. Attachments
 * live in three parallel lists kept at equal length: a file path, a thumbnail and a label.
 * Publishing uploads the attachments one at a time through a chain of uploadImage and
 * handler_psucc, collecting the returned paths in upImagePathStr, and then posts the form with
 * httpUpJiBenData. Worker threads report back only through Handlers, so widget changes happen on
 * the main thread.
 */
package com.dalterix.hezuosheguanli.nongshiweituo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaBuNongShiActvity extends Activity implements OnClickListener,OnItemClickListener {
	private TextView biaotiText,faburenText;
	private ProgressBar proBar;
	private ImageView blackImage;
	private Calendar cal;
	int mMonth,mYear,mDay;
	private Button startTBu,endTBu,fabuBu,quxiaoBu,quedingBu;
	private ImageView bigImageView,candanImageView,imageview1,imageview2,imageview3,imageview4;
	private LinearLayout fujianLinear,fjcamareLinear,fjsyLinear,fjxcLinear,fjdocLinear;
	private View blackView;
	/**
	 * photo_name holds the file name of the latest photo or recording; onActivityResult and the
	 * stop-recording button rebuild the attachment path from it, so it must not change between
	 * starting a capture and handling its result.
	 */
	private String uid,userName,photo_name,fuwuqi_url;//fuwuqi_url服务器地址
	private EditText zxrEdit,xtrEdit,zylxEdit,zydhEdit,syjjEdit,dlEdit,bzEdit;
	private boolean isFJOpen = false;//附件是否打开,默认不打开
	private String camera_path = Environment.getExternalStorageDirectory()+"/nswt_image";//手机存储路径
	private String upImagePathStr = "";
	private MediaRecorder mr;
	private MediaPlayer mp;// 播放音频
	/**
	 * Parallel by index with fjbitList: fjimageList holds the local file path and fjnameList the
	 * label, which is "照片" for a photo and a size text for a voice file; the label decides both
	 * how a thumbnail click behaves and whether the upload JSON uses "pic" or "voice".
	 */
	private List<String> fjnameList,fjimageList;
	private List<Bitmap> fjbitList;
	private boolean successFlag = false;
	/**
	 * Seconds counted by the recording timer; reset to 0 each time a recording starts.
	 */
	private int recordSec = 0;
	private ProgressDialog voiceRecordDialog;
	private Timer voiceRecordTimer;
	private LinearLayout duoxuanLayout;
	private ListView duoxuanListView;
	/**
	 * Which picker is open: 1 zxrEdit, 2 xtrEdit, 3 zylxEdit, 4 zydhEdit, 6 syjjEdit, 7 dlEdit;
	 * the confirm button uses it to choose the source list and target field.
	 */
	private int bzindex = 1;//用来判断点击哪个让listView显示出来的
	/**
	 * Filled by httpXuanZeData; each entry is a two-item list with the id as a string at index 0
	 * and the display name at index 1. renyuanList feeds both the zxrEdit and xtrEdit pickers.
	 */
	private List<List<String>> renyuanList = new ArrayList<List<String>>(),zylxList = new ArrayList<List<String>>(),zydhList = new ArrayList<List<String>>(),jjList = new ArrayList<List<String>>(),dlList = new ArrayList<List<String>>();
	private List<String> dataList;
	/**
	 * clickLsit holds one checked flag per row of dataList, at the same index, and dataList is
	 * refilled from one of the lists above in that list's order, so row i maps back to entry i of
	 * the source list.
	 */
	private List<Boolean> clickLsit;
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	/**
	 * Comma-joined ids chosen in each picker, sent as form parameters; ddridStr and zxridStr must
	 * be non-empty before publishing is allowed.
	 */
	private String ddridStr = "",zxridStr = "",zylxidStr = "",zydhidStr = "",jjidStr = "",dlidStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, otherwise Android throws
		// an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabunongshi);
		CloseActivityClass.activityList.add(this);
		// The user name is only shown in faburenText; uid is sent as the "u" parameter on both the
		// option request and the publish request.
		SharedPreferences share_login = getSharedPreferences("hzszhlogin_success",Context.MODE_PRIVATE);
		userName = share_login.getString("user_name", "");
		uid = share_login.getString("userid2", "");
		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("发布农事");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		blackView = findViewById(R.id.fabunongshi_blackview);
		proBar = (ProgressBar)findViewById(R.id.fabunongshi_probar);
		bigImageView = (ImageView)findViewById(R.id.fabunongshi_bigimageview);
		faburenText = (TextView)findViewById(R.id.fabunongshi_faburen);
		startTBu = (Button)findViewById(R.id.fabunongshi_starttimeBu);
		endTBu = (Button)findViewById(R.id.fabunongshi_endtimeBu);
		zxrEdit = (EditText)findViewById(R.id.fabunongshi_xuanzezxredit);
		xtrEdit = (EditText)findViewById(R.id.fabunongshi_xuanzeddredit);
		zylxEdit = (EditText)findViewById(R.id.fabunongshi_xuanzezylxedit);
		zydhEdit = (EditText)findViewById(R.id.fabunongshi_xuanzezydhedit);
		syjjEdit = (EditText)findViewById(R.id.fabunongshi_xuanzesyjjedit);
		dlEdit = (EditText)findViewById(R.id.fabunongshi_xuanzedledit);
		bzEdit = (EditText)findViewById(R.id.fabunongshi_beizhu);
		fabuBu = (Button)findViewById(R.id.fabunongshi_fabubu);
		candanImageView = (ImageView)findViewById(R.id.fabunongshi_xialaimage);
		fujianLinear = (LinearLayout)findViewById(R.id.fabunongshi_fujian);
		fjcamareLinear = (LinearLayout)findViewById(R.id.fujian_paizhaoimageview);
		fjsyLinear = (LinearLayout)findViewById(R.id.fujian_shengyinimageview);
		fjxcLinear = (LinearLayout)findViewById(R.id.fujian_xiangceimageview);
		fjdocLinear = (LinearLayout)findViewById(R.id.fujian_wendangimageview);
		imageview1 = (ImageView)findViewById(R.id.fabunongshi_image1);
		imageview2 = (ImageView)findViewById(R.id.fabunongshi_image2);
		imageview3 = (ImageView)findViewById(R.id.fabunongshi_image3);
		imageview4 = (ImageView)findViewById(R.id.fabunongshi_image4);
		
		startTBu.setOnClickListener(this);
		endTBu.setOnClickListener(this);
		zxrEdit.setOnClickListener(this);
		xtrEdit.setOnClickListener(this);
		zylxEdit.setOnClickListener(this);
		zydhEdit.setOnClickListener(this);
		syjjEdit.setOnClickListener(this);
		dlEdit.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		fabuBu.setOnClickListener(this);
		candanImageView.setOnClickListener(this);
		imageview1.setOnClickListener(this);
		imageview2.setOnClickListener(this);
		imageview3.setOnClickListener(this);
		imageview4.setOnClickListener(this);
		fjcamareLinear.setOnClickListener(this);
		fjsyLinear.setOnClickListener(this);
		fjxcLinear.setOnClickListener(this);
		fjdocLinear.setOnClickListener(this);
		faburenText.setText("发布人:"+userName);
		fjnameList = new ArrayList<String>();
		fjimageList = new ArrayList<String>();
		fjbitList = new ArrayList<Bitmap>();
		duoxuanLayout = (LinearLayout)findViewById(R.id.fabunongshi_linearlayout);
		duoxuanListView = (ListView)findViewById(R.id.fabunongshi_duoxuanlistView);
		quxiaoBu = (Button)findViewById(R.id.fabunongshi_quxiaoBu);
		quedingBu = (Button)findViewById(R.id.fabunongshi_quedingBu);
		quxiaoBu.setOnClickListener(this);
		quedingBu.setOnClickListener(this);
		dataList = new ArrayList<String>();
		clickLsit =  new ArrayList<Boolean>();
		// The adapter is given dataList and clickLsit; every later change to those lists is
		// followed by notifyDataSetChanged so the rows redraw.
		duoxuanAdapter = new DuoXuanKuangBaseAdapter(FaBuNongShiActvity.this,dataList,clickLsit);
		duoxuanListView.setAdapter(duoxuanAdapter);
		duoxuanListView.setOnItemClickListener(this);
		getDate();
		// The option lists are requested only here; if there is no network at start, the pickers
		// stay empty for the life of this screen.
		if (!isNetConnected(this)) {
			Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
		} else {
			httpXuanZeData();
		}
	}
	
	/**
	 * Stores today's year, zero-based month and day as the initial value of both date pickers.
	 */
	private void getDate(){
		cal = Calendar.getInstance();
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.fabunongshi_bigimageview:
			bigImageView.setImageBitmap(null);
			bigImageView.setVisibility(View.GONE);
			break;
		case R.id.fabunongshi_starttimeBu:
			// DatePicker months are zero-based, hence the +1; for example, the first month with
			// day 7 shows as year-1-7. The text written here is later sent unchanged as "bt".
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
					startTBu.setText(year + "-" + (monthOfYear + 1)+ "-" + dayOfMonth);
				}
			};
			new DatePickerDialog(this, 0, listener, mYear, mMonth, mDay).show();
			break;
		case R.id.fabunongshi_endtimeBu:
			DatePickerDialog.OnDateSetListener listener2 = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
					endTBu.setText(year + "-" + (monthOfYear + 1)+ "-" + dayOfMonth);
				}
			};
			new DatePickerDialog(this, 0, listener2, mYear, mMonth, mDay).show();
			break;
		case R.id.fabunongshi_fabubu:
			// Publishing is refused while offline; otherwise the form is validated and then
			// attachments, if any, are uploaded before the form itself.
			if (!isNetConnected(this)) {
				Toast.makeText(this,"请连接网络",Toast.LENGTH_SHORT).show();
			} else {
				// The date buttons still show their initial label until a date is picked, so
				// comparing against that label is how an unpicked date is detected.
				if(startTBu.getText().toString().equals("开始时间")){
					Toast.makeText(this,"请选择开始时间",Toast.LENGTH_LONG).show();
				}else if(endTBu.getText().toString().equals("结束时间")){
					Toast.makeText(this,"请选择结束时间",Toast.LENGTH_LONG).show();
				}else if(ddridStr.equals("")){
					Toast.makeText(this,"请选择带队人",Toast.LENGTH_LONG).show();
				}else if(zxridStr.equals("")){
					Toast.makeText(this,"请选择执行人",Toast.LENGTH_LONG).show();
				}else{
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					// Cleared before each attempt so a retry after a failed upload starts again
					// from the first file instead of appending to old paths.
					upImagePathStr = "";
					// With no attachments the form is posted at once; otherwise only the first
					// file is uploaded here, and handler_psucc starts each later one and finally
					// the form post.
					if(fjimageList.size()==0){
						httpUpJiBenData();
					}else{
						uploadImage(fjimageList.get(0));
					}
				}
			}
			break;
		case R.id.fabunongshi_xialaimage:
			// Toggles the panel that holds the four attachment sources.
			if(isFJOpen){
				isFJOpen = false;
				fujianLinear.setVisibility(View.GONE);
			}else{
				isFJOpen = true;
				fujianLinear.setVisibility(View.VISIBLE);
			}
			break;
		/*--------------附件选择方式--------------*/
		case R.id.fujian_paizhaoimageview:
			// Four is the cap because there are only four thumbnail slots; fjbitList's size is
			// used as the attachment count.
			if(fjbitList.size()==4){
				Toast.makeText(this, "附件已达上限", Toast.LENGTH_LONG).show();
			}else{
				Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File path = new File(camera_path);
				if(!path.exists()){
					path.mkdirs();
				}
				SimpleDateFormat yhd_time = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate = new Date(System.currentTimeMillis());
				photo_name = "MT"+yhd_time.format(curDate)+".jpg";
				File file = new File(path,photo_name);
				itent_pai.putExtra("orientation", 0);
				// The camera writes the full-size image to this file; request code 101 is then
				// handled in onActivityResult, which rebuilds the same path from photo_name.
				itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(itent_pai, 101);// 调用相机,101是拍照请求码
			}
			break;
		case R.id.fujian_shengyinimageview:
			if(fjbitList.size()==4){
				Toast.makeText(this, "附件已达上限", Toast.LENGTH_LONG).show();
			}else{
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
					return;
				}
				SimpleDateFormat yhd_time2 = new SimpleDateFormat("yyyyMMddHHmmss");
				Date curDate2 = new Date(System.currentTimeMillis());
				photo_name = "MT"+yhd_time2.format(curDate2)+".amr";
				// The recording goes into the same folder as photos, which is created here if it
				// is missing.
				new File(camera_path).mkdirs();
				File file2 = new File(camera_path + "/" + photo_name);
				// Recording starts at once; the dialog below only shows elapsed time and offers
				// the stop button.
				recordVoice(file2);
				voiceRecordDialog = new ProgressDialog(FaBuNongShiActvity.this);
				successFlag = false;
				recordSec = 0;
				voiceRecordDialog.setTitle("正在录音");
				voiceRecordDialog.setMessage("0 秒");
				// A null indeterminate drawable removes the spinner so the dialog shows just the
				// seconds text.
				voiceRecordDialog.setIndeterminateDrawable(null);
				voiceRecordDialog.setButton(DialogInterface.BUTTON_POSITIVE, "停止录音",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The recorder is stopped and released before the file size is
								// read, so the length reflects the finished file.
								closeMr();
								voiceRecordDialog.cancel();
								if (voiceRecordTimer != null) {
									voiceRecordTimer.cancel();
									voiceRecordTimer = null;
								}
								// 录音文件加入附件列表
								File imageFile = new File(camera_path + "/" + photo_name);
								try {
									File tempfile = new File(imageFile.getCanonicalPath());
									long len = tempfile.length();
									// The size is bytes divided by 1000 with two decimals; for
									// example, 12345 bytes gives the label text 12.35KB.
									String lenstr = String.format("%.2f", len/1000.0);
									fjimageList.add(camera_path + "/" + photo_name);
									Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shengyin, null);
									fjbitList.add(bitmap);
									fjnameList.add("声音文件:"+lenstr+"KB");
									// The new list size picks the thumbnail slot, so attachment n
									// always appears in image view n; since the cap check allows
									// at most four, the default case does nothing.
									int size = fjbitList.size();
									switch (size) {
									case 1:
										imageview1.setVisibility(View.VISIBLE);
										imageview1.setImageBitmap(bitmap);
										break;
									case 2:
										imageview2.setVisibility(View.VISIBLE);
										imageview2.setImageBitmap(bitmap);
										break;					
									case 3:
										imageview3.setVisibility(View.VISIBLE);
										imageview3.setImageBitmap(bitmap);
										break;									
									case 4:
										imageview4.setVisibility(View.VISIBLE);
										imageview4.setImageBitmap(bitmap);
										break;						
									default:
										break;
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});
				voiceRecordDialog.show();
				// 显示录音时间
				if (voiceRecordTimer != null) {
					voiceRecordTimer.cancel();
					voiceRecordTimer = null;
				}
				voiceRecordTimer = new Timer();
				// TimerTask runs on the timer's own thread, so the text goes through
				// voiceRecordHandler to reach the dialog on the main thread; the first tick comes
				// after one second, then every second.
				TimerTask timeoutTask = new TimerTask() {
					public void run() {
						recordSec++;
						Message mess = new Message();
						mess.obj = recordSec + " 秒";
						mess.what = 1;
						voiceRecordHandler.sendMessage(mess);
					}
				};
				voiceRecordTimer.schedule(timeoutTask, 1000, 1000);
			}
			break;
		case R.id.fujian_xiangceimageview:
			if(fjbitList.size()==4){
				Toast.makeText(this, "附件已达上限", Toast.LENGTH_LONG).show();
			}else{
				Intent intent_xc = new Intent(Intent.ACTION_PICK);// 调用Android系统自带的一个图库
				intent_xc.setType("image/jpeg");// 相片类型
				// Request code 102 is handled in onActivityResult, which reads the picked image's
				// path and bitmap.
				startActivityForResult(intent_xc, 102);
			}
			break;
		case R.id.fujian_wendangimageview:
			Toast.makeText(this, "暂不支持", Toast.LENGTH_LONG).show();
			break;
		case R.id.fabunongshi_image1:
			// Slots are only visible once filled, so index 0 exists whenever this view can be
			// clicked. A "照片" label enlarges the stored bitmap; any other label plays the stored
			// file as audio.
			if(fjnameList.get(0).equals("照片")){
				bigImageView.setVisibility(View.VISIBLE);
				bigImageView.setImageBitmap(fjbitList.get(0));
			}else{
				playSound(fjimageList.get(0));
			}
			break;
		case R.id.fabunongshi_image2:
			if(fjnameList.get(1).equals("照片")){
				bigImageView.setVisibility(View.VISIBLE);
				bigImageView.setImageBitmap(fjbitList.get(1));
			}else{
				playSound(fjimageList.get(1));
			}
			break;
		case R.id.fabunongshi_image3:
			if(fjnameList.get(2).equals("照片")){
				bigImageView.setVisibility(View.VISIBLE);
				bigImageView.setImageBitmap(fjbitList.get(2));
			}else{
				playSound(fjimageList.get(2));
			}
			break;
		case R.id.fabunongshi_image4:
			if(fjnameList.get(3).equals("照片")){
				bigImageView.setVisibility(View.VISIBLE);
				bigImageView.setImageBitmap(fjbitList.get(3));
			}else{
				playSound(fjimageList.get(3));
			}
			break;
		// Each picker case fills dataList from its source list with every row unchecked, so
		// earlier ticks are not shown again when a picker reopens.
		case R.id.fabunongshi_xuanzeddredit:
			bzindex = 2;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for(int i=0;i<renyuanList.size();i++){
				dataList.add(renyuanList.get(i).get(1));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.fabunongshi_xuanzezxredit:
			bzindex = 1;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for(int i=0;i<renyuanList.size();i++){
				dataList.add(renyuanList.get(i).get(1));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.fabunongshi_xuanzezylxedit:
			bzindex = 3;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for(int i=0;i<zylxList.size();i++){
				dataList.add(zylxList.get(i).get(1));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.fabunongshi_xuanzezydhedit:
			bzindex = 4;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for(int i=0;i<zydhList.size();i++){
				dataList.add(zydhList.get(i).get(1));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.fabunongshi_xuanzesyjjedit:
			bzindex = 6;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for(int i=0;i<jjList.size();i++){
				dataList.add(jjList.get(i).get(1));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.fabunongshi_xuanzedledit:
			bzindex = 7;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for(int i=0;i<dlList.size();i++){
				dataList.add(dlList.get(i).get(1));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		// Cancelling only hides the list; the field text and id string keep their previous values.
		case R.id.fabunongshi_quxiaoBu:
			duoxuanLayout.setVisibility(View.GONE);
			break;
		case R.id.fabunongshi_quedingBu:
			duoxuanLayout.setVisibility(View.GONE);
			// If nothing is checked the whole block is skipped, so the previous selection for that
			// field stays unchanged.
			if(clickLsit.contains(true)){
				switch (bzindex) {
				case 1:
					String str = "",strid = "";
					// Checked rows are joined in list order; for example, rows 0 and 2 with ids 5
					// and 9 and names A and C give zxrEdit "A,C" and zxridStr "5,9".
					for(int i=0;i<clickLsit.size();i++){
						if(clickLsit.get(i)==true){
							if(str.equals("")){
								str = dataList.get(i);
								strid = renyuanList.get(i).get(0);
							}else{
								str = str+","+dataList.get(i);
								strid = strid+","+renyuanList.get(i).get(0);
							}
						}
					}
					zxrEdit.setText(str);
					zxridStr = strid;
					break;
				case 2:
					String str2 = "",strid2 = "";
					for(int i=0;i<clickLsit.size();i++){
						if(clickLsit.get(i)==true){
							if(str2.equals("")){
								str2 = dataList.get(i);
								strid2 = renyuanList.get(i).get(0);
							}else{
								str2 = str2+","+dataList.get(i);
								strid2 = strid2+","+renyuanList.get(i).get(0);
							}
						}
					}
					xtrEdit.setText(str2);
					ddridStr = strid2;
					break;
				case 3:
					String str3 = "",strid3 = "";
					for(int i=0;i<clickLsit.size();i++){
						if(clickLsit.get(i)==true){
							if(str3.equals("")){
								str3 = dataList.get(i);
								strid3 = zylxList.get(i).get(0);
							}else{
								str3 = str3+","+dataList.get(i);
								strid3 = strid3+","+zylxList.get(i).get(0);
							}
						}
					}
					zylxEdit.setText(str3);
					zylxidStr = strid3;
					break;
				case 4:
					String str4 = "",strid4 = "";
					for(int i=0;i<clickLsit.size();i++){
						if(clickLsit.get(i)==true){
							if(str4.equals("")){
								str4 = dataList.get(i);
								strid4 = zydhList.get(i).get(0);
							}else{
								str4 = str4+","+dataList.get(i);
								strid4 = strid4+","+zydhList.get(i).get(0);
							}
						}
					}
					zydhEdit.setText(str4);
					zydhidStr = strid4;
					break;
				case 6:
					String str6 = "",strid6 = "";
					for(int i=0;i<clickLsit.size();i++){
						if(clickLsit.get(i)==true){
							if(str6.equals("")){
								str6 = dataList.get(i);
								strid6 = jjList.get(i).get(0);
							}else{
								str6 = str6+","+dataList.get(i);
								strid6 = strid6+","+jjList.get(i).get(0);
							}
						}
					}
					syjjEdit.setText(str6);
					jjidStr = strid6;
					break;
				case 7:
					String str7 = "",strid7 = "";
					for(int i=0;i<clickLsit.size();i++){
						if(clickLsit.get(i)==true){
							if(str7.equals("")){
								str7 = dataList.get(i);
								strid7 = dlList.get(i).get(0);
							}else{
								str7 = str7+","+dataList.get(i);
								strid7 = strid7+","+dlList.get(i).get(0);
							}
						}
					}
					dlEdit.setText(str7);
					dlidStr = strid7;
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}
	
	 @Override
	 public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		 // A tap flips the row's checked flag, so several rows can be checked at once.
		 if(clickLsit.get(arg2)){
			 clickLsit.set(arg2, false);
		 }else{
			 clickLsit.set(arg2, true);
		 }
		 duoxuanAdapter.notifyDataSetChanged();
	 }
	
	/*-------------------------照相处理方法--------------------------*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks add nothing.
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
				return;
			} else {
				switch (requestCode) {
				case 101:
					final Bitmap bit;
					// 压缩图片
					bit = compressImageFromFile(camera_path + "/" + photo_name);
					File dir = new File(camera_path);
					if (!dir.exists()) {
						dir.mkdir();
					}
					File file = new File(dir, photo_name);
					if (bit != null) {
						try {
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
							// Quality 70 on a 0–100 scale.
							bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
							bos.flush();
							bos.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The entry is added even if decoding returned null, keeping the three
					// attachment lists at equal length.
					fjimageList.add(camera_path + "/" + photo_name);
					fjbitList.add(bit);
					fjnameList.add("照片");
					int size = fjbitList.size();
					switch (size) {
					case 1:
						imageview1.setVisibility(View.VISIBLE);
						imageview1.setImageBitmap(bit);
						break;
					case 2:
						imageview2.setVisibility(View.VISIBLE);
						imageview2.setImageBitmap(bit);
						break;					
					case 3:
						imageview3.setVisibility(View.VISIBLE);
						imageview3.setImageBitmap(bit);
						break;									
					case 4:
						imageview4.setVisibility(View.VISIBLE);
						imageview4.setImageBitmap(bit);
						break;						
					default:
						break;
					}
					break;
				case 102:
					ContentResolver resolver = getContentResolver();
					// 获得图片的uri
					Uri imageUri = data.getData();
					// The gallery entry's file path is read from its "_data" column. The path is
					// added separately from the bitmap, so a failed or null decode below takes the
					// path entry back out.
					Cursor cursor = getContentResolver().query(imageUri,null,null,null,null);
					if (cursor != null) {
						// 移到第一行
						cursor.moveToFirst();
						// 根据_data列获取图片路径
						String path = cursor.getString(cursor.getColumnIndex("_data"));
						fjimageList.add(path);
					}
					try {
						// The gallery bitmap is loaded at full size, and the uploaded file is the
						// original at the path read above, not a recompressed copy.
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver, imageUri);
						if (bitmap != null) {
							fjbitList.add(bitmap);
							fjnameList.add("照片");
							int size2 = fjbitList.size();
							switch (size2) {
							case 1:
								imageview1.setVisibility(View.VISIBLE);
								imageview1.setImageBitmap(bitmap);
								break;
							case 2:
								imageview2.setVisibility(View.VISIBLE);
								imageview2.setImageBitmap(bitmap);
								break;					
							case 3:
								imageview3.setVisibility(View.VISIBLE);
								imageview3.setImageBitmap(bitmap);
								break;									
							case 4:
								imageview4.setVisibility(View.VISIBLE);
								imageview4.setImageBitmap(bitmap);
								break;						
							default:
								break;
							}
						}
					} catch (Exception e) {
					}
					if (fjimageList.size() > fjbitList.size()) {
						fjimageList.remove(fjimageList.size() - 1);
					}
					break;
				default:
					break;
				}
				
			}
		}
	}

	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight; no pixels are
		// loaded.
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		Bitmap bitmap1 = null;
		try {
			BitmapFactory.decodeFile(srcPath, newOpts);
			int heightRatio = 0;
			int widthRatio = 0;
			// A portrait image is measured against 480x640, a landscape one against 640x480. The
			// divisions are integer; for example, a 3000x4000 portrait gives 4000/640 = 6 and
			// 3000/480 = 6.
			if (newOpts.outHeight > newOpts.outWidth) {
				// 按比例计算缩放比例
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640); // 高度比例
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480); // 宽度比例
			} else {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480); // 高度比例
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640); // 宽度比例
			}

			int sampleSize = 1;
			// The smaller ratio is used so that neither side shrinks below its target; for
			// example, ratios 6 and 4 give a sample size of 4.
			if (heightRatio >= widthRatio)
				sampleSize = widthRatio;
			else
				sampleSize = heightRatio;
			// An image smaller than the target on some side gives ratio 0, and then a fixed sample
			// size of 3 is used.
			if (sampleSize > 0) {
				newOpts.inSampleSize = sampleSize;
			} else {
				newOpts.inSampleSize = 3;
			}
			// 设置图片解码配置
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			// 设置图片可以被回收
			newOpts.inPurgeable = true;
			// 与inPurgeable配合使用
			newOpts.inInputShareable = true;
			// 读取图片内容
			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);
			bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 描述：上传图片到服务器。
	 */
	private void uploadImage(final String zhaopianPath) {
		// The upload runs off the main thread because it is a network call; the result is only
		// passed on through the handlers.
		new Thread(new Runnable() { // 开启线程上传文件
					@Override
					public void run() {
						MyLog.e("tag", "-----" + zhaopianPath);
						String RequestURL = fuwuqi_url + "FileUploadServlet";
						File file = new File(zhaopianPath);
						String res = UploadImageUtil.uploadFile(file, RequestURL);
						MyLog.e("tag", "res:" + res);
						// A reply of "重新上传" means failure. A good reply must split into exactly
						// two comma-separated parts, and the second part is the server path that
						// handler_psucc collects.
						if (res.equals("重新上传")) {
							handler_pfail.sendEmptyMessage(2);
						} else {
							String[] arr = res.split(",");
							if(arr.length==2){
								Message mess = new Message();
								mess.obj = res;
								// The position in fjimageList tells the handler which file comes
								// next. It is the count of names already uploaded, so two entries
								// with the same path still report their own positions.
								mess.arg1 = upImagePathStr.equals("") ? 0 : upImagePathStr.split(",").length;
								handler_psucc.sendMessage(mess);
							}else{
								handler_pfail.sendEmptyMessage(2);
							}
						}
					}
				}).start();
	}

	/*------------------处理图片路径Handler---------------------*/
	private Handler handler_pfail = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Hides the overlay and reports the failure; no further uploads are started, and
			// pressing publish again restarts from the first file.
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(FaBuNongShiActvity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};

	private Handler handler_psucc = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			final String[] arr = ((String) msg.obj).split(",");
			final int arg = msg.arg1;	
			// Server paths are kept in upload order, so position i in upImagePathStr matches index
			// i of fjnameList.
			if(upImagePathStr.equals("")){
				upImagePathStr = arr[1];
			}else{
				upImagePathStr = upImagePathStr + "," + arr[1];
			}
			// Uploads the next file while one remains after index arg; for example, with three
			// files, arg 0 and 1 start uploads 1 and 2, and arg 2 moves on to the form post.
			if(fjimageList.size()-1>arg){
				uploadImage(fjimageList.get(arg+1));
			}else{
				httpUpJiBenData();
			}
		};
	};
	
	/*----------------上传基本信息-------------------*/
	private void httpUpJiBenData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// One JSON object per uploaded file, keyed "pic" or "voice" according to the label
				// at the same index in fjnameList.
				JSONArray fjjson = new JSONArray();
				
				/*------------附件地址处理为json格式------*/
				if (!upImagePathStr.equals("") && !upImagePathStr.contains(",")) {
					try {
						JSONObject obj = new JSONObject();
						if(fjnameList.get(0).equals("照片")){
							obj.put("pic", upImagePathStr);
						}else{
							obj.put("voice", upImagePathStr);
						}
						fjjson.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (!upImagePathStr.equals("") && upImagePathStr.contains(",")) {
					String[] imageArr = upImagePathStr.split(",");
					for (int i = 0; i < imageArr.length; i++) {
						try {
							JSONObject obj = new JSONObject();
							if(fjnameList.get(i).equals("照片")){
								obj.put("pic", imageArr[i]);
							}else{
								obj.put("voice", imageArr[i]);
							}
							fjjson.put(obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				String all_url = fuwuqi_url + "HzsNsxinxi.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// "m"=save with "id"=0 is the publish request; bt and et are the date button texts
				// and the id fields are the comma-joined strings built by the pickers.
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("id", "0"));
				params.add(new BasicNameValuePair("bt", startTBu.getText().toString()));
				params.add(new BasicNameValuePair("et", endTBu.getText().toString()));
				params.add(new BasicNameValuePair("daiduiren", ddridStr));
				params.add(new BasicNameValuePair("zhixingren", zxridStr));
				params.add(new BasicNameValuePair("zuoyeleibie", zylxidStr));
				params.add(new BasicNameValuePair("zuoyedihao", zydhidStr));
				params.add(new BasicNameValuePair("jiju", jjidStr));
				params.add(new BasicNameValuePair("dongli", dlidStr));
				params.add(new BasicNameValuePair("beizhu", bzEdit.getText().toString()));
				params.add(new BasicNameValuePair("u", uid));
				// filename is empty when nothing was uploaded, otherwise the JSON array text built
				// above.
				if(upImagePathStr.equals("")){
					params.add(new BasicNameValuePair("filename", ""));
				}else{
					params.add(new BasicNameValuePair("filename", fjjson.toString()));
				}

				HttpPostRequest postRe = new HttpPostRequest(FaBuNongShiActvity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);
				// A "ztm" of "0" means success; any other value is passed to handler_fbfail and
				// shown to the user.
				if (result != null && result.length() != 0) {
					try {
						JSONObject obj = new JSONObject(result);
						String ztm = obj.getString("ztm");
						if (ztm.equals("0")) {
							handler_fbsucc.sendEmptyMessage(2);
						} else {
							Message mes = new Message();
							mes.obj = ztm;
							handler_fbfail.sendMessage(mes);// 请求失败
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private Handler handler_fbsucc = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Hides the overlay, then returns result code 6 to the caller and closes this screen.
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(FaBuNongShiActvity.this, "发布成功", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			setResult(6, intent);
			finish();
		}
	};
	
	private Handler handler_fbfail = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String ztm = (String)msg.obj;
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(FaBuNongShiActvity.this, "发布失败,返回ztm为"+ztm, Toast.LENGTH_LONG).show();
			
		};
	};
	
	/*-----------------选择相关内容方法-------------------*/
	private void httpXuanZeData(){
		// Fetches the option lists once on a worker thread; the parsed entries are appended to the
		// five lists, and the main thread is only told the outcome.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request passes "m"=xuanze and the stored uid as query parameters.
				String all_url = fuwuqi_url+"HzsNsxinxi.do?m=xuanze&u="+uid;
				HttpGetRequest getRe = new HttpGetRequest(FaBuNongShiActvity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:"+result);
				if(result!=null&&result.length()!=0){
					try {
						JSONObject obj = new JSONObject(result);
						String ztm = obj.getString("ztm");
						// On "ztm" equal to "0", the arrays are read in this mapping: "user" to
						// renyuanList, "module" to zylxList, "nong" to zydhList, "jiju" to jjList
						// and "dongli" to dlList.
						if(ztm.equals("0")){
							JSONArray userArr = obj.getJSONArray("user");
							JSONArray zylxArr = obj.getJSONArray("module");
							JSONArray dkhArr = obj.getJSONArray("nong");
							JSONArray jjArr = obj.getJSONArray("jiju");
							JSONArray dlArr = obj.getJSONArray("dongli");
							// Each item's numeric "id" is stored as text at index 0 and its "name"
							// at index 1, the layout the confirm button relies on.
							for(int i=0;i<userArr.length();i++){
								JSONObject obj2 = userArr.getJSONObject(i);
								int idh = obj2.getInt("id");
								String name = obj2.getString("name");
								List<String> ll = new ArrayList<String>();
								ll.add(idh+"");
								ll.add(name);
								renyuanList.add(ll);
							}
							for(int i=0;i<zylxArr.length();i++){
								JSONObject obj2 = zylxArr.getJSONObject(i);
								int idh = obj2.getInt("id");
								String name = obj2.getString("name");
								List<String> ll = new ArrayList<String>();
								ll.add(idh+"");
								ll.add(name);
								zylxList.add(ll);
							}
							for(int i=0;i<dkhArr.length();i++){
								JSONObject obj2 = dkhArr.getJSONObject(i);
								int idh = obj2.getInt("id");
								String name = obj2.getString("name");
								List<String> ll = new ArrayList<String>();
								ll.add(idh+"");
								ll.add(name);
								zydhList.add(ll);
							}
							for(int i=0;i<jjArr.length();i++){
								JSONObject obj2 = jjArr.getJSONObject(i);
								int idh = obj2.getInt("id");
								String name = obj2.getString("name");
								List<String> ll = new ArrayList<String>();
								ll.add(idh+"");
								ll.add(name);
								jjList.add(ll);
							}
							for(int i=0;i<dlArr.length();i++){
								JSONObject obj2 = dlArr.getJSONObject(i);
								int idh = obj2.getInt("id");
								String name = obj2.getString("name");
								List<String> ll = new ArrayList<String>();
								ll.add(idh+"");
								ll.add(name);
								dlList.add(ll);
							}
							handler_lxsucc.sendEmptyMessage(1);
						}else{
							Message mes = new Message();
							mes.obj = ztm;
							handler_lxfail.sendMessage(mes);//请求失败
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Hides the overlay and progress bar once the option lists have been filled.
	 */
	private Handler handler_lxsucc = new Handler(){
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		};
	};
	
	private Handler handler_lxfail = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Shows the non-zero "ztm" returned by the option request.
			String ztm = (String)msg.obj;
			Toast.makeText(FaBuNongShiActvity.this, "请求失败,返回ztm为"+ztm, Toast.LENGTH_LONG).show();
		};
	};
	
	/*-------------------判断网络---------------------*/
	public boolean isNetConnected(Context context) {
		// Returns true only for a non-null context with an active network that is both connected
		// and available; every other case gives false.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
	
	/*-------------录音处理方法--------------*/
	Handler voiceRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = msg.obj.toString();
			// Only what 1 messages from the recording timer update the dialog, and only while
			// successFlag is false.
			if (msg.what == 1) {
				if (!successFlag) {
					voiceRecordDialog.setMessage(message);
				}
			}
		}
	};
	
	/**
	 * closeMr runs first so a recorder left over from an earlier recording is stopped and released
	 * before a new one takes the microphone.
	 */
	private void recordVoice(File file) {// 录音
		closeMr();
		mr = new MediaRecorder();
		// MediaRecorder needs this order: audio source, then output format, then encoder and
		// output file, then prepare and start.
		mr.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mr.setOutputFile(file.getAbsolutePath());
		try {
			// The empty file is created before prepare so the recorder writes into an existing
			// file in the folder made by the caller.
			file.createNewFile();
			mr.prepare();
			mr.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays a stored recording from its file path, replacing any player that is still active.
	 */
	private void playSound(String path)// 播放录音
	{
		try {
			// The previous player is released first so only one recording plays at a time; an
			// IllegalStateException from that release is ignored.
			if (mp != null) {
				mp.release();
			}
		} catch (IllegalStateException e1) {
		}
		File imageFile = new File(path);
		try {
			mp = new MediaPlayer();
			mp.setDataSource(imageFile.getAbsolutePath());
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The player releases itself when playback ends.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
	}

	/**
	 * Stops and releases the recorder and clears the field, so a second call does nothing.
	 */
	private void closeMr() {// 停止录音
		if (mr != null) {
			mr.stop();
			mr.release();
			mr = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops any recording and releases the player before the activity goes away; an
		// IllegalStateException thrown here is ignored so super.onDestroy still runs.
		try {
			closeMr();
			if(mp!=null){
				mp.release();
			}
		} catch (IllegalStateException e) {

		}
		super.onDestroy();
	}
}
