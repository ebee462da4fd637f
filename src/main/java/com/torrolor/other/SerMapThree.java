/*
 * A Serializable holder for an implement-name to number map, so it can be put in a Bundle.
 */
package com.torrolor.other;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的农具 → 编号
 */
public class SerMapThree implements Serializable
{
	private Map<String, Integer> map;

	public Map<String, Integer> getMap()
	{
		return map;
	}

	public void setMap(Map<String, Integer> map)
	{
		this.map = map;
	}
}
