/*
 * Walks the launch path under Robolectric. IndexActivity is built; it must have created the base
 * cache directory and started LogoActivity. LogoActivity is then built from that captured intent,
 * and the main looper is advanced two seconds so that steps posted with up to that delay run. The
 * helper returns the screen LogoActivity starts next. The two tests differ only in whether a
 * driver id is saved in the ematch_shared preferences before launch, and that decides between the
 * login screen and the order list.
 */
package com.fennozo.ematchbizdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fennozo.ematchbizdriver.util.EmatchBizDriverUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent startFromLauncher() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		assertTrue(EmatchBizDriverUtil.baseCache.isDirectory());
		Intent logo = shadowOf(index).getNextStartedActivity();
		assertEquals(LogoActivity.class.getName(), logo.getComponent().getClassName());
		LogoActivity logoActivity = Robolectric.buildActivity(LogoActivity.class, logo).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(logoActivity.isFinishing());
		return shadowOf(logoActivity).getNextStartedActivity();
	}

	@Test
	public void withoutSavedLoginStartLeadsToLogin() {
		assertEquals(LoginActivity.class.getName(), startFromLauncher().getComponent().getClassName());
	}

	@Test
	public void withSavedLoginStartLeadsToOrders() {
		// commit writes synchronously, so the saved id is already there when IndexActivity is
		// built. With apply it might not be.
		RuntimeEnvironment.getApplication().getSharedPreferences("ematch_shared", Context.MODE_PRIVATE).edit()
				.putString("loginDriverBdId", "1").commit();
		assertEquals(OrderWaitActivity.class.getName(), startFromLauncher().getComponent().getClassName());
	}
}
