/*
 * Covers the nearby-machines map, the nearby-plots web page, the module home page in
 * TotalsActivity with its navigation bridge, and the alarm row of the messages tab, each against a
 * BackEnd fake server. start calls login with the server's address and prefs with the shensong
 * module, then grants fine location and enables GPS. fix feeds one GPS location through the shadow
 * LocationManager. js plays the page's own calls into the WebView's jsjiaohu bridge by reflection.
 * nearbyMap and choose script the map from the fix to the marker, its bubble and the choice
 * dialog.
 */
package com.torrolor.shengnongji.mokuai;

import static com.torrolor.shengnongji.Nj.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackEnd;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dalterix.other.JianKongDaoHangActivity;
import com.example.dalterix.R;
import com.torrolor.other.SerMap;
import com.torrolor.shengnongji.TotalsActivity;
import com.torrolor.shengnongji.shouye.ShouYeDaoHangActivity;
import com.torrolor.shengnongji.xinzhijian.OneFuJinNongJiShenSongShenGengSelectActivity;
import com.torrolor.shengnongji.xiaoxi.XiaoxiNextWebActivity;
import java.lang.reflect.Method;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Ui;

/** Nearby machines on the map (bubble → inspection), the nearby-plots page, the module home page, alarms. */
@RunWith(RobolectricTestRunner.class)
public class FuJinAndWebTest {
	/**
	 * A new server for each test; the web page URLs checked below start with its address.
	 */
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		login(be.url());
		prefs("mokuai", "mokuai", "shensong");
		// Fine location is granted and GPS enabled up front so the map and guidance screens can
		// receive fix(); one test revokes the permission again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(lm()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stop() {
		be.stop();
	}

	private static LocationManager lm() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * One GPS fix at 38.5, 115.25, stamped with the current time; idling the main looper delivers
	 * it to listeners before the method returns.
	 */
	private static void fix() {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(38.5);
		l.setLongitude(115.25);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm()).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls a bridge method as the page would: the signature is as many Strings as args, so
	 * getAppFunction with two args is looked up as (String, String); setAccessible reaches a
	 * method that is not public, and the idle runs whatever the call posts.
	 */
	private static void js(WebView w, String name, String... args) throws Exception {
		Object o = shadowOf(w).getJavascriptInterface("jsjiaohu");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = o.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(o, (Object[]) args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The nearby-machines map after a fix, with one machine marked. */
	private BaiduMap nearbyMap(FuJinNongJiActivity f) {
		// One machine near the fix; the overlays reach 2 with it, the other being the own-position
		// marker that the route test reads as index 0.
		be.reply("Vehicle.do", "near", "{\"ztm\":\"0\",\"data\":[{\"lat\":38.5,\"lng\":115.2,\"lat3\":0.1,\"lng3\":0.1,\"lat2\":0,\"lng2\":0,"
				+ "\"cphm\":\"冀F88\",\"vhcid\":88,\"sbcs\":1,\"xian\":\"清苑\",\"hezuoshe\":\"社\",\"ms\":\"12\",\"zt\":\"在线\"}]}");
		fix();
		f.findViewById(R.id.nongji_fujinnongji_fujin).performClick();
		BaiduMap map = ((MapView) f.findViewById(R.id.nongji_fujinnongji_mapview)).getMap();
		Ui.waitUntil(() -> map.getOverlays().size() == 2);
		return map;
	}

	/** Taps the machine's marker, its bubble's button, then the given choice of the dialog and confirms. */
	private void choose(BaiduMap map, Overlay che, int choice) {
		// Passing the overlay to performClick plays a marker tap, which opens the bubble.
		map.performClick(che, null);
		map.getInfoWindow().getView().findViewById(R.id.myqipao_button).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(choice).performClick();
		d.findViewById(R.id.weixingorluxianorzhijiandialog_button).performClick();
	}

	@Test
	public void nearbyMachinesMarkedOnMap() {
		FuJinNongJiActivity f = open(FuJinNongJiActivity.class, intent(FuJinNongJiActivity.class));
		BaiduMap map = nearbyMap(f);
		assertEquals("near", be.requests("Vehicle.do").get(0).get("m"));
		Overlay che = map.getOverlays().get(1);
		assertEquals("冀F88", ((Marker) che).getExtraInfo().getString("title"));
		// The asserted 38.6 equals the reply's lat 38.5 plus lat3 0.1.
		assertEquals(38.6, ((Marker) che).getExtraInfo().getDouble("lat"), 1e-9);
		prefs("rgzjzhlogin_success", "userid", "z1");
		choose(map, che, R.id.weixingorluxianorzhijiandialog_zhijian);
		Intent zj = next(f);
		assertEquals(OneFuJinNongJiShenSongShenGengSelectActivity.class.getName(), zj.getComponent().getClassName());
		// The vhcid 88 travels as a String extra.
		assertEquals("88", zj.getStringExtra("vhcid"));
	}

	@Test
	public void routeDrawnFromTheFixToTheMachine() {
		FuJinNongJiActivity f = open(FuJinNongJiActivity.class, intent(FuJinNongJiActivity.class));
		BaiduMap map = nearbyMap(f);
		Marker mine = (Marker) map.getOverlays().get(0), che = (Marker) map.getOverlays().get(1);
		choose(map, che, R.id.weixingorluxianorzhijiandialog_luxian);
		// The route choice opens a second dialog, which must be confirmed before the line is
		// drawn.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.luxiandialog_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The newest overlay is the route, a Polyline from the own marker to the machine.
		java.util.List<LatLng> line = ((Polyline) map.getOverlays().get(map.getOverlays().size() - 1)).getPoints();
		assertEquals(2, line.size());
		assertEquals(mine.getPosition().latitude, line.get(0).latitude, 0);
		assertEquals(mine.getPosition().longitude, line.get(0).longitude, 0);
		assertEquals(che.getPosition().latitude, line.get(1).latitude, 0);
		assertEquals(che.getPosition().longitude, line.get(1).longitude, 0);
		// Drawing the route a second time still leaves one Polyline, not two.
		choose(map, che, R.id.weixingorluxianorzhijiandialog_luxian);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.luxiandialog_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof Polyline).count());
	}

	@Test
	public void nearbyPlotsPageAsksServerThroughBridge() throws Exception {
		// Reply that the bridge call below is forwarded to.
		be.reply("DeepArea.do", "{\"data\":[{\"id\":1}]}");
		FuJinDiKuaiZJActivity f = open(FuJinDiKuaiZJActivity.class, intent(FuJinDiKuaiZJActivity.class));
		WebView w = (WebView) f.findViewById(R.id.fujindikuai_webview);
		// The page comes from the /xxdz/ path of this server; only the prefix is checked because
		// parameters follow it.
		assertTrue(shadowOf(w).getLastLoadedUrl(), shadowOf(w).getLastLoadedUrl().startsWith(be.url() + "/xxdz/ssxtApp/fuJinDiKuaiZJ.html"));
		// The page asks for a server path and passes p7 as its token; the app fetches the path and
		// calls back through javascript:getAppData.
		js(w, "getAppFunction", "DeepArea.do?m=near&lat=38", "p7");
		Ui.waitUntil(() -> shadowOf(w).getLastLoadedUrl().startsWith("javascript:getAppData"));
		assertEquals("38", be.requests("DeepArea.do").get(0).get("lat"));
		// The callback ends with the token p7 as its last argument.
		assertTrue(shadowOf(w).getLastLoadedUrl().endsWith(",\"p7\")"));
	}

	@Test
	public void nearbyPlotsPageLoadsWithoutLocationPermission() {
		// Revokes the permission granted in start; the page must still load.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		FuJinDiKuaiZJActivity f = open(FuJinDiKuaiZJActivity.class, intent(FuJinDiKuaiZJActivity.class));
		String url = shadowOf((WebView) f.findViewById(R.id.fujindikuai_webview)).getLastLoadedUrl();
		assertTrue(url, String.valueOf(url).startsWith(be.url() + "/xxdz/ssxtApp/fuJinDiKuaiZJ.html"));
	}

	@Test
	public void moduleHomePageAndItsGuidance() throws Exception {
		prefs("mokuai", "mokuai", "honggantaanquan");
		TotalsActivity tn = open(TotalsActivity.class, intent(TotalsActivity.class).putExtra("title", "烘干塔").putExtra("shengshixian", new SerMap()));
		WebView w = (WebView) tn.findViewById(R.id.shouye_webview);
		// The home page URL carries u=u1 and ssxt=hongganta for this module.
		assertEquals(be.url() + "/xxdz/zhny/appH5/htm/shouYe.html?u=u1&ssxt=hongganta&subsidy=1", shadowOf(w).getLastLoadedUrl());
		// The page asks to navigate to 38.6, 115.3, which starts ShouYeDaoHangActivity.
		js(w, "getAppFunctionDaohang2", "38.6", "115.3");
		ShouYeDaoHangActivity dh = open(ShouYeDaoHangActivity.class, next(tn));
		// Guidance starts navigation only after a fix: the start is the fix's latitude 38.5 and
		// the end is the page's longitude 115.3.
		fix();
		Intent go = next(dh);
		assertEquals(JianKongDaoHangActivity.class.getName(), go.getComponent().getClassName());
		assertEquals(38.5, go.getDoubleExtra("startLat", 0), 1e-9);
		assertEquals(115.3, go.getDoubleExtra("endLng", 0), 1e-9);
	}

	@Test
	public void alarmRowOpensAlarmPage() {
		TotalsActivity tn = open(TotalsActivity.class, intent(TotalsActivity.class).putExtra("title", "深松管理").putExtra("shengshixian", new SerMap()));
		tn.findViewById(R.id.tabbar_text_third).performClick();
		// Row 1 of the messages list opens the alarm page, whose m=shensong matches the module
		// given in start.
		click(tn, R.id.xiaoxi_listView, 1);
		XiaoxiNextWebActivity bj = open(XiaoxiNextWebActivity.class, next(tn));
		WebView w = (WebView) bj.findViewById(R.id.xiaoxi_next_web_webView);
		assertEquals(be.url() + "/xxdz/ssxtApp/nongJiBaoJing.html?u=u1&subsidy=1&m=shensong", shadowOf(w).getLastLoadedUrl());
	}
}
