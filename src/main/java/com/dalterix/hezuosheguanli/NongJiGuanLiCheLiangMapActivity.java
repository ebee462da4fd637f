/*
 * Shows the user's vehicles as markers on an AMap map, each with an info bubble that opens on tap.
 * onCreate reads the server addresses and user ID from shared preferences and checks the network.
 * httpData then fetches the vehicle list on a background thread and fills four parallel lists that
 * share one index per vehicle. The worker reports one of four outcomes through a Handler. On
 * success, handler_succ adds the markers, centres the camera on the first vehicle and opens its
 * bubble. getInfoWindow finds a marker's data row by looking up its title in markerList, so
 * vehicle names act as lookup keys.
 */
package com.dalterix.hezuosheguanli;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.example.dalterix.R;
import com.dalterix.other.HttpGetRequest;
import com.dalterix.other.MyLog;
import com.dalterix.other.PublicClass;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
农机管理:车辆位置列表
 */

public class NongJiGuanLiCheLiangMapActivity extends Activity implements AMap.OnMarkerClickListener,AMap.OnMapClickListener,AMap.InfoWindowAdapter{
	// 页面控件
	private TextView biaotiText;//标题,自定义
	private ImageView blackImage;//黑色按钮

	private View blackView;//黑色背景
	private ProgressBar proBar;//加载动画
	private MapView jiankong_mapview;//地图控件
	private AMap jiankong_amap;//地图操作对象

	private String tdfuwuqi_url;// 服务器请求地址
	private String uid;// 用户ID
	private String fuwuqi_url;// 服务器地址

	/**
	 * Index i in markerList, latArr, lngArr and qipaoList describes the same vehicle, because
	 * httpData appends to all four together. indexOf returns the first match, so two vehicles with
	 * the same name both show the first one's bubble data.
	 */
	private List<String> markerList;// 标注名称,唯一
	private List<Double> latArr;// 纬度
	private List<Double> lngArr;// 经度
	/**
	 * Each inner list holds eight strings in a fixed order: plate, GPS time, speed, today's area,
	 * param2, position text, longitude, latitude. getInfoWindow reads them by position 0 to 7.
	 */
	private List<List<String>> qipaoList;// 气泡数据

	/**
	 * One shared instance: coord must be set immediately before each convert, because the
	 * converter keeps only the last coordinate.
	 */
	private CoordinateConverter converter;

	/**
	 * The marker whose bubble was last shown, so onMapClick can hide it; null until markers are
	 * added.
	 */
	private Marker qipao_marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉头部
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nongjiguanlichaliangmap);

		PublicClass pc=new PublicClass();
		tdfuwuqi_url=pc.TDFUWUQI;

		SharedPreferences share = getSharedPreferences("hzszhlogin_success",Context.MODE_PRIVATE);
		uid = share.getString("userid2", "");
		fuwuqi_url = share.getString("fuwuqi_url", "");

		// Server coordinates are treated as raw GPS and converted into AMap's coordinate system
		// before markers are placed or the camera is moved.
		converter=new CoordinateConverter(this);
		converter.from(CoordinateConverter.CoordType.GPS);

		biaotiText = (TextView) findViewById(R.id.biaoti_title);// 标题
		biaotiText.setText("车辆位置");

		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);// 黑色按钮
		blackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				finish();
			}
		});

		blackView = findViewById(R.id.nongjiguanlicheliangmap_blackview);// 黑色背景
		proBar = (ProgressBar) findViewById(R.id.nongjiguanlicheliangmap_probar);// 加载动画

		jiankong_mapview = (MapView)findViewById(R.id.nongjiguanlicheliangmap_mapview);// 高德地图控件
		// The MapView must receive onCreate with the saved state before getMap is used; onDestroy
		// releases it.
		jiankong_mapview.onCreate(savedInstanceState);//构建地图
		jiankong_amap=jiankong_mapview.getMap();//AMap,获取地图操作对象
		jiankong_amap.setOnMapClickListener(this);// 设置点击Map事件
		jiankong_amap.setOnMarkerClickListener(this);//标注点击事件
		jiankong_amap.setInfoWindowAdapter(this);//标注气泡

		markerList=new ArrayList<String>();// 标注名称,唯一标示
		latArr=new ArrayList<Double>();// 纬度
		lngArr=new ArrayList<Double>();// 经度
		qipaoList=new ArrayList<List<String>>();// 气泡数据

		// When offline, the overlay is hidden and no request is made, so the map stays empty.
		if (!isNetConnected(NongJiGuanLiCheLiangMapActivity.this)) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiCheLiangMapActivity.this,"请连接网络", Toast.LENGTH_LONG).show();
			return;
		}

		httpData();
	}

	// 循环添加车辆标注,第一个标注作为当前气泡标注
	private void xunhuanAddMarker(){

		for(int i=0;i<markerList.size();i++){

			// The loop relies on latArr and lngArr being at least as long as markerList, which
			// httpData ensures by appending to them in step.
			LatLng ll=new LatLng(latArr.get(i),lngArr.get(i));
			converter.coord(ll);
			LatLng zlatlng=converter.convert();

			// The title is the vehicle name, which getInfoWindow uses to find the data row.
			// anchor(0, 0.1f) puts the icon's left edge and a point 10% down from its top on the
			// position.
			Marker marker=jiankong_amap.addMarker(new MarkerOptions().position(zlatlng)
					.icon(myMarker(markerList.get(i)))
					.title(markerList.get(i))
					.snippet("副标题")
					.draggable(true)
					.zIndex(101)
					.anchor(0,0.1f));

			// The first vehicle's marker is remembered so handler_succ can open its bubble after
			// the loop.
			if(i==0){
				qipao_marker=marker;
			}
		}
	}

	// 自定义Marker图片
	private BitmapDescriptor myMarker(String title){
		// Renders the name into the mymarker2 layout and turns that view into a bitmap, so each
		// marker gets its own labelled icon.
		View vv=getLayoutInflater().inflate(R.layout.mymarker2,null);
		TextView textV=(TextView)vv.findViewById(R.id.mymarker_textview);
		textV.setText(title);
		BitmapDescriptor bitmap=BitmapDescriptorFactory.fromView(vv);
		return bitmap;
	}

	//AMap.OnMarkerClickListener,Marker点击事件
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Storing the clicked marker lets a later map click close its bubble. Returning false
		// leaves the event to the map's default handling.
		marker.showInfoWindow();
		qipao_marker=marker;
		return false;
	}

	//AMap.OnMapClickListener,Map点击事件
	@Override
	public void onMapClick(LatLng latLng) {
		if(qipao_marker!=null){
			qipao_marker.hideInfoWindow();
		}
	}

	//AMap.InfoWindowAdapter,自定义气泡位置布局
	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow supplies the whole bubble, so no separate content view is given here.
		return null;
	}

	//AMap.InfoWindowAdapter,自定义气泡信息布局
	@Override
	public View getInfoWindow(Marker marker) {
		// The index comes from the title of the marker being shown, which must exist in markerList,
		// otherwise indexOf gives -1 and get() throws.
		int index=markerList.indexOf(marker.getTitle());

		// Each label is followed by one string from the vehicle's row. For example, a speed of
		// 12.5 was stored as "12.50", so it shows as "速度: 12.50".
		View vv=getLayoutInflater().inflate(R.layout.myqipao,null);

		TextView text_chepaihao=(TextView)vv.findViewById(R.id.myqipao_chepaihao);
		TextView text_shijian=(TextView)vv.findViewById(R.id.myqipao_shijian);
		TextView text_veo=(TextView)vv.findViewById(R.id.myqipao_sudu);
		TextView text_jrarea=(TextView)vv.findViewById(R.id.myqipao_jinriarea);
		TextView text_canshu=(TextView)vv.findViewById(R.id.myqipao_canshu);
		TextView text_weizhi=(TextView)vv.findViewById(R.id.myqipao_weizhi);
		TextView text_lng=(TextView)vv.findViewById(R.id.myqipao_lng);
		TextView text_lat=(TextView)vv.findViewById(R.id.myqipao_lat);

		text_chepaihao.setText("车牌号: "+qipaoList.get(index).get(0));
		text_shijian.setText("时间: "+qipaoList.get(index).get(1));
		text_veo.setText("速度: "+qipaoList.get(index).get(2));
		text_jrarea.setText("今日作业面积: "+qipaoList.get(index).get(3));
		text_canshu.setText("参数: "+qipaoList.get(index).get(4));
		text_weizhi.setText("位置: "+qipaoList.get(index).get(5));
		text_lng.setText("经度: "+qipaoList.get(index).get(6));
		text_lat.setText("纬度: "+qipaoList.get(index).get(7));

		return vv;
	}

	/* -----  网络请求方法,自定义  ----- */
	// 请求地址,GET请求
	// 机械位置列表接口
	private void httpData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query has m=vhcstate, u=the user ID and url=the server address from
				// preferences, all appended to the TDFUWUQI base.
				String all_url = tdfuwuqi_url + "HzsVehicle.do?m=vhcstate&u=" + uid + "&url=" + fuwuqi_url;
				HttpGetRequest getRe=new HttpGetRequest(NongJiGuanLiCheLiangMapActivity.this);
				String result=getRe.httpGetRequest(all_url);
				MyLog.e("tag","结果:"+result);
				// Outcomes: null or empty body goes to handler_null, ztm other than "0" to
				// handler_fail, and an empty data array to handler_0. A missing key or a wrong
				// type throws JSONException, which prints a stack trace and goes to
				// handler_fail.
				if(result==null||result.length()==0){
					handler_null.sendEmptyMessage(0);return;
				}
				try {
					JSONObject obj=new JSONObject(result);
					String ztm=obj.getString("ztm");
					if(!ztm.equals("0")){
						handler_fail.sendEmptyMessage(2);return;
					}
					JSONArray arr=obj.getJSONArray("data");
					if(arr.length()==0){
						handler_0.sendEmptyMessage(1);return;
					}
					for(int i=0;i<arr.length();i++){
						JSONObject obj2=arr.getJSONObject(i);
						String cjmc=obj2.getString("mingcheng");
						JSONObject obj3=obj2.getJSONObject("vs");
						String cphm=obj3.getString("cphm");
						String posinfo=obj3.getString("posinfo");
						String param2=obj3.getString("param2");
						String time=obj3.getString("gps_time");
						// Area and speed are formatted to two decimals before storing; for
						// example, 3.456 becomes "3.46".
						String area=String.format("%.2f", obj3.getDouble("area"));
						String veo=String.format("%.2f", obj3.getDouble("veo"));
						double lat=obj3.getDouble("lat");
						double lng=obj3.getDouble("lng");
						
						// The name is stored once in markerList; it serves as the marker title and
						// the key for the bubble data.
						markerList.add(cjmc);
						latArr.add(lat);
						lngArr.add(lng);
						
						List<String> ll=new ArrayList<String>();
						ll.add(cphm);
						ll.add(time);
						ll.add(veo);
						ll.add(area);
						ll.add(param2);
						ll.add(posinfo);
						// Coordinates are stored in the bubble row as Double.toString text; for
						// example, 116.4 becomes "116.4".
						ll.add(""+lng);
						ll.add(""+lat);
						qipaoList.add(ll);
					}
					// The what codes 0 to 3 sent to the handlers are not read by them; each
					// outcome is told apart by which handler receives the message.
					handler_succ.sendEmptyMessage(3);return;
				} catch (JSONException e) {
					e.printStackTrace();
					handler_fail.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Created during instance construction on the main thread, so each handler's handleMessage
	 * runs on the UI thread and can touch views.
	 */
	private Handler handler_null=new Handler(){//返回数据为空
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiCheLiangMapActivity.this,"返回数据为null",Toast.LENGTH_LONG).show();
		}
	};
	private Handler handler_0=new Handler(){//没有车辆
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiCheLiangMapActivity.this,"没有车辆",Toast.LENGTH_LONG).show();
		}
	};
	private Handler handler_fail=new Handler(){//ztm不为0
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);
			Toast.makeText(NongJiGuanLiCheLiangMapActivity.this,"返回数据失败",Toast.LENGTH_LONG).show();
		}
	};
	private Handler handler_succ=new Handler(){//数据获取成功
		@Override
		public void handleMessage(Message msg) {
			blackView.setVisibility(View.GONE);
			proBar.setVisibility(View.GONE);

			xunhuanAddMarker();

			// Only reached after a non-empty data array, so index 0 exists. The zoom is applied
			// first, then the camera pans to the first vehicle's converted position.
			LatLng latlng=new LatLng(latArr.get(0),lngArr.get(0));
			converter.coord(latlng);
			LatLng zlatlng=converter.convert();
			jiankong_amap.moveCamera(CameraUpdateFactory.zoomTo(6));
			jiankong_amap.moveCamera(CameraUpdateFactory.changeLatLng(zlatlng));

			// Not null here, because xunhuanAddMarker set it at i == 0.
			qipao_marker.showInfoWindow();
		}
	};
	
    /**
     * True only when an active network exists and is both connected and available; a null context
     * gives false.
     */
    public boolean isNetConnected(Context context) {
        if (context != null) {
            ConnectivityManager mCnnManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetInfo = mCnnManager.getActiveNetworkInfo();
            if (mNetInfo != null && mNetInfo.isConnected()) {
                return mNetInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map view's resources together with the activity.
        if (jiankong_mapview != null) {
        	jiankong_mapview.onDestroy();
        }
    }

}
