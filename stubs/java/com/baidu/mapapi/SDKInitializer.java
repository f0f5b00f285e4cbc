/*
 * Stand-in for the map maker's map library (a renderer, not rebuilt): remembers that it was set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static Context context;

	public static void initialize(Context appContext) {
		context = appContext;
	}
}
