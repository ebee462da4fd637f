/*
 * Opens FuWuQiNewActivity directly against a stub server list. It checks that an entry with empty
 * fields is refused with a toast, while a usable entry writes its URL and port into the
 * fuwuqi_name_url prefs.
 */
package com.torrolor.shengnongji;

import static com.torrolor.shengnongji.Nj.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import backend.BackEnd;
import com.example.dalterix.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testing.Ui;

/** The server list (registered, started by nothing) stores the chosen server. */
@RunWith(RobolectricTestRunner.class)
public class FuWuQiNewTest {
	private BackEnd be;

	@Before
	public void start() throws Exception {
		be = new BackEnd();
	}

	@After
	public void stop() {
		be.stop();
	}

	@Test
	public void chosenServerIsStored() {
		// The first inner array looks like column names and is not listed, because the adapter
		// count is 2; the next entry has empty fields and the last has a URL and a port.
		be.reply("ServersUrl.action", "[[\"名\",\"url\",\"ip\",\"port\"],[\"停用\",\"\",\"\",\"\"],[\"9号\",\"http://s9/xxdz/\",\"10.0.0.9\",\"8989\"]]");
		FuWuQiNewActivity f = open(FuWuQiNewActivity.class, intent(FuWuQiNewActivity.class));
		Ui.waitUntil(() -> ((ListView) f.findViewById(R.id.fuwuqi_listview)).getAdapter().getCount() == 2);
		click(f, R.id.fuwuqi_listview, 0);
		// The empty-field entry shows "此服务器不能使用" and stores nothing.
		assertEquals("此服务器不能使用", ShadowToast.getTextOfLatestToast());
		click(f, R.id.fuwuqi_listview, 1);
		// The chosen entry's URL goes to fuwuqi_url and its port to fuwuqi_post.
		assertEquals("http://s9/xxdz/", pref("fuwuqi_name_url", "fuwuqi_url"));
		assertEquals("8989", pref("fuwuqi_name_url", "fuwuqi_post"));
	}
}
