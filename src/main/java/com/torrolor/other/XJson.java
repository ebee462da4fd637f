/*
 * Extends JSONObject with wrappers that swallow JSONException, so callers never need try blocks.
 * Each put2 returns the same object for chaining. Each getter falls back to a default when the key
 * is missing or the value cannot be converted: an empty string, 0, false, null, or a new empty
 * JSONObject.
 */
package com.torrolor.other;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XJson extends JSONObject {

	public JSONObject put2(String name, boolean value) {
		try {
			put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}
	
	public JSONObject put2(String name, JSONArray value) {
		try {
			put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public JSONObject put2(String name, Double value) {
		// A null Double is stored as 0 rather than passed on as null.
		value = value == null ? 0 : value;
		try {
			put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}
	public JSONObject put2(String name, int value) {
		try {
			put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}
	
	public JSONObject put2(String name, long value) {
		try {
			put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}
	public JSONObject put22(String name, Map<Object, Object> value) {
		try {
			put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}
	public JSONObject put2(String name, Object value) {
		try {
			put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}
	public JSONObject put2(String name, XJson value) {
		try {
			put(name, value);
		} catch (JSONException e) {
		}
		return this;
	}

	public JSONObject put2(String name, String value) {
		try {
			// A null String is stored as an empty string.
			put(name, value == null ? "" : value);
		} catch (JSONException e) {
		}
		return this;
	}

	public String getString2(String name) {
		String val = "";
		try {
			val = getString(name);
		} catch (JSONException e) {
		}
		return val;
	}

	/**
	 * A missing or non-object value returns the freshly created empty JSONObject, so the result is
	 * never null.
	 */
	public JSONObject getXjson(String key) {
		JSONObject val = new JSONObject();
		try {
			val = getJSONObject(key);
		} catch (JSONException e) {
		}
		return val;
	}
	
	public int getInt2(String name) {
		int val = 0;
		try {
			val = getInt(name);
		} catch (JSONException e) {
		}
		return val;
	}
	
	/**
	 * The caller's val is returned when reading fails, e.g. getInt2("n", -1) on a missing key
	 * gives -1.
	 */
	public int getInt2(String name, int val) {
		try {
			val = getInt(name);
		} catch (JSONException e) {
		}
		return val;
	}
	
	/**
	 * Clamps to zero: a stored -5 returns 0, and a missing key also returns 0 through getInt2.
	 */
	public int getInt3(String name) {
		int val = getInt2(name);
		if (val < 0) {
			val = 0;
		}
		return val;
	}
	
	public double getDouble2(String name) {
		double val = 0;
		try {
			val = getDouble(name);
		} catch (JSONException e) {
		}
		return val;
	}
	
	
	/**
	 * Returns null when the key is absent.
	 */
	public Object get2(String name) {
		Object val = null;
		try {
			val =get(name);
		} catch (JSONException e) {
		}
		return val;
	}
	
	public boolean getBoolen2(String name) {
		boolean val = false;
		try {
			val = getBoolean(name);
		} catch (JSONException e) {
		}
		return val;
		
	}
}
