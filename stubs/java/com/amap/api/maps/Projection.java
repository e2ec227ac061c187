// Stand-in for the AMap 3D map SDK's Projection: the visible region worked out from the camera and the view size (256-px tiles, span halving per zoom level).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public VisibleRegion getVisibleRegion() {
		double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, camera.zoom));
		LatLng c = camera.target;
		double halfLng = width / 2.0 * degreesPerPixel;
		double halfLat = height / 2.0 * degreesPerPixel * Math.cos(Math.toRadians(c.latitude));
		return new VisibleRegion(new LatLngBounds(new LatLng(c.latitude - halfLat, c.longitude - halfLng),
				new LatLng(c.latitude + halfLat, c.longitude + halfLng)));
	}
}
