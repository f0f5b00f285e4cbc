/*
 * Splash screen that waits SHOW_MILLIS and then opens the next screen, chosen from the login saved
 * in shared preferences.
 */
package com.fennozo.ematchbizdriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.fennozo.ematchbizdriver.util.ValidateUtil;

/**
 * 启动画面：已登录进入订单页，否则进入登录页
 */
public class LogoActivity extends BaseActivity {
	private static final int SHOW_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.logo);
		// The Handler is created on the main thread, so the delayed check runs there. finish()
		// keeps the back key from returning to the splash.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String bdid = getSharedPreferences("ematch_shared", Activity.MODE_PRIVATE)
						.getString("loginDriverBdId", null);
				// A missing or blank id counts as logged out.
				Class<?> next = ValidateUtil.isNotEmpty(bdid) ? OrderWaitActivity.class : LoginActivity.class;
				startActivity(new Intent(LogoActivity.this, next));
				finish();
			}
		}, SHOW_MILLIS);
	}
}
