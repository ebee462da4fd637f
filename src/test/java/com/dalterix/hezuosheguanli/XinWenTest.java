/*
 * Drives the 合作社 home list through the three news lists, their shared detail screen and the
 * publish form, while the BackEnd answers each XinWen.do and PeiXunBanKuai.do call from a canned
 * reply. Rows 4, 7 and 10 of the home list open the lists whose requests carry type 1, 2 and 3,
 * and row 11 opens the publish form for a 留言, which is sent as type 4. Each test registers its
 * replies before it opens the home screen, then reads the recorded requests back to check what the
 * screens sent. Helpers such as open, next, req and loaded come from HzsBase.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import org.junit.Test;
import testing.Ui;

/** Read 内部培训/社务公开/通知公告 from the 合作社 rows, publish training and a 留言. */
public class XinWenTest extends HzsBase {

	/**
	 * The home screen's list; tests tap it by position, passing the same number as the id.
	 */
	static ListView home(HeZuoSheGuanLiActivity hzs) {
		return hzs.findViewById(R.id.hezuosheguanli_listView);
	}

	@Test
	public void readTheThreeLists() {
		be.reply("XinWen.do", "list", "{\"ztm\":\"0\",\"data\":[{\"trainName\":\"植保\",\"title\":\"春季培训\",\"text\":\"内容\","
				+ "\"releasetime\":\"2021-3-1\",\"photo\":\"\"}]}");
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		// Each pair is a home-list row and a number that is both the expected type of that list's
		// request and the index given to req; for example, row 7 must send type 2.
		int[][] rowType = { { 4, 1 }, { 7, 2 }, { 10, 3 } };
		for (int[] rt : rowType) {
			home(hzs).performItemClick(null, rt[0], rt[0]);
			Activity list = openNext(hzs);
			ListView lv = list.findViewById(R.id.nongjiguanlisyjl_listView);
			// The reply's one news item must make exactly one row.
			rows(lv, 1);
			BackEnd.Request r = req("XinWen.do", rt[1]);
			assertEquals("" + rt[1], r.get("type"));
			assertEquals("u2", r.get("u"));
			lv.performItemClick(null, 0, 0);
			HeZuoSheTongYongXiangQingActivity xq = open(HeZuoSheTongYongXiangQingActivity.class, next(list));
			assertEquals("春季培训", text(xq, R.id.hezuoshetongyongxiangqing_title));
		}
	}

	/**
	 * A 1024x768 photo of noise as a BMP all of whose bytes are ASCII, so the BackEnd can serve it
	 * (header: file size 0x240036, pixels at 54, 24 bits a pixel, pixel bytes 0x240000).
	 */
	static String photo() {
		// Room for the 54-byte header plus 3 bytes for each of the 1024x768 pixels, 2,359,350
		// bytes in all; seed 1 makes the noise the same on every run.
		byte[] b = new byte[54 + 1024 * 768 * 3];
		new Random(1).nextBytes(b);
		for (int i = 0; i < b.length; i++) {
			// Header bytes are zeroed and every other byte is masked to 0..127, so the US_ASCII
			// decode below maps each byte to one char and loses none.
			b[i] = (byte) (i < 54 ? 0 : b[i] & 0x7f);
		}
		byte[] head = { 'B', 'M', 0x36, 0, 0x24, 0, 0, 0, 0, 0, 54, 0, 0, 0, 40, 0, 0, 0, 0, 4, 0, 0, 0, 3, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 0, 0, 0x24 };
		// The header values are laid over the zeroed start; header bytes that head leaves out stay
		// 0.
		System.arraycopy(head, 0, b, 0, head.length);
		return new String(b, StandardCharsets.US_ASCII);
	}

	/** The width of the bitmap v shows as its background (the default picture is 24 wide). */
	static int width(View v) {
		Bitmap b = ((BitmapDrawable) v.getBackground()).getBitmap();
		// A drawable that holds no bitmap counts as width 0.
		return b == null ? 0 : b.getWidth();
	}

	@Test
	public void bigPhotoFitsInTheIntentToTheDetail() {
		be.reply("XinWen.do", "list", "{\"ztm\":\"0\",\"data\":[{\"trainName\":\"植保\",\"title\":\"春季培训\",\"text\":\"内容\","
				+ "\"releasetime\":\"2021-3-1\",\"photo\":\"p.bmp\"}]}");
		be.reply("p.bmp", photo());
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		for (int row : new int[] { 4, 7, 10 }) {
			home(hzs).performItemClick(null, row, row);
			Activity list = openNext(hzs);
			ListView lv = list.findViewById(R.id.nongjiguanlisyjl_listView);
			rows(lv, 1);
			// Wait until the row's image is the full 1024-pixel photo rather than the 24-wide
			// default, so the tapped row holds the loaded picture.
			Ui.waitUntil(() -> width(lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_hzsneibupeixun_imageview)) == 1024);
			lv.performItemClick(null, 0, 0);
			Intent toDetail = next(list);
			Parcel p = Parcel.obtain();
			toDetail.writeToParcel(p, 0);
			// Flattened as it would be for sending, the Intent must stay under 1 MiB even though
			// the photo file alone is 2,359,350 bytes, so the raw picture cannot travel in it; the
			// detail must still show the photo at full width.
			assertTrue(p.dataSize() + " bytes", p.dataSize() < 1024 * 1024);
			HeZuoSheTongYongXiangQingActivity xq = open(HeZuoSheTongYongXiangQingActivity.class, toDetail);
			assertEquals(1024, width(xq.findViewById(R.id.hezuoshetongyongxiangqing_image)));
		}
	}

	@Test
	public void failedListReplyHidesTheOverlay() {
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		// Three failing replies: an empty body, an HTML error page, and JSON whose ztm is not 0.
		for (String reply : new String[] { "", "<html>502</html>", "{\"ztm\":\"9\"}" }) {
			be.reply("XinWen.do", "list", reply);
			for (int row : new int[] { 4, 7, 10 }) {
				home(hzs).performItemClick(null, row, row);
				// For each reply and each of the three lists, loaded gets the list's progress bar,
				// so the overlay must end even when the reply cannot be used.
				loaded(openNext(hzs), R.id.nongjiguanlisyjl_probar);
			}
		}
	}

	@Test
	public void publishTrainingAndMessage() {
		be.reply("XinWen.do", "list", "{\"ztm\":\"0\",\"data\":[]}");
		// The one 培训板块 option, named 植保, with id 8.
		be.reply("PeiXunBanKuai.do", "list", "{\"ztm\":\"0\",\"data\":[{\"type\":\"植保\",\"id\":8}]}");
		be.reply("XinWen.do", "save", "{\"ztm\":\"0\"}");
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		home(hzs).performItemClick(null, 4, 4);
		HeZuoSheNeiBuPeiXunActivity list = open(HeZuoSheNeiBuPeiXunActivity.class, next(hzs));
		click(list, R.id.biaoti_title_right);
		HeZuoSheNeiBuPeiXunFaBuActivity fb = open(HeZuoSheNeiBuPeiXunFaBuActivity.class, next(list));
		loaded(fb, R.id.zsbgfabu_probar);
		set(fb, R.id.hezuoshetongyongfabu_titleedit, "标题一");
		set(fb, R.id.hezuoshetongyongfabu_textedit, "正文");
		// A send before any 板块 is chosen must be refused with a toast.
		click(fb, R.id.nongjiguanlitianjia_tjbutton);
		toast("请选择选项");
		click(fb, R.id.hezuoshetongyongfabu_xuanzeedit);
		((ListView) fb.findViewById(R.id.zsbgfabu_duoxuanlistView)).performItemClick(null, 0, 0);
		click(fb, R.id.zsbgfabu_quedingBu);
		click(fb, R.id.nongjiguanlitianjia_tjbutton);
		// Request 2 of XinWen.do is the save, and train carries the option's id 8, not its name.
		BackEnd.Request s = req("XinWen.do", 2);
		assertEquals("save", s.get("m"));
		assertEquals("1", s.get("type"));
		assertEquals("8", s.get("train"));
		assertEquals("h9", s.get("hzsid"));
		toast("上传成功");

		// Row 11 reuses the publish activity for a 留言, which needs no option and is sent as type
		// 4.
		home(hzs).performItemClick(null, 11, 11);
		HeZuoSheNeiBuPeiXunFaBuActivity lyb = open(HeZuoSheNeiBuPeiXunFaBuActivity.class, next(hzs));
		set(lyb, R.id.hezuoshetongyongfabu_titleedit, "留言");
		set(lyb, R.id.hezuoshetongyongfabu_textedit, "你好");
		click(lyb, R.id.nongjiguanlitianjia_tjbutton);
		assertEquals("4", req("XinWen.do", 3).get("type"));
	}
}
