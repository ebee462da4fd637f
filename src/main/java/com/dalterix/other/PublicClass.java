package com.dalterix.other;

/**
 * Every field is an instance field, so callers need a PublicClass object to read these values.
 */
public class PublicClass {
	public String MBSYFUWUQI = host("http://203.0.113.1:89/xxdz/");
	
	
	public String TDFUWUQI = host("http://203.0.113.2:8088/txns/");
	public String SSFUWUQI = host("http://203.0.113.3:8088/txns/");
	public String KTFUWUQI = host("http://203.0.113.2:89/xxdz/");
	
	public String SERVERPHOTO = "photos2";

	/**
	 * The one setting that moves every server address the code names: when the system property
	 * dalterix.server (such as http://127.0.0.1:8080) is set, it takes the place of the address's
	 * scheme, host and port, and the path stays.
	 */
	public static String host(String url) {
		String server = System.getProperty("dalterix.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		return url.replaceFirst("^[a-zA-Z]+://[^/]+", server.replaceAll("/+$", ""));
	}
	
}
