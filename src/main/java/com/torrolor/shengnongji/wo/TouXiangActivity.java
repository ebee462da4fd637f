/*
 * Shows the user's avatar and lets the user replace it. At startup the image path stored as
 * "phone_path" in the "take_phone_path" preferences is decoded. The right button opens
 * SelectPicPopupWindow, whose listener starts either the camera (request 100) or a gallery picker
 * (request 101). onActivityResult shows the returned bitmap. A camera thumbnail is compressed to a
 * JPEG on external storage, while a gallery pick has its file path looked up through the content
 * resolver. Both branches write the same key, so the last picture taken or picked is the one
 * loaded next time.
 */
package com.torrolor.shengnongji.wo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.MyLog;
import com.torrolor.other.SelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

/*
 * 头像
 */
public class TouXiangActivity extends Activity implements OnClickListener {
	private TextView biaoti_title, rightButton;
	private ImageView blackImage;
	// 自定义控件
	private SelectPicPopupWindow menuWindow; // 弹出框
	private ImageView myImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_touxiang);
		CloseActivityClass.activityList.add(this);
		biaoti_title = (TextView) this.findViewById(R.id.biaoti_title);
		blackImage = (ImageView) this
				.findViewById(R.id.biaoti_titleblack_image);
		rightButton = (TextView) this.findViewById(R.id.biaoti_title_right);
		myImageView = (ImageView) this.findViewById(R.id.wo_touxiang_imageView);

		biaoti_title.setText("头像");
		rightButton.setText("更换");
		blackImage.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		SharedPreferences share = getSharedPreferences("take_phone_path", MODE_PRIVATE);
		String pathName = share.getString("phone_path", null);
		// Nothing has been saved on first use, so decoding is skipped and the layout's default
		// image stays.
		if (pathName != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(pathName);
			myImageView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.biaoti_titleblack_image) {
			this.finish();
		} else if (i == R.id.biaoti_title_right) {
			// A new popup is built on every click, and the shared listener dismisses whichever one
			// menuWindow currently holds.
			menuWindow = new SelectPicPopupWindow(TouXiangActivity.this,
					itemsOnClick);
			// The popup is anchored to the avatar view at bottom-centre with no offset.
			menuWindow.showAtLocation(
					(View) TouXiangActivity.this.findViewById(R.id.wo_touxiang_imageView),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			int i = v.getId();
			if (i == R.id.btn_take_photo) {
				// 拍照的过程
				Intent intent_camer = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// The request codes 100 and 101 are how onActivityResult tells camera results from
				// gallery results.
				startActivityForResult(intent_camer, 100);
			} else if (i == R.id.btn_pick_photo) {
				// 选择相册的过程
				Intent intent_phone = new Intent(Intent.ACTION_PICK);
				intent_phone.setType("image/jpeg");
				startActivityForResult(intent_phone, 101);
			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results fall through with nothing changed.
		if (resultCode == RESULT_OK) {
			// The storage check covers both branches, including the gallery branch, which writes
			// no file itself.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Toast.makeText(TouXiangActivity.this, "sd卡不存在",
						Toast.LENGTH_SHORT).show();
				return;
			}
			switch (requestCode) {
			case 100:
				// 拍照调用过程

				// 从返回的数据中取出位图显示到控件上面去。
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// When no output URI is given, the camera intent returns only a small
					// thumbnail in the "data" extra, and that thumbnail is what gets shown and
					// saved.
					Bitmap bitmap = (Bitmap) bundle.get("data");
					// 创建的是图片

					// 显示到控件上面
					myImageView.setImageBitmap(bitmap);

					// 第一步: 在sd卡根目录创建文件夹
					File path_phone = new File("/sdcard/myImage");
					path_phone.mkdirs();
					FileOutputStream out = null;
					// 第二步: 以图片去命名并且在已定义的文件夹里面创建文件
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date date = new Date(System.currentTimeMillis());
					// The pattern yyyyMMddHHmmss gives a 14-digit name with no extension, so two
					// captures within the same second map to the same file.
					String filename = dateFormat.format(date);
					// 创建图片名字
					String pathName = "/sdcard/myImage/" + filename;

					try {
						// 第三部: 将图片写入创建好的文件夹下
						out = new FileOutputStream(pathName);

						/**
						 * * 第一个参数为压缩的格式 Bitmap.CompressFormat.JPEG JPG * 第二个参数为保存的质量：100无损，设0十分模糊
						 * * 第三个参数是文件输出流。
						 */
						bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							out.flush();
							out.close();
						} catch (Exception e) {

						}
					}
					// 将图片文件的路径保存起来
					SharedPreferences share = getSharedPreferences(
							"take_phone_path", MODE_PRIVATE);
					SharedPreferences.Editor editor = share.edit();
					// The path is stored after the write attempt, and onCreate decodes it on the
					// next launch.
					editor.putString("phone_path", pathName);
					editor.commit();
					
				}

				break;

			/** ************************************************************此处为到相册调用的过程 **/
			case 101:
				ContentResolver resolver = getContentResolver();
				Uri originalUri = data.getData(); // 获得所选图片的uri
				// The path is looked up and stored before the bitmap is loaded, so it is saved
				// even if loading fails below.
				getPhoneImagePath(originalUri); // 根据uri获取图片的路径
				try {
					// Any failure while loading the bitmap is swallowed and the current image
					// stays.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(resolver,
							originalUri); // 获得图片
					if (bitmap != null) {
						myImageView.setImageBitmap(bitmap);
					}

				} catch (Exception ex) {

				}
				break;
			}

		}

	}

	/** *************************************此处为 根据uri查询到图片路径的过程 */
	private void getPhoneImagePath(Uri uri) {
		// The query asks for every column of the picked item, of which only DATA, the file path,
		// is read; a null cursor saves nothing.
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null) {
			// Only the first row is read, since a single picked URI is expected to resolve to one
			// row.
			cursor.moveToFirst();
			String pathName = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA)); // 从游标中获得此图片的路径
			MyLog.e("tag", "path:" + pathName);
			SharedPreferences share = getSharedPreferences(
					"take_phone_path", MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("phone_path", pathName);
			editor.commit();
		}
	}

}
