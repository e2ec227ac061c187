// Stand-in for the AMap navigation SDK's AmapNaviType: the travel type of a route.
package com.amap.api.navi;

public enum AmapNaviType {
	DRIVER
}
