/*
 * Turns a GPS latitude/longitude passed in the intent into a readable address. It converts the
 * point to Baidu coordinates and sends one reverse-geocode request through a GeoCoder. The
 * listener writes either the address or a failure message into the text view. The refresh button
 * sends the same stored request again.
 */
package com.torrolor.shengnongji.xinzhijian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.example.dalterix.R;

public class WenZiWeiZhiActivity extends Activity implements View.OnClickListener{
	private TextView biaotiText;
	private ImageView blackImage;
	private TextView rightText;
	
	private TextView weizhiText;
	private GeoCoder geoCoder;
	private ReverseGeoCodeOption op;
	/**
	 * The Baidu SDK has to be initialized before the layout is inflated, as the existing comment
	 * notes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//百度地图
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
		//注意该方法要再setContentView方法之前实现
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.wenziweizhi);
		Intent ii=getIntent();
		String lat=ii.getStringExtra("lat");
		String lng=ii.getStringExtra("lng");
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("文字位置信息");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText=(TextView)findViewById(R.id.biaoti_title_right);
		rightText.setText("刷新翻译");
		rightText.setOnClickListener(this);
		
		weizhiText=(TextView) findViewById(R.id.wenziweizhi_textview);

		//百度反地理编码
		LatLng gps_latlng=new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
		CoordinateConverter converter  = new CoordinateConverter();
		// The source is declared as raw GPS, so the point is converted into the coordinate system
		// the Baidu search expects.
		converter.from(CoordinateConverter.CoordType.GPS);
		// sourceLatLng待转换坐标
		converter.coord(gps_latlng);
		LatLng baidu_dkLatLng = converter.convert();
		
		// 创建地理编码检索实例
		geoCoder = GeoCoder.newInstance();
		// 设置反地理编码位置坐标
		op = new ReverseGeoCodeOption();
		// The request is kept in a field so that the refresh button can repeat it for the same
		// point.
		op.location(baidu_dkLatLng);
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener(){
			/**正向地理编码,此方法用于地址转化为经纬度，此应用中用不上**/
			public void onGetGeoCodeResult(GeoCodeResult georsult) {
			}
			/**反向地理编码,此方法用于经纬度解析**/
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reresult) {
				// A null result and any error code both show the same failure text.
				if (reresult == null || reresult.error != SearchResult.ERRORNO.NO_ERROR) {
					//没找到结果
					weizhiText.setText("反编码失败!");
				}else{
					// The address and the semantic description are joined with no separator
					// between them.
					weizhiText.setText(reresult.getAddress()+reresult.getSematicDescription());
				}
			}
			
		});
		// 发起反地理编码请求(经纬度->地址信息)
		geoCoder.reverseGeoCode(op);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.biaoti_titleblack_image:
				finish();
				break;
			case R.id.biaoti_title_right:
				//按钮刷新
				//发起反地理编码请求(经纬度->地址信息)
                geoCoder.reverseGeoCode(op);
				break;
		}
	}
}
