/*
 * Screen for recording a ruler-based quality check on one land plot by photographing up to 25
 * positions and entering two text values. A list adapter shares the imageArr slots and calls back
 * here to start the camera or enlarge a thumbnail. Each captured photo is shrunk, stamped with the
 * passed-in coordinates, and rewritten to its own file. Its path then goes into the slot the
 * adapter reported. Saving appends one record to per-plot SharedPreferences and, in the make-up
 * entry mode, adds the plot id to a shared list.
 */
package com.torrolor.shengnongji.zhijian;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.torrolor.adapter.ZhiChiZhiJianZhaoPianBaseAdapter;
import com.dalterix.other.MyLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LiXianZhiChiZhiJianActivity extends Activity implements View.OnClickListener,
		ZhiChiZhiJianZhaoPianBaseAdapter.MyZhiChiZhiJianZhaoPianListener {
	private ImageView blackImage;
	private TextView biaotiText;

	private View blackView;
	private ProgressBar proBar;

	/**
	 * Twenty-five slots, one per photo position in the list; an empty string marks a position with
	 * no photo yet, and the adapter reads this same array.
	 */
	private String[] imageArr = { "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "", "" };
	private ListView mListView;
	private EditText edit_pjsd, edit_dbl;
	private ImageView bigImage;
	private String chuan_dkid, chuan_biaozhi;

	private ZhiChiZhiJianZhaoPianBaseAdapter mAdapter;
	private int index;// 用来存放拍摄照片按钮的位置；
	private TextView rightText;
	private String chuan_lat, chuan_lng;// 经度纬度
	/**
	 * Camera output directory on external storage; paizhaoclickFun writes photos here and
	 * onActivityResult reads them back from the same path.
	 */
	private String camera_path = Environment.getExternalStorageDirectory()
			+ "/zj_image";
	private String photo_name;// 照片名字
	// 田间任务使用
	private String chuan_deep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Restores the pending photo name and slot so that onActivityResult can still find the
		// file and target position if the activity was recreated while the camera was open.
		if (savedInstanceState != null) {
			photo_name = savedInstanceState.getString("photo_name");
			index = savedInstanceState.getInt("index");
		}

		setContentView(R.layout.zhichizhijian);
		Intent intent = getIntent();
		chuan_dkid = intent.getStringExtra("dkid");
		chuan_biaozhi = intent.getStringExtra("biaozhi");
		chuan_lat = intent.getStringExtra("gpsLat");
		chuan_lng = intent.getStringExtra("gpsLng");
		// The depth extra is read only in the "renwu" mode; in other modes chuan_deep stays null.
		if ((chuan_biaozhi.equals("renwu"))) {
			chuan_deep = intent.getStringExtra("deep");
		}
		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("直尺五区五点质检");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("保存");
		rightText.setOnClickListener(this);
		initZhngTi();

	}

	private void initZhngTi() {
		proBar = (ProgressBar) findViewById(R.id.zhichizhijian_probar);
		blackView = findViewById(R.id.zhichizhijian_blackview);
		edit_pjsd = (EditText) findViewById(R.id.zhichizhijian_pjsd_edit);
		edit_dbl = (EditText) findViewById(R.id.zhichizhijian_dbl_edit);
		bigImage = (ImageView) findViewById(R.id.zhichizhijian_bigimage);
		bigImage.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.zhichizhijian_listview);
		mAdapter = new ZhiChiZhiJianZhaoPianBaseAdapter(this, imageArr, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.biaoti_titleblack_image) {
			finish();
		} else if (id == R.id.zhichizhijian_bigimage) {
			// Swapping in the placeholder before hiding drops the view's reference to the enlarged
			// bitmap.
			bigImage.setImageResource(R.drawable.moren);
			System.gc();
			bigImage.setVisibility(View.GONE);
		} else if (id == R.id.biaoti_title_right) {
			SharedPreferences share = getSharedPreferences("wuqu" + chuan_dkid,
					Context.MODE_PRIVATE);
			String res = share.getString("wuquwudianzhi", "");
			String res_bz = share.getString("wuquwudianzhi_bz", "");
			SharedPreferences.Editor editor = share.edit();
			// Joins all 25 slots with commas, empty ones included, so a record with photos only in
			// slots 0 and 2 starts "a.jpg,,c.jpg" followed by 22 more commas.
			String images = "";
			for (int i = 0; i < imageArr.length; i++) {
				if (i == 0) {
					images = imageArr[i];
				} else {
					images += "," + imageArr[i];
				}
			}
			// The record then ends with "&dabiaolv:<rate>&wqpjdeep:<depth>", taken verbatim from
			// the two edit boxes.
			images += "&dabiaolv:" + edit_dbl.getText().toString()
					+ "&wqpjdeep:" + this.edit_pjsd.getText().toString();
			// Records for the same plot accumulate: each save after the first appends "*" plus the
			// new record, and appends "*0" to the parallel status string, so both strings keep the
			// same number of "*"-separated parts.
			if (res.equals("")) {
				editor.putString("wuquwudianzhi", images);
				editor.putString("wuquwudianzhi_bz", "0");
			} else {
				editor.putString("wuquwudianzhi", res + "*" + images);
				editor.putString("wuquwudianzhi_bz", res_bz + "*" + 0);
			}
			editor.commit();
			// 如果是补录就要标志补录了哪些地块
			if (chuan_biaozhi.equals("bulu")) {
				SharedPreferences bulu_share = getSharedPreferences(
						"dikuaibuluidarr", Context.MODE_PRIVATE);
				String bulu_res = bulu_share.getString("dikuaibuluid", "");
				SharedPreferences.Editor bulu_editor = bulu_share.edit();
				if (bulu_res.equals("")) {
					bulu_editor.putString("dikuaibuluid", chuan_dkid);
				} else {
					// 按分号分隔的完整地块id比较
					if (!(";" + bulu_res + ";").contains(";" + chuan_dkid + ";")) {
						bulu_editor.putString("dikuaibuluid", bulu_res + ";"
								+ chuan_dkid);
					}
				}
				bulu_editor.commit();
			}
			Toast.makeText(LiXianZhiChiZhiJianActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void paizhaoclickFun(int position) {
		// Remembers which list row asked for the photo; onActivityResult writes the resulting path
		// into imageArr at this index.
		this.index = position;
		Intent itent_pai = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 照片目录不存在则创建
		File path1 = new File(camera_path);
		if (!path1.exists()) {
			path1.mkdirs();
		}
		// 指定照片存储位置和名字
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		// The name has one-second resolution, for example MT20240101093000.jpg, and is kept in a
		// field because the camera result does not return it.
		photo_name = "MT" + format.format(date) + ".jpg";
		File file = new File(path1, photo_name);
		itent_pai.putExtra("orientation", 0);
		itent_pai.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(itent_pai, 103);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_name", photo_name);
		outState.putInt("index", index);
	}

	@Override
	public void imageclickFun(Bitmap bitmap) {
		bigImage.setImageBitmap(bitmap);
		bigImage.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture changes nothing, so the slot keeps its previous photo or stays
		// empty.
		if (resultCode == RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				Toast.makeText(this, "sd卡不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			// 处理图片
			Bitmap bit = compressImageFromFile(camera_path + "/" + photo_name);
			if (bit == null) {
				Toast.makeText(this, "照片读取失败,请重新拍照", Toast.LENGTH_SHORT).show();
				return;
			}
			// Decoded bitmaps are immutable, so a mutable RGB_565 copy is needed before a Canvas
			// can draw the coordinate text onto it.
			Bitmap newBit = bit.copy(Bitmap.Config.RGB_565, true);// 转换成可以修改的位图类型
			Canvas mCanvas = new Canvas(newBit);
			mCanvas.drawBitmap(bit, 0, 0, null);
			// 画出文字
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.DEV_KERN_TEXT_FLAG);
			textPaint.setColor(Color.RED);
			textPaint.setTextSize(26);
			String familyName = "宋体";
			Typeface typeFace = Typeface.create(familyName, Typeface.BOLD);
			textPaint.setTypeface(typeFace);
			textPaint.setTextAlign(Paint.Align.LEFT);// 写入文字的位置

			// Prints longitude then latitude to four decimals, for example "116.39742" becomes
			// "116.3974", with the baseline 30 pixels above the bottom and 20 pixels in from the
			// left.
			mCanvas.drawText("坐标: "
					+ String.format("%.4f", Double.parseDouble((chuan_lng)))
					+ ","
					+ String.format("%.4f", Double.parseDouble((chuan_lat))),
					20, bit.getHeight() - 30, textPaint);
			mCanvas.save(Canvas.ALL_SAVE_FLAG);// 保存
			mCanvas.restore();
			// 释放原图
			if (!bit.isRecycled()) {
				bit.recycle();
				System.gc();
			}

			File dir = new File(camera_path);
			if (!dir.exists()) {
				dir.mkdir();
			}

			// Overwrites the full-size camera file at the same path with the shrunk, stamped JPEG
			// at quality 70, so only the reduced image remains on disk.
			File file = new File(dir, photo_name);
			BufferedOutputStream bos;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(file));
				newBit.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The slot is set to the path even when the write above threw, because the catch
			// blocks only print the error.
			imageArr[index] = camera_path + "/" + photo_name;
			mAdapter.notifyDataSetChanged();
			MyLog.e("tag", "照片的路径:" + file.getPath());
			// 释放空间
			if (!newBit.isRecycled()) {
				newBit.recycle();
				System.gc();
			}

			if (!bit.isRecycled()) {
				bit.recycle();
				System.gc();
			}

		}
	}

	// 进行压缩处理
	private Bitmap compressImageFromFile(String srcPath) {
		// Two passes: the first decodes only the bounds to learn the size, and the second decodes
		// pixels with a sample size derived from that size.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只解析图片边沿，获取宽高
		BitmapFactory.decodeFile(srcPath, newOpts);
		int be;
		int beg1;
		int beg2;
		if (newOpts.outHeight > newOpts.outWidth) {
			// The divisions are integer divisions, so ceil sees an already-truncated value: a
			// 3264-high by 2448-wide portrait gives beg1 = 3264/640 = 5 and beg2 = 2448/480 = 5,
			// so it is sampled at 1/5 per side.
			beg1 = (int) Math.ceil(newOpts.outHeight / 640);
			beg2 = (int) Math.ceil(newOpts.outWidth / 480);
		} else {
			beg1 = (int) Math.ceil(newOpts.outHeight / 480);
			beg2 = (int) Math.ceil(newOpts.outWidth / 640);
		}
		// Takes the smaller factor, so the less-shrunk side decides; a 1000x700 landscape gives
		// 700/480 = 1 and 1000/640 = 1, so it is decoded at full size.
		if (beg1 >= beg2) {
			be = beg2;
		} else {
			be = beg1;
		}

		// Images under 480 or 640 pixels on a side give factor 0, which is replaced by 3, so small
		// photos are still reduced to one third per side.
		if (be <= 0)
			be = 3;
		newOpts.inSampleSize = be;// 设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		newOpts.inJustDecodeBounds = false;
		try {
			FileInputStream is = new FileInputStream(srcPath);
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			is.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A missing or unreadable file ends here, and the caller shows a retake message for null.
		return null;

	}
}
