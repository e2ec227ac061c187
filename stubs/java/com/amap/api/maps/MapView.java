// Stand-in for the AMap 3D map SDK's MapView: a plain view holding one AMap; shows info windows as children and reports the map loaded once created.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private boolean destroyed = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/** Creates the map; it reports itself loaded on the main thread afterwards. */
	public void onCreate(Bundle savedInstanceState) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) map.reportLoaded();
			}
		});
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Nothing to save: the camera and overlays live in the AMap. */
	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		destroyed = true;
		removeAllViews();
	}
}
