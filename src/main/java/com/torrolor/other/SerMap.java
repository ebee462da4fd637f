/*
 * A Serializable holder for a province to city to county-list map, so it can travel in a Bundle;
 * setMap keeps the reference it is given.
 */
package com.torrolor.other;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 可序列化的省市县数据:省 → 市 → 县
 */
public class SerMap implements Serializable
{
	private Map<String, Map<String, List<String>>> map;

	public Map<String, Map<String, List<String>>> getMap()
	{
		return map;
	}

	public void setMap(Map<String, Map<String, List<String>>> map)
	{
		this.map = map;
	}
}
