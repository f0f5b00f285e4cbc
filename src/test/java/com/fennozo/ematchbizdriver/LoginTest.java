/*
 * Drives LoginActivity through its form against the stub server. The tests check what a login
 * leaves behind: saved driver details, push alias and tags, the next screen, and the exit dialog.
 * Each test starts with the server reset to its seed and a fresh LoginActivity.
 */
package com.fennozo.ematchbizdriver;

import static com.fennozo.ematchbizdriver.AppTestSupport.click;
import static com.fennozo.ematchbizdriver.AppTestSupport.prefs;
import static com.fennozo.ematchbizdriver.AppTestSupport.string;
import static com.fennozo.ematchbizdriver.AppTestSupport.type;
import static com.fennozo.ematchbizdriver.AppTestSupport.until;
import static com.fennozo.ematchbizdriver.AppTestSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import cn.jpush.android.api.JPushInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private LoginActivity activity;

	@Before
	public void setUp() throws IOException {
		AppTestSupport.server();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills both fields and clicks the view labelled with the login string, as a user would.
	 */
	private void login(String number, String password) {
		type(activity, R.id.autoUsername, number);
		type(activity, R.id.etPassword, password);
		click(activity, string(R.string.login));
	}

	@Test
	public void loginSavesTheDriverBindsPushAndOpensOrders() {
		login("13800138000", "123456");
		// Waits on both conditions, since finishing and saving the push alias need not happen
		// together.
		until(() -> activity.isFinishing() && prefs().getString("JPushAlias", null) != null);
		assertEquals(OrderWaitActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", prefs().getString("loginDriverBdId", null));
		assertEquals("10", prefs().getString("loginDriverId", null));
		assertEquals("张师傅", prefs().getString("loginDriverNAME", null));
		assertTrue(prefs().getString("loginDriverHEADPICPATH", "").contains("ShowImageServlet.do"));
		// The alias and tags follow from the seed driver's ids saved above, bdid 1 and bid 10.
		assertEquals("driver_1", JPushInterface.alias);
		assertEquals(new HashSet<String>(Arrays.asList("driver", "biz_10")), prefs().getStringSet("JPushTags", null));
		// the number is offered next time
		LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800138000",
				((AutoCompleteTextView) next.findViewById(R.id.autoUsername)).getAdapter().getItem(0));
	}

	@Test
	public void badInputIsRefusedBeforeAnyCall() {
		// Each case waits for its toast before the next, so the refusals are checked in order:
		// blank number, disallowed prefix, ten digits, blank password.
		login("", "123456");
		untilToast(string(R.string.username_null));
		login("12800138000", "123456");
		untilToast(string(R.string.username_error));
		login("1380013800", "123456");
		untilToast(string(R.string.username_error));
		login("13800138000", "");
		untilToast(string(R.string.password_null));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void wrongPasswordFails() {
		// The password differs from the seed's, so the server refuses the login.
		login("13800138000", "654321");
		untilToast(string(R.string.login_fail));
		assertNull(prefs().getString("loginDriverBdId", null));
	}

	@Test
	public void noServerTimesOut() {
		// With nothing answering on the port, the call fails; the screen shows the timeout toast
		// and stays open.
		AppTestSupport.stopServer();
		login("13800138000", "123456");
		untilToast(string(R.string.link_server_timeout));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backKeyAsksThenClosesEveryScreen() {
		// A second registered screen, so the test can show that the confirm closes every screen,
		// not only the one asked.
		ForgetPswdActivity other = Robolectric.buildActivity(ForgetPswdActivity.class).setup().get();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(string(R.string.isok_exit), shadowOf(dialog).getMessage().toString());
		// The back key alone only asks.
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the finishing queued by the click run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing() && other.isFinishing());
	}
}
