/*
 * Both directions share delta, which gives the latitude and longitude offsets at a point: encrypt
 * adds them and decrypt subtracts them. Points outside a rough bounding box are returned
 * unchanged.
 */
package com.torrolor.other;

/**
 * WGS-84 (GPS) 与 GCJ-02 (国测局) 坐标互转, the published formulas (Krasovsky ellipsoid).
 * Results are returned as XJson with "lat" and "lon".
 */
public class GpsConvert {

	private static final double PI = 3.14159265358979324;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** WGS-84 -> GCJ-02 */
	public static XJson gcj_encrypt(double wgsLat, double wgsLon) {
		XJson xj = new XJson();
		if (outOfChina(wgsLat, wgsLon)) {
			xj.put2("lat", wgsLat);
			xj.put2("lon", wgsLon);
			return xj;
		}
		double[] d = delta(wgsLat, wgsLon);
		xj.put2("lat", wgsLat + d[0]);
		xj.put2("lon", wgsLon + d[1]);
		return xj;
	}

	/** GCJ-02 -> WGS-84 (approximate inverse, error about 1-2 m) */
	public static XJson gcj_decrypt(double gcjLat, double gcjLon) {
		XJson xj = new XJson();
		if (outOfChina(gcjLat, gcjLon)) {
			xj.put2("lat", gcjLat);
			xj.put2("lon", gcjLon);
			return xj;
		}
		// The offset is computed at the GCJ point, not at the unknown WGS point, which is why the
		// inverse is only approximate.
		double[] d = delta(gcjLat, gcjLon);
		xj.put2("lat", gcjLat - d[0]);
		xj.put2("lon", gcjLon - d[1]);
		return xj;
	}

	/**
	 * The transform polynomials are evaluated relative to 105°E, 35°N and give metre-scale values.
	 * These are turned into degrees with the meridian radius A(1-EE)/magic^1.5 for latitude and
	 * the parallel radius A/√magic·cos(lat) for longitude. Example: at 35°N, 105°E, x and y are
	 * both 0, giving -100 and 300. These become about -0.000901° and +0.003286°, so that point
	 * moves to about (34.999099, 105.003286).
	 */
	private static double[] delta(double lat, double lon) {
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { dLat, dLon };
	}

	private static boolean outOfChina(double lat, double lon) {
		// The box is a plain rectangle, so points inside these limits are shifted even when they
		// lie outside China.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
