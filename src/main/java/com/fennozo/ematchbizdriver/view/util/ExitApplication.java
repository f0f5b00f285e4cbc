/*
 * One shared registry of open screens, filled and emptied by BaseActivity. exit finishes every
 * screen still listed.
 */
package com.fennozo.ematchbizdriver.view.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的Activity，退出时全部关闭
 */
public class ExitApplication {
	private static final ExitApplication INSTANCE = new ExitApplication();

	private final List<Activity> activities = new LinkedList<Activity>();

	public static ExitApplication getInstance() {
		return INSTANCE;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		// Loops over a copy, so removeActivity changing the list during finishing can't disturb
		// the loop.
		for (Activity activity : new LinkedList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
