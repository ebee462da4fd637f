/*
 * Reuses the customer picker's whole flow and changes only the title, the prefs key, the reply
 * arrays and the request. Rows from the dongli and jiju arrays are merged into one list, dongli
 * first.
 */
package com.dalterix.hezuosheguanli;

import com.dalterix.other.HttpPostRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Last step of the subject picker for 定期保养/日常维护: picks one of the cooperative's machines
 * (动力 and 机具), stores its id as cheliangid and the full path as kmname in prefs "kemuid",
 * then returns result 2.
 */
public class XuanZeKeMuCheLiangActivity extends XuanZeKeMuWangLaiKeHuActivity {

	@Override
	protected String name() {
		return "车辆";
	}

	@Override
	protected String key() {
		return "cheliangid";
	}

	@Override
	protected String[] arrays() {
		return new String[] { "dongli", "jiju" };
	}

	@Override
	protected String request() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("m", "getAllByHzsid"));
		params.add(new BasicNameValuePair("u", uid));
		// Runs on the base class's worker thread. uid and fuwuqi_url are already set in onCreate
		// before the request starts.
		return new HttpPostRequest(this).httpPostRequest(fuwuqi_url + "HzsVehicle.do", params);
	}
}
