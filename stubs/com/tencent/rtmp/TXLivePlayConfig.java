// Stand-in for the Tencent Cloud live player SDK (LiteAVSDK), which no package registry serves: only the members this app calls.
package com.tencent.rtmp;

public class TXLivePlayConfig {
	boolean autoAdjustCacheTime = true;
	float minAutoAdjustCacheTime = 1f;
	float maxAutoAdjustCacheTime = 5f;

	public void setAutoAdjustCacheTime(boolean auto) {
		autoAdjustCacheTime = auto;
	}

	public void setMinAutoAdjustCacheTime(float seconds) {
		minAutoAdjustCacheTime = seconds;
	}

	public void setMaxAutoAdjustCacheTime(float seconds) {
		maxAutoAdjustCacheTime = seconds;
	}
}
