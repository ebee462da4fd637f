// Stand-in for the Tencent Cloud live player SDK (LiteAVSDK), which no package registry serves: only the members this app calls.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * A player with no decoder: it accepts a stream address of a type it knows and keeps its state
 * (address, playing, paused), but draws no frames.
 */
public class TXLivePlayer {
	private TXCloudVideoView playerView;
	private TXLivePlayConfig config;
	private String playUrl;
	private boolean playing;
	private boolean paused;

	public TXLivePlayer(Context context) {
	}

	public void setPlayerView(TXCloudVideoView view) {
		playerView = view;
	}

	public void setConfig(TXLivePlayConfig config) {
		this.config = config;
	}

	/** 0 when playing starts; -1 for an empty address or an unknown play type. */
	public int startPlay(String playUrl, int playType) {
		if (playUrl == null || playUrl.trim().length() == 0 || playType < 0 || playType > 5) {
			return -1;
		}
		this.playUrl = playUrl;
		playing = true;
		paused = false;
		return 0;
	}

	public void pause() {
		if (playing) {
			paused = true;
		}
	}

	public void resume() {
		paused = false;
	}

	public int stopPlay(boolean clearLastFrame) {
		playing = false;
		paused = false;
		return 0;
	}
}
