/*
 * Performs a blocking HTTP GET with DefaultHttpClient and returns the response body as a string.
 * It first adds a u parameter carrying the user id stored under "userid" in the "userid"
 * preferences. On a protocol or I/O error it prints the trace and returns whatever resultStr
 * already held.
 */
package com.torrolor.other;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterix.other.MyLog;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetRequest 
{
	private static HashMap<String, String> cookieContiner = new HashMap<String, String>();
	private static HashMap<String, String> cookieContiner2 = new HashMap<String, String>();
	/**
	 * Kept across calls. A failed request returns this instance's previous body, or null on the
	 * first call.
	 */
	private String resultStr =null; 
	private Context context;
	
	public HttpGetRequest(Context context)
	{
		this.context = context;
	}
	
	public String httpGetRequest(String url) 
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("userid", Context.MODE_PRIVATE);
		String u = sharedPreferences.getString("userid", "");
		
		// 未带用户参数时追加 u=用户id
		if(!url.contains("?"))
		{
			if(!url.contains("&u="))
			{
				url+="?u=" + u;
			}
		}
		else
		{
			if(!url.contains("&u="))
			{
				url+="&u=" + u;
			}
		}
		
		MyLog.e("tag", "url" + url);
		
		HttpGet httpget = new HttpGet(url);
		try 
		{
			// This is a synchronous network call, so on Android it must run off the main thread.
			HttpResponse respone = new DefaultHttpClient().execute(httpget);
			resultStr = EntityUtils.toString(respone.getEntity());
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return resultStr;
	}

}
