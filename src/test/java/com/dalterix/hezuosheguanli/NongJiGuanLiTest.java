/*
 * Exercises the machine list: loading it, adding a machine with a required owner and a brand pick,
 * and deleting one after two confirmations. It also binds a device id that is either typed into a
 * dialog or read by the scanner. Each change is followed by a reload of the list. Indexes passed
 * to req count every HzsVehicle.do call in order, so the test waits for each reload before
 * counting rows again.
 */
package com.dalterix.hezuosheguanli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalterix.other.ZuoYeLeiBieAddDialog;
import com.example.dalterix.R;
import com.karics.library.zxing.android.CaptureActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Browse, add (owner required), delete a machine and bind its device. */
public class NongJiGuanLiTest extends HzsBase {
	/**
	 * One machine, id 31, with an empty imei.
	 */
	static final String LIST = "{\"ztm\":\"0\",\"data\":[{\"imei\":\"\",\"suoyouren\":\"张三\",\"mingcheng\":\"拖拉机\","
			+ "\"goumaishijian\":\"2020-1-1\",\"rusheshijian\":\"2020-2-1\",\"xh\":\"X1\",\"jiage\":9.5,"
			+ "\"jingxiaoshang\":\"农机站\",\"photo\":\"\",\"id\":31}]}";
	/**
	 * Empty dongli and jiju groups for the option lists that offer no choice.
	 */
	static final String E = "{\"dongli\":[],\"jiju\":[]}";

	/**
	 * Registers the list answer, takes the screen from row(0) and waits for two rows: the machine
	 * and a trailing row.
	 */
	NongJiGuanLiActivity list() {
		be.reply("HzsVehicle.do", "list", LIST);
		NongJiGuanLiActivity a = (NongJiGuanLiActivity) row(0);
		rows(a.findViewById(R.id.nongjiguanli_listView), 2);
		return a;
	}

	@Test
	public void browseAndAdd() {
		NongJiGuanLiActivity list = list();
		// The list asks for leixing 0 as user u2.
		assertEquals("0", req("HzsVehicle.do", 1).get("leixing"));
		assertEquals("u2", req("HzsVehicle.do", 1).get("u"));
		click(list, R.id.biaoti_title_right);
		// Only pinpai offers a choice, the dongli brand 东方红 with id 5.
		be.reply("HzsVehicle.do", "leixing", "{\"ztm\":\"0\",\"pinpai\":{\"dongli\":[{\"name\":\"东方红\",\"id\":5}],\"jiju\":[]},"
				+ "\"xinghao\":" + E + ",\"dongli\":" + E + ",\"qudong\":" + E + "}");
		be.reply("HzsVehicle.do", "save", "{\"ztm\":\"0\"}");
		NongJiGuanLiTianJiaActivity add = open(NongJiGuanLiTianJiaActivity.class, next(list));
		loaded(add, R.id.nongjiguanlitianjia_probar);
		set(add, R.id.nongjiguanlitianjia_editmc, "收割机");
		set(add, R.id.nongjiguanlitianjia_gmtimeBu, "2021-3-4");
		set(add, R.id.nongjiguanlitianjia_rstimeBu, "2021-3-5");
		set(add, R.id.nongjiguanlitianjia_editjg, "12.5");
		set(add, R.id.nongjiguanlitianjia_editjxs, "农机站");
		// Every field except suoyouren is filled, so the first submit stops on that check.
		click(add, R.id.nongjiguanlitianjia_tjbutton);
		toast("请输入所有人");
		set(add, R.id.nongjiguanlitianjia_editsyr, "李四");
		click(add, R.id.nongjiguanlitianjia_xuanzeppedit);
		ListView dx = add.findViewById(R.id.fabunongshi_duoxuanlistView);
		dx.performItemClick(null, 0, 0);
		click(add, R.id.fabunongshi_quedingBu);
		// The picked brand's name shows in the field, and its id 5 later goes out as ppid.
		assertEquals("东方红", text(add, R.id.nongjiguanlitianjia_xuanzeppedit));
		click(add, R.id.nongjiguanlitianjia_tjbutton);
		// Third request, after the list and leixing loads.
		backend.BackEnd.Request save = req("HzsVehicle.do", 3);
		assertEquals("save", save.get("m"));
		assertEquals("李四", save.get("suoyouren"));
		assertEquals("5", save.get("ppid"));
		assertEquals("0", save.get("leixing"));
		toast("添加成功");
		assertTrue(add.isFinishing());
	}

	@Test
	public void longPressOnLastRowOpensNoMenu() {
		NongJiGuanLiActivity list = list();
		ListView lv = list.findViewById(R.id.nongjiguanli_listView);
		// Position 1 is the trailing row after the one machine; long-pressing it leaves the action
		// panel hidden.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		assertEquals(android.view.View.GONE, list.findViewById(R.id.nongjiguanli_dialogLinear).getVisibility());
	}

	@Test
	public void deleteAndBind() {
		be.reply("HzsVehicle.do", "del", "{\"ztm\":\"0\"}");
		be.reply("HzsVehicle.do", "setimei", "{\"ztm\":\"0\"}");
		NongJiGuanLiActivity list = list();
		ListView lv = list.findViewById(R.id.nongjiguanli_listView);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		click(list, R.id.nongjiguanli_shanchu);
		// Deleting asks twice before del is sent.
		dialogOk();
		dialogOk();
		assertEquals("31", req("HzsVehicle.do", 2).get("id"));
		assertEquals("del", req("HzsVehicle.do", 2).get("m"));
		// Request 3 is the reload after the delete; waiting for it comes before counting rows.
		req("HzsVehicle.do", 3);
		rows(lv, 2);

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		click(list, R.id.nongjiguanli_srsbhnjbd);
		// The id typed in the dialog is sent by setimei together with the machine's id 31.
		ZuoYeLeiBieAddDialog d = (ZuoYeLeiBieAddDialog) ShadowDialog.getLatestDialog();
		d.getEditKouLing().setText("860002");
		d.findViewById(R.id.wntkoulingdialog_button_queding).performClick();
		assertEquals("860002", req("HzsVehicle.do", 4).get("imei"));
		assertEquals("31", req("HzsVehicle.do", 4).get("id"));

		req("HzsVehicle.do", 5);
		rows(lv, 2);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		click(list, R.id.nongjiguanli_sysnjbd);
		// The scanner is only created; handleDecode passes the decoded text on to the binding
		// screen through its next intent.
		CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, next(list)).create().get();
		scan.handleDecode("860003");
		NongJiGuanLiSaoYiSaoBangDingActivity bd = open(NongJiGuanLiSaoYiSaoBangDingActivity.class, next(scan));
		click(bd, R.id.hezuosheguanlisaoyisao_wojiaoche);
		backend.BackEnd.Request r = req("HzsVehicle.do", 6);
		assertEquals("setimei", r.get("m"));
		assertEquals("860003", r.get("imei"));
		assertEquals("31", r.get("id"));
		// The binding screen finishes after the reply is handled, so the test polls.
		testing.Ui.waitUntil(bd::isFinishing);
	}
}
