// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

/**
 * Offline map packages come from Baidu's servers, which this build cannot reach: there is no city
 * list to offer, no download starts, and no package is stored.
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		// This stub keeps the listener but never calls it, as no download ever reports its state.
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>();
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return null;
	}

	public boolean start(int cityID) {
		return false;
	}

	public boolean pause(int cityID) {
		return false;
	}

	public boolean remove(int cityID) {
		return false;
	}

	public void destroy() {
		listener = null;
	}
}
