// Stand-in for the AMap 3D map SDK's AMap: keeps the overlays, camera, map type and listeners the app sets, with no rendering.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private final MapView mapView;
	private final List<Object> overlays = new ArrayList<Object>();
	private final UiSettings uiSettings = new UiSettings();
	/** The SDK's default camera: Beijing at zoom 10. */
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private int mapType = MAP_TYPE_NORMAL;
	private OnMapLoadedListener onMapLoadedListener;
	private OnMarkerClickListener onMarkerClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, overlays, this, mapView);
		overlays.add(marker);
		return marker;
	}

	/** The markers on the map. */
	public List<Marker> getMapScreenMarkers() {
		List<Marker> markers = new ArrayList<Marker>();
		for (Object o : overlays) {
			if (o instanceof Marker) markers.add((Marker) o);
		}
		return markers;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(options, overlays);
		overlays.add(circle);
		return circle;
	}

	public void addPolyline(PolylineOptions options) {
		overlays.add(options);
	}

	/** Removes every overlay and any info window shown. */
	public void clear() {
		overlays.clear();
		mapView.removeAllViews();
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
	}

	/** No animation here: the camera moves at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** The projection for the current camera over the MapView's size (480x800 px before layout). */
	public Projection getProjection() {
		int width = mapView.getWidth() > 0 ? mapView.getWidth() : 480;
		int height = mapView.getHeight() > 0 ? mapView.getHeight() : 800;
		return new Projection(camera, width, height);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** For the stand-in Marker, which asks the adapter for its info window. */
	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	void reportLoaded() {
		if (onMapLoadedListener != null) onMapLoadedListener.onMapLoaded();
	}
}
