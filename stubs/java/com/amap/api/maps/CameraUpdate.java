// Stand-in for the AMap 3D map SDK's CameraUpdate: a camera change (new target and/or zoom, or a zoom step) applied by AMap.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 19;

	private final LatLng target;
	private final float zoom;
	private final float zoomBy;

	/** target null keeps the current one; zoom NaN keeps the current zoom, then zoomBy is added. */
	CameraUpdate(LatLng target, float zoom, float zoomBy) {
		this.target = target;
		this.zoom = zoom;
		this.zoomBy = zoomBy;
	}

	CameraPosition apply(CameraPosition from) {
		float z = (Float.isNaN(zoom) ? from.zoom : zoom) + zoomBy;
		z = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
		return new CameraPosition(target != null ? target : from.target, z);
	}
}
