/*
 * The cast keeps the low 16 bits as a signed value and the mask keeps them unsigned: 65535 becomes
 * -1, and -1 becomes 65535.
 */
package com.torrolor.other;

/**
 * 16位有符号数与无符号数的互相转换
 */
public class IntShort
{
	/** 无符号16位(0~65535)转成有符号短整型 */
	public static int int2Short(int i)
	{
		return (short) i;
	}

	/** 有符号短整型转成无符号16位(0~65535) */
	public static int short2Int(int s)
	{
		return s & 0xFFFF;
	}
}
