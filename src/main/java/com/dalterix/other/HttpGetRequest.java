/*
 * Performs a blocking HTTP GET with a new DefaultHttpClient for each call and returns the response
 * body as a string. Protocol and I/O errors are printed rather than thrown. The method then
 * returns resultStr as it stood, which is null on a fresh instance.
 */
package com.dalterix.other;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetRequest {
	private String resultStr = null;
	private Context context;
	private static HashMap<String, String> cookieContiner = new HashMap<String, String>();
	private static HashMap<String, String> cookieContiner2 = new HashMap<String, String>();

	public HttpGetRequest(Context context) {
		this.context = context;
	}

	/**
	 * Blocks until the whole body is read, so call it from a worker thread; Android rejects
	 * network calls on the main thread.
	 */
	public  String httpGetRequest(String url) {
		MyLog.e("tag", "url" + url);
		HttpGet httpget = new HttpGet(url);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse respone=null;
		try {
			respone = client.execute(httpget);
			resultStr = EntityUtils.toString(respone.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultStr;
	}
}
