/*
 * Helpers shared by the app's Robolectric tests: one stub server per JVM on the port from
 * EmatchBizDriverUtil.SERVER, a poll loop that runs the main looper while worker threads finish,
 * lookup and clicking of views by text, and direct access to the app's shared preferences.
 */
package com.fennozo.ematchbizdriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The stub server on the port that the ematch.server setting names, and waiting for the app's threads. */
public final class AppTestSupport {
	/**
	 * One server serves all tests; server() resets it rather than recreating it, so its port stays
	 * bound.
	 */
	private static StubServer server;

	/** The stub server at its seed state. */
	public static synchronized StubServer server() throws IOException {
		if (server == null) {
			// SERVER must have the form host:port; the part after the colon is parsed as the port.
			server = new StubServer(Integer.parseInt(EmatchBizDriverUtil.SERVER.split(":")[1]));
		}
		// Reset on every call, so each test starts from the seed data whatever earlier tests
		// changed.
		server.reset();
		return server;
	}

	/** No server answers until the next server(). */
	public static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			// Dropping the reference makes the next server() build and bind a fresh one.
			server = null;
		}
	}

	/** Runs the main looper until the condition holds (the app's worker threads post to it). */
	public static void until(BooleanSupplier condition) {
		// Thirty seconds at most. fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Idles after each sleep so that messages the worker threads posted, such as a Handler
			// result or a toast, run before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void untilToast(String text) {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Clicks the view that shows this text, as a user does. */
	public static void click(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			fail("no view shows " + text);
		}
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// Only clickable TextViews with exactly this text match, searched depth first, so the
		// first one in layout order wins.
		if (view instanceof TextView && view.isClickable() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ematch_shared", Context.MODE_PRIVATE);
	}

	/** The login that LoginActivity saves, for driver 1 of the seed. */
	public static void saveLogin() {
		// Uses the same keys LogoActivity and OrderWaitActivity read, so those screens see a
		// logged-in driver.
		prefs().edit().putString("loginDriverBdId", "1").putString("loginDriverId", "10")
				.putString("loginDriverLoginid", "13800138000").putString("loginDriverNAME", "张师傅")
				.putString("loginDriverBIZNAME", "快捷道路救援").commit();
	}
}
