/*
 * Covers the forgotten-password code flow, setting a new password with that code, and changing a
 * password while logged in, all against the stub server's account records. The server's stored
 * code and its MD5 password hash are read back to confirm what the app sent. Main-looper time is
 * advanced instead of waited through, so the code countdown can be tested in whole seconds.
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

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fennozo.ematchbizdriver.util.MD5;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private StubServer server;

	@Before
	public void setUp() throws IOException {
		server = AppTestSupport.server();
	}

	@Test
	public void forgottenPasswordCodeCountsDownAndOpensNewPassword() {
		ForgetPswdActivity activity = Robolectric.buildActivity(ForgetPswdActivity.class).setup().get();
		type(activity, R.id.forgetpswdUsername, "13700000000");
		click(activity, string(R.string.Vcode));
		// An unknown phone number is refused by the server before any countdown starts.
		untilToast(string(R.string.user_noexist));

		type(activity, R.id.forgetpswdUsername, "13800138000");
		click(activity, string(R.string.Vcode));
		// The code button is disabled once the server accepts the number; that is the sign the
		// countdown is running.
		until(() -> !activity.findViewById(R.id.btCode).isEnabled());
		// Ten seconds of looper time pass at once. The label then shows the remaining seconds
		// between the two string resources.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(string(R.string.tvVcodeTime1) + "39" + string(R.string.tvVcodeTime2),
				((TextView) activity.findViewById(R.id.timeShow)).getText().toString());

		// The code reaches the phone, not the app: the server checks it with the new password.
		String code = server.byLoginid("13800138000").code;
		type(activity, R.id.etVcodeInput, code);
		click(activity, string(R.string.setpasswd));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetNewPswdActivity.class.getName(), next.getComponent().getClassName());
		// The next screen receives the account id the server returned and the entered code under
		// "passport", and the current screen finishes.
		assertEquals("1", next.getStringExtra("bdid"));
		assertEquals(code, next.getStringExtra("passport"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void codeExpiresAfterFiftySeconds() {
		ForgetPswdActivity activity = Robolectric.buildActivity(ForgetPswdActivity.class).setup().get();
		type(activity, R.id.forgetpswdUsername, "13800138000");
		click(activity, string(R.string.Vcode));
		until(() -> !activity.findViewById(R.id.btCode).isEnabled());
		// At 51 seconds the 50-second window has passed: the button is enabled again and even the
		// server's correct code is refused locally with the timeout toast, so the screen stays
		// open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		assertTrue(activity.findViewById(R.id.btCode).isEnabled());
		type(activity, R.id.etVcodeInput, server.byLoginid("13800138000").code);
		click(activity, string(R.string.setpasswd));
		untilToast(string(R.string.getVcodeTimeOut));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void newPasswordIsSavedWithTheCode() {
		// The server's stored code and the "passport" extra are set to the same value, so only the
		// local checks can fail first.
		server.byBdid("1").code = "246810";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetNewPswdActivity.class)
				.putExtra("bdid", "1").putExtra("passport", "246810");
		SetNewPswdActivity activity = Robolectric.buildActivity(SetNewPswdActivity.class, intent).setup().get();
		type(activity, R.id.etNewPassword, "12345");
		type(activity, R.id.etConfirmPass, "12345");
		click(activity, string(R.string.btn_modi_password));
		// The five-character password is refused before any request is sent.
		untilToast(string(R.string.tip_new_pass_error));

		type(activity, R.id.etNewPassword, "newpass1");
		type(activity, R.id.etConfirmPass, "newpass2");
		click(activity, string(R.string.btn_modi_password));
		untilToast(string(R.string.tip_confirm_pass_error));

		type(activity, R.id.etConfirmPass, "newpass1");
		click(activity, string(R.string.btn_modi_password));
		untilToast(string(R.string.modify_password_success));
		// The server stores the MD5 of the new password, and the app then returns to login.
		assertEquals(MD5.encode("newpass1"), server.byBdid("1").password);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newPasswordWithAWrongCodeIsRefused() {
		server.byBdid("1").code = "246810";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetNewPswdActivity.class)
				.putExtra("bdid", "1").putExtra("passport", "135790");
		SetNewPswdActivity activity = Robolectric.buildActivity(SetNewPswdActivity.class, intent).setup().get();
		type(activity, R.id.etNewPassword, "newpass1");
		type(activity, R.id.etConfirmPass, "newpass1");
		click(activity, string(R.string.btn_modi_password));
		untilToast(string(R.string.vcode_error));
		// A passport that differs from the server's code is refused by the server, and the stored
		// hash is still that of the account's starting password, "123456".
		assertEquals(MD5.encode("123456"), server.byBdid("1").password);
	}

	/**
	 * The same new password goes into both fields. The helper does not wait, so callers wait for
	 * the toast they expect.
	 */
	private ModifyPwdActivity modify(String oldPass, String newPass) {
		ModifyPwdActivity activity = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		type(activity, R.id.etOldPassword, oldPass);
		type(activity, R.id.etNewPassword, newPass);
		type(activity, R.id.etConfirmPass, newPass);
		click(activity, string(R.string.btn_modi_password));
		return activity;
	}

	@Test
	public void modifyPasswordChangesItAndLogsOut() {
		AppTestSupport.saveLogin();
		ModifyPwdActivity activity = modify("123456", "654321");
		untilToast(string(R.string.modify_password_success));
		assertEquals(MD5.encode("654321"), server.byBdid("1").password);
		// A successful change also clears the saved login, so the user has to sign in again.
		assertNull(prefs().getString("loginDriverBdId", null));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void modifyPasswordRefusesAWrongOrUnchangedOne() {
		AppTestSupport.saveLogin();
		modify("000000", "654321");
		untilToast(string(R.string.modify_password_error));
		// A wrong old password is refused with one message, and a new password equal to the old
		// one with another. Neither changes the stored hash.
		modify("123456", "123456");
		untilToast(string(R.string.tip_newp_equal_old));
		assertEquals(MD5.encode("123456"), server.byBdid("1").password);
	}
}
