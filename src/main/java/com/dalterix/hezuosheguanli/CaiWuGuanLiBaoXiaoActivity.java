/*
 * Runs a reimbursement form: it loads the pickable reimbursers and customers from the server, lets
 * the user fill the form, take up to four photos, and submit. The reimburser, customer and
 * payment-status fields all share one single-choice overlay, and bzindex records which of them
 * filled it. On submit the photos upload one after another on worker threads, and each reply's
 * server path is added to upImagePathStr. After the last photo, or at once if there are none, the
 * form fields and that path string are posted. The Handler fields carry each worker result back to
 * the UI thread, where the progress overlay is hidden and a toast is shown.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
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
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every click (picker buttons, the three selector fields, the photo button, the thumbnails, the
 * enlarged image, the submit button) goes through onClick, and a tap on a picker row goes through
 * onItemClick.
 */
public class CaiWuGuanLiBaoXiaoActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	private EditText bxrEdit, khmcEdit, fkztEdit, zjeEdit, fkjeEdit, bzEdit;
	private ImageButton pzImageBu;// 拍照按钮
	private ImageView imageView1, imageView2, imageView3, imageView4, bigImageView;// 图片1234，放大图片
	private Button tjButton;// 提交按钮
	private View blackView;// 全黑view
	private ProgressBar proBar;// 提交时显示进度条
	private LinearLayout duoxuanLayout;// 多选框布局
	private ListView duoxuanListView;// 多选框listview
	private Button quxiaoBu, quedingBu;// 确定与取消按钮
	private DuoXuanKuangBaseAdapter duoxuanAdapter;
	private List<String> dataList;// 多选框显示的名称集合
	private List<Boolean> clickLsit;// 多选框选中集合
	/**
	 * Confirm reads the chosen row's id from the list that matches this value, so each selector
	 * field sets it before it refills the overlay.
	 */
	private int bzindex = 1;// 标志，1为选择报销人，2为选择客户名字，3为选择付款状态
	private String uid, fuwuqi_url;
	/**
	 * Parallel to jsridList: the name at index i belongs to the id at index i. Both are filled in
	 * httpXZData from the "user" array.
	 */
	private List<String> jsrList = new ArrayList<String>();
	private List<String> jsridList = new ArrayList<String>();
	/**
	 * Stays empty until a reimburser is confirmed, and submit refuses to run while it is empty;
	 * the same holds for khmcidStr and fkztidStr.
	 */
	private String xzjsridStr = "";
	/**
	 * Customer names and their ids, in matching order, taken from the "kehu" array.
	 */
	private List<String> khmcList = new ArrayList<String>();
	private List<String> khmcidList = new ArrayList<String>();
	private String khmcidStr = "";
	/**
	 * The three fixed payment-status labels and their ids "1" to "3", added in httpXZData.
	 */
	private List<String> fkztList = new ArrayList<String>();
	private List<String> fkztidList = new ArrayList<String>();
	private String fkztidStr = "";
	/**
	 * photo_name is set for each capture and kept in the saved instance state, so the result
	 * handler can still find the file.
	 */
	private String camera_path = Environment.getExternalStorageDirectory().toString() + "/hzs_image", photo_name;
	/**
	 * Paths of the captured photos in the order taken. Its size picks the next thumbnail slot,
	 * caps captures at four, and sets the upload order.
	 */
	private List<String> imageList = new ArrayList<String>();
	/**
	 * Comma-joined server paths built by handler_psucc and sent as the "photo" parameter.
	 */
	private String upImagePathStr = "";
	private Bitmap bitmap1, bitmap2, bitmap3, bitmap4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The camera app can cause this activity to be recreated, and onActivityResult needs the
		// name of the file the camera wrote.
		if (savedInstanceState != null) {
			photo_name = savedInstanceState.getString("photo_name");
		}
		setContentView(R.layout.caiwuguanlibaoxiao);
		CloseActivityClass.activityList.add(this);
		// If these keys are absent, both values are empty strings; every request URL is built from
		// fuwuqi_url, and uid is sent as "u".
		SharedPreferences share_login = getSharedPreferences("hzszhlogin_success", MODE_PRIVATE);
		uid = share_login.getString("userid", "");
		fuwuqi_url = share_login.getString("fuwuqi_url", "");
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("报销");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bxrEdit = (EditText) findViewById(R.id.caiwuguanlibaoxiao_xuanzebxredit);
		khmcEdit = (EditText) findViewById(R.id.caiwuguanlibaoxiao_xuanzekhmcedit);
		fkztEdit = (EditText) findViewById(R.id.caiwuguanlibaoxiao_xuanzefkztedit);
		bxrEdit.setOnClickListener(this);
		khmcEdit.setOnClickListener(this);
		fkztEdit.setOnClickListener(this);
		zjeEdit = (EditText) findViewById(R.id.caiwuguanlibaoxiao_zjineedit);
		fkjeEdit = (EditText) findViewById(R.id.caiwuguanlibaoxiao_fkjineedit);
		bzEdit = (EditText) findViewById(R.id.caiwuguanlibaoxiao_beizhuedit);
		pzImageBu = (ImageButton) findViewById(R.id.caiwuguanlibaoxiao_paizhaoBu);
		imageView1 = (ImageView) findViewById(R.id.caiwuguanlibaoxiao_image1);
		imageView2 = (ImageView) findViewById(R.id.caiwuguanlibaoxiao_image2);
		imageView3 = (ImageView) findViewById(R.id.caiwuguanlibaoxiao_image3);
		imageView4 = (ImageView) findViewById(R.id.caiwuguanlibaoxiao_image4);
		bigImageView = (ImageView) findViewById(R.id.caiwuguanlibaoxiao_bigimageview);
		tjButton = (Button) findViewById(R.id.caiwuguanlibaoxiao_tjButton);
		blackView = findViewById(R.id.caiwuguanlibaoxiao_blackview);
		proBar = (ProgressBar) findViewById(R.id.caiwuguanlibaoxiao_probar);
		pzImageBu.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		bigImageView.setOnClickListener(this);
		tjButton.setOnClickListener(this);
		duoxuanLayout = (LinearLayout) findViewById(R.id.nsapxqcgll_duoxuanlinearlayout);
		duoxuanListView = (ListView) findViewById(R.id.nsapxqcgll_duoxuanlistView);
		quxiaoBu = (Button)findViewById(R.id.nsapxqcgll_quxiaoBu);
		quedingBu = (Button)findViewById(R.id.nsapxqcgll_quedingBu);
		quxiaoBu.setOnClickListener(this);
		quedingBu.setOnClickListener(this);
		dataList = new ArrayList<String>();
		clickLsit = new ArrayList<Boolean>();
		// The selector cases refill dataList and clickLsit and then call notifyDataSetChanged on
		// this adapter, so one list view serves all three pickers.
		duoxuanAdapter = new DuoXuanKuangBaseAdapter(CaiWuGuanLiBaoXiaoActivity.this, dataList, clickLsit);
		duoxuanListView.setAdapter(duoxuanAdapter);
		duoxuanListView.setOnItemClickListener(this);
		// The choices load only if the network is up at creation; otherwise the three pickers open
		// empty and nothing here retries.
		if (!isNetConnected(CaiWuGuanLiBaoXiaoActivity.this)) {
			Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
		} else {
			httpXZData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nsapxqcgll_quxiaoBu:
			duoxuanLayout.setVisibility(View.GONE);
			break;
		case R.id.nsapxqcgll_quedingBu:
			// Counts checked rows and stops at the second one, leaving the overlay open. For
			// example, rows 0 and 2 checked gives gs = 2 at row 2, so the toast shows and nothing
			// is applied.
			int gs = 0;
			for (int i = 0; i < clickLsit.size(); i++) {
				if (clickLsit.get(i)) {
					++gs;
					if (gs >= 2) {
						Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "不能多选", Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			duoxuanLayout.setVisibility(View.GONE);
			// With no row checked, the overlay just closes and the earlier choice and its id stay
			// as they were.
			if (clickLsit.contains(true)) {
				String str = "";
				switch (bzindex) {
				case 1:
					// Finds the one checked row. Its index is valid in jsridList because the
					// reimburser case filled dataList from jsrList in the same order.
					for (int i = 0; i < clickLsit.size(); i++) {
						if (clickLsit.get(i)) {
							str = dataList.get(i);
							xzjsridStr = jsridList.get(i);
							break;
						}
					}
					bxrEdit.setText(str);
					break;
				case 2:
					for (int i = 0; i < clickLsit.size(); i++) {
						if (clickLsit.get(i)) {
							str = dataList.get(i);
							khmcidStr = khmcidList.get(i);
							break;
						}
					}
					khmcEdit.setText(str);
					break;
				case 3:
					for (int i = 0; i < clickLsit.size(); i++) {
						if (clickLsit.get(i)) {
							str = dataList.get(i);
							fkztidStr = fkztidList.get(i);
							break;
						}
					}
					fkztEdit.setText(str);
					break;
				default:
					break;
				}
			}
			break;
		case R.id.caiwuguanlibaoxiao_xuanzebxredit:
			// Opening a selector clears all checks, so an earlier pick is not shown as checked
			// again.
			bzindex = 1;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for (int i = 0; i < jsrList.size(); i++) {
				dataList.add(jsrList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.caiwuguanlibaoxiao_xuanzekhmcedit:
			bzindex = 2;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for (int i = 0; i < khmcList.size(); i++) {
				dataList.add(khmcList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.caiwuguanlibaoxiao_xuanzefkztedit:
			bzindex = 3;
			duoxuanLayout.setVisibility(View.VISIBLE);
			dataList.clear();
			clickLsit.clear();
			for (int i = 0; i < fkztList.size(); i++) {
				dataList.add(fkztList.get(i));
				clickLsit.add(false);
			}
			duoxuanAdapter.notifyDataSetChanged();
			break;
		case R.id.caiwuguanlibaoxiao_tjButton:
			if (!isNetConnected(CaiWuGuanLiBaoXiaoActivity.this)) {
				Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			} else {
				// Checks run in this order and only the first missing item is reported. The amount
				// fields are only tested for being non-empty.
				if (xzjsridStr.equals("")) {
					Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "请选择报销人", Toast.LENGTH_LONG).show();
				} else if (khmcidStr.equals("")) {
					Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "请选择客户", Toast.LENGTH_LONG).show();
				} else if (fkztidStr.equals("")) {
					Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "请选择付款状态", Toast.LENGTH_LONG).show();
				} else if (zjeEdit.getText().toString().length() == 0) {
					Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "请填写总金额", Toast.LENGTH_LONG).show();
				} else if (fkjeEdit.getText().toString().length() == 0) {
					Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "请填写付款金额", Toast.LENGTH_LONG).show();
				} else {
					// The overlay stays up until a handler hides it. With photos, only the first
					// upload starts here and handler_psucc chains the rest.
					blackView.setVisibility(View.VISIBLE);
					proBar.setVisibility(View.VISIBLE);
					if (imageList.size() == 0) {
						httpUpJiBenData();
					} else {
						uploadImage(imageList.get(0));
					}
				}
			}
			break;
		case R.id.caiwuguanlibaoxiao_paizhaoBu:
			// Four is the number of thumbnail slots that onActivityResult can fill.
			if (imageList.size() == 4) {
				Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "照片已达上限", Toast.LENGTH_LONG).show();
			} else {
				Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File path1 = new File(camera_path);
				if (!path1.exists()) {
					path1.mkdirs();
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				Date date = new Date(System.currentTimeMillis());
				// Names are unique only down to the second, so two captures within one second
				// would share a file.
				photo_name = "MT" + format.format(date) + ".jpg";
				File file = new File(path1, photo_name);
				itent_pai.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full image to this file instead of
				// returning it in the intent. Request code 101 is not checked when the result
				// comes back.
				itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(itent_pai, 101);
			}
			break;
		case R.id.caiwuguanlibaoxiao_image1:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap1);
			break;
		case R.id.caiwuguanlibaoxiao_image2:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap2);
			break;
		case R.id.caiwuguanlibaoxiao_image3:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap3);
			break;
		case R.id.caiwuguanlibaoxiao_image4:
			bigImageView.setVisibility(View.VISIBLE);
			bigImageView.setImageBitmap(bitmap4);
			break;
		case R.id.caiwuguanlibaoxiao_bigimageview:
			// Drops the enlarged bitmap reference before hiding the view; the thumbnail keeps its
			// own bitmap.
			bigImageView.setImageDrawable(null);
			System.gc();
			bigImageView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 上传基本数据
	 */
	private void httpUpJiBenData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs on a worker thread. The EditText values and the selected ids are read
				// at the moment the thread runs. An empty reply or a JSON parse failure hides the
				// progress overlay and shows a failure message.
				final String all_url = fuwuqi_url + "HzsBaoxiao.do";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// "m" selects the save action on the same HzsBaoxiao.do endpoint that httpXZData
				// queries with "xuanze".
				params.add(new BasicNameValuePair("m", "save"));
				// 报销人，客户名称，付款状态，凭证照片
				params.add(new BasicNameValuePair("bxr", xzjsridStr));
				params.add(new BasicNameValuePair("khmc", khmcidStr));
				params.add(new BasicNameValuePair("fkzt", fkztidStr));
				params.add(new BasicNameValuePair("photo", upImagePathStr));
				params.add(new BasicNameValuePair("zje", zjeEdit.getText().toString()));// 总金额
				params.add(new BasicNameValuePair("fkje", fkjeEdit.getText().toString()));// 付款金额
				params.add(new BasicNameValuePair("remark", bzEdit.getText().toString()));
				params.add(new BasicNameValuePair("u", uid));
				MyLog.e("tag", "-----" + upImagePathStr);
				HttpPostRequest postRe = new HttpPostRequest(CaiWuGuanLiBaoXiaoActivity.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);
				// A missing reply goes to the same handler as a failed photo upload, so the user
				// sees the generic retry message.
				if (result == null || result.length() == 0) {
					handler_pfail.sendEmptyMessage(2);
					return;
				}
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					// "ztm" equal to "0" means success; any other code is passed on and shown in
					// the failure toast.
					if (ztm.equals("0")) {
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_name", photo_name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves imageList and the thumbnails unchanged.
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "sd卡不存在", Toast.LENGTH_LONG).show();
				return;
			}
			// Reloads the camera's file as a downsampled bitmap. On a null result the photo is
			// neither shown nor added to imageList.
			Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
			if (bit == null) {
				return;
			}
			File dir = new File(camera_path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			// Overwrites the camera's full-size file with the downsampled bitmap as JPEG quality
			// 70, so the upload sends the smaller file. On an IO error the exception is only
			// printed.
			File file = new File(dir, photo_name);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				bit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The slot is picked from the count before the add at the end. With no photos yet, the
			// first one goes to imageView1 and bitmap1.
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
			default:
				break;
			}
			imageList.add(camera_path + "/" + photo_name);
		}
	}

	/**
	 * 压缩图片
	 */
	private Bitmap compressImageFromFile(String srcPath) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without loading any pixels.
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, newOpts);
			int width = 480, hight = 640;
			int heightRatio, widthRatio;
			// Portrait images are measured against 480 by 640 and landscape ones against 640 by
			// 480. For a 4000 by 3000 landscape image, heightRatio = 3000/480 = 6 and widthRatio =
			// 4000/640 = 6.
			if (newOpts.outHeight > newOpts.outWidth) {
				heightRatio = newOpts.outHeight / hight;
				widthRatio = newOpts.outWidth / width;
			} else {
				heightRatio = newOpts.outHeight / width;
				widthRatio = newOpts.outWidth / hight;
			}
			// 取两个方向上较小的缩放比
			int be = heightRatio >= widthRatio ? widthRatio : heightRatio;
			// be is 0 when either side is smaller than its target: 400 by 300 gives 300/480 = 0,
			// which falls back to a sample size of 3.
			if (be > 0) {
				newOpts.inSampleSize = be;
			} else {
				newOpts.inSampleSize = 3;
			}
			// RGB_565 uses two bytes per pixel and has no alpha channel, which halves memory
			// compared with ARGB_8888.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;
			newOpts.inInputShareable = true;
			// Must be reset to false, or the second decode would again return only bounds and no
			// bitmap.
			newOpts.inJustDecodeBounds = false;
			FileInputStream is = new FileInputStream(srcPath);
			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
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
	 * 上传照片
	 */
	private void uploadImage(final String zhaopianPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(zhaopianPath);
				// A reply of "重新上传" means failure. Any other reply is accepted only if it splits
				// on commas into exactly two parts.
				String res = UploadImageUtil.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);
				if (res.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
				} else {
					String[] arr = res.split(",");
					if (arr.length == 2) {
						Message mess = new Message();
						mess.obj = res;
						// arg1 is the photo's 1-based position in imageList. handler_psucc uses it
						// to decide whether to prepend a comma and which photo goes next.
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
	 * 初始化选择数据
	 */
	private void httpXZData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loads the choices with a GET that carries the action "xuanze" and the user id.
				final String all_url = fuwuqi_url + "HzsBaoxiao.do?m=xuanze&u=" + uid;
				HttpGetRequest getRe = new HttpGetRequest(CaiWuGuanLiBaoXiaoActivity.this);
				String result = getRe.httpGetRequest(all_url);
				MyLog.e("tag", "结果:" + result);
				// An empty reply returns silently and leaves every picker list empty.
				if (result == null || result.length() == 0) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					String ztm = obj.getString("ztm");
					if (ztm.equals("0")) {
						JSONArray userArr = obj.getJSONArray("user");
						JSONArray khmcArr = obj.getJSONArray("kehu");
						// Names and ids go in at the same index, which keeps the lists parallel
						// for the confirm lookup.
						for (int i = 0; i < userArr.length(); i++) {
							JSONObject obj2 = userArr.getJSONObject(i);
							jsrList.add(obj2.getString("name"));
							jsridList.add(obj2.getInt("id") + "");
						}
						for (int i = 0; i < khmcArr.length(); i++) {
							JSONObject obj2 = khmcArr.getJSONObject(i);
							khmcList.add(obj2.getString("name"));
							khmcidList.add(obj2.getInt("id") + "");
						}
						// The payment-status choices are added here, after the server replies with
						// "0", not loaded from the server.
						fkztList.add("未付款");
						fkztList.add("部分付款");
						fkztList.add("已清");
						fkztidList.add("1");
						fkztidList.add("2");
						fkztidList.add("3");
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

	/**
	 * These Handlers are created while the activity is built on the main thread, so handleMessage
	 * runs on the UI thread even though worker threads send the messages.
	 */
	private Handler handler_xzsucc = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
		}
	};
	/**
	 * Shows the server's non-zero ztm code from the choices request.
	 */
	private Handler handler_xzfail = new Handler() {
		public void handleMessage(Message msg) {
			String ztm = (String) msg.obj;
			Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "请求失败,返回ztm为" + ztm, Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * The form was saved: hides the progress overlay and confirms the upload.
	 */
	private Handler handler_xxsuccess = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "上传成功", Toast.LENGTH_LONG).show();
		}
	};
	private Handler handler_xxfail = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "上传失败,ztm为" + ztm, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Used for both photo and form failures. It hides the overlay and stops the chain, so a new
	 * tap on submit starts again at the first photo.
	 */
	private Handler handler_pfail = new Handler() {
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(CaiWuGuanLiBaoXiaoActivity.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Keeps the second comma-separated part of each upload reply. With three photos returning
	 * "x,p1", "x,p2" and "x,p3", upImagePathStr becomes "p1,p2,p3", and then the form is posted.
	 */
	private Handler handler_psucc = new Handler() {
		public void handleMessage(Message msg) {
			String[] arr = ((String) msg.obj).split(",");
			int arg = msg.arg1;
			if (arg == 1) {
				// The first photo starts the string fresh, replacing any value left from an
				// earlier attempt.
				upImagePathStr = arr[1];
				if (imageList.size() > 1) {
					uploadImage(imageList.get(1));
				} else {
					httpUpJiBenData();
				}
			} else if (arg == 2) {
				upImagePathStr = upImagePathStr + "," + arr[1];
				if (imageList.size() > 2) {
					uploadImage(imageList.get(2));
				} else {
					httpUpJiBenData();
				}
			} else if (arg == 3) {
				upImagePathStr = upImagePathStr + "," + arr[1];
				if (imageList.size() > 3) {
					uploadImage(imageList.get(3));
				} else {
					httpUpJiBenData();
				}
			} else if (arg == 4) {
				upImagePathStr = upImagePathStr + "," + arr[1];
				httpUpJiBenData();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the row and allows several checks here; the confirm button rejects more than
		// one.
		if (clickLsit.get(position)) {
			clickLsit.set(position, false);
		} else {
			clickLsit.set(position, true);
		}
		duoxuanAdapter.notifyDataSetChanged();
	}

	/**
	 * 检查网络连接
	 * 
	 * @return true连接，false未连接
	 */
	public boolean isNetConnected(Context context) {
		// Returns true only when there is an active network that reports both connected and
		// available; a null context gives false.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null) {
				if (mNetInfo.isConnected()) {
					if (mNetInfo.isAvailable()) {
						return true;
					} else {
						return false;
					}
				}
			}
			return false;
		}
		return false;
	}
}
