/*
 * Shows a toast of the given text, short or long. Callers must be on a thread with a looper, such
 * as the main thread.
 */
package com.fennozo.ematchbizdriver.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class AlertMsg {

	public static void ToastShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
