package com.dalterix.other;

/**
 * Every field is an instance field, so callers need a PublicClass object to read these values.
 */
public class PublicClass {
	public String MBSYFUWUQI = "http://203.0.113.1:89/xxdz/";
	
	
	public String TDFUWUQI = "http://203.0.113.2:8088/txns/";
	public String SSFUWUQI = "http://203.0.113.3:8088/txns/";
	public String KTFUWUQI = "http://203.0.113.2:89/xxdz/";
	
	public String SERVERPHOTO = "photos2";
	
}
