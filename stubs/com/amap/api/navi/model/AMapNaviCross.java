// Stand-in for the AMap navigation SDK: the served com.amap.api:navi-3dmap (10.0.800 only) has another listener API and bundles its own 3dmap; only the members this app calls.
package com.amap.api.navi.model;

public class AMapNaviCross {
}
