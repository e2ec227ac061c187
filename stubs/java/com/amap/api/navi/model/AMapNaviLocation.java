// Stand-in for the AMap navigation SDK's AMapNaviLocation: a location update during navigation (the app reads nothing from it).
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
