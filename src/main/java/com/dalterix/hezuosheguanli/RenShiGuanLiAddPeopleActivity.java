/*
 * Form screen that adds a person when the passed id is "0" and re-edits one otherwise. It collects
 * name, sex, birthday, phone, address and up to four camera photos, then posts them to the server.
 * Photos upload one at a time on worker threads, and handler_psucc, on the main thread, appends
 * each returned path to upImagePathStr and starts the next upload. After the last photo,
 * httpUpJiBenData sends the basic fields with the comma-joined paths. Each outcome arrives at a
 * handler that hides the overlay and shows a toast; success sets result code 3 and finishes.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RenShiGuanLiAddPeopleActivity extends Activity implements
		OnClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private EditText nameEdit;
	private RadioGroup mRadioGroup;
	private RadioButton mRadio_nv;
	private RadioButton mRadio_nan;
	private Button birtimeBu;
	private EditText phoneEdit;
	private EditText zhuzhiEdit;
	private ImageButton pzImageButton;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private Button zengjiaBu;
	private ProgressBar proBar;
	private View blackView;
	private ImageView bigImage;

	/**
	 * Photos are written to and read back from this directory; the camera request and
	 * onActivityResult both build the file path as camera_path + "/" + photo_name.
	 */
	private String camera_path = Environment.getExternalStorageDirectory()
			+ "/hzs_image";
	/**
	 * Set just before the camera intent starts and read in onActivityResult, so it always names
	 * the most recent capture only.
	 */
	private String photo_name;

	/**
	 * Bitmaps for the four thumbnail slots, reused by the full-size viewer; slot n is filled when
	 * imageList held n-1 entries.
	 */
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;

	/**
	 * Local paths of captured photos in capture order, at most four; an entry's index decides both
	 * its thumbnail slot and its place in the upload chain.
	 */
	private List<String> imageList=new ArrayList<String>();

	/**
	 * 0 when the first radio button is checked and 1 for the second; sent as the "sex" parameter
	 * and starts at 0.
	 */
	private int xingbie = 0;
	private String uid;
	/**
	 * Id passed by the caller: "0" selects add-mode title and button text, any other value edit
	 * mode; it is also sent unchanged as the "id" parameter.
	 */
	private String chuan_ryid;
	private String fuwuqi_url;
	private Calendar cal;
	int mYear;
	int mMonth;
	int mDay;
	/**
	 * Comma-joined server paths gathered from image uploads and sent as "cardphoto"; stays empty
	 * when no photo was taken.
	 */
	private String upImagePathStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.renyuanguanliaddpeople);
		CloseActivityClass.activityList.add(this);
		chuan_ryid = getIntent().getStringExtra("id");
		SharedPreferences sp = getSharedPreferences("hzszhlogin_success",
				MODE_PRIVATE);
		// Falls back to an empty string when no user id has been stored.
		uid = sp.getString("userid2", "");

		PublicClass pc = new PublicClass();
		fuwuqi_url = pc.TDFUWUQI;
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		if (chuan_ryid.equals("0")) {
			biaotiText.setText("添加人员");
		} else {
			biaotiText.setText("重新编辑");
		}

		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);

		blackImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		nameEdit = (EditText) findViewById(R.id.renyuanguanliaddpeople_name);
		mRadioGroup = (RadioGroup) findViewById(R.id.renyuanguanliaddpeople_radiogroup);
		mRadio_nv = (RadioButton) findViewById(R.id.renyuanguanliaddpeople_radio1);
		mRadio_nan = (RadioButton) findViewById(R.id.renyuanguanliaddpeople_radio2);
		birtimeBu = (Button) findViewById(R.id.renyuanguanliaddpeople_birtimeBu);
		phoneEdit = (EditText) findViewById(R.id.renyuanguanliaddpeople_dianhua);
		zhuzhiEdit = (EditText) findViewById(R.id.renyuanguanliaddpeople_zhuzhi);
		pzImageButton = (ImageButton) findViewById(R.id.renyuanguanliaddpeople_paizhaoBu);
		imageView1 = (ImageView) findViewById(R.id.renyuanguanliaddpeople_image1);
		imageView2 = (ImageView) findViewById(R.id.renyuanguanliaddpeople_image2);
		imageView3 = (ImageView) findViewById(R.id.renyuanguanliaddpeople_image3);
		imageView4 = (ImageView) findViewById(R.id.renyuanguanliaddpeople_image4);
		zengjiaBu = (Button) findViewById(R.id.renyuanguanliaddpeople_zengjia);
		blackView = findViewById(R.id.renyuanguanliaddpeople_blackview);
		proBar = (ProgressBar) findViewById(R.id.renyuanguanliaddpeople_probar);
		bigImage = (ImageView) findViewById(R.id.renyuanguanliaddpeople_bigimageview);
		
		birtimeBu.setOnClickListener(this);
		pzImageButton.setOnClickListener(this);
		zengjiaBu.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		bigImage.setOnClickListener(this);

		if (chuan_ryid.equals("0")) {
			zengjiaBu.setText("增加");
		} else {
			zengjiaBu.setText("上传");
		}
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.renyuanguanliaddpeople_radio1:
							xingbie = 0;
							break;
						case R.id.renyuanguanliaddpeople_radio2:
							xingbie = 1;
							break;
						default:
							break;
						}
					}
				});
		// Seeds the date picker with today's date.
		getDate();
	}

	private void getDate() {
		cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.renyuanguanliaddpeople_birtimeBu:

			// 生成一个日期选择监听
			DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1; picking 5 March 1990 gives
					// "1990-3-5" with no zero padding, and this text is also the birthday sent to
					// the server.
					birtimeBu.setText(year + "-" + (monthOfYear + 1) + "-"
							+ dayOfMonth);
				}
			};
			// 生成选择日期对话框
			DatePickerDialog dateDialog = new DatePickerDialog(this,
					0, mDateSetListener, mYear, mMonth, mDay);
			// 弹出选择日期对话框
			dateDialog.show();
			break;
		case R.id.renyuanguanliaddpeople_paizhaoBu:
			// The limit of four matches the four thumbnail slots filled in onActivityResult.
			if (imageList.size()==4) {
				Toast.makeText(this, "照片已达上限", Toast.LENGTH_LONG).show();
				return;
			}
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
			if (!path1.exists()) {
				path1.mkdirs();
			}
			SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date1 = new Date(System.currentTimeMillis());
			// The name is "MT" followed by fourteen timestamp digits from year down to second,
			// then ".jpg".
			photo_name = "MT" + format1.format(date1) + ".jpg";
			File file1 = new File(path1, photo_name);
			itent_pai.putExtra("orientation", 0);
			// With EXTRA_OUTPUT the camera writes the full image to this file instead of returning
			// a thumbnail; onActivityResult reads it back from the same path.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
			startActivityForResult(itent_pai, 101);
			break;
		case R.id.renyuanguanliaddpeople_image1:
			bigImage.setVisibility(View.VISIBLE);
			bigImage.setImageBitmap(bitmap1);
			break;
		case R.id.renyuanguanliaddpeople_image2:
			bigImage.setVisibility(View.VISIBLE);
			bigImage.setImageBitmap(bitmap2);
			break;
		case R.id.renyuanguanliaddpeople_image3:
			bigImage.setVisibility(View.VISIBLE);
			bigImage.setImageBitmap(bitmap3);
			break;
		case R.id.renyuanguanliaddpeople_image4:
			bigImage.setVisibility(View.VISIBLE);
			bigImage.setImageBitmap(bitmap4);
			break;
		case R.id.renyuanguanliaddpeople_bigimageview:
			// Clearing the drawable before hiding drops this view's reference to the bitmap; the
			// thumbnails still hold theirs.
			bigImage.setImageDrawable(null);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		case R.id.renyuanguanliaddpeople_zengjia:
			// Checks run in order and stop at the first failure, each with its own toast.
			if (!isNetConnected(this)) {
				Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if(nameEdit.getText().toString().length()==0){
				Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
				return;
			}
			// The button keeps this placeholder text until a date is picked, so matching it means
			// no birthday was chosen.
			if(birtimeBu.getText().toString().equals("选择时间")){
				Toast.makeText(this, "请选择生日时间", Toast.LENGTH_SHORT).show();
				return;
			}
			if(phoneEdit.getText().toString().length()==0){
				Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
				return;
			}
			if(zhuzhiEdit.getText().toString().length()==0){
				Toast.makeText(this, "请输入住址", Toast.LENGTH_SHORT).show();
				return;
			}
			// Overlay and spinner stay visible until one of the result handlers hides them.
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// With photos, the first upload starts a chain through handler_psucc that ends in
			// httpUpJiBenData; without photos the basic data goes out at once with an empty
			// "cardphoto".
			if (imageList.size()==0) {
				httpUpJiBenData();
			}else{
				uploadImage(imageList.get(0));
			}
			break;
		}
	}

	/**
	 * 上传人员基本信息
	 */
	private void httpUpJiBenData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new thread because the request blocks; the field values are read from
				// the widgets at send time.
				String all_url = fuwuqi_url + "HzsUser.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 要传递的参数
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("id", chuan_ryid));
				params.add(new BasicNameValuePair("name", nameEdit.getText()
						.toString()));
				params.add(new BasicNameValuePair("sex", xingbie + ""));
				params.add(new BasicNameValuePair("birthday", birtimeBu
						.getText().toString()));
				params.add(new BasicNameValuePair("phone", phoneEdit.getText()
						.toString()));
				params.add(new BasicNameValuePair("address", zhuzhiEdit
						.getText().toString()
						));
				params.add(new BasicNameValuePair("cardphoto", upImagePathStr));
				params.add(new BasicNameValuePair("u", uid));
				MyLog.e("tag", "-----"+upImagePathStr);
				
				HttpPostRequest postRe = new HttpPostRequest(
						RenShiGuanLiAddPeopleActivity.this);
				String reqult = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + reqult);
				// A null or empty reply counts as failure and goes to handler_xxfail.
				if (reqult == null || reqult.length() == 0) {
					handler_xxfail.sendEmptyMessage(3);
					return;
				}
				try {
					JSONObject objJ = new JSONObject(reqult);
					// A "ztm" of "0" is success and "111105" goes to the duplicate-person handler;
					// any other value or unparsable JSON is failure.
					if (objJ.getString("ztm").equals("0")) {
						handler_xxsuccess.sendEmptyMessage(4);
					} else if(objJ.getString("ztm").equals("111105")) {
						handler_xxcf.sendEmptyMessage(5);
					}else {
						handler_xxfail.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_xxfail.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	/**
	 * 上传图信息到服务器
	 */
	private void uploadImage(final String zhaopianPath) {
		// Uploads one file on a new thread and reports back through handler_psucc or
		// handler_pfail.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(zhaopianPath);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				// The reply "重新上传" means failure; otherwise exactly two comma-separated parts are
				// expected, and any other count also fails.
				if (res.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
					return;
				}else{
					String arr[]=res.split(",");
					if (arr.length==2) {
						Message mess=new Message();
						mess.obj=res;
						// arg1 records which image finished by matching the path against
						// imageList, so the success handler knows which upload comes next.
						if (zhaopianPath.equals(imageList.get(0))) {
							mess.arg1=1;
						}else if(zhaopianPath.equals(imageList.get(1))){
							mess.arg1=2;
						}else if(zhaopianPath.equals(imageList.get(2))){
							mess.arg1=3;
						}else if(zhaopianPath.equals(imageList.get(3))){
							mess.arg1=4;
						}
						handler_psucc.sendMessage(mess);
					}else{
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves imageList and the thumbnails unchanged.
		if (resultCode == RESULT_OK) {

			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {
				// The photo is decoded at reduced size and then rewritten over the original as
				// JPEG quality 70, so the file uploaded later is the smaller one.
				Bitmap bit = compressImageFromFile(camera_path + "/"
						+ photo_name);
				if (bit == null)
					return;
				File dir = new File(camera_path);
				if (!dir.exists())
					dir.mkdir();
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
				// The list size before adding picks the slot: for a second photo the size is 1, so
				// imageView2 is filled, then the add makes it 2.
				switch (imageList.size()) {
				case 0:
					imageView1.setVisibility(View.VISIBLE);
					bitmap1 = bit;
					imageView1.setImageBitmap(bitmap1);
					break;
				case 1:
					imageView2.setVisibility(View.VISIBLE);
					bitmap2 = bit;
					imageView2.setImageBitmap(bitmap2);
					break;
				case 2:
					imageView3.setVisibility(View.VISIBLE);
					bitmap3 = bit;
					imageView3.setImageBitmap(bitmap3);
					break;
				case 3:
					imageView4.setVisibility(View.VISIBLE);
					bitmap4 = bit;
					imageView4.setImageBitmap(bitmap4);
					break;
				}
				// Reached only after a successful decode; a null bitmap returns earlier, so that
				// photo is neither shown nor uploaded.
				imageList.add(camera_path + "/"+ photo_name);
			} else {
				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 压缩照片
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// The first pass reads only the dimensions into outWidth and outHeight without
			// allocating pixels.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, newOpts);

			newOpts.inJustDecodeBounds = false;
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			int hh = 640;
			int ww = 480;

			int be = 0;
			int be2 = 0;
			// Portrait images are measured against 640x480 and others against 480x640; for 2448
			// wide by 3264 high, be is 3264/640 = 5 and be2 is 2448/480 = 5, so the sample size is
			// 5.
			if (h > w) {
				be = (int) Math.ceil(newOpts.outHeight / hh);
				be2 = (int) Math.ceil(newOpts.outWidth / ww);
			} else {
				be = (int) Math.ceil(newOpts.outHeight / ww);
				be2 = (int) Math.ceil(newOpts.outWidth / hh);
			}
			int be3 = 1;
			// The smaller of the two factors is kept, so neither side is reduced further than its
			// own bound allows.
			if (be >= be2) {
				be3 = be2;
			} else {
				be3 = be;
			}

			// A factor of 0 occurs when either side is below its bound, e.g. width 400 gives
			// 400/480 = 0, and a fixed sample size of 3 is used instead.
			if (be3 > 0)
				newOpts.inSampleSize = be3;
			else
				newOpts.inSampleSize = 3;
			// RGB_565 stores two bytes per pixel instead of four, halving the decoded bitmap's
			// memory.
			newOpts.inPreferredConfig = Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			newOpts.inJustDecodeBounds = false;

			FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap1 = BitmapFactory.decodeStream(is, null, newOpts);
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
	 * 判断是否有网络
	 */
	public boolean isNetConnected(Context context) {
		// True only with a context, an active network that reports connected, and that network
		// also reporting available.
		if (null != context) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (null != mNetInfo && mNetInfo.isConnected()) {
				boolean isneton = mNetInfo.isAvailable();
				return isneton;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}
	/**
	 * These handlers are created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views; this one reports a failed image upload and
	 * ends the chain.
	 */
	private Handler handler_pfail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(RenShiGuanLiAddPeopleActivity.this, "上传失败,请重新上传",
					Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_psucc = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arr[1] is the part after the comma in the upload reply. The first image overwrites
			// rather than appends, so a retry after a failure starts the list fresh; with three
			// photos the string grows "p1", "p1,p2", "p1,p2,p3", and since size 3 is not above 3
			// the basic data is sent next.
			String[] arr = ((String) msg.obj).split(",");
			int arg = msg.arg1;
			if(arg==1){
				upImagePathStr=arr[1];
				if (imageList.size()>1) {
					uploadImage(imageList.get(1));
				}else{
					httpUpJiBenData();
				}
			}else if(arg==2){
				upImagePathStr=upImagePathStr+","+arr[1];
				if (imageList.size()>2) {
					uploadImage(imageList.get(2));
				}else{
					httpUpJiBenData();
				}
			}else if(arg==3){
				upImagePathStr=upImagePathStr+","+arr[1];
				if (imageList.size()>3) {
					uploadImage(imageList.get(3));
				}else{
					httpUpJiBenData();
				}
			}else if(arg==4){
				upImagePathStr=upImagePathStr+","+arr[1];
				httpUpJiBenData();
			}
		}
	};
	/**
	 * Neither failure handler clears imageList, so pressing the submit button again uploads every
	 * photo anew.
	 */
	private Handler handler_xxfail = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(RenShiGuanLiAddPeopleActivity.this, "上传失败,请重新上传",
					Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Reached when "ztm" is "111105"; the toast reports the person already exists because of a
	 * repeated phone number.
	 */
	private Handler handler_xxcf = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(RenShiGuanLiAddPeopleActivity.this, "人员已存在(电话号码重复)", Toast.LENGTH_SHORT).show();
		}
	};
	private Handler handler_xxsuccess = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			if(chuan_ryid.equals("0")){
				Toast.makeText(RenShiGuanLiAddPeopleActivity.this, "添加成功",
						Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(RenShiGuanLiAddPeopleActivity.this, "上传成功",
						Toast.LENGTH_LONG).show();
			}
			Intent intent;
			intent = new Intent();
			// Returns result code 3 with an empty intent to the caller, then closes the screen.
			setResult(3, intent);
			finish();
		}
	};
}
