/*
 * Tests the shake screen and its result list, with AMapFix standing in for the map location
 * service. Its listeners are reset before each test, and AMapFix.fix delivers a position. The
 * first test simulates a shake on the farm-work tab, checks the started result screen, then feeds
 * it a location and one record. The others check a double load-more tap and an unreachable server.
 */
package com.dalterix.yaoyiyao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import backend.BackEnd;
import com.dalterix.fabu.AMapFix;
import com.example.dalterix.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMapFix.class)
public class YaoYiYaoTest {
	private BackEnd be;

	@Before
	public void clearFixListeners() {
		AMapFix.reset();
	}

	@After
	public void stop() {
		// The server is created in each test, and the unreachable-server test sets it to null
		// after stopping it.
		if (be != null) be.stop();
	}

	@Test
	public void shakeOnNongHuoTabOpensNearbyWork() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		YaoYiYaoActivity shake = Robolectric.buildActivity(YaoYiYaoActivity.class).setup().get();
		shake.findViewById(R.id.yaoyiyao_nonghuolinear).performClick();
		// Both events carry timestamp 1, so only the 100 ms sleep puts time between the resting
		// reading and the 1000 reading.
		for (float v : new float[] {0f, 1000f}) {
			Thread.sleep(100);
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(acc).setValues(new float[] {v, v, v}).setTimestamp(1).build());
		}
		// Advances the main looper by 2.2 seconds so that work the shake has delayed runs before
		// the started activity is checked.
		ShadowLooper.idleMainLooper(2200, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(shake).getNextStartedActivity();
		assertEquals(YaoYiYaoResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("附近农活", next.getStringExtra("bz"));

		// The server starts only after the shake, so the shake part sends no request to it.
		be = new BackEnd();
		be.reply("NongJiZuoYe.do", "fjnongshi", "{\"ztm\":\"0\",\"data\":[{\"username\":\"张三\",\"lxfs\":\"13800000000\",\"module\":\"深松\",\"zyposition\":\"东村\",\"id\":9}]}");
		YaoYiYaoResultActivity res = Robolectric.buildActivity(YaoYiYaoResultActivity.class, next).setup().get();
		// The request waits for this location: lat 33.5 and lng 114.0 are sent as given, with
		// lastID "0" for the first page.
		AMapFix.fix(33.5, 114.0, null);
		ListView list = res.findViewById(R.id.zhaononghuo_listView);
		Ui.waitUntil(() -> list.getAdapter().getCount() == 2);
		BackEnd.Request r = be.requests("NongJiZuoYe.do").get(0);
		assertEquals("0", r.get("lastID"));
		assertEquals("114.0", r.get("lng"));
		assertEquals("33.5", r.get("lat"));
		// Each row is a list whose index 1 holds the contact number. One record shows as two rows.
		assertEquals("13800000000", ((java.util.List<?>) list.getAdapter().getItem(0)).get(1));
	}

	@Test
	public void loadMoreTappedTwiceAsksOnce() throws Exception {
		be = new BackEnd();
		be.reply("NongJiZuoYe.do", "fjnongshi", Ui.page("{\"username\":\"张%1$d\",\"lxfs\":\"138\",\"module\":\"深松\",\"zyposition\":\"东村\",\"id\":%1$d}"));
		Intent ii = new Intent(RuntimeEnvironment.getApplication(), YaoYiYaoResultActivity.class).putExtra("bz", "附近农活");
		YaoYiYaoResultActivity res = Robolectric.buildActivity(YaoYiYaoResultActivity.class, ii).setup().get();
		AMapFix.fix(33.5, 114.0, null);
		ListView list = res.findViewById(R.id.zhaononghuo_listView);
		Ui.loadMoreTappedTwice(list, be, "NongJiZuoYe.do");
	}

	@Test
	public void unreachableServerShowsError() throws Exception {
		be = new BackEnd();
		// The address of a stopped server is put in "dalterix.server", so the request fails to
		// connect and the error toast is expected.
		String url = be.url();
		be.stop();
		be = null;
		System.setProperty("dalterix.server", url);
		try {
			Intent ii = new Intent(RuntimeEnvironment.getApplication(), YaoYiYaoResultActivity.class).putExtra("bz", "附近农机");
			Robolectric.buildActivity(YaoYiYaoResultActivity.class, ii).setup();
			AMapFix.fix(33.5, 114.0, null);
			Ui.waitUntil(() -> "返回数据有误".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Clearing the property in finally keeps the dead address out of the tests that
			// follow.
			System.clearProperty("dalterix.server");
		}
	}
}
