/*
 * Shows a field quality-check form for the plot whose id and coordinates arrive in the launching
 * Intent, with extra phone and work-time fields when the biaozhi extra is "bulu". The photo button
 * starts the camera with a timestamped file under zj_image. onActivityResult downsamples that
 * photo, stamps the coordinates on it, saves it back to the same file and records its path in
 * zhaopian_path. Pressing 上传 validates the fields. uploadImage then posts the photo on a worker
 * thread, and handler_psucc stores the returned picture value and calls upJiBenXinXi, which posts
 * the form as JSON on a second thread. The Handlers bring each outcome back to the UI thread, hide
 * the overlay and toast the result, closing the screen on success.
 */
package com.torrolor.shengnongji.jieganhuantianzjhebulu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks: onClick dispatches on the view id of the close icon, the upload text,
 * the camera button, the thumbnail and the enlarged image.
 */
public class ZXJieGanHuanTianzjAndbulu extends Activity implements
		View.OnClickListener {

	private TextView biaotiText, rightText;
	private ImageView blackImage, imageview, bigImage;// 拍照上传图片
	/**
	 * edit_zuoyetime and edit_phone are bound only in bulu mode and stay null otherwise, so every
	 * use of them sits behind a bulu check.
	 */
	private EditText edit_bcsm, edit_changdu, edit_kuandu, edit_mushu,
			edit_qiesuichangdu, edit_liuchagaodu, edit_zuoyetime, edit_phone;
	private Button bu_paizhao;
	private LinearLayout linearLay3, linearLay4;
	/**
	 * Both request URLs are fuwuqi_url with a relative name appended: upxinxi_url here for the
	 * form, and FileUploadServlet for the photo. chuan_lat and chuan_lng are kept as strings and
	 * parsed to doubles only when stamping the photo.
	 */
	private String uStr, fuwuqi_url, upxinxi_url = "DeepAreaCheck.do", chuan_lat = null,
			chuan_lng = null, chuan_dkid, chuan_biaozhi;// dkid传过来的地块id
	/**
	 * Work type and funder read from SharedPreferences in onCreate and sent as zuoye and zjf; each
	 * is an empty string when it was never stored.
	 */
	private String xZuoYeLeixing, xZJF;
	// 拍照上传
	private String zhaopian_path = "", camera_path = Environment
			.getExternalStorageDirectory() + "/zj_image", upimage_path,
			photo_name;
	// 黑色布局
	private View blackView;
	/**
	 * Shown together with blackView while an upload runs, and hidden again by whichever Handler
	 * receives the outcome.
	 */
	private ProgressBar proBar;
	
	// 上传图片失败
	private Handler handler_pfail = new Handler() {

		// These Handlers are created with the Activity, so handleMessage runs on the UI thread.
		// zhaopian_path is kept here, so the user can press 上传 again with the same photo.
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "上传失败,请重新上传", Toast.LENGTH_SHORT).show();
		};
	};

	// 图片上传成功获取图片id
	private Handler handler_psucc = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// uploadImage sends res only when it splits into exactly two parts, so index 1 always
			// exists. For example, a reply "x,y" sets upimage_path to "y". The overlay is left
			// visible because the form upload follows.
			String pic = (String) msg.obj;
			String[] pStr = pic.split(",");
			upimage_path = pStr[1];

			// 其他信息也上传
			upJiBenXinXi();

		};
	};
	// 其他数据上传返回来是null
	private Handler handler_null = new Handler() {
		// Reached when HttpPostRequest returned null for the form post.
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "返回数据为null,请重新上传", Toast.LENGTH_SHORT)
					.show();
		};
	};
	// 其他数据上传返回来没有ztm值
	private Handler handler_ztm = new Handler() {
		// Reached when the form reply is not valid JSON or has no ztm key.
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "返回数据无ztm,请重新上传",
					Toast.LENGTH_SHORT).show();
		};
	};

	// 返回ztm值，根据ztm判断是否上传数据
	private Handler handler_data = new Handler() {
		public void handleMessage(android.os.Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			String ztm = (String) msg.obj;
			// Only ztm "0" counts as success and closes the screen. The other listed codes get
			// their own message, and any unlisted code is shown as is.
			if (ztm.equals("099001")) {
				Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "地块不存在", Toast.LENGTH_SHORT)
						.show();
			} else if (ztm.equals("001101")) {
				Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "用户登录超时", Toast.LENGTH_SHORT)
						.show();
			} else if (ztm.equals("000103")) {
				Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "参数错误", Toast.LENGTH_SHORT)
						.show();
			} else if (ztm.equals("000102")) {
				Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "无效访问", Toast.LENGTH_SHORT)
						.show();
			} else if (ztm.equals("0")) {
				Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "ztm为:" + ztm
						+ ",上传失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除title标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jieganhuantianzhijian);
		SharedPreferences preferences = getSharedPreferences("fuwuqi_name_url",
				Context.MODE_PRIVATE);
		// An empty default leaves both request URLs as only the relative names.
		fuwuqi_url = preferences.getString("fuwuqi_url", "");

		SharedPreferences preferences1 = getSharedPreferences("userid", Context.MODE_PRIVATE);
		uStr = preferences1.getString("userid", "");
		
		// 获取存储的作业类型
		SharedPreferences pre = getSharedPreferences("mokuai", Context.MODE_PRIVATE);
		xZuoYeLeixing = pre.getString("mokuai", "");
		
		// 获取存储的资金方
		SharedPreferences pre1 = getSharedPreferences("xuanZJF", Context.MODE_PRIVATE);
		xZJF = pre1.getString("zjf", "");
		
		// The Intent must carry biaozhi, because equals is called on it directly. lat and lng must
		// be numeric strings for the photo stamp.
		Intent ii = getIntent();
		chuan_lat = ii.getStringExtra("lat");
		chuan_lng = ii.getStringExtra("lng");
		chuan_dkid = ii.getStringExtra("dkid");
		chuan_biaozhi = ii.getStringExtra("biaozhi");
		
		//标题
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		// "renwu" selects the check-only title; any other value, bulu included, gets the combined
		// title.
		if(chuan_biaozhi.equals("renwu")){ 
			biaotiText.setText("秸秆还田质检");
		}else{
			biaotiText.setText("秸秆还田补录及质检");
		}
		
		// 关闭键
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		// 上传按钮
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("上传");
		rightText.setOnClickListener(this);
		
		//补录特有的属性
		if(chuan_biaozhi.equals("bulu")){ 
			//作业时间
			linearLay3 = (LinearLayout) findViewById(R.id.jiganhuantianzhijian_layout_linear3);
			//手机号码
			linearLay4 = (LinearLayout) findViewById(R.id.jiganhuantianzhijian_layout_linear4);
			
			// Bound only in this branch, which is why the phone and time checks and JSON fields
			// repeat the bulu test.
			edit_zuoyetime = (EditText) findViewById(R.id.jiganhuantianzhijian_edit_zuoyetime);
			edit_phone = (EditText) findViewById(R.id.jiganhuantianzhijian_edit_phone);
			
			// These two rows are made visible only for bulu.
			linearLay3.setVisibility(View.VISIBLE);
			linearLay4.setVisibility(View.VISIBLE);
		}
		
		// 长宽、面积、实际亩数、切碎长度、留茬高度、备注
		edit_changdu = (EditText) findViewById(R.id.jiganhuantianzhijian_edit_changdu);
		edit_kuandu = (EditText) findViewById(R.id.jiganhuantianzhijian_edit_kuandu);
		edit_mushu = (EditText) findViewById(R.id.jiganhuantianzhijian_edit_mushu);
		edit_qiesuichangdu = (EditText) findViewById(R.id.jiganhuantianzhijian_edit_qiesuichangdu);
		edit_liuchagaodu = (EditText) findViewById(R.id.jiganhuantianzhijian_edit_liuchagaodu);
		edit_bcsm = (EditText) findViewById(R.id.jiganhuantianzhijian_edit_bcsm);
		
		// imageview is the small preview and bigImage is the enlarged overlay opened by tapping
		// it.
		imageview = (ImageView) findViewById(R.id.jiganhuantianzhijain_image);
		bu_paizhao = (Button) findViewById(R.id.jiganhuantianzhijian_button);
		blackView = findViewById(R.id.jiganhuantianzhijian_blackview);
		proBar = (ProgressBar) findViewById(R.id.jiganhuantianzhijian_probar);
		bigImage = (ImageView) findViewById(R.id.jiganhuantianzhijian_bigimage);

		// 拍照上传
		bu_paizhao.setOnClickListener(this);

		imageview.setOnClickListener(this);
		bigImage.setOnClickListener(this);

	}

	public void onClick(View vv) {

		// Each branch matches one of the views that onCreate registered with this listener.
		int i = vv.getId();
		if (i == R.id.biaoti_titleblack_image) {
			finish();

		} else if (i == R.id.biaoti_title_right) {
			if (isNetConnected(ZXJieGanHuanTianzjAndbulu.this)) {

				// 补录的手机号码和作业时间
				if (chuan_biaozhi.equals("bulu")) {

					// The checks run in order and stop at the first failure, so only one toast
					// shows and nothing is uploaded. Phone and work time (bulu only), length,
					// width and area must be non-empty and free of spaces and newlines.
					if (edit_phone.getText().toString().length() == 0
							|| edit_phone.getText().toString().contains(" ")
							|| edit_phone.getText().toString().contains("\n")) {
						Toast.makeText(ZXJieGanHuanTianzjAndbulu.this,
								"手机号不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
						return;
					}

					if (edit_zuoyetime.getText().toString().length() == 0
							|| edit_zuoyetime.getText().toString().contains(" ")
							|| edit_zuoyetime.getText().toString().contains("\n")) {
						Toast.makeText(ZXJieGanHuanTianzjAndbulu.this,
								"作业时间不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
						return;
					}

				}

				if (edit_changdu.getText().toString().length() == 0
						|| edit_changdu.getText().toString().contains(" ")
						|| edit_changdu.getText().toString().contains("\n")) {
					Toast.makeText(ZXJieGanHuanTianzjAndbulu.this,
							"长度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_kuandu.getText().toString().length() == 0
						|| edit_kuandu.getText().toString().contains(" ")
						|| edit_kuandu.getText().toString().contains("\n")) {
					Toast.makeText(ZXJieGanHuanTianzjAndbulu.this,
							"宽度不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}
				if (edit_mushu.getText().toString().length() == 0
						|| edit_mushu.getText().toString().contains(" ")
						|| edit_mushu.getText().toString().contains("\n")) {
					Toast.makeText(ZXJieGanHuanTianzjAndbulu.this,
							"实际亩数不能为空、有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}

				// Chop length and stubble height may be left empty, but must not contain spaces or
				// newlines.
				if (edit_qiesuichangdu.getText().toString().contains(" ")
						|| edit_qiesuichangdu.getText().toString().contains("\n")) {
					Toast.makeText(ZXJieGanHuanTianzjAndbulu.this,
							"切碎长度不能有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}

				if (edit_liuchagaodu.getText().toString().contains(" ")
						|| edit_liuchagaodu.getText().toString().contains("\n")) {
					Toast.makeText(ZXJieGanHuanTianzjAndbulu.this,
							"留茬高度不能有空格、有空行", Toast.LENGTH_SHORT).show();
					return;
				}

				// zhaopian_path stays empty until onActivityResult has saved a stamped photo, so
				// it doubles as the "photo taken" flag.
				if (zhaopian_path.equals("")) {
					Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "照片不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// The overlay and progress bar stay visible until one of the Handlers hides them.
				// A JSON parse error in upJiBenXinXi is handled like a reply without ztm.
				blackView.setVisibility(View.VISIBLE);
				proBar.setVisibility(View.VISIBLE);
				// Starts the two-step chain: the photo upload first, then the form upload from
				// handler_psucc.
				uploadImage(zhaopian_path);
			} else {
				Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "请连接网络", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (i == R.id.jiganhuantianzhijian_button) {

			Intent itent_pai = new Intent("android.media.action.IMAGE_CAPTURE");
			File path1 = new File(camera_path);
			if (!path1.exists()) {
				path1.mkdirs();
			}

			// The name is MT followed by 14 digits from year to second, then .jpg. photo_name is
			// kept in a field so onActivityResult can find the file the camera wrote.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = new Date(System.currentTimeMillis());
			photo_name = "MT" + format.format(date) + ".jpg";
			itent_pai.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path1, photo_name)));
			// onActivityResult does not test the request code 104; it acts on any RESULT_OK
			// result.
			startActivityForResult(itent_pai, 104);
		} else if (i == R.id.jiganhuantianzhijain_image) {
			// With no photo yet, the overlay shows the moren placeholder. Otherwise it reuses the
			// preview's drawable as its background.
			bigImage.setVisibility(View.VISIBLE);
			if (zhaopian_path.equals("")) {
				bigImage.setBackgroundResource(R.drawable.moren);
			} else {
				bigImage.setBackgroundDrawable(imageview.getDrawable());
			}
		} else if (i == R.id.jiganhuantianzhijian_bigimage) {
			// Resets the overlay's image to the placeholder before hiding it. System.gc is only a
			// hint to the runtime.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		} 

	}

	// 上传图片
	private void uploadImage(final String zhaopianPath) {
		// Network calls run on a worker thread, because Android rejects network access on the main
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 上传图片的地址
				String RequestURL = fuwuqi_url + "FileUploadServlet";
				File file = new File(zhaopianPath);

				// 上传图片,res返回的是path,图片id或者重新上传四个字
				String res = UploadImageUtil
						.uploadFile(file, RequestURL);
				MyLog.e("tag", "res:" + res);

				// A reply is treated as failure if it is the literal 重新上传 or if it does not split
				// into exactly two comma-separated parts, e.g. "a,b,c".
				if (res.equals("重新上传")) {
					handler_pfail.sendEmptyMessage(2);
				} else {
					String[] arr = res.split(",");
					if (arr.length == 2) {
						Message mess = new Message();
						mess.obj = res;
						handler_psucc.sendMessage(mess);

					} else {
						handler_pfail.sendEmptyMessage(2);
					}
				}
			}
		}).start();

	}

	// 拍照返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture leaves the previous photo and zhaopian_path unchanged.
		if (resultCode == RESULT_OK) {

			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			} else {

				// Decodes a downsampled RGB_565 copy of the camera file; see
				// compressImageFromFile.
				Bitmap bit = compressImageFromFile(camera_path + "/"
						+ photo_name);
				if (bit == null) {
					Toast.makeText(ZXJieGanHuanTianzjAndbulu.this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
					return;
				}

				// A decoded Bitmap is immutable, so the stamp is drawn onto a new mutable
				// ARGB_8888 bitmap of the same size.
				Bitmap newBit = Bitmap.createBitmap(bit.getWidth(),
						bit.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas mCanvas = new Canvas(newBit);
				mCanvas.drawBitmap(bit, 0f, 0f, null);

				Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
						| Paint.DEV_KERN_TEXT_FLAG);
				textPaint.setColor(Color.RED);
				textPaint.setTextSize(26f);
				Typeface typeFace = Typeface.create("宋体", Typeface.BOLD);
				textPaint.setTypeface(typeFace);
				textPaint.setTextAlign(Paint.Align.LEFT);

				// Longitude comes first. For example, lng "116.397128" and lat "39.916527" give
				// "坐标: 116.3971,39.9165".
				String revalue = "坐标: "
						+ String.format("%.4f",
								Double.parseDouble(chuan_lng))
						+ ","
						+ String.format("%.4f",
								Double.parseDouble(chuan_lat));
				// x is 20 and the baseline is 30 pixels above the bottom edge of the image.
				mCanvas.drawText(revalue, 20f, bit.getHeight() - 30, textPaint);

				mCanvas.save(Canvas.ALL_SAVE_FLAG);
				mCanvas.restore();

				// The source is no longer needed once it has been copied onto newBit.
				if (!bit.isRecycled()) {
					bit.recycle();
					System.gc(); // 通知系统回收
				}

				File dir = new File(camera_path);
				if (!dir.exists()) {
					dir.mkdir();
				}
				// Overwrites the camera's full-size file with the downsampled, stamped version,
				// which is the file that is later uploaded.
				File file = new File(dir, photo_name);
				BufferedOutputStream bos;

				try {
					bos = new BufferedOutputStream(new FileOutputStream(file));

					// JPEG quality is 75 out of 100.
					newBit.compress(Bitmap.CompressFormat.JPEG, 75, bos);
					bos.flush();
					bos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				bu_paizhao.setText("重拍");
				zhaopian_path = camera_path + "/" + photo_name;
				// The preview is decoded again from the saved file, so it matches what will be
				// uploaded.
				imageview.setImageBitmap(compressImageFromFile(zhaopian_path));

				MyLog.e("tag", "照片的路径:" + file.getPath());

				// The preview holds its own freshly decoded bitmap, so newBit can be released
				// here.
				if (!newBit.isRecycled()) {
					newBit.recycle();
					System.gc(); // 通知系统回收
				}

				if (!bit.isRecycled()) {
					bit.recycle();
					System.gc(); // 通知系统回收
				}

			}
		}
	}

	// 按比例缩放压缩图片
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// In this first pass decodeFile returns null and only fills outWidth and outHeight.
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

			int widthRatio, heightRatio;
			// The longer side is compared with 640 and the shorter with 480, using integer
			// division. For example, 2448 wide by 3264 tall gives 3264/640 = 5 and 2448/480 = 5.
			if (newOpts.outHeight > newOpts.outWidth) {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 640);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 480);
			} else {
				heightRatio = (int) Math.ceil(newOpts.outHeight / 480);
				widthRatio = (int) Math.ceil(newOpts.outWidth / 640);
			}
			// 取两个比例中较小的一个
			if (heightRatio >= widthRatio) {
				newOpts.inSampleSize = widthRatio;
			} else {
				newOpts.inSampleSize = heightRatio;
			}
			// RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
			newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
			newOpts.inPurgeable = true;// 同时设置才会有效
			newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

			newOpts.inJustDecodeBounds = false;
			// The stream is closed after the decode. A missing file makes the method return null,
			// and the camera result handler checks for that.
			FileInputStream is = new FileInputStream(srcPath);

			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 基本信息上传
	private void upJiBenXinXi() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The form goes to the server base URL plus DeepAreaCheck.do.
				String all_url = fuwuqi_url + upxinxi_url;

				JSONObject obj = new JSONObject();

				try {
					obj.put("zuoye", xZuoYeLeixing);
					obj.put("zjf", xZJF);
					
					// bulu is sent as the string "1" for bulu mode and "0" otherwise.
					if(chuan_biaozhi.equals("bulu")){ //补录
						obj.put("bulu", "1");
					}else{
						obj.put("bulu", "0");
					}
					
					obj.put("alias", chuan_dkid);
					
					// The measurements, coordinates, picture value from the photo upload, and
					// remarks are nested under zhijian.
					JSONObject obj2 = new JSONObject();
					obj2.put("length", edit_changdu.getText()
							.toString());

					obj2.put("width", edit_kuandu.getText()
							.toString());
					obj2.put("area", edit_mushu.getText()
							.toString());
					obj2.put("qiesuilength",edit_qiesuichangdu.getText().toString());
					obj2.put("liuchaheight",edit_liuchagaodu.getText().toString());
					obj2.put("lat", chuan_lat);
					obj2.put("lng", chuan_lng);
					obj2.put("pic", upimage_path);
					obj2.put("bcsm", edit_bcsm.getText().toString());

					// Bulu mode repeats length, width and area under bulu-prefixed keys and adds
					// the phone and work time.
					if (chuan_biaozhi.equals("bulu")) {

						obj2.put("bululength",edit_changdu.getText().toString());
						obj2.put("buluwidth",edit_kuandu.getText().toString());
						obj2.put("buluarea",edit_mushu.getText().toString());
						obj2.put("buluphone",edit_phone.getText().toString());
						obj2.put("buludotime",edit_zuoyetime.getText().toString());
					}
					
					obj.put("zhijian", obj2);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Sent as two form fields: m fixed to checkcommon, and json holding the serialized
				// object.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "checkcommon"));
				params.add(new BasicNameValuePair("json", obj.toString()));
				HttpPostRequest postRe = new HttpPostRequest(
						ZXJieGanHuanTianzjAndbulu.this);
				String result = postRe.httpPostRequest(all_url, params);
				MyLog.e("tag", "结果:" + result);

				if (result == null) {
					handler_null.sendEmptyMessage(0);
				} else {
					try {
						// The reply is expected to be a JSON object, and its ztm string is passed
						// to handler_data.
						JSONObject reobj = new JSONObject(result);
						if (reobj.has("ztm")) {
							String ztm = reobj.getString("ztm");
							Message mess = new Message();
							mess.obj = ztm;
							handler_data.sendMessage(mess);
						} else {
							handler_ztm.sendEmptyMessage(1);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler_ztm.sendEmptyMessage(1);
					}

				}
			}
		}).start();
	}

	// 检查网络状态
	public boolean isNetConnected(Context context) {
		// A null context returns false.
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			// True only if an active network exists, is connected and reports itself available.
			if (mNetInfo != null && mNetInfo.isConnected()) {
				return mNetInfo.isAvailable();
			}
		}
		return false;
	}
}
