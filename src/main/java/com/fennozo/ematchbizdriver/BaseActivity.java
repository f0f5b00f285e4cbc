/*
 * Registers every subclass screen with ExitApplication in onCreate and drops it in onDestroy, so
 * exit() finishes only screens still alive. Subclasses must call super in both methods.
 */
package com.fennozo.ematchbizdriver;

import android.app.Activity;
import android.os.Bundle;

import com.fennozo.ematchbizdriver.view.util.ExitApplication;

/**
 * 所有页面的基类：登记到ExitApplication，以便退出时一并关闭
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ExitApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
