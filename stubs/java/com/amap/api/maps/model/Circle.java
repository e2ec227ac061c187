// Stand-in for the AMap 3D map SDK's Circle: an added circle, kept by the map until removed.
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
	private final CircleOptions options;
	private final List<Object> overlays;

	public Circle(CircleOptions options, List<Object> overlays) {
		this.options = options;
		this.overlays = overlays;
	}

	public void remove() {
		overlays.remove(this);
	}
}
