/*
 * Shows a list of field alarms merged from two SharedPreferences sources and, when a row is
 * tapped, pins that alarm on a Baidu map. onCreate reads "出边界报警" alarms from one packed string and
 * "耕深不足报警" alarms from one preferences file per vehicle into six parallel source lists. It then
 * copies them into six display lists that the adapter reads. The filter popup rebuilds the display
 * lists, and the row click reads them, so a display index names the same alarm in all six lists at
 * any moment. The map view's lifecycle calls are forwarded from the activity's own callbacks.
 */
package com.torrolor.shengnongji.xiaoxi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.CoordinateConverter.CoordType;
import com.example.dalterix.R;
import com.torrolor.adapter.XiaoxiBaojingBaseAdapter;
import com.dalterix.other.CloseActivityClass;
import com.torrolor.shengnongji.mokuai.ActionItem;
import com.torrolor.shengnongji.mokuai.XiaLaLieBiaoPopup;

import java.util.ArrayList;
import java.util.List;

public class XiaoxiBaojingActivity extends Activity {
	private ImageView blackImage;
	private TextView biaobi_title;
	private TextView rightText;
	
	private ListView xiaoxi_baojing_listView;
	private TextView text_posinfo;

	private MapView mapview = null;
	private BaiduMap baidumap = null;
	private Marker locMaker = null;

	/**
	 * Source lists: index i in every one of these six describes the same alarm, and they are
	 * filled only once, in onCreate.
	 */
	private List<String> list_badges;// 车辆名称
	private List<String> lists;// listview内容
	private List<String> typeLists;// 类型
	private List<String> posinfoList;// 地址信息
	private List<Double> lngList;// 经度
	private List<Double> latList;// 纬度
	/**
	 * Display lists, a filtered copy of the source lists; the adapter holds three of them, so they
	 * are only cleared and refilled, never reassigned.
	 */
	private List<String> list_badges_db;// 车辆名称
	private List<String> lists_db;// listview内容
	private List<String> typeLists_db;// 类型
	private List<String> posinfoList_db;// 地址信息
	private List<Double> lngList_db;// 经度
	private List<Double> latList_db;// 纬度

	private XiaoxiBaojingBaseAdapter xiaoxi_baojing_adapter;
	private XiaLaLieBiaoPopup xiala_popup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The Baidu SDK has to be initialized before inflating a layout that contains a MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.xiaoxi_baojing);
		CloseActivityClass.activityList.add(this);
		
		// 标题
		biaobi_title = (TextView) findViewById(R.id.biaoti_title);
		biaobi_title.setText("报警");
		blackImage = (ImageView) findViewById(R.id.biaoti_titleblack_image);
		blackImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				XiaoxiBaojingActivity.this.finish();
			}
		});
		rightText = (TextView) findViewById(R.id.biaoti_title_right);
		rightText.setText("筛选");
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				xiala_popup = null;
				// A new popup is built on every tap; its three actions are added in the order that
				// gives positions 0, 1 and 2 in the switch below.
				xiala_popup = new XiaLaLieBiaoPopup(
						XiaoxiBaojingActivity.this, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				xiala_popup
						.addAction(new ActionItem(XiaoxiBaojingActivity.this,
								"耕深不足", R.drawable.fujinche));
				xiala_popup
						.addAction(new ActionItem(XiaoxiBaojingActivity.this,
								"车出边界", R.drawable.fujindikuai));
				xiala_popup.addAction(new ActionItem(
						XiaoxiBaojingActivity.this, "全部", R.drawable.wnt));
				xiala_popup
						.setItemOnClickListener(new XiaLaLieBiaoPopup.OnItemOnClickListener() {
							@Override
							public void onItemClick(ActionItem item,
									int position) {
								// Each case clears the six display lists and refills them from the
								// source lists in source order, then notifies the adapter: 0 keeps
								// only "耕深不足报警" rows, 1 only "出边界报警" rows, 2 all rows; e.g. source
								// types [出边界, 耕深, 耕深] under case 0 give source rows 1 and 2 at
								// display positions 0 and 1.
								switch (position) {
								case 0:
									list_badges_db.clear();
									lists_db.clear();
									typeLists_db.clear();
									posinfoList_db.clear();
									lngList_db.clear();
									latList_db.clear();
									for (int i = 0; i < typeLists.size(); i++) {
										if (typeLists.get(i).equals("耕深不足报警")) {
											list_badges_db.add(list_badges
													.get(i));
											lists_db.add(lists.get(i));
											typeLists_db.add(typeLists.get(i));
											posinfoList_db.add(posinfoList
													.get(i));
											lngList_db.add(lngList.get(i));
											latList_db.add(latList.get(i));
										}
									}
									xiaoxi_baojing_adapter
											.notifyDataSetChanged();
									break;
								case 1:
									list_badges_db.clear();
									lists_db.clear();
									typeLists_db.clear();
									posinfoList_db.clear();
									lngList_db.clear();
									latList_db.clear();
									for (int i = 0; i < typeLists.size(); i++) {
										if (typeLists.get(i).equals("出边界报警")) {
											list_badges_db.add(list_badges
													.get(i));
											lists_db.add(lists.get(i));
											typeLists_db.add(typeLists.get(i));
											posinfoList_db.add(posinfoList
													.get(i));
											lngList_db.add(lngList.get(i));
											latList_db.add(latList.get(i));
										}
									}
									xiaoxi_baojing_adapter
											.notifyDataSetChanged();
									break;
								case 2:
									list_badges_db.clear();
									lists_db.clear();
									typeLists_db.clear();
									posinfoList_db.clear();
									lngList_db.clear();
									latList_db.clear();
									for (int i = 0; i < typeLists.size(); i++) {
										list_badges_db.add(list_badges.get(i));
										lists_db.add(lists.get(i));
										typeLists_db.add(typeLists.get(i));
										posinfoList_db.add(posinfoList.get(i));
										lngList_db.add(lngList.get(i));
										latList_db.add(latList.get(i));
									}
									xiaoxi_baojing_adapter
											.notifyDataSetChanged();
									break;
								default:
									break;
								}
							}
						});

				xiala_popup.show(rightText);
			}
		});

		// The listener above only runs on a later tap, so creating the lists after registering it
		// is enough.
		list_badges = new ArrayList<>();
		lists = new ArrayList<>();
		typeLists = new ArrayList<>();
		posinfoList = new ArrayList<>();
		lngList = new ArrayList<>();
		latList = new ArrayList<>();
		list_badges_db = new ArrayList<>();
		lists_db = new ArrayList<>();
		typeLists_db = new ArrayList<>();
		posinfoList_db = new ArrayList<>();
		lngList_db = new ArrayList<>();
		latList_db = new ArrayList<>();
		
		// 拖斗车报警
		SharedPreferences tuodouchexinxi_share = getSharedPreferences("baojing_tuodouche", MODE_PRIVATE);
		String bcxxt = tuodouchexinxi_share.getString("tuodouchexinxi", "");
		// Records are split by ';' and fields by ','; field 0 is the vehicle name, fields 2 and 3
		// joined by a space are the row text, 4 is latitude, 5 longitude, 6 the address, and field
		// 1 is not read; a record with fewer than seven fields throws
		// ArrayIndexOutOfBoundsException and a non-numeric coordinate throws
		// NumberFormatException, either of which ends onCreate.
		if (!bcxxt.equals("")) {
			String[] aa = bcxxt.split(";");
			for (int i = 0; i < aa.length; i++) {
				String[] itemA = aa[i].split(",");
				typeLists.add("出边界报警");
				list_badges.add(itemA[0]);
				lists.add(itemA[2] + " " + itemA[3]);
				posinfoList.add(itemA[6]);

				// Longitude comes from field 5 and latitude from field 4, the reverse of their
				// order in the record.
				Double lngD = Double.parseDouble(itemA[5]);
				Double latD = Double.parseDouble(itemA[4]);
				lngList.add(lngD);
				latList.add(latD);
			}
		}

		// 耕深不足报警
		SharedPreferences allchevhcids = getSharedPreferences("allchevhcids", MODE_PRIVATE);
		// A comma-separated list of vehicle ids, each naming its own preferences file "baojing_" +
		// id.
		String[] allVhcidsArr = allchevhcids.getString("allche", "").split(",");
		for (int i = 0; i < allVhcidsArr.length; i++) {
			SharedPreferences ss1 = getSharedPreferences("baojing_"+ allVhcidsArr[i], MODE_PRIVATE);
			String timeattach = ss1.getString("timeattach", "");
			// A vehicle contributes a row only when its timeattach is non-empty, and that value
			// becomes the row text.
			if (!timeattach.equals("")) {
				typeLists.add("耕深不足报警");
				list_badges.add(ss1.getString("chename", ""));
				lists.add(timeattach);
				String posinfo1 = ss1.getString("posinfo", "");
				// Here the pair is stored longitude first ("lng,lat"), the opposite order to the
				// packed records above.
				String[] arr = ss1.getString("lnglat", "").split(",");
				Double lng1 = Double.parseDouble(arr[0]);
				Double lat1 = Double.parseDouble(arr[1]);
				posinfoList.add(posinfo1);
				lngList.add(lng1);
				latList.add(lat1);
			}
		}

		// The screen starts unfiltered, with the same result as filter position 2.
		for (int i = 0; i < typeLists.size(); i++) {
			list_badges_db.add(list_badges.get(i));
			lists_db.add(lists.get(i));
			typeLists_db.add(typeLists.get(i));
			posinfoList_db.add(posinfoList.get(i));
			lngList_db.add(lngList.get(i));
			latList_db.add(latList.get(i));
		}

		xiaoxi_baojing_listView = (ListView) findViewById(R.id.xiaoxi_baojing_listView);
		// The adapter gets row text, vehicle names and types; position and coordinates stay in the
		// display lists for the click handler.
		xiaoxi_baojing_adapter = new XiaoxiBaojingBaseAdapter(
				XiaoxiBaojingActivity.this, lists_db, list_badges_db,
				typeLists_db);
		xiaoxi_baojing_listView.setAdapter(xiaoxi_baojing_adapter);

		text_posinfo = (TextView) findViewById(R.id.xiaoxi_baojing_posinfotext);
		mapview = (MapView) findViewById(R.id.xiaoxi_baojing_mapview);

		baidumap = mapview.getMap();
		// Fixed starting view at zoom 14, shown until a row is selected.
		MapStatusUpdate sjzu = MapStatusUpdateFactory.newLatLngZoom(
				new LatLng(38.0300, 114.48000), 14);
		baidumap.animateMapStatus(sjzu);
		// Hides the map view's built-in children that are ZoomControls or ImageView instances;
		// this runs once, after the map is created.
		int count = mapview.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mapview.getChildAt(i);
			if (child instanceof ZoomControls || child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}

		xiaoxi_baojing_listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position indexes the display lists, so after filtering it still matches
						// the row the user sees.
						text_posinfo.setText(posinfoList_db.get(position));
						// 坐标系转换
						LatLng gps_latlng = new LatLng(
								latList_db.get(position), lngList_db
										.get(position));
						// Stored coordinates are GPS; they are converted to Baidu's coordinate
						// system before centering and placing the marker, otherwise the pin would
						// be offset from the map.
						CoordinateConverter converter = new CoordinateConverter();
						converter.from(CoordType.GPS);
						converter.coord(gps_latlng);
						LatLng baidu_dkLatLng = converter.convert();

						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLngZoom(baidu_dkLatLng, 16);
						baidumap.animateMapStatus(u);

						// The previous marker is removed first, so at most one alarm is pinned at
						// a time.
						if (locMaker != null) {
							locMaker.remove();
						}
						BitmapDescriptor bitmap = BitmapDescriptorFactory
								.fromResource(R.drawable.icon_marka);
						MarkerOptions ood = new MarkerOptions()
								.position(baidu_dkLatLng).icon(bitmap).zIndex(0)
								.period(10);
						ood.animateType(MarkerOptions.MarkerAnimateType.grow);
						locMaker = (Marker) baidumap.addOverlay(ood);

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView needs the activity's resume, pause and destroy forwarded to it.
		mapview.onResume();
	}

	@Override
	protected void onPause() {
		// The map is paused before the activity itself pauses.
		mapview.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before the activity itself is destroyed.
		mapview.onDestroy();
		super.onDestroy();
	}
}
