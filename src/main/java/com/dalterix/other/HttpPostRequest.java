/*
 * Sends a form-encoded POST with a new DefaultHttpClient for each call and returns the response
 * body as a string. Protocol and I/O failures are printed, not thrown. The returned value then
 * stays as it was, which is null on a fresh instance. The detail activity calls it from a worker
 * thread and treats null or empty as a server error.
 */
package com.dalterix.other;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpPostRequest {
	private String resultStr = null;
	private Context context;
	private static HashMap<String, String> cookieContiner = new HashMap<String, String>();

	public HttpPostRequest(Context context) {
		this.context = context;
	}

	public String httpPostRequest(String url, List<NameValuePair> params) {
		HttpPost httppost = new HttpPost(url);
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse respone=null;
		try {

			// UTF-8 encodes Chinese parameter values as percent-escaped UTF-8 bytes.
			// UnsupportedEncodingException is an IOException, so it is caught below.
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			respone = client.execute(httppost);
			resultStr = EntityUtils.toString(respone.getEntity());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultStr;
	}
}
