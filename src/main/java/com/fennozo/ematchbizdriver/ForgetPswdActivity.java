/*
 * Runs the forgotten-password screen: the user enters a mobile number, requests a verification
 * code, then types the code and moves on to SetNewPswdActivity. toGetPassport validates input and
 * calls BizDriverWebService.getUserPassport on a worker thread, which reports back to handler with
 * message 3 (no reply) or 21 (reply text). handler runs on the main thread and dismisses the
 * progress dialog. On a successful reply it also starts the MyCount countdown, disables the
 * request button and keeps the bdid taken from the reply. submitconfirmnum only proceeds while a
 * bdid is held and the countdown is still running.
 */
package com.fennozo.ematchbizdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennozo.ematchbizdriver.service.BizDriverWebService;
import com.fennozo.ematchbizdriver.util.AlertMsg;
import com.fennozo.ematchbizdriver.util.NetworkUtil;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

public class ForgetPswdActivity extends BaseActivity {

	private Button btapplyPassport;
	private EditText forgetpswdUsername, etVcodeInput;
	private SharedPreferences shared;
	private String username, bdid, passport;
	private ProgressDialog pd;
	private TextView timeShow;
	/**
	 * Mirrors the request button's enabled state. It is false before any request and while a
	 * countdown runs, and true once a failed reply or an expired countdown re-enables the button,
	 * which submitconfirmnum reports as an expired code.
	 */
	private boolean timeOutFlag;
	private MyCount mc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_pswd);
		setViews();
	}

	private void setViews() {
		shared = super.getSharedPreferences("ematch_shared", Activity.MODE_PRIVATE);
		forgetpswdUsername = (EditText) findViewById(R.id.forgetpswdUsername);
		etVcodeInput = (EditText) findViewById(R.id.etVcodeInput);
		btapplyPassport = (Button) findViewById(R.id.btCode);
		timeShow = (TextView) findViewById(R.id.timeShow);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * The countdown is built here with 50 000 ms in total and a 1 000 ms tick, so the label counts
	 * down roughly 50 seconds, but handler starts it only on a successful reply.
	 */
	public void toGetPassport(View v) {
		if (!NetworkUtil.isNetworkConnected(this)) {
			AlertMsg.ToastLong(this, getString(R.string.network_is_error));
			return;
		}
		if (!valiRegInfo()) {
			return;
		}
		// 获取验证码时间
		mc = new MyCount(50000, 1000);
		pd = ProgressDialog.show(ForgetPswdActivity.this, null, getString(R.string.getting_valicode), true, false);
		new Thread() {
			@Override
			public void run() {
				String rs = BizDriverWebService.getUserPassport(username);
				if (rs == null) {
					// 3：连接超时
					handler.sendMessage(handler.obtainMessage(3, null));
				} else {
					// 21：验证码返回结果
					handler.sendMessage(handler.obtainMessage(21, rs));
				}
			}
		}.start();
	}

	/**
	 * Reads and trims the number into username, which the worker thread and saveinputInfo later
	 * use, so it must run before both; an empty or non-matching number shows a toast and returns
	 * false.
	 */
	public boolean valiRegInfo() {
		boolean parse = false;
		username = forgetpswdUsername.getText().toString().trim();
		if (ValidateUtil.isEmpty(username)) {
			AlertMsg.ToastShort(this, getString(R.string.username_null));
		} else {
			if (!ValidateUtil.isMsisdn11(username, "13,15,18")) {
				AlertMsg.ToastShort(this, username + getString(R.string.username_error));
			} else {
				parse = true;
			}
		}
		return parse;
	}

	private void saveinputInfo(String username) {
		SharedPreferences.Editor editor1 = shared.edit();
		editor1.putString("forgetpswdUsername", username);
		editor1.commit();
	}

	private void setBtReapplyInfo(boolean isEnabled) {
		btapplyPassport.setClickable(isEnabled);
		btapplyPassport.setEnabled(isEnabled);
		timeOutFlag = isEnabled;
	}

	public void submitconfirmnum(View view) {
		if (!NetworkUtil.isNetworkConnected(this)) {
			AlertMsg.ToastLong(this, getString(R.string.network_is_error));
			return;
		}
		if (!valiRegInfo()) {
			return;
		}
		passport = etVcodeInput.getText().toString().trim();
		if (ValidateUtil.isEmpty(passport)) {
			AlertMsg.ToastShort(this, getString(R.string.vcodeInputTip));
		} else if (timeOutFlag) {
			AlertMsg.ToastShort(this, getString(R.string.getVcodeTimeOut));
		} else if (bdid != null) {
			// The server checks the code when the new password is set.
			Intent intent = new Intent(this, SetNewPswdActivity.class);
			intent.putExtra("bdid", bdid);
			intent.putExtra("passport", passport);
			startActivity(intent);
			clearinputInfo();
			this.finish();
		} else {
			AlertMsg.ToastShort(this, getString(R.string.vcode_error));
		}
	}

	/**
	 * Keeps the second backtick-separated field of the reply as bdid, e.g. "ok`42" gives bdid
	 * "42"; a reply without a backtick leaves bdid unchanged.
	 */
	private void saveCodeInfo(String resCode) {
		String[] codes = null;
		if (ValidateUtil.isNotEmpty(resCode)) {
			codes = resCode.split("`");
			if (codes.length > 1) {
				bdid = codes[1];
			}
		}
	}

	private void clearinputInfo() {
		SharedPreferences.Editor editor1 = shared.edit();
		// Putting null for a key removes it from SharedPreferences.
		editor1.putString("forgetpswdUsername", null);
		editor1.commit();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No reply: the button and countdown are left as they were, so the user may tap again.
			case 3:
				if (pd != null) {
					pd.dismiss();
				}
				AlertMsg.ToastLong(ForgetPswdActivity.this,
						getString(R.string.conn_server_timed_out));
				break;
			case 21:
				if (pd != null) {
					pd.dismiss();
				}
				String res = (String) msg.obj;
				if ("fail".equals(res)) {
					AlertMsg.ToastShort(ForgetPswdActivity.this,
							getString(R.string.getVcodeError));
					setBtReapplyInfo(true);
				} else if ("noexist".equals(res)) {
					AlertMsg.ToastShort(ForgetPswdActivity.this,
							getString(R.string.user_noexist));
					setBtReapplyInfo(true);
				} else {
					mc.start();
					setBtReapplyInfo(false);
					saveCodeInfo(res);
				}
				// The number is stored whether the request failed or succeeded.
				saveinputInfo(username);
				break;
			default:
				break;
			}
		}
	};

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			timeShow.setText(getString(R.string.tvVcodeTime1) + getString(R.string.tvVcodeTime3));
			setBtReapplyInfo(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, e.g. 12 750 ms shows 12.
			timeShow.setText(getString(R.string.tvVcodeTime1) + millisUntilFinished / 1000
					+ getString(R.string.tvVcodeTime2));
		}

	}

}
