// Stand-in for the AMap navigation SDK's AmapNaviPage: records the route page it was asked to show (there is no route UI here).
package com.amap.api.navi;

import android.content.Context;

public class AmapNaviPage {
	private static final AmapNaviPage INSTANCE = new AmapNaviPage();

	private AmapNaviParams params;
	private INaviInfoCallback callback;

	public static AmapNaviPage getInstance() {
		return INSTANCE;
	}

	public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
		this.params = params;
		this.callback = callback;
	}
}
