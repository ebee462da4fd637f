/*
 * Hosts the navigation view created by BNRouteGuideManager and forwards resume, pause, back and
 * destroy to it. The screen finishes when the manager reports that guidance has ended.
 */
package com.torrolor.shengnongji.nongji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.torrolor.shengnongji.mokuai.FuJinNongJiActivity;

/**
 * Baidu guidance screen, opened once a route from FuJinNongJiActivity is planned. It is kept in
 * FuJinNongJiActivity.activityList while open, so that a second guidance screen is not opened over it.
 */
public class BNDemoGuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is set, which is why it comes before super.onCreate and
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		FuJinNongJiActivity.activityList.add(this);
		View view = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
			public void onNaviGuideEnd() {
				finish();
			}

			public void notifyOtherAction(int actionType, int arg1, int arg2, Object obj) {
			}
		});
		// If the manager returns no view, no content is set and the window stays empty.
		if (view != null) {
			setContentView(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		BNRouteGuideManager.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BNRouteGuideManager.getInstance().onPause();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back goes only to the guide manager and does not finish the
		// screen here.
		BNRouteGuideManager.getInstance().onBackPressed(false);
	}

	@Override
	protected void onDestroy() {
		BNRouteGuideManager.getInstance().onDestroy();
		FuJinNongJiActivity.activityList.remove(this);
		super.onDestroy();
	}
}
