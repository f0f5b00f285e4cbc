/*
 * Stand-in for the map maker's navigation library (a renderer, not rebuilt): hands out the map view.
 */
package com.baidu.navisdk;

import android.app.Activity;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public MapGLSurfaceView createNMapView(Activity activity) {
		return new MapGLSurfaceView(activity);
	}

	/** Each view is its own here, so there is nothing shared to let go of. */
	public void destroyNMapView() {
	}
}
