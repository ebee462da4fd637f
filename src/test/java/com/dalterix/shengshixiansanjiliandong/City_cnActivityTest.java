/*
 * Checks the province, city and county picker against a Robolectric shadow of the map library's
 * DistrictSearch that answers synchronously from a fixed tree, so every tap reloads the list
 * before the next line runs. The query starts at 中国. Tapping row 1 three times walks 河南省, 周口市 and
 * 商水县, after which the activity returns result code 7 with the three names.
 */
package com.dalterix.shengshixiansanjiliandong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearchQuery;
import com.example.dalterix.R;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = City_cnActivityTest.ShadowDistrictSearch.class)
public class City_cnActivityTest {

	/** District search without the map service: each name has a fixed list of children. */
	@Implements(DistrictSearch.class)
	public static class ShadowDistrictSearch {
		/**
		 * The listener and query are kept from their setters so the search call can answer that
		 * listener about that query.
		 */
		private DistrictSearch.OnDistrictSearchListener listener;
		private DistrictSearchQuery query;

		/**
		 * The real constructor is replaced with a no-op, so the library's own setup never runs.
		 */
		@Implementation
		protected void __constructor__(Context c) {
		}

		@Implementation
		protected void setOnDistrictSearchListener(DistrictSearch.OnDistrictSearchListener l) {
			listener = l;
		}

		@Implementation
		protected void setQuery(DistrictSearchQuery q) {
			query = q;
		}

		@Implementation
		protected void searchDistrictAsyn() {
			// Any other keyword, such as a county, gets an empty child list.
			String k = query.getKeywords();
			String[] kids = k.equals("中国") ? new String[] {"北京市", "河南省"}
					: k.equals("河南省") ? new String[] {"郑州市", "周口市"}
					: k.equals("周口市") ? new String[] {"川汇区", "商水县"} : new String[0];
			DistrictItem parent = new DistrictItem();
			parent.setName(k);
			ArrayList<DistrictItem> sub = new ArrayList<DistrictItem>();
			for (String n : kids) {
				DistrictItem d = new DistrictItem();
				d.setName(n);
				sub.add(d);
			}
			parent.setSubDistrict(sub);
			// The listener is called on the calling thread with one parent item whose children are
			// the names above.
			listener.onDistrictSearched(new DistrictResult(query, new ArrayList<DistrictItem>(Arrays.asList(parent))));
		}
	}

	@Test
	public void pickProvinceCityCountyReturnsResult7() {
		City_cnActivity a = Robolectric.buildActivity(City_cnActivity.class).setup().get();
		ListView list = a.findViewById(R.id.gongxuliebiao_listView);
		// The start query returns two provinces.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 1, 1);
		// After two taps the list shows 周口市's children, so row 1 is 商水县.
		assertEquals("商水县", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		ShadowActivity sa = shadowOf(a);
		assertEquals(7, sa.getResultCode());
		Intent r = sa.getResultIntent();
		assertEquals("河南省", r.getStringExtra("sheng"));
		assertEquals("周口市", r.getStringExtra("shi"));
		assertEquals("商水县", r.getStringExtra("xian"));
	}
}
