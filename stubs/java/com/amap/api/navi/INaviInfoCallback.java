// Stand-in for the AMap navigation SDK's INaviInfoCallback: what the route page reports to the app.
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviLocation;

public interface INaviInfoCallback {
	void onInitNaviFailure();

	void onGetNavigationText(String text);

	void onLocationChange(AMapNaviLocation location);

	void onArriveDestination(boolean isEmulatorNavi);

	void onStartNavi(int type);

	void onCalculateRouteSuccess(int[] routeIds);

	void onCalculateRouteFailure(int errorCode);

	void onStopSpeaking();
}
