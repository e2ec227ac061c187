// Stand-in for the AMap 3D map SDK's Marker: an added marker; its info window is the adapter's view shown over the MapView.
package com.amap.api.maps.model;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;

import java.util.List;

public class Marker {
	private final MarkerOptions options;
	private final List<Object> overlays;
	private final AMap map;
	private final ViewGroup mapView;
	private String snippet;
	private View infoWindow;

	public Marker(MarkerOptions options, List<Object> overlays, AMap map, ViewGroup mapView) {
		this.options = options;
		this.overlays = overlays;
		this.map = map;
		this.mapView = mapView;
		this.snippet = options.getSnippet();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public String getTitle() {
		return options.getTitle();
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	/** Shows the adapter's window (or contents) view; only one info window shows at a time. */
	public void showInfoWindow() {
		AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter == null) return;
		View view = adapter.getInfoWindow(this);
		if (view == null) view = adapter.getInfoContents(this);
		if (view == null) return;
		mapView.removeAllViews();
		infoWindow = view;
		mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) mapView.removeView(infoWindow);
		infoWindow = null;
	}

	public void remove() {
		hideInfoWindow();
		overlays.remove(this);
	}

	/** Releases the marker; it is removed from the map. */
	public void destroy() {
		remove();
	}
}
