/*
 * Opening HeZuoSheGuanLiActivity reads "hcdata", a cache of records separated by ";" whose fields
 * are separated by ",", sends one NUserVhcHistory.do save per record, and then empties the cache.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import backend.BackEnd;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Opening the 合作社 screen uploads the cached drive/return records and clears the cache. */
public class HeZuoSheGuanLiTest extends HzsBase {

	@Test
	public void flushesCachedRecords() {
		be.reply("NUserVhcHistory.do", "save", "{\"ztm\":\"0\",\"msg\":\"成功\"}");
		RuntimeEnvironment.getApplication().getSharedPreferences("hzssyskcjczt", Context.MODE_PRIVATE).edit()
				.putString("hcdata", "A1,t1,1,未上传;B2,t2,2,未上传").commit();
		open(HeZuoSheGuanLiActivity.class);
		BackEnd.Request first = req("NUserVhcHistory.do", 1);
		assertEquals("A1", first.get("imei"));
		assertEquals("t1", first.get("time"));
		assertEquals("u1", first.get("u"));
		assertEquals("/b/NUserVhcHistory.do", first.path);
		// The second record's third field, 2, is sent as flag.
		assertEquals("2", req("NUserVhcHistory.do", 2).get("flag"));
		toast("缓存数据上传完成");
		// Once both records are uploaded the cache is stored as an empty string, not removed.
		assertEquals("", pref("hzssyskcjczt", "hcdata"));
	}
}
