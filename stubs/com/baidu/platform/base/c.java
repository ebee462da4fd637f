// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.platform.base;

import com.baidu.mapapi.search.core.SearchResult;

/** Base of the SDK's response parsers: a(String) parses one server response and hands the result to a. */
public abstract class c {
	public interface ResultListener {
		void a(SearchResult result);
	}

	public ResultListener a;

	public abstract void a(String response);

	/**
	 * The check every parser runs first: an empty response (no network) is consumed here as
	 * NETWORK_ERROR and true is returned; otherwise false lets the parser read the body.
	 */
	public boolean a(String response, SearchResult result, boolean hasBody) {
		if (response == null || response.length() == 0) {
			result.error = SearchResult.ERRORNO.NETWORK_ERROR;
			return true;
		}
		return false;
	}
}
