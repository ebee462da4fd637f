/*
 * Shows one job posting passed in as a string list under the intent extra "xinxi", writing its
 * entries into labelled text views by fixed position. At the same time it starts a single
 * high-accuracy AMap location request, and the listener stores the device position in two fields.
 * The phone icon opens a confirm dialog before dialling the posting's contact entry. The
 * navigation icon sends the stored position and the posting's own coordinates to
 * JianKongDaoHangActivity, and refuses while no fix has arrived.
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

public class ZhaoPinJiShouXiangQingActivity extends Activity implements View.OnClickListener {

	private TextView biaotiText;
	private ImageView blackImage;

	private TextView text_faburen;
	private TextView text_baochou;
	private TextView text_lxdh;
	private TextView text_fbtime;
	private TextView text_zyqy;
	private TextView text_clms;
	private TextView text_shuoming;
	private ImageView image_dianhua;
	private ImageView image_daohang;
	/**
	 * Posting fields by position: 0 to 6 are shown on screen, 1 is also the number dialled, and 7
	 * and 8 are parsed as longitude and latitude for navigation, so navigation needs at least 9
	 * entries.
	 */
	private ArrayList<String> itemList;

	private AMapLocationClient mLocationClient = null;
	/**
	 * Both stay 0 until a successful fix arrives, and a latitude of exactly 0 is read as "no fix
	 * yet".
	 */
	private double dingwei_lat = 0;
	private double dingwei_lng = 0;

	protected void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature( Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// requestWindowFeature above must run before setContentView, because Android rejects
		// feature requests once content has been added.
		setContentView(R.layout.cgxzhaopinjishouxiangqing);
		// 添加Activity到堆栈
		CloseActivityClass.activityList.add(this);
		Intent ii  = this.getIntent();
		// If the extra is absent this is null and the setText calls below throw; fewer than 7
		// entries throws IndexOutOfBoundsException at the first missing index.
		itemList = ii.getStringArrayListExtra("xinxi");
		
		biaotiText = (TextView)findViewById(R.id.biaoti_title);
		biaotiText.setText("招聘机手详情");
		blackImage = (ImageView)findViewById(R.id.biaoti_titleblack_image); 
		blackImage.setOnClickListener(this);

		text_faburen = (TextView) findViewById(R.id.cgxzhaopinjishouxiangqing_faburen);
		text_baochou = (TextView) findViewById(R.id.cgxzhaopinjishouxiangqing_baochou);
		text_lxdh = (TextView) findViewById(R.id.cgxzhaopinjishouxiangqing_lxdh);
		text_fbtime = (TextView) findViewById(R.id.cgxzhaopinjishouxiangqing_fabutime);
		text_zyqy = (TextView) findViewById(R.id.cgxzhaopinjishouxiangqing_zyqy);
		text_clms = (TextView) findViewById(R.id.cgxzhaopinjishouxiangqing_clms);
		text_shuoming = (TextView) findViewById(R.id.cgxzhaopinjishouxiangqing_shuoming);
		image_dianhua = (ImageView) findViewById(R.id.cgxzhaopinjishouxiangqing_dadianhuaBu);
		image_daohang = (ImageView) findViewById(R.id.cgxzhaopinjishouxiangqing_daohangBu);

		text_faburen.setText(itemList.get(0));
		text_baochou.setText("报酬(天):" + itemList.get(2));
		text_lxdh.setText("联系方式:" + itemList.get(1));
		text_fbtime.setText("发布时间:" + itemList.get(6));
		text_zyqy.setText("作业区域:" + itemList.get(4));
		text_clms.setText("车辆描述:" + itemList.get(3));
		text_shuoming.setText("说明:" + itemList.get(5));

		image_dianhua.setOnClickListener(this);
		image_daohang.setOnClickListener(this);

		// The application context is used here, not the activity.
		mLocationClient = new AMapLocationClient(this.getApplicationContext());
		// 定位监听
		AMapLocationListener mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null) {
					if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
						// A fix with a non-zero error code is ignored, so the coordinates stay 0
						// and the navigation button keeps showing the "not located" toast.
						mLocationClient.stopLocation();
						dingwei_lat = amapLocation.getLatitude();
						dingwei_lng = amapLocation.getLongitude();
					}
				}
			}
		};
		mLocationClient.setLocationListener(mLocationListener);
		// 设置定位参数
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Single-shot mode together with stopLocation in the listener means at most one successful
		// fix is stored.
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		// The request is asynchronous, so the fields may still be 0 when the user taps navigation.
		mLocationClient.startLocation();
	}

	@Override
	public void onClick(View vv) {
		switch (vv.getId()) {
		case R.id.biaoti_titleblack_image:
			finish();
			break;
		case R.id.cgxzhaopinjishouxiangqing_dadianhuaBu:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("是否拨打" + itemList.get(1));
			// Not cancelable, so back or an outside tap does not close it; only the two buttons
			// do.
			builder.setCancelable(false);
			builder.setPositiveButton("拨打",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The entry is appended to "tel:" unchanged; ACTION_CALL dials at once
							// and needs the CALL_PHONE permission.
							Intent ii_call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+itemList.get(1)));
							startActivity(ii_call);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
			builder.create().show();
			break;
		case R.id.cgxzhaopinjishouxiangqing_daohangBu:
			// Only the latitude is checked, since both fields are set together in the listener.
			if(dingwei_lat == 0){
				Toast.makeText(this, "未定位成功", Toast.LENGTH_LONG).show();
				return;
			}
			Intent ii = new Intent(this, JianKongDaoHangActivity.class);
			ii.putExtra("startLat", dingwei_lat);
			ii.putExtra("startLng", dingwei_lng);
			// The end point reads index 8 as latitude and 7 as longitude; a non-numeric entry
			// throws NumberFormatException here.
			ii.putExtra("endLat", Double.parseDouble(itemList.get(8)));
			ii.putExtra("endLng", Double.parseDouble(itemList.get(7)));
			startActivity(ii);
			break;
		default:
			break;
		}
	}
}
