/*
 * Returns the fixed base address after passing it through PublicClass.host.
 */
package com.dalterix.other;

public class GetServerUrl {
	static String url = "http://203.0.113.10:89/BeidouOA/";

	public static String getUrl(){
		return PublicClass.host(url);
	}
}
