/*
 * Walks the app screen by screen from its launcher entry. Each Intent becomes a Robolectric
 * activity, and the main looper runs for three seconds so delayed work such as the splash timer
 * fires. The visible text is printed, and the activity the screen started becomes the next step.
 * The walk ends when a screen starts nothing.
 */
package com.fennozo.ematchbizdriver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.BindException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app as the home screen does, under Robolectric against the stub server,
 * follows each screen that it opens and prints what each shows. Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		try {
			AppTestSupport.server();
		} catch (BindException e) {
			System.out.println("A stub server already answers at " + System.getProperty("ematch.server"));
		}
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (intent != null) {
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// A screen that finished itself, such as the splash, is marked as passed through.
			System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (passed through)" : ""));
			print(activity.getWindow().getDecorView());
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view) {
		// A hidden view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels print; an empty field prints its hint
		// instead.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  " + view.getClass().getSimpleName() + " (hint): " + text.getHint());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
