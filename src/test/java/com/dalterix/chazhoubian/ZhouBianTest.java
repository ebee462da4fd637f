/*
 * Robolectric tests of the 一公里 screens. The menu passes each row's keyword to a map screen, and
 * that screen runs an AMap POI search once a fix arrives. The server-backed screen asks for
 * service points near a platform GPS fix and switches between two kinds of point. AMapFix.Poi
 * records the POI keywords instead of searching.
 */
package com.dalterix.chazhoubian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackEnd;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.dalterix.fabu.AMapFix;
import com.dalterix.other.JianKongDaoHangActivity;
import com.example.dalterix.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.Ui;

/** 一公里: the menu's keywords, the AMap POI search, and the server's service points. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AMapFix.class, AMapFix.Poi.class }, instrumentedPackages = { "com.amap.api.location", "com.amap.api.services" })
public class ZhouBianTest {

	@Test
	public void eachRowSearchesItsOwnLabel() {
		ZhouBianLieBiaoActivity a = Robolectric.buildActivity(ZhouBianLieBiaoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.gongxuliebiao_listView);
		// Row 2 is never clicked, so its slot is only a placeholder that keeps the array aligned
		// with row positions.
		String[] labels = { "合作社", "维修点", "", "加油站", "银行", "餐厅" };
		for (int i : new int[] { 0, 1, 3, 4, 5 }) {
			shadowOf(list).performItemClick(i);
			Intent ii = shadowOf(a).getNextStartedActivity();
			assertEquals(ZhouBianDiTuActivity.class.getName(), ii.getComponent().getClassName());
			assertEquals(labels[i], ii.getStringExtra("biaozhi"));
		}
	}

	@Test
	public void searchesNearTheFix() {
		ZhouBianDiTuActivity a = Robolectric.buildActivity(ZhouBianDiTuActivity.class,
				new Intent().putExtra("biaozhi", "银行")).setup().get();
		assertEquals("银行", ((TextView) a.findViewById(R.id.biaoti_title)).getText().toString());
		AMapFix.fix(36.5, 117.25, "东关村");
		// The search is recorded only after the fix, and its keyword is the biaozhi passed in.
		assertEquals("[银行]", AMapFix.Poi.searched.toString());
		// An empty result page from the search makes the screen toast that nothing was found
		// nearby.
		a.onPoiSearched(PoiResult.createPagedResult(new PoiSearch.Query("银行", ""), null, null, null, 20, 0, new ArrayList<>()), 1000);
		assertEquals("附近没有搜索到", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void servicePointsFromServer() throws Exception {
		BackEnd be = new BackEnd();
		be.reply("NBzgl.do", "list", "{\"ztm\":\"0\",\"data\":["
				+ "{\"name\":\"红星合作社\",\"lxr\":\"刘\",\"lxfs\":\"111\",\"position\":\"东村\",\"lat\":36.5,\"lng\":117.2,\"type\":2},"
				+ "{\"name\":\"老张修理\",\"lxr\":\"张\",\"lxfs\":\"222\",\"position\":\"西村\",\"lat\":36.6,\"lng\":117.3,\"type\":1}]}");
		ChaZhouBianNewActivity a = Robolectric.buildActivity(ChaZhouBianNewActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.55);
		fix.setLongitude(117.25);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// This screen listens to the platform LocationManager, not the AMap client, so the fix
		// goes through Robolectric's location shadow.
		shadowOf(lm).simulateLocation(fix);
		ListView list = (ListView) a.findViewById(R.id.chazhoubiannew_listView);
		Ui.waitUntil(() -> list.getCount() == 1);
		BackEnd.Request r = be.requests("NBzgl.do").get(0);
		assertEquals("36.55", r.get("lat"));
		// The request carries the fix latitude and a radius of "500".
		assertEquals("500", r.get("r"));
		// Of the two records only one shows at a time. The first view lists the type 2 record, and
		// tapping the 维修点 tab switches to the type 1 record; names get a "1." position prefix.
		assertEquals("1.红星合作社", row(list, R.id.item_chazhoubian_name));
		a.findViewById(R.id.chazhoubiannew_wxdlinear).performClick();
		assertEquals("1.老张修理", row(list, R.id.item_chazhoubian_name));
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_chazhoubian_tellinear).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Ui.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		// The dial intent uses lxfs from the record now shown, 222, after the confirmation.
		assertEquals("tel:222", shadowOf(a).getNextStartedActivity().getData().toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_chazhoubian_dhlinear).performClick();
		Intent nav = shadowOf(a).getNextStartedActivity();
		assertEquals(JianKongDaoHangActivity.class.getName(), nav.getComponent().getClassName());
		be.stop();
	}

	@Test
	public void emptyReplyHidesTheOverlay() throws Exception {
		BackEnd be = new BackEnd();
		// An empty body still hides the loading overlay, and no retry is sent.
		be.reply("NBzgl.do", "list", "");
		ChaZhouBianNewActivity a = Robolectric.buildActivity(ChaZhouBianNewActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.55);
		fix.setLongitude(117.25);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		Ui.waitUntil(() -> a.findViewById(R.id.chazhoubiannew_blackview).getVisibility() == View.GONE);
		assertEquals(1, be.requests("NBzgl.do").size());
		be.stop();
	}

	private static String row(ListView list, int id) {
		View v = list.getAdapter().getView(0, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
