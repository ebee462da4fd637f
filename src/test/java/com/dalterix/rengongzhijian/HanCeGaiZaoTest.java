/*
 * Robolectric tests of the 旱厕改造 inspection screens for 任丘市, reached through tile 5 of the full
 * module grid using RenGongZhiJianTest's helpers. Setup answers Ncsgz.do find with the one record
 * in ROW plus summary counts, accepts every save, stores user id u7, and grants fine location with
 * GPS switched on. village walks from town row 1 and village row 0 to the record list. The tests
 * add a record, edit the record that has a draft photo, and drive paging and search on the
 * per-yslx list. saves keeps only the recorded requests whose m is save.
 */
package com.dalterix.rengongzhijian;

import static com.dalterix.rengongzhijian.RenGongZhiJianTest.click;
import static com.dalterix.rengongzhijian.RenGongZhiJianTest.fix;
import static com.dalterix.rengongzhijian.RenGongZhiJianTest.next;
import static com.dalterix.rengongzhijian.RenGongZhiJianTest.open;
import static com.dalterix.rengongzhijian.RenGongZhiJianTest.send;
import static com.dalterix.rengongzhijian.RenGongZhiJianTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.widget.AdapterView;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Ui;

/** 旱厕改造质检 (任丘市): town → village → records; new record and edit of a record. */
@RunWith(RobolectricTestRunner.class)
public class HanCeGaiZaoTest {
	/**
	 * One server record with id 31; cscontent holds photo slots split by $, and slot 1 here is 0.
	 */
	private static final String ROW = "{\"hzxm\":\"赵六\",\"idcard\":\"130\",\"lxfs\":\"139\",\"sgdw\":\"施工单位二\",\"sgfzr\":\"钱七\",\"csbh\":\"C1\","
			+ "\"yslx\":2,\"remark\":\"\",\"cscontent\":\"s0.jpg$0$s2.jpg\",\"createtime\":\"2020\",\"id\":31}";
	private BackEnd be;
	private Application app;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
		be.reply("Ncsgz.do", "find", "{\"ztm\":\"0\",\"tgnum\":1,\"zgnum\":1,\"xxbqnum\":0,\"wrnum\":0,\"bhgnum\":0,\"data\":[" + ROW + "]}");
		be.reply("Ncsgz.do", "save", "{\"ztm\":\"0\"}");
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("rgzjzhlogin_success", Context.MODE_PRIVATE).edit().putString("userid", "u7").commit();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void stop() {
		be.stop();
	}

	private java.util.List<BackEnd.Request> saves() {
		java.util.List<BackEnd.Request> l = be.requests("Ncsgz.do");
		// Drops find requests from the recorded list, so index 0 is always the first save.
		l.removeIf(r -> !"save".equals(r.get("m")));
		return l;
	}

	private HanCeGaiZaoCunZhiJianLieBiaoActivity village() {
		HanCeGaiZaoXiangZhenLieBiaoActivity towns = open(HanCeGaiZaoXiangZhenLieBiaoActivity.class, RenGongZhiJianTest.tile0(5));
		AdapterView<?> tl = towns.findViewById(R.id.zhijianjiluliebiao_listview);
		// The town list has 17 rows.
		assertEquals(17, tl.getAdapter().getCount());
		click(tl, 1);
		HanCeGaiZaoCunLieBiaoActivity cuns = open(HanCeGaiZaoCunLieBiaoActivity.class, next(towns));
		click((AdapterView<?>) cuns.findViewById(R.id.zhijianjiluliebiao_listview), 0);
		HanCeGaiZaoCunZhiJianLieBiaoActivity list = open(HanCeGaiZaoCunZhiJianLieBiaoActivity.class, next(cuns));
		AdapterView<?> lv = list.findViewById(R.id.hancegaizaozhijianliebiao_listview);
		// ROW plus one more row.
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 2);
		return list;
	}

	@Test
	public void newRecordForVillage() {
		HanCeGaiZaoCunZhiJianLieBiaoActivity list = village();
		BackEnd.Request q = be.requests("Ncsgz.do").get(0);
		// The list query names town row 1 and village row 0.
		assertEquals("西环路办事处", q.get("xiang"));
		assertEquals("西环路一村", q.get("cun"));
		list.findViewById(R.id.biaoti_title_right).performClick();
		HanCeGaiZaoTainBaoActivity tb = open(HanCeGaiZaoTainBaoActivity.class, next(list));
		send(tb);
		assertEquals("户主姓名必填", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		type(tb, R.id.hancegaizaotianbao_huzhuxingming, "孙八");
		// This button makes the save send yslx 2.
		tb.findViewById(R.id.hancegaizaotianbao_zhenggai).performClick();
		send(tb);
		Ui.waitUntil(() -> tb.isFinishing());
		BackEnd.Request r = saves().get(0);
		assertEquals("任丘市", r.get("xian"));
		assertEquals("孙八", r.get("hzxm"));
		assertEquals("2", r.get("yslx"));
		// sgdw was never typed, so 施工单位一 is the form's own starting choice.
		assertEquals("施工单位一", r.get("sgdw"));
		assertEquals("u7", r.get("u"));
	}

	@Test
	public void editKeepsServerPhotosBesideDraftPhoto() throws Exception {
		File f = new File(app.getCacheDir(), "d.jpg");
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Draft photos for record 31 are keyed by town, village and id; slot 0 is empty and slot 1
		// is the local file.
		app.getSharedPreferences("hancegaizao西环路办事处-西环路一村31", Context.MODE_PRIVATE).edit().putString("photos", "0$" + f.getPath()).commit();
		// The upload answers ok with the server name d1.jpg.
		be.reply("FileUploadServlet", "ok,d1.jpg");
		HanCeGaiZaoCunZhiJianLieBiaoActivity list = village();
		click((AdapterView<?>) list.findViewById(R.id.hancegaizaozhijianliebiao_listview), 0);
		HanCeGaiZaoZhiJianXiangQingActivity xq = open(HanCeGaiZaoZhiJianXiangQingActivity.class, next(list));
		// A location fix lets the send go through.
		fix(xq);
		send(xq);
		Ui.waitUntil(() -> xq.isFinishing());
		BackEnd.Request r = saves().get(0);
		assertEquals("31", r.get("id"));
		assertEquals("赵六", r.get("hzxm"));
		// Server slots 0 and 2 are kept, draft slot 1 becomes the uploaded d1.jpg, and the rest
		// are 0 up to 15 slots: 3 names plus 12 zeros.
		assertEquals("s0.jpg$d1.jpg$s2.jpg$0$0$0$0$0$0$0$0$0$0$0$0", r.get("cscontent"));
	}

	@Test
	public void yslxListWhileAPageLoads() throws Exception {
		be.reply("Ncsgz.do", "find", Ui.page(ROW));
		Intent ii = new Intent(app, HanCeGaiZaoYSLXZhiJianLieBiaoActivity.class).putExtra("xiang", "西环路办事处").putExtra("cun", "西环路一村").putExtra("yslx", "2");
		HanCeGaiZaoYSLXZhiJianLieBiaoActivity list = open(HanCeGaiZaoYSLXZhiJianLieBiaoActivity.class, ii);
		ListView lv = list.findViewById(R.id.hancegaizaozhijianliebiao_listview);
		Ui.loadMoreTappedTwice(lv, be, "Ncsgz.do");
		list.findViewById(R.id.hancegaizaoyslxliebiao_button).performClick();
		// Scroll while the search loads; the list must come back to one page plus the 有 row, 16.
		lv.scrollListBy(300);
		Ui.waitUntil(() -> lv.getAdapter().getCount() == 16);
	}
}
