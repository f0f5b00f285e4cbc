/*
 * Stand-in for the map maker's map renderer (not rebuilt): a plain view where the map would be drawn.
 */
package com.baidu.nplatform.comapi.map;

import android.content.Context;
import android.view.View;

public class MapGLSurfaceView extends View {
	public MapGLSurfaceView(Context context) {
		super(context);
	}
}
