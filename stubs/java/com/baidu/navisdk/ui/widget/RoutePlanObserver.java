/*
 * Stand-in for the map maker's navigation library: the screen that route planning reports to.
 */
package com.baidu.navisdk.ui.widget;

import android.app.Activity;

public class RoutePlanObserver {
	public final Activity activity;

	public RoutePlanObserver(Activity activity, Object downloadListener) {
		this.activity = activity;
	}
}
