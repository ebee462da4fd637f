/*
 * Shows one listing's fields from the ten-string list passed in the "xinxi" extra. It offers a
 * confirmed phone call to the listing's contact, and a route from the device's position to the
 * listing's coordinates. onCreate fills the text views by index and starts a single high-accuracy
 * location fix; its listener stores the current latitude and longitude. The navigation button
 * depends on that fix having arrived: until then dingwei_lat stays 0 and the button only shows a
 * toast.
 */
package com.dalterix.chagongxu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.JianKongDaoHangActivity;

import java.util.ArrayList;

public class CGXNongChanPinXiangQingActivity extends Activity implements
		View.OnClickListener {
	private TextView biaotiText;
	private ImageView blackImage;

	private TextView text_faburen, text_spzl, text_spmc, text_lxdh, text_fbtime,
			text_jywz, text_shuoming;
	private ImageView image_dianhua, image_daohang;
	/**
	 * Index layout as built by the list screen: 0 username, 1 contact number, 2 to 6 the text
	 * fields shown below, 7 lng, 8 lat, 9 id.
	 */
	private ArrayList<String> itemList;

	// 定位
	private AMapLocationClient mLocationClient = null;
	/**
	 * Both stay 0 until a successful fix, and a latitude of 0 is read as "no fix yet".
	 */
	private double dingwei_lat = 0, dingwei_lng = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cgxnongchanpinxiangqing);
		CloseActivityClass.activityList.add(this);
		Intent ii = getIntent();
		itemList = ii.getStringArrayListExtra("xinxi");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("农产品详情");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);

		text_faburen = (TextView) findViewById(R.id.cgxnongchanpinxiangqing_faburen);
		text_spzl = (TextView) findViewById(R.id.cgxnongchanpinxiangqing_spzl);
		text_spmc = (TextView) findViewById(R.id.cgxnongchanpinxiangqing_spmc);
		text_lxdh = (TextView) findViewById(R.id.cgxnongchanpinxiangqing_lxdh);
		text_fbtime = (TextView) findViewById(R.id.cgxnongchanpinxiangqing_fabutime);
		text_jywz = (TextView) findViewById(R.id.cgxnongchanpinxiangqing_jywz);
		text_shuoming = (TextView) findViewById(R.id.cgxnongchanpinxiangqing_shuoming);

		image_dianhua = (ImageView) findViewById(R.id.cgxnongchanpinxiangqing_dadianhuaBu);
		image_daohang = (ImageView) findViewById(R.id.cgxnongchanpinxiangqing_daohangBu);

		text_faburen.setText(itemList.get(0));

		text_spzl.setText("商品种类:" + itemList.get(2));
		text_spmc.setText("商品名称:" + itemList.get(3));

		text_lxdh.setText("联系方式:" + itemList.get(1));

		text_fbtime.setText("发布日期:" + itemList.get(6));

		text_jywz.setText("交易位置:" + itemList.get(5));

		text_shuoming.setText("说明:" + itemList.get(4));

		image_dianhua.setOnClickListener(this);
		image_daohang.setOnClickListener(this);

		mLocationClient = new AMapLocationClient(getApplicationContext());
		// 设置定位监听
		AMapLocationListener mLocationListener = new AMapLocationListener() {

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					// Failed fixes are ignored and leave the coordinates at 0; a successful fix
					// also stops the client.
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
		// 设置定位模式为高精度模式
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位一次
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.biaoti_titleblack_image:// 返回
			finish();
			break;
		case R.id.cgxnongchanpinxiangqing_dadianhuaBu:// 打电话
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			// The number appears in the dialog title and is dialed only after the positive button
			// is pressed.
			builder.setTitle("是否拨打" + itemList.get(1));
			builder.setCancelable(false);
			builder.setPositiveButton("拨打",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL places the call directly instead of opening the dialer,
							// and on Android it needs the CALL_PHONE permission.
							Intent ii_call = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + itemList.get(1)));
							startActivity(ii_call);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			builder.create().show();
			break;

		case R.id.cgxnongchanpinxiangqing_daohangBu:// 查看导航
			// A real fix at exactly latitude 0 would also be treated as missing.
			if (dingwei_lat == 0) {
				Toast.makeText(CGXNongChanPinXiangQingActivity.this, "未定位成功",
						Toast.LENGTH_LONG).show();
				return;
			}

			Intent ii = new Intent(CGXNongChanPinXiangQingActivity.this,
					JianKongDaoHangActivity.class);

			ii.putExtra("startLat", dingwei_lat);
			ii.putExtra("startLng", dingwei_lng);
			// Index 8 holds lat and index 7 holds lng, matching the order in which the list screen
			// adds them.
			ii.putExtra("endLat", Double.parseDouble(itemList.get(8)));
			ii.putExtra("endLng", Double.parseDouble(itemList.get(7)));

			startActivity(ii);

			break;
		}
	}

}
