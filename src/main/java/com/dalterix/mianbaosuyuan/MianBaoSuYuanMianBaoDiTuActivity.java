package com.dalterix.mianbaosuyuan;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.example.dalterix.R;
import com.dalterix.other.CloseActivityClass;
import com.dalterix.other.HttpPostRequest;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 棉包位置: loads the record "xxid" (m=findone, as the detail screen does) and marks its xxlat/xxlng
 * on the map.
 */
public class MianBaoSuYuanMianBaoDiTuActivity extends Activity {
	private TextView biaotiText;
	private ImageView blackImage;
	private MapView mapView;
	private AMap amap;
	private String fuwuqi_url, uid, chuan_xxid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhoubianditu);
		CloseActivityClass.activityList.add(this);
		fuwuqi_url = new PublicClass().MBSYFUWUQI;
		SharedPreferences uidShare = getSharedPreferences("userid", MODE_PRIVATE);
		uid = uidShare.getString("userid", null);
		chuan_xxid = getIntent().getStringExtra("xxid");

		biaotiText = (TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("棉包位置");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mapView = (MapView) findViewById(R.id.zhoubianditu_mapview);
		mapView.onCreate(savedInstanceState);
		amap = mapView.getMap();
		httpWeiZhi();
	}

	private void httpWeiZhi() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("m", "findone"));
				params.add(new BasicNameValuePair("id", chuan_xxid));
				params.add(new BasicNameValuePair("u", uid));
				String result = new HttpPostRequest(MianBaoSuYuanMianBaoDiTuActivity.this)
						.httpPostRequest(fuwuqi_url + "cMianapp.do", params);
				Message mess = new Message();
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("ztm").equals("0")) {
						JSONObject obj2 = obj.getJSONArray("data").getJSONObject(0);
						mess.obj = new LatLng(Double.parseDouble(obj2.getString("xxlat")),
								Double.parseDouble(obj2.getString("xxlng")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler_weizhi.sendMessage(mess);
			}
		}).start();
	}

	private Handler handler_weizhi = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Toast.makeText(MianBaoSuYuanMianBaoDiTuActivity.this, "获取棉包位置失败", Toast.LENGTH_SHORT).show();
				return;
			}
			LatLng latlng = (LatLng) msg.obj;
			amap.moveCamera(CameraUpdateFactory.zoomTo(15));
			amap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
			amap.addMarker(new MarkerOptions().position(latlng).title("棉包位置")
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
