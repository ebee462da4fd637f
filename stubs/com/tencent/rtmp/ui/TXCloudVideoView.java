// Stand-in for the Tencent Cloud live player SDK (LiteAVSDK), which no package registry serves: only the members this app calls.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The view the player renders into; a plain view here. */
public class TXCloudVideoView extends FrameLayout {
	public TXCloudVideoView(Context context) {
		super(context);
	}

	public TXCloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This releases nothing in this stub, while the SDK's view frees its renderer here.
	 */
	public void onDestroy() {
	}
}
