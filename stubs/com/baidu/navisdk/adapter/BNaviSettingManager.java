// Stand-in for the Baidu Navigation SDK, which no package registry serves: only the members this app calls.
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public class BNaviSettingManager {
	private static final Bundle params = new Bundle();

	/**
	 * The values are merged into a bundle that nothing reads, while the SDK applies them.
	 */
	public static void setNaviSdkParam(Bundle bundle) {
		if (bundle != null) {
			params.putAll(bundle);
		}
	}
}
