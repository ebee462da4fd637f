/*
 * Checks the vehicle map reached from a machine row. Two vehicles come back from "vhcstate", and
 * an info window is built for each title to confirm that each bubble shows its own plate. car
 * builds one vehicle's JSON, varying only its name, plate and latitude.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Proxy;

import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.interfaces.IMarker;
import com.example.dalterix.R;
import org.junit.Test;
import testing.Ui;

/** Tapping a machine opens the vehicle map; each marker's bubble shows its own vehicle. */
public class CheLiangMapTest extends HzsBase {
	/**
	 * Returns one vehicle entry with a fixed position text, time, area and speed; only the name,
	 * plate and latitude differ.
	 */
	static String car(String name, String plate, double lat) {
		return "{\"mingcheng\":\"" + name + "\",\"vs\":{\"cphm\":\"" + plate + "\",\"posinfo\":\"村东\",\"param2\":\"\","
				+ "\"gps_time\":\"2021-1-1\",\"area\":1.5,\"veo\":3,\"lat\":" + lat + ",\"lng\":116.3}}";
	}

	@Test
	public void mapShowsEachVehiclesBubble() {
		be.reply("HzsVehicle.do", "list", NongJiGuanLiTest.LIST);
		// Both vehicles share longitude 116.3 and differ in name, plate and latitude.
		be.reply("HzsVehicle.do", "vhcstate", "{\"ztm\":\"0\",\"data\":[" + car("甲车", "A1", 39.9) + "," + car("乙车", "B2", 40.1) + "]}");
		NongJiGuanLiActivity list = (NongJiGuanLiActivity) row(0);
		ListView lv = list.findViewById(R.id.nongjiguanli_listView);
		rows(lv, 2);
		lv.performItemClick(null, 0, 0);
		NongJiGuanLiCheLiangMapActivity map = open(NongJiGuanLiCheLiangMapActivity.class, next(list));
		// Request 2 is vhcstate (request 1 loaded the list); it carries the server URL ending in
		// "/b/" and userid2 "u2".
		assertEquals(be.url() + "/b/", req("HzsVehicle.do", 2).get("url"));
		assertEquals("u2", req("HzsVehicle.do", 2).get("u"));
		Ui.waitUntil(() -> map.findViewById(R.id.nongjiguanlicheliangmap_probar).getVisibility() == android.view.View.GONE);
		for (String[] car : new String[][] { { "甲车", "A1" }, { "乙车", "B2" } }) {
			// AMap draws no markers under Robolectric; a marker of that title stands in for a tapped one.
			Marker m = new Marker((IMarker) Proxy.newProxyInstance(IMarker.class.getClassLoader(),
					new Class<?>[] { IMarker.class }, (p, meth, args) -> meth.getName().equals("getTitle") ? car[0] : null));
			// The window is looked up by the marker's title, so a title of 甲车 must show plate A1.
			TextView plate = map.getInfoWindow(m).findViewById(R.id.myqipao_chepaihao);
			assertEquals("车牌号: " + car[1], plate.getText().toString());
		}
	}
}
