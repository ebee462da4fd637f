/*
 * Shows the details of one entry passed in as the string list extra "xinxi" and lets the user call
 * its phone number or navigate to it. onCreate fills text views from fixed list indexes and starts
 * loading the photo names held in index 7. Photos download one at a time: httpImageBitMap fetches
 * the name at imageindex on a new thread, and handler_succ shows the result in the matching slot
 * and starts the next download. The two methods share imageindex, imageArr and isStop. A one-shot
 * location request fills dingwei_lat and dingwei_lng, which the navigate button uses as the start
 * point.
 */
package com.dalterix.anquanjianli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.dalterix.R;
import com.dalterix.other.JianKongDaoHangActivity;
import com.dalterix.other.MyLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class JiuYuanLieBiaoXiangQingActivity extends Activity implements OnClickListener {
	private TextView biaotiText;
	private ImageView blackImage;
	/**
	 * Fields are read by index: 0, 1, 2, 4, 5, 6, 10 and 11 feed text views, 7 holds
	 * comma-separated photo names, 9 is the end latitude and 8 the end longitude. Index 11 is read
	 * in onCreate, so the list must have at least 12 entries.
	 */
	private ArrayList<String> data;

	private TextView fbrText;
	private ImageView telImageV;
	private ImageView dhImageV;
	private TextView glbmText;
	private TextView lxdhText;
	private TextView gddhText;
	private TextView fbsjText;
	private TextView fbdhText;
	private TextView sgwzText;
	private TextView zysmText;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView bigImage;

	/**
	 * Photo file names split from data.get(7). Only the first four are ever requested, because
	 * handler_succ has four slots.
	 */
	private String[] imageArr;
	/**
	 * This is the slot being downloaded. The worker thread reads it to build the URL, and
	 * handler_succ reads it to choose the view and then advances it. The next download starts only
	 * after the handler updates it, so only one request is in flight at a time.
	 */
	private int imageindex;
	private String uid;
	private String fuwuqi_url;
	private String imageFuwuqi_url;

	private String imageUrl = "photos2";
	/**
	 * This is set in onDestroy and checked only before a new download starts, so a request already
	 * running still posts its result.
	 */
	private boolean isStop = false;

	private AMapLocationClient mLocationClient = null;
	/**
	 * A value of 0.0 means no location fix has arrived yet; the navigate button tests this.
	 */
	private double dingwei_lat = 0.0;
	private double dingwei_lng = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiuyuanliebiaoxiangqing);

		data = getIntent().getStringArrayListExtra("xinxi");

		SharedPreferences share = getSharedPreferences("aqjlzhlogin_success", MODE_PRIVATE);
		uid = share.getString("userid", "");
		fuwuqi_url = share.getString("fuwuqi_url", "");
		String[] one = fuwuqi_url.split("//");
		String[] two = one[1].split("/");
		imageFuwuqi_url = one[0] + "//" + two[0] + "/";

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("\u6551\u63f4\u5217\u8868\u8be6\u60c5");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);

		blackImage.setOnClickListener(this);

		fbrText = (TextView) findViewById(R.id.jiuyuanliebiaoxiangqing_faburen);
		telImageV = (ImageView) findViewById(R.id.jiuyuanliebiaoxiangqing_dadianhuaBu);
		dhImageV = (ImageView) findViewById(R.id.jiuyuanliebiaoxiangqing_daohangBu);
		glbmText = (TextView) findViewById(R.id.jiuyuanliebiaoxiangqing_glbm);
		lxdhText = (TextView) findViewById(R.id.jiuyuanliebiaoxiangqing_lxdh);
		gddhText = (TextView) findViewById(R.id.jiuyuanliebiaoxiangqing_gddh);
		fbsjText = (TextView) findViewById(R.id.jiuyuanliebiaoxiangqing_fbtime);
		fbdhText = (TextView) findViewById(R.id.jiuyuanliebiaoxiangqing_fbdh);
		sgwzText = (TextView) findViewById(R.id.jiuyuanliebiaoxiangqing_sgwz);
		zysmText = (TextView) findViewById(R.id.jiuyuanliebiaoxiangqing_zysm);
		imageView1 = (ImageView) findViewById(R.id.jiuyuanliebiaoxiangqing_image1);
		imageView2 = (ImageView) findViewById(R.id.jiuyuanliebiaoxiangqing_image2);
		imageView3 = (ImageView) findViewById(R.id.jiuyuanliebiaoxiangqing_image3);
		imageView4 = (ImageView) findViewById(R.id.jiuyuanliebiaoxiangqing_image4);
		bigImage = (ImageView) findViewById(R.id.jiuyuanliebiaoxiangqing_bigimageview);

		telImageV.setOnClickListener(this);
		dhImageV.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		bigImage.setOnClickListener(this);

		fbrText.setText(data.get(4));
		glbmText.setText("\u7ba1\u7406\u90e8\u95e8:" + data.get(0));
		lxdhText.setText("\u8054\u7cfb\u7535\u8bdd:" + data.get(1));
		gddhText.setText("\u56fa\u5b9a\u7535\u8bdd:" + data.get(2));
		fbsjText.setText("\u53d1\u5e03\u65f6\u95f4:" + data.get(10));
		fbdhText.setText("\u53d1\u5e03\u7535\u8bdd:" + data.get(11));
		sgwzText.setText("\u4e8b\u6545\u4f4d\u7f6e:" + data.get(6));
		zysmText.setText("\u4e3b\u8981\u8bf4\u660e:" + data.get(5));

		// An empty index 7 means there are no photos, and no download starts.
		if (!data.get(7).equals("")) {
			// Without a connection no photos are loaded; location below is still started.
			if (!isNetConnected(this)) {
				Toast.makeText(this, "\u8bf7\u8fde\u63a5\u7f51\u7edc\u624d\u80fd\u67e5\u770b\u7167\u7247", Toast.LENGTH_SHORT).show();
			} else {
				// For "a.jpg,b.jpg", imageArr holds two names. imageindex is reset to 0 so
				// handler_succ fills the first slot first.
				imageArr = data.get(7).split(",");
				imageindex = 0;

				httpImageBitMap();
			}
		}

		// The client requests a single high-accuracy fix. On success the listener stops the client
		// and stores the coordinates. On failure or a null result the coordinates stay at 0.0.
		mLocationClient = new AMapLocationClient(getApplicationContext());
		AMapLocationListener mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
						mLocationClient.stopLocation();
						dingwei_lat = amapLocation.getLatitude();
						dingwei_lng = amapLocation.getLongitude();
					}
				}
			}
		};
		mLocationClient.setLocationListener(mLocationListener);
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		// The bitmap fields stay null until their download finishes, and also after a failed
		// download. In that case the enlarged view opens empty.
		case R.id.jiuyuanliebiaoxiangqing_image1:
			bigImage.setVisibility(View.VISIBLE);
			bigImage.setImageBitmap(bitmap1);
			break;
		case R.id.jiuyuanliebiaoxiangqing_image2:
			bigImage.setVisibility(View.VISIBLE);
			bigImage.setImageBitmap(bitmap2);
			break;
		case R.id.jiuyuanliebiaoxiangqing_image3:
			bigImage.setVisibility(View.VISIBLE);
			bigImage.setImageBitmap(bitmap3);
			break;
		case R.id.jiuyuanliebiaoxiangqing_image4:
			bigImage.setVisibility(View.VISIBLE);
			bigImage.setImageBitmap(bitmap4);
			break;
		case R.id.jiuyuanliebiaoxiangqing_bigimageview:
			// Clearing the drawable before hiding releases the view's reference to the large
			// bitmap. The thumbnail bitmap fields still keep their own references.
			bigImage.setImageDrawable(null);
			System.gc();
			bigImage.setVisibility(View.GONE);
			break;
		case R.id.jiuyuanliebiaoxiangqing_dadianhuaBu:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("\u662f\u5426\u62e8\u6253" + data.get(11));
			// With the dialog not cancelable, it closes only through one of the two buttons.
			builder.setCancelable(false);

			builder.setPositiveButton("\u62e8\u6253", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// ACTION_CALL places the call directly rather than opening the dialer, so the
					// app needs the CALL_PHONE permission.
					Intent ii_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data.get(11)));
					startActivity(ii_call);
				}
			});
			builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			});
			AlertDialog ad_call = builder.create();
			ad_call.show();
			break;
		case R.id.jiuyuanliebiaoxiangqing_daohangBu:
			// A latitude of exactly 0 is treated as "no fix yet".
			if (dingwei_lat == 0) {
				Toast.makeText(this, "\u672a\u5b9a\u4f4d\u6210\u529f", Toast.LENGTH_LONG).show();
				return;
			}
			Intent ii = new Intent(JiuYuanLieBiaoXiangQingActivity.this, JianKongDaoHangActivity.class);
			ii.putExtra("startLat", dingwei_lat);
			ii.putExtra("startLng", dingwei_lng);
			// The destination comes from the entry's index 9 (latitude) and index 8 (longitude).
			// Double.parseDouble throws NumberFormatException if either is empty or not numeric.
			ii.putExtra("endLat", Double.parseDouble(data.get(9)));
			ii.putExtra("endLng", Double.parseDouble(data.get(8)));
			startActivity(ii);
			break;
		default:
			break;
		}
	}

	// Downloads the image at imageindex; the handler then requests the next one
	private void httpImageBitMap() {
		// Once the activity is destroyed, the download chain stops at the next step.
		if (isStop) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = imageFuwuqi_url + imageUrl + "/" + imageArr[imageindex];

					MyLog.e("tag", "\u7167\u7247url:" + url);
					URL murl = new URL(url);

					HttpURLConnection conn = (HttpURLConnection) murl.openConnection();
					conn.setConnectTimeout(8000);
					conn.setRequestMethod("GET");
					MyLog.e("tag", "\u72b6\u6001\u7801:" + conn.getResponseCode());
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream ins = conn.getInputStream();

						// decodeStream returns null when the bytes are not a decodable image, so
						// the slot then gets a null bitmap.
						Bitmap bb = BitmapFactory.decodeStream(ins);
						Message mess = new Message();
						mess.obj = bb;
						handler_succ.sendMessage(mess);
					} else {
						// On any non-200 status this slot gets no bitmap and the handler moves on
						// to the next index. An exception does the same.
						Message mess = new Message();
						mess.obj = null;
						handler_succ.sendMessage(mess);
					}

				} catch (Exception e) {
					// An empty message has a null obj, so the handler treats an exception the same
					// as a non-200 response and still advances the chain.
					handler_succ.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * This Handler is created when the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views. Each case shows the bitmap in its slot, stores
	 * it for the enlarged view, and starts the next download only if more names exist. With three
	 * names, slots 0, 1 and 2 fill, and at case 2 the check 3 > 3 fails, so the chain ends.
	 */
	private Handler handler_succ = new Handler() {
		public void handleMessage(Message msg) {
			Bitmap bb = (Bitmap) msg.obj;
			switch (imageindex) {
			case 0:
				imageView1.setVisibility(View.VISIBLE);
				imageView1.setImageBitmap(bb);
				bitmap1 = bb;
				if (imageArr.length > 1) {
					imageindex = 1;
					httpImageBitMap();
				}
				break;
			case 1:
				imageView2.setVisibility(View.VISIBLE);
				imageView2.setImageBitmap(bb);
				bitmap2 = bb;
				if (imageArr.length > 2) {
					imageindex = 2;
					httpImageBitMap();
				}
				break;
			case 2:
				imageView3.setVisibility(View.VISIBLE);
				imageView3.setImageBitmap(bb);
				bitmap3 = bb;
				if (imageArr.length > 3) {
					imageindex = 3;
					httpImageBitMap();
				}
				break;
			case 3:
				imageView4.setVisibility(View.VISIBLE);
				imageView4.setImageBitmap(bb);
				// The last slot schedules nothing further, so any names after the fourth are never
				// loaded.
				bitmap4 = bb;
				break;
			default:
				break;
			}
		};
	};
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;

	/**
	 * Returns true only when an active network exists and reports both connected and available. A
	 * null context or no active network gives false.
	 */
	public boolean isNetConnected(Context context) {
		if (context != null) {
			ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
			if (mNetInfo != null) {
				if (mNetInfo.isConnected()) {
					if (mNetInfo.isAvailable()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		isStop = true;
		super.onDestroy();
	}
}
