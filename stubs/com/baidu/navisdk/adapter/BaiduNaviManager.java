// Stand-in for the Baidu Navigation SDK, which no package registry serves: only the members this app calls.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * The guidance engine is a native library that checks its key and plans routes on Baidu's
 * servers; neither is available to this build. Initialisation therefore starts and fails, and a
 * route plan fails, each reported on the main thread as the SDK reports them.
 */
public class BaiduNaviManager {
	public interface NaviInitListener {
		void onAuthResult(int status, String msg);

		void initStart();

		void initSuccess();

		void initFailed();
	}

	public interface RoutePlanListener {
		void onJumpToNavigator();

		void onRoutePlanFailed();
	}

	private static BaiduNaviManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean inited;

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null) {
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	/** ttsCallback: an outer voice player, or null for the SDK's own. */
	public void init(Activity activity, String sdcardRootPath, String appFolderName,
			final NaviInitListener listener, Object ttsCallback) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.initStart();
					listener.initFailed();
				}
			}
		});
	}

	public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference,
			boolean isGPSNav, final RoutePlanListener listener) {
		// Nothing here ever sets inited to true, so every call returns false at this check. The
		// SDK plans the route once initialisation has succeeded.
		if (!inited || nodes == null || nodes.size() < 2) {
			return false;
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onRoutePlanFailed();
				}
			}
		});
		return true;
	}
}
