/*
 * Lets a user write a note, choose recipients, attach photos or voice clips, and post it to the
 * server. onCreate loads the staff list on a background thread, and the recipient picker builds
 * its checklist from that list. Attachments live in three lists of equal length: local path,
 * thumbnail bitmap and label. The camera result, the gallery pick and the stop-recording button
 * fill them, and the adapter shows them. Submitting uploads the attachments one at a time through
 * a chain of handlers, collects the server references in upImagePathStr, and then posts the note.
 * Network work runs on plain threads, and each result is handed to a Handler that updates the UI
 * on the main thread.
 */
package com.dalterix.hezuosheguanli;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.adapter.DuoXuanKuangBaseAdapter;
import com.dalterix.adapter.FaBuJiShiBaseAdapter;
import com.dalterix.adapter.FaBuJiShiBaseAdapter.MyFaBuJiShiListener;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;
import com.dalterix.other.UploadImageUtil;
import com.dalterix.other.ZuoYeLeiBieAddDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on every view, item taps in the recipient checklist, and the adapter's callback to
 * preview an attachment.
 */
public class FaBuJiShiActivity extends Activity implements OnClickListener, OnItemClickListener, MyFaBuJiShiListener {
	/**
	 * Appended to the server base URL to form the endpoint that the note is posted to.
	 */
	private String bufen_url = "JzbJiShi.do";
	private ImageView blackImage,bigImageView,candanImageView;
	private TextView biaotiText,jsrTextview,nrTextview;
	private LinearLayout jsrLinear,nrLinear,fujianLinear;
	private ListView mListView;
	private Button zxjsBu;//执行记事
	private LinearLayout fjcamareLinear,fjsyLinear,fjxcLinear,fjdocLinear;
	/**
	 * photo_name holds the file name of the latest camera shot or voice recording. The
	 * onActivityResult request 101 and the stop-recording button rebuild the full path from it.
	 */
	private String photo_name,uid,fuwuqi_url;
	private View blackView;
	private ProgressBar proBar;
	/**
	 * Tracks whether the attachment panel is shown, so the dropdown image can toggle it.
	 */
	private boolean isFJOpen=false;
	private ZuoYeLeiBieAddDialog zylbDialog;
	/**
	 * Each entry is a pair of name and id, with the id stored as a string. Its index lines up with
	 * the row index in dataList and clickLsit.
	 */
	private List<List<String>> renyuanList=new ArrayList<List<String>>();//人员信息
	/**
	 * fjnameList holds one label per attachment: the photo label "照片" or a size text for voice.
	 * The upload and the preview test this label to decide between picture and voice.
	 */
	private List<String> fjnameList,dataList;
	private List<Bitmap> fjbitList;
	/**
	 * Index i in fjimageList, fjbitList and fjnameList describes the same attachment, and uploads
	 * run in this list's order.
	 */
	private List<String> fjimageList;//保存附件本地路径
	private FaBuJiShiBaseAdapter fbjsAdapter;
	private ListView duoxuanListView;
	private LinearLayout duoxuanLayout;
	/**
	 * One checked flag per picker row, toggled in onItemClick.
	 */
	private List<Boolean> clickLsit;
	private Button quxiaoBu,quedingBu;
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	/**
	 * Comma-joined ids of the confirmed recipients. While it is empty, submitting is refused.
	 */
	private String jsridStr="";
	/**
	 * Folder for camera photos and voice recordings.
	 */
	private String camera_path = Environment.getExternalStorageDirectory() + "/jsb_image";
	private MediaRecorder mr;
	private MediaPlayer mp;
	/**
	 * Comma-joined server references for the uploaded attachments, in upload order. It is cleared
	 * before each submit.
	 */
	private String upImagePathStr="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The camera app can cause this activity to be recreated, and request 101 needs photo_name
		// to find the file it wrote.
		if (savedInstanceState != null) {
			photo_name = savedInstanceState.getString("photo_name");
		}
		setContentView(R.layout.fabujishi);
		// User id saved at login, with an empty default. It is sent as the "u" parameter on both
		// requests.
		SharedPreferences sharedPreferences2 = getSharedPreferences("hzszhlogin_success", MODE_PRIVATE);
		uid = sharedPreferences2.getString("userid2", "");
		PublicClass pc=new PublicClass();
		fuwuqi_url=pc.TDFUWUQI;
		biaotiText=(TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("记事");
		blackImage=(ImageView)findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		blackView=findViewById(R.id.fabujishi_blackview);
		proBar=(ProgressBar)findViewById(R.id.fabujishi_probar);
		
		bigImageView=(ImageView)findViewById(R.id.fabujishi_bigimageview);
		jsrLinear=(LinearLayout)findViewById(R.id.fabujishi_jsrlinear);
		jsrTextview=(TextView)findViewById(R.id.fabujishi_jsrtextview);
		nrLinear=(LinearLayout)findViewById(R.id.fabujishi_nrlinear);
		nrTextview=(TextView)findViewById(R.id.fabujishi_nrtextview);
		
		fjnameList=new ArrayList<String>();
		fjimageList=new ArrayList<String>();
		fjbitList=new ArrayList<Bitmap>();
		mListView=(ListView)findViewById(R.id.fabujishi_listview);
		// The adapter shares the label and bitmap lists and receives this activity as the listener
		// for chakanphotoFun.
		fbjsAdapter=new FaBuJiShiBaseAdapter(this, fjnameList, fjbitList, FaBuJiShiActivity.this);
		mListView.setAdapter(fbjsAdapter);
		candanImageView=(ImageView)findViewById(R.id.fabujishi_xialaimage);
		zxjsBu=(Button)findViewById(R.id.fabujishi_chulibutton);
		
		fujianLinear=(LinearLayout)findViewById(R.id.fabujishi_fujian);
		fjcamareLinear=(LinearLayout)findViewById(R.id.fujian_paizhaoimageview);
		fjsyLinear=(LinearLayout)findViewById(R.id.fujian_shengyinimageview);
		fjxcLinear=(LinearLayout)findViewById(R.id.fujian_xiangceimageview);
		fjdocLinear=(LinearLayout)findViewById(R.id.fujian_wendangimageview);
		
		jsrLinear.setOnClickListener(this);
		nrLinear.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		candanImageView.setOnClickListener(this);
		zxjsBu.setOnClickListener(this);
		fjcamareLinear.setOnClickListener(this);
		fjsyLinear.setOnClickListener(this);
		fjxcLinear.setOnClickListener(this);
		fjdocLinear.setOnClickListener(this);
		
		duoxuanLayout=(LinearLayout)findViewById(R.id.fabunongshi_linearlayout);
		duoxuanListView=(ListView)findViewById(R.id.fabunongshi_duoxuanlistView);
		quxiaoBu=(Button)findViewById(R.id.fabunongshi_quxiaoBu);
		quedingBu=(Button)findViewById(R.id.fabunongshi_quedingBu);
		quxiaoBu.setOnClickListener(this);
		quedingBu.setOnClickListener(this);
		dataList=new ArrayList<String>();
		clickLsit=new ArrayList<Boolean>();
		// The picker adapter shares dataList and clickLsit. The code edits those lists in place
		// and then calls notifyDataSetChanged.
		duoxuanAdapter=new DuoXuanKuangBaseAdapter(this, dataList,clickLsit);
		duoxuanListView.setAdapter(duoxuanAdapter);
		duoxuanListView.setOnItemClickListener(this);

		
		// With no network the staff list is never requested, so renyuanList stays empty and the
		// picker opens with no rows.
		if (!isNetConnected(this)) {
			Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
		}
		else
			httpPeopleListData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_name", photo_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
			
		// Tapping the full-size preview clears its bitmap and hides it.
		case R.id.fabujishi_bigimageview:
			bigImageView.setImageBitmap(null);
			bigImageView.setVisibility(View.GONE);
			break;

		// The checklist is rebuilt from renyuanList each time it opens, with every row unchecked.
		// jsridStr keeps its earlier value until the confirm button is pressed.
		case R.id.fabujishi_jsrlinear:
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for(int i=0;i<renyuanList.size();i++){
				dataList.add(renyuanList.get(i).get(0));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
			
		// A new dialog is built on each tap. If the text is empty, the positive button shows a
		// toast and dismisses, and nrTextview keeps its old text.
		case R.id.fabujishi_nrlinear:
			zylbDialog=null;
			zylbDialog=new ZuoYeLeiBieAddDialog(FaBuJiShiActivity.this, "内容");
			zylbDialog.setOnPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText editT=zylbDialog.getEditKouLing();
					if(editT.getText().toString().length()==0){
						Toast.makeText(FaBuJiShiActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
						zylbDialog.dismiss();
					}
					else{
						nrTextview.setText(editT.getText().toString());
						zylbDialog.dismiss();
					}
				}
			});
			zylbDialog.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					zylbDialog.dismiss();
				}
			});
			zylbDialog.show();
			break;
			
		case R.id.fabujishi_xialaimage:
			if(isFJOpen){
				isFJOpen=false;
				fujianLinear.setVisibility(View.GONE);
			}
			else{
				isFJOpen=true;
				fujianLinear.setVisibility(View.VISIBLE);
			}
			break;
			
		// The file name is "MT", then a timestamp to the second, then ".jpg". EXTRA_OUTPUT makes
		// the camera write the full image to that file, and the result returns as request 101.
		case R.id.fujian_paizhaoimageview:
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path = new File(camera_path);
			if (!path.exists())
				path.mkdirs();

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			photo_name = "MT" + format.format(date) + ".jpg";
			File file = new File(path, photo_name);

			itent_pai.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)); // 保存图片
			startActivityForResult(itent_pai, 101);
			break;

		// Voice recording needs mounted external storage. It records to an ".amr" file in
		// camera_path and shows a dialog with a stop button and a live seconds count.
		case R.id.fujian_shengyinimageview:
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
				return;
			}
			SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date2 = new Date(System.currentTimeMillis());
			photo_name = "MT" + format2.format(date2) + ".amr";
			File file2 = new File(camera_path + "/" + photo_name);
			recordVoice(file2);
			// voiceRecordHandler only updates this dialog while successFlag is false. recordSec
			// restarts from zero for each recording.
			voiceRecordDialog = new ProgressDialog(FaBuJiShiActivity.this);
			successFlag = false;
			recordSec = 0;
			voiceRecordDialog.setTitle("正在录音");
			voiceRecordDialog.setMessage("0 秒");
			voiceRecordDialog.setIndeterminateDrawable(null);
			voiceRecordDialog.setButton(DialogInterface.BUTTON_POSITIVE, "停止录音", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The recorder is stopped before the file length is read. The size is shown
					// with two decimals, so 23456 bytes gives "23.46KB".
					closeMr();
					voiceRecordDialog.cancel();
					if (voiceRecordTimer != null) {
						voiceRecordTimer.cancel();
						voiceRecordTimer = null;
					}
					File imageFile = new File(camera_path+"/"	+photo_name);
					try {
						File tempfile = new File(imageFile.getCanonicalPath());
						long len = tempfile.length();
						String lenstr = String.format("%.2f", len / 1000.00);
						fjimageList.add(camera_path + "/" + photo_name);
						// Voice clips get a fixed icon as their thumbnail, and fjimageList keeps
						// the .amr path.
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shengyin,null);
						fjbitList.add(bitmap);
						fjnameList.add("声音文件:" + lenstr + "KB");
						fbjsAdapter.notifyDataSetChanged();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			voiceRecordDialog.show();

			// timer计时器定时器
			if (voiceRecordTimer != null) {
				// Any earlier timer is cancelled so that only one timer ticks.
				voiceRecordTimer.cancel();
				voiceRecordTimer = null;
			}
			voiceRecordTimer = new Timer();
			// The task runs on the Timer's own thread, so it posts to voiceRecordHandler rather
			// than touching the dialog. It first fires after one second and then every second.
			TimerTask timeoutTask = new TimerTask() {
				@Override
				public void run() {
					recordSec++;
					Message mess = new Message();
					mess.obj = recordSec + " 秒";
					mess.what = 1;
					voiceRecordHandler.sendMessage(mess);
				}
			};
			voiceRecordTimer.schedule(timeoutTask, 1000, 1000);
			break;
			
		case R.id.fujian_wendangimageview:
			Toast.makeText(this, "暂不支持", Toast.LENGTH_LONG).show();
			break;
			
		case R.id.fujian_xiangceimageview:
			Intent intent_xc = new Intent(Intent.ACTION_PICK);
			// The pick is limited to JPEG images, and the result returns as request 102.
			intent_xc.setType("image/jpeg");
			startActivityForResult(intent_xc, 102);
			break;
			
		case R.id.fabujishi_chulibutton:
			// Submit needs a network, at least one recipient, and either text or an attachment.
			// Text still equal to "输入" counts as no text. With no attachments the note is posted
			// at once; otherwise the first upload starts the chain.
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			else{
				if(jsridStr.equals("")){
					Toast.makeText(this, "请选择接收人", Toast.LENGTH_SHORT).show();
					return;
				}
				if(nrTextview.getText().toString().equals("输入") && fjimageList.size()==0){
					Toast.makeText(this, "记事数据不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				upImagePathStr="";
				if(fjimageList.size()==0)
					httpUpJiBenData();
				else
					uploadImage(fjimageList.get(0));
			}
			break;
			
		case R.id.fabunongshi_quxiaoBu:
			duoxuanLayout.setVisibility(View.GONE);
			break;
			
		case R.id.fabunongshi_quedingBu:
			duoxuanLayout.setVisibility(View.GONE);
			// Joins the checked names and their ids in row order. For example, rows 0 and 2
			// checked gives "A,C" and "id0,id2". If nothing is checked, the earlier selection
			// stays.
			if(clickLsit.contains(true)){
				String strings="";
				String idString="";
				for(int i=0;i<clickLsit.size();i++){
					if(clickLsit.get(i)){
						if(strings.equals("")){
							strings=dataList.get(i);
							idString=renyuanList.get(i).get(1);
						}
						else{
							strings+=","+dataList.get(i);
							idString+=","+renyuanList.get(i).get(1);
						}
					}
				}
				jsrTextview.setText(strings);
				jsridStr=idString;
				jsrTextview.setTextColor(getResources().getColor(R.color.shenlanse2));
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * Read by voiceRecordHandler to decide whether the dialog's seconds text is updated.
	 */
	private boolean successFlag=false;
	/**
	 * Uploads one file on a background thread. A reply of "重新上传", or one that does not split into
	 * exactly two comma parts, goes to the failure handler. Otherwise the whole reply goes to
	 * handler_psucc, which keeps the second part. For example, "x,abc.jpg" keeps "abc.jpg".
	 */
	private void uploadImage(final String zhaopianPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyLog.e("tag", "-----"+zhaopianPath);
				String RequestURL = fuwuqi_url+"FileUploadServlet";
				File file = new File(zhaopianPath);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:"+res);
				if(res.equals("重新上传"))
					handler_pfail.sendEmptyMessage(2);
				else{
					String[] arr=res.split(",");
					if(arr.length==2){
						Message mess=new Message();
						mess.obj=res;
						// arg1 carries this file's position, taken from the count of references
						// already received, so the success handler knows which attachment comes next.
						mess.arg1=upImagePathStr.equals("")?0:upImagePathStr.split(",").length;
						handler_psucc.sendMessage(mess);
					}
					else{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler_peoplesucc = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FaBuJiShiActivity.this.blackView.setVisibility(View.GONE);
			FaBuJiShiActivity.this.proBar.setVisibility(View.GONE);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_ztmother = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String ztm=(String)msg.obj;
			Toast.makeText(FaBuJiShiActivity.this, "请求人员失败,ztm为"+ztm, Toast.LENGTH_SHORT).show();
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_pfail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FaBuJiShiActivity.this.blackView.setVisibility(View.GONE);
			FaBuJiShiActivity.this.proBar.setVisibility(View.GONE);
			Toast.makeText(FaBuJiShiActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler_psucc = new Handler() {
		public void handleMessage(Message msg) {
			String[] arr=((String) msg.obj).split(",");
			int arg=msg.arg1;
			if(upImagePathStr.equals(""))
				upImagePathStr=arr[1];
			else
				upImagePathStr+=","+arr[1];
			if((fjimageList.size()-1)>arg){//判断是否上传完所有图片
				uploadImage(fjimageList.get(arg+1));
			}
			else
				httpUpJiBenData();	
		}
	};
	
	private void httpUpJiBenData(){
		new Thread(new Runnable() {
			public void run() {
				// Builds one JSON object per reference, with key "pic" when the label at the same
				// index is "照片" and "voice" otherwise. For example, "a.jpg,b.amr" with a photo
				// then a voice label gives [{"pic":"a.jpg"},{"voice":"b.amr"}].
				JSONArray fjjson=new JSONArray();
				if(!upImagePathStr.equals("") && !upImagePathStr.contains(",")){
					try {
						JSONObject obj=new JSONObject();
						if(fjnameList.get(0).equals("照片"))
							obj.put("pic", upImagePathStr);
						else
							obj.put("voice", upImagePathStr);
						fjjson.put(obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else if(!upImagePathStr.equals("") && upImagePathStr.contains(",")){
					String[] imageArr=upImagePathStr.split(",");
					for(int i=0;i<imageArr.length;i++){
						try {
							JSONObject obj=new JSONObject();
							if(fjnameList.get(i).equals("照片"))
								obj.put("pic", imageArr[i]);
							else
								obj.put("voice", imageArr[i]);
							fjjson.put(obj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				String all_url = fuwuqi_url + bufen_url;
				List<NameValuePair> params = new ArrayList<NameValuePair>(); 
				params.add(new BasicNameValuePair("m","save"));
				// Recipient ids get a leading and a trailing comma, so "3,7" is sent as ",3,7,".
				params.add(new BasicNameValuePair("jieshouren",","+jsridStr+","));
				params.add(new BasicNameValuePair("content",nrTextview.getText().toString()));
				// With no attachments, "filename" is sent as an empty string instead of an empty
				// JSON array.
				if(upImagePathStr.equals("")){
					params.add(new BasicNameValuePair("filename",""));
				}
				else
					params.add(new BasicNameValuePair("filename",fjjson.toString()));
				params.add(new BasicNameValuePair("u",uid));
				MyLog.e("tag", "-----"+upImagePathStr);
				HttpPostRequest postRe=new HttpPostRequest(FaBuJiShiActivity.this);
				String result=postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:"+result);
				// An empty or null reply takes the failure handler, which hides the dim overlay
				// and progress bar.
				if(result==null || result.length()==0)
					  handler_xxfail.sendEmptyMessage(3);
				else{
					try {
						JSONObject obj=new JSONObject(result);
						String ztm=obj.getString("ztm");
						// A ztm of "0" means success. Any other value takes the failure toast, and
						// a reply that cannot be parsed prints a trace and takes the failure toast.
						if(ztm.equals("0"))
							handler_xxsuccess.sendEmptyMessage(4);	
						else
							handler_xxfail.sendEmptyMessage(3);
					} catch (JSONException e) {
						e.printStackTrace();
						handler_xxfail.sendEmptyMessage(3);
					}
				}
			}
		}).start();
	}
	
	//上传信息成功
	private Handler handler_xxsuccess=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			FaBuJiShiActivity.this.blackView.setVisibility(View.GONE);
			FaBuJiShiActivity.this.proBar.setVisibility(View.GONE);
			Toast.makeText(FaBuJiShiActivity.this, "上传成功", Toast.LENGTH_LONG).show();

			Intent intent=new Intent();
			FaBuJiShiActivity.this.setResult(7, intent);
			finish();
		}
	};
	//上传信息失败
	private Handler handler_xxfail=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			FaBuJiShiActivity.this.blackView.setVisibility(View.GONE);
			FaBuJiShiActivity.this.proBar.setVisibility(View.GONE);
			Toast.makeText(FaBuJiShiActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. Both requests need mounted external storage.
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
				return;
			}
			Bitmap bit;
			switch (requestCode) {
			case 101:
				// The camera file is decoded downsampled, re-encoded as JPEG at quality 70 and
				// written back over the same path, so the upload sends the smaller file. If
				// decoding fails, nothing is added.
				bit = compressImageFromFile(camera_path + "/" + photo_name);
				if (bit == null) {
					break;
				}
				File dir = new File(camera_path);
				if (!dir.exists()) {
					dir.mkdir();
				}
				File file = new File(dir, photo_name);
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(file));
					bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fjimageList.add(camera_path + "/" + photo_name);
				fjbitList.add(bit);
				fjnameList.add("照片");
				fbjsAdapter.notifyDataSetChanged();//通知更新列表
				break;

			case 102:// 选择的是图片
				ContentResolver resolver = this.getContentResolver();
				Uri uri = data.getData();// 得到图片的uri
				// The local path comes from the "_data" column. If the query returns no cursor, no
				// path is added and the picture is skipped, so the three lists stay in step.
				Cursor cursor = this.getContentResolver().query(uri, null,
						null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					String path = cursor.getString(cursor
							.getColumnIndex("_data"));
					fjimageList.add(path);
				} else {
					break;
				}
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver,uri);
					if (bitmap != null) {
						fjbitList.add(bitmap);
						fjnameList.add("照片");
						fbjsAdapter.notifyDataSetChanged();//通知更新列表
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	}
	@SuppressWarnings("resource")
	private Bitmap compressImageFromFile(String srcPath) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = true;// 只读边,不读内容
			BitmapFactory.decodeFile(srcPath, newOpts);
			int heightRatio;
			int widthRatio;
			if (newOpts.outHeight > newOpts.outWidth) {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
			} else {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
			}
			// 取较小的比例作为采样率
			int sampleSize;
			if (heightRatio >= widthRatio)
				sampleSize = widthRatio;
			else
				sampleSize = heightRatio;
			if (sampleSize > 0)
				newOpts.inSampleSize = sampleSize;// 设置采样率
			else
				newOpts.inSampleSize = 3;

			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	

	/**
	 * Tapping a picker row flips its checked flag and redraws the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.fabunongshi_duoxuanlistView:
			if(clickLsit.get(position))
				clickLsit.set(position, false);
			else
				clickLsit.set(position, true);
			duoxuanAdapter.notifyDataSetChanged();
			break;
			
		default:
			break;
		}
	}
	
	private Timer voiceRecordTimer;
	/**
	 * Message code 1 carries the "N 秒" text from the recording timer.
	 */
	Handler voiceRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = msg.obj.toString();
			switch (msg.what) {
			case 1:
				if(!successFlag)
					voiceRecordDialog.setMessage(message);
				break;
			}
		}
	};
	
	private ProgressDialog voiceRecordDialog;
	@SuppressLint("HandlerLeak") 
	private void httpPeopleListData(){
		new Thread(new Runnable() {
			public void run() {
				String peourl=fuwuqi_url+"HzsXiTongSheZhi.do?method=user&m=all&u="+uid;
				HttpGetRequest getRe=new HttpGetRequest(FaBuJiShiActivity.this);
				String result=getRe.httpGetRequest(peourl);
				MyLog.e("tag", "结果:"+result);
				if(result==null || result.length()==0)
					  return;
				else{
					try {
						JSONObject obj=new JSONObject(result);
						String ztm=obj.getString("ztm");
						if(ztm.equals("0")){
							JSONArray arr=obj.getJSONArray("data");
							for(int i=0;i<arr.length();i++){
								JSONObject obj2=arr.getJSONObject(i);
								List<String> ll=new ArrayList<String>();
								ll.add(obj2.getString("name"));
								ll.add(""+obj2.getInt("id"));
								renyuanList.add(ll);
							}
							handler_peoplesucc.sendEmptyMessage(6);	
						}	
						else{
							Message mess=new Message();
							mess.obj=ztm;
							handler_ztmother.sendMessage(mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private int recordSec = 0;
	/**
	 * Adapter callback for tapping an attachment. A photo label shows the stored bitmap full size;
	 * any other label plays the local file at the same index.
	 */
	@Override
	public void chakanphotoFun(int position) {
		if (fjnameList.get(position).equals("照片")) {
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(fjbitList.get(position));
		}else{
			playSound(fjimageList.get(position));
		}
	}
	
	/**
	 * 网络动态监测
	 */
	public boolean isNetConnected(Context context) {
		// Returns true only if there is an active network that is both connected and available. A
		// null context gives false.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();//网络信息类哈
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();//是否可用
			}
		}
		return false;
	}
	
	/**
	 * Releases any earlier recorder, then records AMR narrowband to the given file. If prepare
	 * fails, the recorder is released and set to null, so a later closeMr does nothing.
	 */
	private void recordVoice(File file) {
		closeMr();
		mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mr.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mr.setOutputFile(file.getAbsolutePath());
		try {
			file.createNewFile();
			mr.prepare();
			mr.start();
		} catch (IOException e) {
			e.printStackTrace();
			mr.release();
			mr = null;
		}
	}
	
	/**
	 * Releases the earlier player before creating a new one, so only one clip plays at a time. The
	 * completion listener releases the player when playback ends.
	 */
	private void playSound(String path) {
		try {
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
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

	}
	
	/**
	 * Stops and releases the recorder, then sets it to null so that a second call does nothing.
	 */
	private void closeMr() {
		if (mr != null) {
			mr.stop();
			mr.release();
			mr = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			closeMr();
			if (mp != null) {
				mp.release();
			}
		} catch (IllegalStateException e) {
		}
		super.onDestroy();
	}
}
