/*
 * A Serializable holder for a job-type to implement-list map, so it can be passed through a
 * Bundle.
 */
package com.torrolor.other;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 可序列化的作业类型 → 农具列表
 */
public class SerMapTwo implements Serializable
{
	private Map<String, List<String>> map;

	public Map<String, List<String>> getMap()
	{
		return map;
	}

	public void setMap(Map<String, List<String>> map)
	{
		this.map = map;
	}
}
