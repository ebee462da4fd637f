/*
 * Walks the cloud archive from home row 8 to the category list, and from category row 1 to that
 * category's file list. The file list's request must name category "2", and its row must open a
 * screen with the file's path. The test then uploads a contract through the upload form. Each
 * submit before the form is complete must give one refusal toast, in this order: location,
 * contract type, attachment. After a camera photo is supplied, the save must carry the chosen
 * category, the contract type id, the uploaded file name and hzsid.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** The cloud archive, browsing a category and uploading a contract. */
public class YunDangAnTest extends HzsBase {

	@Test
	public void browseAndUpload() throws Exception {
		// One archive row, so the file list is expected to hold exactly one entry.
		be.reply("YunDangAn.do", "list", "{\"ztm\":\"0\",\"data\":[{\"title\":\"租地合同\",\"filepath\":\"a.jpg\",\"HeTongType\":\"租赁\"}]}");
		// The single contract type has id 3. The save below must send it as htlxid.
		be.reply("HeTongType.do", "list", "{\"ztm\":\"0\",\"data\":[{\"type\":\"租赁\",\"id\":3}]}");
		// The upload reply is plain text rather than JSON. The save must carry only the part after
		// the comma, "up.jpg", as filepath.
		be.reply("FileUploadServlet", "1,up.jpg");
		be.reply("YunDangAn.do", "save", "{\"ztm\":\"0\"}");
		HeZuoSheGuanLiActivity hzs = open(HeZuoSheGuanLiActivity.class);
		((ListView) hzs.findViewById(R.id.hezuosheguanli_listView)).performItemClick(null, 8, 8);
		HeZuoSheYunDangAnLieBiaoActivity yda = (HeZuoSheYunDangAnLieBiaoActivity) openNext(hzs);
		((ListView) yda.findViewById(R.id.yundanganliebiao_listview)).performItemClick(null, 1, 1);
		HeZuoSheYunDangAnLieBiaoNextActivity next = (HeZuoSheYunDangAnLieBiaoNextActivity) openNext(yda);
		ListView lv = next.findViewById(R.id.yundanganliebiao_listview);
		rows(lv, 1);
		// Clicking category row 1 yields name "2" in the request, so the sent value is the row
		// position plus one.
		assertEquals("2", req("YunDangAn.do", 1).get("name"));
		lv.performItemClick(null, 0, 0);
		// Opening a file row starts a screen whose intent carries the file path from the reply
		// row.
		assertEquals("a.jpg", next(next).getStringExtra("path"));

		click(next, R.id.biaoti_title_right);
		Activity sc = openNext(next);
		loaded(sc, R.id.zsbgfabu_probar);
		set(sc, R.id.hezuosheyundanganshanghcuan_titleedit, "新合同");
		click(sc, R.id.nongjiguanlitianjia_tjbutton);
		toast("请选择上传位置");
		// One multi-choice list serves both pickers. Which field a tick fills depends on which
		// picker button was clicked just before it.
		ListView dx = sc.findViewById(R.id.zsbgfabu_duoxuanlistView);
		click(sc, R.id.hezuosheyundanganshanghcuan_xuanzewzedit);
		// Location row 1 must reach the save as name "2", the same position-plus-one value seen in
		// the category list.
		dx.performItemClick(null, 1, 1);
		click(sc, R.id.zsbgfabu_quedingBu);
		click(sc, R.id.nongjiguanlitianjia_tjbutton);
		toast("请选择合同类型");
		click(sc, R.id.hezuosheyundanganshanghcuan_xuanzehtlxedit);
		// Row 0 is the only contract type, with id 3.
		dx.performItemClick(null, 0, 0);
		click(sc, R.id.zsbgfabu_quedingBu);
		click(sc, R.id.nongjiguanlitianjia_tjbutton);
		toast("请添加附件");
		click(sc, R.id.hezuosheyundanganshanghcuan_imagebutton);
		// The form starts the camera with an output Uri. The test writes an 8×8 JPEG to that path
		// itself, so a file exists when the result arrives.
		Intent camera = next(sc);
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The storage state is set before the result is delivered. The result carries null data,
		// so the form has to use the file it asked the camera to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(sc).receiveResult(camera, Activity.RESULT_OK, null);
		click(sc, R.id.nongjiguanlitianjia_tjbutton);
		BackEnd.Request s = req("YunDangAn.do", 2);
		assertEquals("save", s.get("m"));
		assertEquals("2", s.get("name"));
		assertEquals("3", s.get("htlxid"));
		assertEquals("up.jpg", s.get("filepath"));
		assertEquals("h9", s.get("hzsid"));
		toast("上传成功");
	}
}
