/*
 * Shows a land plot's centre and the device's GPS fix on a Baidu map, displays the distance
 * between them, and opens an offline inspection screen chosen by the stored job type. onCreate
 * reads the intent extras, sets up the views and map, and registers a GPS listener. The listener
 * stores every fix in loc_lat/loc_lng but draws and shows only the first one, copying it into
 * xianshi_lat/xianshi_lng. The locate icon later copies the newest fix into those fields, and the
 * title-right button passes them to the next screen. onDestroy stops the location updates.
 */
package com.torrolor.shengnongji.zhijian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MarkerOptions.MarkerAnimateType;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;
import com.example.dalterix.R;
import com.dalterix.other.MyLog;
import com.torrolor.other.OpenOrCloseDialog;
import com.torrolor.shengnongji.bozhongzjhebulu.LXBoZhongzhijianAndbuulu;
import com.torrolor.shengnongji.jieganhuantianzjhebulu.LXJieGanHuanTianzjAndbulu;
import com.torrolor.shengnongji.jixieshouhuozjhebulu.LXJiXieShouHuozjAndbulu;
import com.torrolor.shengnongji.tongzhizjhebulu.LXTongzhizhijianAndbulu;

import java.util.Locale;

/**
 * One onClick handles three views, told apart by id: the back image, the title-right text and the
 * locate icon.
 */
public class LiXianZhiJianDiTuActivity extends Activity implements OnClickListener{

	private ImageView blackImage;
	private TextView biaotiText;
	private TextView rightText;
	
	private TextView text_dk;
	//地块经纬度
	private ImageView image_dingwei;
	//定位
	private TextView text_zj;
	//自检经纬度
	private TextView text_juli;
	//距离
	
	//地图
	private MapView mapview = null;
    private BaiduMap baidumap = null;
    /**
     * Created and registered in onCreate and unregistered in onDestroy; it shares the loc_ and
     * xianshi_ fields with onClick.
     */
    private LocationListener gpsListener;
    private LocationManager locManager;
    
    /**
     * An empty string means no GPS fix has arrived yet; both onClick branches that need a position
     * check for this before doing anything.
     */
    private String loc_lat = "";
    private String loc_lng = "";
    //GPS返回的地址
    private String chuan_dkid;
    //地块id
    private String chuan_biaozhi;
    //判断是任务还是消息的标志
    private String chuan_lat,chuan_lng;
    //地块的中心点经纬度
    private String chuan_deep,chuan_zjms;
    //深度和自检模式的数据
    
    private Marker locMaker=null;
    //经纬度定位mark
    
    private int onceBiaoZhi=0;//代表经纬度定坐标确定之后只取一次位置
    
    
    //弹出框
  	private OpenOrCloseDialog myDialog;
  	//dialog
  	private RadioGroup radioGroup;
  	//dialog里面的RadioGroup
  	
  	
  	private String biaozhiFS;
    
    /**
     * This is the position shown on screen and sent to the next screen. It can lag behind
     * loc_lat/loc_lng, because after the first fix it changes only when the locate icon is tapped.
     */
    private String xianshi_lat,xianshi_lng;
    //定位成功时显示的经纬度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 请在setContentView之前调用此方法设置属性
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		//在使用SDK各组件之前初始化context信息，传入ApplicationContext
        //注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.lixianzhijianditu);
		
		//获取传递过来的数据
		Intent ii=getIntent();
		chuan_dkid=ii.getStringExtra("dkid");
		chuan_biaozhi=ii.getStringExtra("biaozhi");
		// Only the "renwu" flag carries the inspection mode, depth and plot coordinates. For any
		// other value these stay null, so the plot text is left blank and no distance is computed.
		if(chuan_biaozhi.equals("renwu")){
			chuan_zjms=ii.getStringExtra("zjms");
			chuan_deep=ii.getStringExtra("deep");
			
			chuan_lat=ii.getStringExtra("dklat");
			chuan_lng=ii.getStringExtra("dklng");
		}
		
		biaotiText=(TextView) findViewById(R.id.biaoti_title);
		biaotiText.setText("离线质检地图");
		blackImage=(ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(this);
		rightText=(TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("离线质检");
		rightText.setOnClickListener(this);
		
		
		//地图设置
		mapview=(MapView) findViewById(R.id.lixianzhijianditu_mapview);
		baidumap=mapview.getMap();
		//地图状态设置
		MapStatusUpdate sjzu=MapStatusUpdateFactory.newLatLngZoom(new LatLng(38.03, 114.48), 14);
		// Starting view at fixed coordinates, zoom 14; it is replaced below when plot coordinates
		// were passed in.
		baidumap.animateMapStatus(sjzu);  
		//隐藏缩放的按钮
		int count = mapview.getChildCount();
        // Hides the zoom controls and every ImageView child of the map view, so the logo
        // disappears too.
        for (int i = 0; i <count ; i++) {
    		View child = mapview.getChildAt(i);
    		if (child instanceof ZoomControls || child instanceof ImageView) {
    		//后一个元素很关键，它指的是百度的logo元素
    			child.setVisibility(View.INVISIBLE);
    		}
        }
        
        
		//地图上显示地块位置
		//地块的中心点的地图显示
        if(chuan_lat!=null){
        	// The plot centre arrives as GPS coordinate strings, and both must parse as decimal
        	// numbers. They are converted to Baidu coordinates only for drawing; the on-screen
        	// text and the distance use the raw GPS values.
        	LatLng gps_latlng=new LatLng(Double.parseDouble(chuan_lat),Double.parseDouble(chuan_lng));
    	    CoordinateConverter converter =new CoordinateConverter();
    		converter.from(CoordinateConverter.CoordType.GPS);
    		converter.coord(gps_latlng);
    		LatLng baidu_dkLatLng=converter.convert();
    		//地块中心点显示
    		BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
    		// The plot uses icon_markb and the device position uses icon_marka, so the two markers
    		// can be told apart.
    		OverlayOptions ood=new MarkerOptions()
    			.position(baidu_dkLatLng)
    			.icon(bitmap)
    			.zIndex(0)
    			.period(10);
    			//设置GPS位置标注的跟随动画效果
    		((MarkerOptions)ood).animateType(MarkerAnimateType.grow);
    		Marker marker=(Marker)baidumap.addOverlay(ood);
    		// Zoom 17 centred on the plot; the first GPS fix re-centres on the device instead.
    		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(baidu_dkLatLng, 17);
            baidumap.animateMapStatus(u);
      }else{
 		  Toast.makeText(LiXianZhiJianDiTuActivity.this, "没有地块经纬度", Toast.LENGTH_SHORT).show();
 	   }  
        
        
        
		//定位图标
		image_dingwei=(ImageView) findViewById(R.id.lixianzhijianditu_dingwei);
		image_dingwei.setOnClickListener(this);
		
		text_dk=(TextView) findViewById(R.id.lixianzhijianditu_dklatlng);
		text_zj=(TextView) findViewById(R.id.lixianzhijianditu_zijilatlng);
		text_juli=(TextView) findViewById(R.id.lixianzhijianditu_juli);
		
		if(chuan_biaozhi.equals("renwu")){
			// The raw GPS strings from the intent are shown unchanged.
			text_dk.setText("地块(GPS):"+chuan_lat+"--"+chuan_lng);
		}else{//传递过来的地块经纬度不是正常的就显示为空白
			text_dk.setText("地块(GPS):");
		}
		text_zj.setText("定位(GPS):"+"gps定位中...请稍等!");
		text_juli.setText("距离(米):");
		
		
		
		//判断是否开启GPS定位
		locManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);  
		// This only warns. The listener is still registered below, so fixes begin arriving once
		// the user turns GPS on.
		if (!locManager  
                .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {  
            Toast.makeText(this, "请打开GPS定位", Toast.LENGTH_LONG).show();
        }
		
		//GPS定位监听器
		gpsListener=new LocationListener(){


			@Override
			public void onLocationChanged(Location loc) {
				// Locale.US keeps a dot as the decimal separator, so the Double.parseDouble calls
				// below can read the string back. Six decimals round the value, for example
				// 114.4800004 becomes "114.480000".
				loc_lat=String.format(Locale.US, "%.6f", loc.getLatitude());
				loc_lng=String.format(Locale.US, "%.6f", loc.getLongitude());
				MyLog.e("tag", loc_lat+"--"+loc_lng);
				// Runs on the first fix only. Later fixes, about every 1500 ms, update only
				// loc_lat/loc_lng, so the map and text do not jump on each update until the locate
				// icon is tapped.
				if(onceBiaoZhi==0){
					xianshi_lat=loc_lat;
					xianshi_lng=loc_lng;
					text_zj.setText("定位(GPS):"+xianshi_lat+"--"+xianshi_lng);
					
					if(chuan_biaozhi.equals("renwu")){
						LatLng startD=new LatLng(Double.parseDouble(xianshi_lat),Double.parseDouble(xianshi_lng));
						LatLng endD=new LatLng(Double.parseDouble(chuan_lat),Double.parseDouble(chuan_lng));
						// Distance in metres from the device to the plot centre, computed from the
						// unconverted GPS coordinates. It is printed with four decimals, for
						// example 1234.56789 becomes "1234.5679".
						double juli=DistanceUtil.getDistance(startD, endD);
						text_juli.setText("距离(米):"+String.format("%.4f", juli));
					}
					
					//地图显示定位点
					//显示经纬度的定位  
					LatLng gps_latlng=new LatLng(Double.parseDouble(xianshi_lat),Double.parseDouble(xianshi_lng));
				    CoordinateConverter converter =new CoordinateConverter();
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(gps_latlng);
					LatLng baidu_dwLatLng=converter.convert();
					//定位点显示
					BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
					OverlayOptions ood=new MarkerOptions()
						.position(baidu_dwLatLng)
						.icon(bitmap)
						.zIndex(0)
						.period(10);
						//设置GPS位置标注的跟随动画效果
					((MarkerOptions)ood).animateType(MarkerAnimateType.grow);
					// The marker is kept so the locate icon can remove it before drawing a new
					// one, leaving a single position marker on the map.
					locMaker=(Marker)baidumap.addOverlay(ood);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(baidu_dwLatLng, 17);
		            baidumap.animateMapStatus(u);
		            
					
					// Setting this to 1 closes the first-fix branch for the rest of the activity's
					// life.
					onceBiaoZhi=1;
				}
			
			
			}

			@Override
			public void onProviderDisabled(String provider) {
				
			}

			@Override
			public void onProviderEnabled(String provider) {
				
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				
			}
			
		};
		//每1500毫秒调用此方法一次
		locManager.requestLocationUpdates(
                android.location.LocationManager.GPS_PROVIDER, 1500, 0, gpsListener);
	}


	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.biaoti_titleblack_image){
			finish();
		}else if(v.getId()==R.id.biaoti_title_right){
			// In the first callback, xianshi_lat/lng are set together with loc_lat, so once
			// loc_lat is non-empty they hold a usable position for the launches below.
			if(loc_lat.equals("")){
				Toast.makeText(LiXianZhiJianDiTuActivity.this,"请稍等,正在GPS定位",Toast.LENGTH_SHORT).show();
			}else{
				//弹出框
				String xZuoyeleixing=getSharedPreferences("mokuai",MODE_PRIVATE).getString("mokuai", "");
				// These job types, read from the "mokuai" preferences, open a dialog that chooses
				// between two inspection screens. Any job type not listed in this chain does
				// nothing when tapped.
				if(xZuoyeleixing.equals("shensong")||xZuoyeleixing.equals("shengen")||xZuoyeleixing.equals("padizuoye")||xZuoyeleixing.equals("gaobiaozhunshensong")||xZuoyeleixing.equals("zhonggeng")){
					// Default choice: confirming without touching the radio group opens
					// LiXianZhiJianActivity.
					biaozhiFS="mupao";
						myDialog=new OpenOrCloseDialog(LiXianZhiJianDiTuActivity.this);
						radioGroup=myDialog.getRadioGroup();
					radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener(){
						@Override
						public void onCheckedChanged(RadioGroup arg0, int arg1) {
							// The two radio ids map to the two choices; any other id leaves the
							// current choice unchanged.
							if(arg1==R.id.openorclosedialog_open){
								biaozhiFS="mupao";
							}else if(arg1==R.id.openorclosedialog_close){
								biaozhiFS="zhichi";
							}
						}
					});	
					myDialog.setOnPositiveListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							if(biaozhiFS.equals("mupao")){
								Intent ii_lixian=new Intent(LiXianZhiJianDiTuActivity.this,LiXianZhiJianActivity.class);
								ii_lixian.putExtra("dkid", chuan_dkid);
								// Inspection mode and depth are forwarded only for "renwu",
								// matching what onCreate read. The position is sent under the keys
								// gpsLat/gpsLng.
								if(chuan_biaozhi.equals("renwu")){
									ii_lixian.putExtra("zjms",chuan_zjms);//自检模式
									ii_lixian.putExtra("deep",chuan_deep);//深度
								}
								ii_lixian.putExtra("gpsLat", xianshi_lat);
								ii_lixian.putExtra("gpsLng", xianshi_lng);
								ii_lixian.putExtra("biaozhi", chuan_biaozhi);
								startActivity(ii_lixian);
							}else if(biaozhiFS.equals("zhichi")){
								Intent ii_zhichi=new Intent(LiXianZhiJianDiTuActivity.this,LiXianZhiChiZhiJianActivity.class);
								ii_zhichi.putExtra("dkid", chuan_dkid);
								if(chuan_biaozhi.equals("renwu")){
									ii_zhichi.putExtra("deep",chuan_deep);//深度
								}
								ii_zhichi.putExtra("gpsLat", xianshi_lat);
								ii_zhichi.putExtra("gpsLng", xianshi_lng);
								ii_zhichi.putExtra("biaozhi", chuan_biaozhi);
		    					startActivity(ii_zhichi);
							}
							// Both buttons dismiss the dialog and drop the references, so each tap
							// on the title text builds a fresh dialog.
							myDialog.dismiss();
	      					myDialog=null;
	      					radioGroup=null;
						}
					});
					myDialog.setOnNegativeListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
      					myDialog.dismiss();
      					myDialog=null;
      					radioGroup=null;
						}
					});
					myDialog.show();
				}else if(xZuoyeleixing.equals("bozhong")||xZuoyeleixing.equals("tudoubozhong")||xZuoyeleixing.equals("ganzhezhongzhi")){
					Intent ii_bozhong=new Intent(LiXianZhiJianDiTuActivity.this,LXBoZhongzhijianAndbuulu.class);
					ii_bozhong.putExtra("lat", xianshi_lat);
					ii_bozhong.putExtra("lng", xianshi_lng);
					ii_bozhong.putExtra("dkid", chuan_dkid);
					ii_bozhong.putExtra("biaozhi", chuan_biaozhi);
					startActivity(ii_bozhong);
				}else if(xZuoyeleixing.equals("penyao")){
					Intent ii_tongzhi=new Intent(LiXianZhiJianDiTuActivity.this,LXTongzhizhijianAndbulu.class);
					ii_tongzhi.putExtra("lat", xianshi_lat);
					ii_tongzhi.putExtra("lng", xianshi_lng);
					ii_tongzhi.putExtra("dkid", chuan_dkid);
					ii_tongzhi.putExtra("biaozhi", chuan_biaozhi);
					startActivity(ii_tongzhi);
				}else if(xZuoyeleixing.equals("shouge")||xZuoyeleixing.equals("yumishouge")||xZuoyeleixing.equals("ganzheshouhuo")||xZuoyeleixing.equals("tudoushouhuo")){
					Intent ii_jixieshouhuo=new Intent(LiXianZhiJianDiTuActivity.this,LXJiXieShouHuozjAndbulu.class);
					ii_jixieshouhuo.putExtra("lat", xianshi_lat);
					ii_jixieshouhuo.putExtra("lng", xianshi_lng);
					ii_jixieshouhuo.putExtra("dkid", chuan_dkid);
					ii_jixieshouhuo.putExtra("biaozhi", chuan_biaozhi);
					startActivity(ii_jixieshouhuo);
				}else if(xZuoyeleixing.equals("jiegan")){
					Intent ii_jieganhuantian=new Intent(LiXianZhiJianDiTuActivity.this,LXJieGanHuanTianzjAndbulu.class);
					ii_jieganhuantian.putExtra("lat", xianshi_lat);
					ii_jieganhuantian.putExtra("lng", xianshi_lng);
					ii_jieganhuantian.putExtra("dkid", chuan_dkid);
					ii_jieganhuantian.putExtra("biaozhi", chuan_biaozhi);
					startActivity(ii_jieganhuantian);
				}
			}
		}else if(v.getId()==R.id.lixianzhijianditu_dingwei){
			// The locate icon copies the newest fix into the displayed position and redraws it,
			// repeating the first-fix steps of the listener.
			if(loc_lat.equals("")){
				Toast.makeText(LiXianZhiJianDiTuActivity.this,"请稍等,正在GPS定位",Toast.LENGTH_SHORT).show();
			}else{
				xianshi_lat=loc_lat;
				xianshi_lng=loc_lng;
				text_zj.setText("定位(GPS):"+xianshi_lat+"--"+xianshi_lng);
				if(chuan_biaozhi.equals("renwu")){
					LatLng startD=new LatLng(Double.parseDouble(xianshi_lat),Double.parseDouble(xianshi_lng));
					LatLng endD=new LatLng(Double.parseDouble(chuan_lat),Double.parseDouble(chuan_lng));
					double juli=DistanceUtil.getDistance(startD, endD);
					text_juli.setText("距离(米):"+String.format("%.4f", juli));
				}
				//地图显示定位点
				if(locMaker!=null){
					locMaker.remove();
				}
				//显示经纬度的定位  
				LatLng gps_latlng=new LatLng(Double.parseDouble(xianshi_lat),Double.parseDouble(xianshi_lng));
			    CoordinateConverter converter =new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.GPS);
				converter.coord(gps_latlng);
				LatLng baidu_dwLatLng=converter.convert();
				//定位点显示
				BitmapDescriptor bitmap=BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
				OverlayOptions ood=new MarkerOptions()
					.position(baidu_dwLatLng)
					.icon(bitmap)
					.zIndex(0)
					.period(10);
					//设置GPS位置标注的跟随动画效果
				((MarkerOptions)ood).animateType(MarkerAnimateType.grow);
				// The new marker replaces the reference, so the next tap removes this one.
				locMaker=(Marker)baidumap.addOverlay(ood);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(baidu_dwLatLng, 17);
	            baidumap.animateMapStatus(u);
			}
		}
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The map view is forwarded the activity's lifecycle: it resumes after super.onResume here
		// and pauses before super.onPause below.
		mapview.onResume();
	}
	
	@Override
	protected void onPause() {
		mapview.onPause();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// 生命周期销毁取消定位
		if (locManager != null) {
			// Unregistering stops the 1500 ms callbacks, which would otherwise keep touching this
			// activity's views and map after it is destroyed.
			locManager.removeUpdates(gpsListener);
        	locManager = null;
        }
        if (gpsListener != null) {
        	gpsListener = null;
        }
		
		// The map view is destroyed last, after location updates have stopped, so no callback can
		// add a marker to a destroyed map.
		mapview.onDestroy();
		super.onDestroy();
	}

}
