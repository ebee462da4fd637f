/*
 * Builds a form screen that records a 还款 entry. On start it fetches selectable people and reasons
 * from the server. The user picks one from each through a shared single-choice list panel, enters
 * an amount, picks a date and attaches up to four camera photos. Submitting uploads the photos one
 * at a time through a chain of background threads and main-thread handlers, collects the returned
 * server paths into a comma-joined string, and then posts the form fields. Background threads
 * never touch views; they send messages to Handler fields, which hide the progress overlay and
 * show toasts. The chosen ids, the photo path list and the uploaded path string are fields shared
 * by all these steps.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and item-click listener, so one onClick switch on the view id
 * serves every button and editor, and onItemClick toggles rows of the picker panel.
 */
public class CaiWuGuanLiHuanKuanActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView biaotiText;
	private ImageView blackImage;
	private EditText hkrEdit, syEdit, jeEdit, qkccEdit;
	private Button timeBu;
	private ImageButton pzImageBu;
	private ImageView imageView1, imageView2, imageView3, imageView4;
	private Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
	private ImageView bigImageView;
	private Button hkButton;
	private View blackView;
	private ProgressBar proBar;
	private Calendar cal;
	int mYear; // 年
	int mMonth; // 月
	int mDay; // 日
	private ListView duoxuanListView;
	private LinearLayout duoxuanLayout;
	private Button quxiaoBu, quedingBu;
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	private List<String> dataList;
	private List<Boolean> clickLsit;
	/**
	 * Tells the shared picker which field the confirmed row fills: 1 for the payer editor, 2 for
	 * the reason editor, 3 for the receiver editor.
	 */
	private int bzindex = 1;
	/**
	 * Names from the server's "user" array; index i here matches index i of jsridList, because
	 * both are filled in the same loop.
	 */
	private List<String> jsrList = new ArrayList<String>();
	private List<String> jsridList = new ArrayList<String>();
	private String xzjsridStr = "";
	/**
	 * Id of the person picked through the first editor, sent as "fromuid"; an empty string means
	 * nothing has been chosen yet, which blocks submission.
	 */
	private String xzhkridStr="";
	/**
	 * Reason names and ids from the server's "shiyou" array, filled in parallel just like the user
	 * lists.
	 */
	private List<String> syList = new ArrayList<String>();
	private List<String> syidList = new ArrayList<String>();
	private String syidStr = "";
	/**
	 * Folder that holds captured photos; the camera writes the full-size file here, and
	 * onActivityResult overwrites it with the downscaled copy.
	 */
	private String camera_path = Environment.getExternalStorageDirectory()
			+ "/hzs_image";
	private String photo_name;
	private String uid, fuwuqi_url;
	/**
	 * Local paths of attached photos in capture order, at most four. Its size also picks the next
	 * thumbnail slot.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Comma-joined values returned by the upload servlet, one per uploaded photo in order. It is
	 * sent as the "photo" parameter.
	 */
	private String upImagePathStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The camera app can cause this activity to be recreated. Restoring photo_name lets
		// onActivityResult find the file it asked the camera to write.
		if (savedInstanceState != null) {
			photo_name = savedInstanceState.getString("photo_name");
		}
		setContentView(R.layout.caiwuguanlihuankuan);
		CloseActivityClass.activityList.add(this);
		SharedPreferences share_login = getSharedPreferences(
				"hzszhlogin_success", MODE_PRIVATE);
		uid = share_login.getString("userid", "");
		fuwuqi_url = share_login.getString("fuwuqi_url", "");
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("还款");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		hkrEdit = (EditText) findViewById(R.id.cwgljiekuan_xuanzejbredit);
		syEdit = (EditText) findViewById(R.id.cwgljiekuan_xuanzesyedit);
		jeEdit = (EditText) findViewById(R.id.cwgljiekuan_jine);
		qkccEdit = (EditText) findViewById(R.id.cwgljiekuan_xuanzeqkccedit);
		timeBu = (Button) findViewById(R.id.cwgljiekuan_timeBu);
		pzImageBu = (ImageButton) findViewById(R.id.cwglhuankuan_paizhaoBu);
		imageView1 = (ImageView) findViewById(R.id.cwgljiekuan_image1);
		imageView2 = (ImageView) findViewById(R.id.cwgljiekuan_image2);
		imageView3 = (ImageView) findViewById(R.id.cwgljiekuan_image3);
		imageView4 = (ImageView) findViewById(R.id.cwgljiekuan_image4);
		bigImageView = (ImageView) findViewById(R.id.cwgljiekuan_bigimageview);
		hkButton = (Button) findViewById(R.id.cwglhuankuan_jkbutton);
		blackView = findViewById(R.id.cwgljiekuan_blackview);
		proBar = (ProgressBar) findViewById(R.id.cwgljiekuan_probar);
		hkrEdit.setOnClickListener(this);
		syEdit.setOnClickListener(this);
		qkccEdit.setOnClickListener(this);
		timeBu.setOnClickListener(this);
		pzImageBu.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		hkButton.setOnClickListener(this);
		getDate();
		duoxuanLayout = (LinearLayout) findViewById(R.id.cwgljiekuan_duoxuanlinearlayout);
		duoxuanListView = (ListView) findViewById(R.id.cwgljiekuan_duoxuanlistView);
		quxiaoBu = (Button) findViewById(R.id.cwgljiekuan_quxiaoBu);
		quedingBu = (Button) findViewById(R.id.cwgljiekuan_quedingBu);
		quxiaoBu.setOnClickListener(this);
		quedingBu.setOnClickListener(this);
		dataList = new ArrayList<String>();
		clickLsit = new ArrayList<Boolean>();
		duoxuanAdapter = new DuoXuanKuangBaseAdapter(
				CaiWuGuanLiHuanKuanActivity.this, dataList, clickLsit);
		duoxuanListView.setAdapter(duoxuanAdapter);
		duoxuanListView.setOnItemClickListener(this);
		// Without a connection the picker lists are never loaded, so every picker panel opens
		// empty.
		if (!isNetConnected(CaiWuGuanLiHuanKuanActivity.this)) {
			Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			return;
		}
		httpXZData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so the pending photo file name survives recreation.
		outState.putString("photo_name", photo_name);
	}

	/**
	 * Calendar.MONTH is zero-based, which is the form DatePickerDialog expects for its initial
	 * month.
	 */
	private void getDate() {
		cal = Calendar.getInstance();
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cwgljiekuan_xuanzejbredit:
			bzindex = 1;
			duoxuanLayout.setVisibility(View.VISIBLE);
			// Each editor refills the same dataList and clickLsit, so every row starts unchecked
			// and earlier checks are dropped. Editors 1 and 3 both show the people list.
			dataList.clear();
			clickLsit.clear();
			for (int i = 0; i < jsrList.size(); i++) {
				dataList.add(jsrList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.cwgljiekuan_xuanzesyedit:
			bzindex = 2;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for (int i = 0; i < syList.size(); i++) {
				dataList.add(syList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.cwgljiekuan_xuanzeqkccedit:
			bzindex = 3;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for (int i = 0; i < jsrList.size(); i++) {
				dataList.add(jsrList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.cwgljiekuan_quedingBu:
			// At most one row may be checked. A second checked row shows a toast and returns
			// early, so the panel stays open for correction.
			int gs = 0;
			for (int i = 0; i < clickLsit.size(); i++) {
				if (clickLsit.get(i)) {
					gs = gs + 1;
					if (gs >= 2) {
						Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "不能多选", Toast.LENGTH_LONG)
								.show();
						return;
					}
				}
			}
			duoxuanLayout.setVisibility(View.GONE);
			// With no row checked, the panel just closes and the earlier selection and id are
			// kept.
			if (clickLsit.contains(true)) {
				String str = "";
				switch (bzindex) {
				case 1:
					// Position i in clickLsit matches dataList and the id list, because the panel
					// was filled from the name list in the same order as the ids.
					for (int i = 0; i < clickLsit.size(); i++) {
						if (clickLsit.get(i)) {
							str = dataList.get(i);
							xzhkridStr = jsridList.get(i);
							break;
						}
					}
					hkrEdit.setText(str);
					break;

				case 2:
					for (int i = 0; i < clickLsit.size(); i++) {
						if (clickLsit.get(i)) {
							str = dataList.get(i);
							syidStr = syidList.get(i);
							break;
						}
					}
					syEdit.setText(str);
					break;
				case 3:
					for (int i = 0; i < clickLsit.size(); i++) {
						if (clickLsit.get(i)) {
							str = dataList.get(i);
							xzjsridStr = jsridList.get(i);
							break;
						}
					}
					qkccEdit.setText(str);
					break;
				}
			}
			break;
		case R.id.cwgljiekuan_quxiaoBu:
			duoxuanLayout.setVisibility(View.GONE);
			break;
		case R.id.cwgljiekuan_timeBu:

			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// monthOfYear is zero-based, so it is shown plus one, with no zero padding;
					// month 0, day 5 ends in "-1-5". This text is later sent as "jksj".
					timeBu.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			};
			DatePickerDialog dialog = new DatePickerDialog(
					CaiWuGuanLiHuanKuanActivity.this, 0, listener, mYear, mMonth,
					mDay);
			dialog.show();
			break;
		case R.id.cwgljiekuan_image1:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap1);
			break;
		case R.id.cwgljiekuan_image2:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap2);
			break;
		case R.id.cwgljiekuan_image3:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap3);
			break;
		case R.id.cwgljiekuan_image4:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap4);
			break;
		case R.id.cwgljiekuan_bigimageview:
			// Drops the displayed bitmap before hiding the enlarged view. The thumbnail bitmaps
			// stay referenced in their fields.
			bigImageView.setImageDrawable(null);
			System.gc();
			bigImageView.setVisibility(View.GONE);
			break;
		case R.id.cwglhuankuan_paizhaoBu:
			// The four-photo cap is enforced here, before the camera starts, which keeps
			// onActivityResult's four slots enough.
			if (imageList.size() == 4) {
				Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "照片已达上限", Toast.LENGTH_LONG).show();
				return;
			}
			Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File path1 = new File(camera_path);
			if (!path1.exists()) {
				path1.mkdirs();
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			// A timestamp to the second names each capture; two captures in the same second reuse
			// one file name.
			photo_name = "MT" + format.format(date) + ".jpg";
			File file = new File(path1, photo_name);
			itent_pai.putExtra("orientation", 0);
			// EXTRA_OUTPUT makes the camera write the full image to this file, not return a
			// thumbnail; request code 101 is not checked on return.
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(itent_pai, 101);
			break;
		case R.id.cwglhuankuan_jkbutton:
			if (!isNetConnected(CaiWuGuanLiHuanKuanActivity.this)) {
				Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				return;
			}
			if (xzhkridStr.equals("")) {
				Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "请选择还款人", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (syidStr.equals("")) {
				Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "请选择事由", Toast.LENGTH_LONG).show();
				return;
			}
			if (xzjsridStr.equals("")) {
				Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "请选择收款人", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Checks are made in order: network, payer, reason, receiver, amount, date. The first
			// failing check shows its toast and stops; only the amount's emptiness is checked, not
			// its format.
			if (jeEdit.getText().toString().length() == 0) {
				Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "请填写金额", Toast.LENGTH_LONG).show();
				return;
			}
			// The button text doubles as the chosen date, so while it still reads the placeholder
			// no date has been picked.
			if ( timeBu.getText().toString().equals("选择时间")) {
				Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "请选择时间", Toast.LENGTH_LONG)
						.show();
				return;
			}
			blackView.setVisibility(View.VISIBLE);
			proBar.setVisibility(View.VISIBLE);
			// With no photos the form posts at once. Otherwise only the first photo is uploaded
			// here, and handler_psucc chains the rest before posting.
			if (imageList.size() == 0) {
				httpUpJiBenData();
			} else {
				uploadImage(imageList.get(0));
			}
			break;
		}
	}

	/**
	 * Runs the network upload off the main thread. The reply "重新上传" or any reply not splitting
	 * into exactly two comma parts goes to handler_pfail; a two-part reply is passed on with its
	 * position.
	 */
	private void uploadImage(final String zhaopianPath) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(zhaopianPath);
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				if (res.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
				} else {
					String[] arr = res.split(",");
					if (arr.length == 2) {
						Message mess = new Message();
						mess.obj = res;
						// The step number is found by matching the path against imageList entries,
						// so arg1 tells handler_psucc which photo has just finished.
						if (zhaopianPath.equals(imageList.get(0))) {
							mess.arg1 = 1;
						} else if (zhaopianPath.equals(imageList.get(1))) {
							mess.arg1 = 2;
						} else if (zhaopianPath.equals(imageList.get(2))) {
							mess.arg1 = 3;
						} else if (zhaopianPath.equals(imageList.get(3))) {
							mess.arg1 = 4;
						}
						handler_psucc.sendMessage(mess);
					} else {
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so handleMessage runs there; the message code is ignored. It
	 * ends an upload or post attempt by clearing the overlay so the user can retry.
	 */
	private Handler handler_pfail = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT)
					.show();
		};
	};
	/**
	 * Keeps the chain going one photo at a time. With two photos, step 1 sets the string to the
	 * first path value, then uploads the second; step 2 appends ",value" and, since the list size
	 * is not above 2, posts the form.
	 */
	private Handler handler_psucc = new Handler() {
		public void handleMessage(Message msg) {
			String[] arr = ((String) msg.obj).split(",");
			int step = msg.arg1;
			if (step == 1) {
				// Step 1 overwrites instead of appending, so a resubmission starts a fresh path
				// string and does not add to an earlier one.
				upImagePathStr = arr[1];
				if (imageList.size() > 1) {
					uploadImage(imageList.get(1));
				} else {
					httpUpJiBenData();
				}
			} else if (step == 2) {
				upImagePathStr = upImagePathStr + "," + arr[1];
				if (imageList.size() > 2) {
					uploadImage(imageList.get(2));
				} else {
					httpUpJiBenData();
				}
			} else if (step == 3) {
				upImagePathStr = upImagePathStr + "," + arr[1];
				if (imageList.size() > 3) {
					uploadImage(imageList.get(3));
				} else {
					httpUpJiBenData();
				}
			} else if (step == 4) {
				upImagePathStr = upImagePathStr + "," + arr[1];
				httpUpJiBenData();
			}
		};
	};

	/**
	 * Posts the form fields on a background thread. Reply ztm "0" means success; any other ztm is
	 * shown to the user; an empty reply or unparsable JSON goes to handler_pfail.
	 */
	private void httpUpJiBenData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String all_url = fuwuqi_url + "HzsCaiwu.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "save"));
				params.add(new BasicNameValuePair("fromuid", xzhkridStr));
				params.add(new BasicNameValuePair("shiyou", syidStr));
				params.add(new BasicNameValuePair("touid", xzjsridStr));
				params.add(new BasicNameValuePair("photo", upImagePathStr));
				params.add(new BasicNameValuePair("je", jeEdit
						.getText().toString()));
				params.add(new BasicNameValuePair("jksj", timeBu
						.getText().toString()));
				params.add(new BasicNameValuePair("u", uid));
				// "type" is fixed at "2" and "m" at "save" for every request sent from this
				// screen.
				params.add(new BasicNameValuePair("type", "2"));
				MyLog.e("tag", "-----" + upImagePathStr);
				HttpPostRequest postRe = new HttpPostRequest(
						CaiWuGuanLiHuanKuanActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);
				// On an empty reply or a JSON error the failure handler hides the overlay.
				if (result == null || result.length() == 0) {
					handler_pfail.sendEmptyMessage(2);
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("ztm").equals("0")) {
						handler_xxsuccess.sendEmptyMessage(4);
					} else {
						Message mess = new Message();
						mess.obj = obj.getString("ztm");
						handler_xxfail.sendMessage(mess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler_pfail.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Success leaves the form filled and the photos attached, so pressing submit again sends the
	 * same data and photos again.
	 */
	private Handler handler_xxsuccess = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "上传成功", Toast.LENGTH_LONG).show();
		};
	};
	/**
	 * Shows the server's ztm code in the toast, not a message derived from it.
	 */
	private Handler handler_xxfail = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "上传失败,ztm为" + ztm, Toast.LENGTH_SHORT)
					.show();
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture returns a code other than RESULT_OK and is ignored, so no slot or
		// path is added.
		if (resultCode == RESULT_OK) {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// If the file cannot be read, decoding yields null and the photo is skipped
				// without a message.
				Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
				if (bit == null) {
					return;
				}
				File dir = new File(camera_path);
				if (!dir.exists()) {
					dir.mkdir();
				}
				File file = new File(dir, photo_name);
				BufferedOutputStream bos;
				try {
					bos = new BufferedOutputStream(new FileOutputStream(file));
					// Writes the downscaled bitmap back over the same file at JPEG quality 70, so
					// the later upload sends this smaller copy.
					bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The list size before adding picks the slot: with no photos the bitmap goes to
				// imageView1, with three it goes to imageView4. The path is added after, keeping
				// size equal to the count shown.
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
				imageList.add(camera_path + "/" + photo_name);
			} else {
				Toast.makeText(CaiWuGuanLiHuanKuanActivity.this, "sd卡不存在", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Fills the picker lists from one GET. On an empty reply or a JSON error it returns silently
	 * and the lists stay empty; a nonzero ztm is shown through handler_xzfail.
	 */
	private void httpXZData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String all_url = fuwuqi_url + "HzsCaiwu.do?m=xuanze&u=" + uid;
				HttpGetRequest getRe = new HttpGetRequest(
						CaiWuGuanLiHuanKuanActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:" + result);
				if (result == null || result.length() == 0) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					if (ztm.equals("0")) {
						JSONArray userArr = obj.getJSONArray("user");
						JSONArray syArr = obj.getJSONArray("shiyou");
						JSONObject obj2;
						for (int i = 0; i < userArr.length(); i++) {
							obj2 = userArr.getJSONObject(i);
							// "id" is read as an int and stored as text, so the selected ids are
							// sent in the form as strings.
							jsrList.add(obj2.getString("name"));
							jsridList.add(obj2.getInt("id") + "");
						}
						for (int i = 0; i < syArr.length(); i++) {
							obj2 = syArr.getJSONObject(i);
							syList.add(obj2.getString("name"));
							syidList.add(obj2.getInt("id") + "");
						}
						handler_xzsucc.sendEmptyMessage(0);
					} else {
						Message mess = new Message();
						mess.obj = ztm;
						handler_xzfail.sendMessage(mess);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler_xzfail = new Handler() {
		public void handleMessage(Message mess) {
			String ztm = (String) mess.obj;
			Toast.makeText(CaiWuGuanLiHuanKuanActivity.this,
					"请求失败,返回ztm为" + ztm, Toast.LENGTH_LONG).show();
		};
	};
	/**
	 * Hides the overlay and progress bar when loading succeeds; the fetched lists are already
	 * filled and are read only when an editor is tapped.
	 */
	private Handler handler_xzsucc = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flips the tapped row's check state; the single-choice rule is enforced only when
		// confirming.
		if (clickLsit.get(position)) {
			clickLsit.set(position, false);
		} else {
			clickLsit.set(position, true);
		}
		duoxuanAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns null if the file cannot be opened; onActivityResult then skips the photo.
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
		// allocates no pixels.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		try {
			BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空

			int heightRatio;
			int widthRatio;
			// 竖图按640x480缩放，横图按480x640缩放
			if (newOpts.outHeight > newOpts.outWidth) {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
			} else {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
			}
			int be;
			// The smaller ratio wins, so neither side is cut below its target. Above, both ratios
			// are 5, so inSampleSize is 5.
			if (heightRatio >= widthRatio) {
				be = widthRatio;
			} else {
				be = heightRatio;
			}
			// A ratio of 0 means a side is already below its target: 400 by 300 gives 300 / 480 =
			// 0, and then a fixed factor of 3 is used.
			if (be > 0) {
				newOpts.inSampleSize = be;// 设置缩放比例
			} else {
				newOpts.inSampleSize = 3;
			}
			// RGB_565 stores two bytes per pixel and no alpha, which is enough for a camera photo.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
			// Must be cleared before the second decode, or it would again return only the bounds
			// and no bitmap.
			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);
			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 判断网络是否连接
	 */
	public boolean isNetConnected(Context context) {
		// Returns false for a null context or no active network; otherwise the result is the
		// active network's availability.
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
}
