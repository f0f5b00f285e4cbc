/*
 * Stand-in for the map maker's navigation library (a renderer, not rebuilt): the map's display
 * mode and whether it is showing.
 */
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {
	private static final BNMapController INSTANCE = new BNMapController();

	public int layerMode;
	public boolean resumed;

	public static BNMapController getInstance() {
		return INSTANCE;
	}

	public void setLayerMode(int layerMode) {
		this.layerMode = layerMode;
	}

	public void onPause() {
		resumed = false;
	}

	public void onResume() {
		resumed = true;
	}
}
