// Stand-in for the Baidu Map SDK, which no package registry serves: only the members this app calls.
package com.baidu.mapapi;

public enum CoordType {
	BD09LL, GCJ02
}
