/*
 * Tests that CaptureActivity.handleDecode routes a scanned text by the caller's "bz" extra. The
 * binding case starts the binding screen with the text and the machine id; the collection case
 * returns the text as a result with code 9. Both cases finish the scanner.
 */
package com.karics.library.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalterix.hezuosheguanli.NongJiGuanLiSaoYiSaoBangDingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A scan acts on the caller's "bz": some callers get a result screen, the others the text back as "jg". */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/**
	 * Builds a resumed CaptureActivity; njid is only put when given, so the collection case
	 * carries no machine extra.
	 */
	private CaptureActivity scanner(String bz, String njid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class);
		i.putExtra("bz", bz);
		if (njid != null) {
			i.putExtra("njid", njid);
		}
		return Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
	}

	@Test
	public void bindingScanOpensBindingScreenWithTextAndMachine() {
		CaptureActivity a = scanner("农机绑定", "77");
		// The decode is fed directly, so no camera frame is involved.
		a.handleDecode("860000000000001");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NongJiGuanLiSaoYiSaoBangDingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("860000000000001", next.getStringExtra("saoresult"));
		assertEquals("77", next.getStringExtra("njid"));
		// The scanner closes itself after handing the text to the binding screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void collectionScanReturnsTextWithCallersCode() {
		CaptureActivity a = scanner("二维码采集", null);
		a.handleDecode("QR-123");
		// "二维码采集" returns result code 9, and the text comes back under "jg".
		assertEquals(9, shadowOf(a).getResultCode());
		assertEquals("QR-123", shadowOf(a).getResultIntent().getStringExtra("jg"));
		assertTrue(a.isFinishing());
	}
}
