// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {
	public static final int FINISHED = 4;

	public int cityID;
	public String cityName;
	public int status;
	/** Download progress in percent. */
	public int ratio;
	public int size;
	public boolean update;
}
