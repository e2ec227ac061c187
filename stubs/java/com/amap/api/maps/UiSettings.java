// Stand-in for the AMap 3D map SDK's UiSettings: keeps the gesture and control flags the app sets.
package com.amap.api.maps;

public class UiSettings {
	private boolean rotateGesturesEnabled = true;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
