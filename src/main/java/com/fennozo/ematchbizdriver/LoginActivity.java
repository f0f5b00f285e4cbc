/*
 * Drives the login screen: it checks the entered mobile number and password, sends the number and
 * the MD5 of the password to BizDriverWebService.loginBizDriver on a worker thread, and handles
 * the reply on the main thread through handler. A JSON reply is parsed into the driver fields, and
 * saveLoginInfo writes them to the shared preferences. getJPushInfo then registers a push alias
 * and tags for the driver, and OrderWaitActivity is opened. Entered numbers are kept as a
 * comma-separated history that feeds the username autocomplete, and Back asks for confirmation
 * before exiting the app.
 */
package com.fennozo.ematchbizdriver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fennozo.ematchbizdriver.mode.JPushInfo;
import com.fennozo.ematchbizdriver.service.BizDriverWebService;
import com.fennozo.ematchbizdriver.service.JpushService;
import com.fennozo.ematchbizdriver.util.AlertMsg;
import com.fennozo.ematchbizdriver.util.MD5;
import com.fennozo.ematchbizdriver.util.SystemConfig;
import com.fennozo.ematchbizdriver.util.ValidateUtil;
import com.fennozo.ematchbizdriver.view.util.ExitApplication;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private SharedPreferences shared;
	private AutoCompleteTextView autoUsername;
	private EditText etPassword;
	private String loginid, password, bdid, bid, name, bizName, headpicPath;
	private ProgressDialog pd;
	private String[] hisArrays;
	private ArrayAdapter<String> adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		setViews();
		initAutoComplete();
	}

	private void setViews() {
		autoUsername = (AutoCompleteTextView) findViewById(R.id.autoUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		shared = super.getSharedPreferences("ematch_shared",
				Activity.MODE_PRIVATE);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * History is stored newest first as "a,b,"; split drops the trailing empty entry, giving [a,
	 * b]. Only the first 50 entries are offered, while the stored string itself is never
	 * shortened. With no history no adapter is attached.
	 */
	private void initAutoComplete() {
		String longhistory = shared.getString("login_history", "");
		if (ValidateUtil.isEmpty(longhistory)) {
			hisArrays = new String[0];
		} else {
			hisArrays = longhistory.split(",");
			if (hisArrays.length > 50) {
				// 只保留最近的50条的记录
				String[] newArrays = new String[50];
				System.arraycopy(hisArrays, 0, newArrays, 0, 50);
				hisArrays = newArrays;
			}
			adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, hisArrays);
			autoUsername.setAdapter(adapter);
		}
	}

	public void tomispswd(View v) {
		Intent intent = new Intent(this, ForgetPswdActivity.class);
		startActivity(intent);
	}

	public void login(View v) {
		boolean flag = valiLoginInfo();
		if (flag) {
			pd = ProgressDialog.show(LoginActivity.this, null,
					getString(R.string.logining), true, false);
			new Thread() {
				@Override
				public void run() {
					// The password is hashed with MD5.encode before it is sent; the worker posts
					// what 3 when no reply came back and what 10 with the reply otherwise.
					String rs = BizDriverWebService.loginBizDriver(loginid,
							MD5.encode(password));
					System.out.println("rs=" + rs);
					if (rs == null) {
						// 3：连接超时
						handler.sendMessage(handler.obtainMessage(
								3, null));
					} else {
						// 10：登录结果
						handler.sendMessage(handler.obtainMessage(
								10, rs));
					}
				}
			}.start();
		}

	}

	/**
	 * Checks run in order (empty number, number format, empty password) and only the first failure
	 * is shown; the password is not trimmed, unlike the number.
	 */
	public boolean valiLoginInfo() {
		boolean parse = false;
		loginid = autoUsername.getText().toString().trim();
		password = etPassword.getText().toString();
		if (ValidateUtil.isEmpty(loginid)) {
			AlertMsg.ToastShort(this, getString(R.string.username_null));
		} else if (!ValidateUtil.isMsisdn11(loginid, "13,15,18")) {
			AlertMsg.ToastShort(this, getString(R.string.username_error));
		} else if (ValidateUtil.isEmpty(password)) {
			AlertMsg.ToastShort(this, getString(R.string.password_null));
		} else {
			parse = true;
		}
		return parse;
	}

	/**
	 * Must run after doLoginResult has parsed the reply, because it stores those fields and starts
	 * push registration with bdid.
	 */
	private void saveLoginInfo() {
		SharedPreferences.Editor editor1 = shared.edit();
		editor1.putString("loginDriverBdId", bdid);
		editor1.putString("loginDriverLoginid", loginid);
		editor1.putString("loginDriverId", bid);
		editor1.putString("loginDriverBIZNAME", bizName);
		editor1.putString("loginDriverHEADPICPATH", headpicPath);
		editor1.putString("loginDriverNAME", name);
		editor1.commit();
		getJPushInfo();
	}

	/**
	 * 获取推送并绑定用户信息 设置别名 TagAliasCallback.gotResult()
	 * 
	 * @see JPushInfo类中的getTags()
	 * @see JPushInfo类中的getAlias()
	 */
	private void getJPushInfo() {
		// Code 0 caches the alias and tags for later logins. Any other code resubmits the same
		// alias and tags with this callback, so each failure causes another attempt.
		final TagAliasCallback callback = new TagAliasCallback() {
			@Override
			public void gotResult(int responseCode, String alias, Set<String> tags) {
				switch (responseCode) {
				case 0:
					Log.i("JPushInfo:", "alias:" + alias + "tags:" + tags);
					SharedPreferences.Editor ed = shared.edit();
					ed.putStringSet("JPushTags", tags);
					ed.putString("JPushAlias", alias);
					ed.commit();
					break;
				default:
					if (alias != null && tags != null) {
						JPushInterface.setAliasAndTags(getApplicationContext(),
								alias, tags, this);
					}
					break;
				}

			}
		};
		new Thread() {
			public void run() {

				// Registration is skipped when no bdid was parsed.
				if (ValidateUtil.isNotEmpty(bdid)) {

					JPushInfo info = JpushService.getJpushInfo(bdid);

					// If the service returns nothing, fall back to the alias and tags cached by an
					// earlier successful registration, or an empty alias and set on first use.
					if (info == null) {
						if (shared == null) {
							return;
						}
						String alias = shared.getString("JPushAlias", "");
						Set<String> tags = shared.getStringSet("JPushTags",
								new HashSet<String>());
						info = new JPushInfo(alias, tags);
					}
					JPushInterface.setAliasAndTags(getApplicationContext(),
							info.getAlias(), info.getTags(), callback);
				}
			};
		}.start();
	}

	/**
	 * Back opens a confirmation dialog: OK sets SystemConfig.exitAPP and calls
	 * ExitApplication.getInstance().exit(), while Cancel just closes the dialog. Returning false
	 * leaves every key, Back included, unconsumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder build = new AlertDialog.Builder(this);
			build.setTitle(getString(R.string.notice))
					.setMessage(getString(R.string.isok_exit))
					.setPositiveButton(getString(R.string.ok),
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SystemConfig.exitAPP = true;
									ExitApplication.getInstance().exit();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		default:
			break;
		}
		return false;

	}

	/**
	 * 把登录账号放入到登录历史记录中
	 */
	private void saveHistory() {
		// Prepends the number as "number," unless that text is already present, e.g. history
		// "111," plus 222 becomes "222,111,". It runs after every server reply, including "fail".
		String text = autoUsername.getText().toString();
		String longhistory = shared.getString("login_history", "");
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			shared.edit().putString("login_history", sb.toString()).commit();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No reply from the server: only the dialog is closed and a timeout toast shown.
			case 3:
				if (pd != null) {
					pd.dismiss();
				}
				AlertMsg.ToastLong(LoginActivity.this,
						getString(R.string.link_server_timeout));
				break;
			case 10:
				if (pd != null) {
					pd.dismiss();
				}
				String resMsg = (String) msg.obj;
				doLoginResult(resMsg);
				saveHistory();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The literal "fail" means the login was rejected. Any other text must be JSON with all six
	 * keys, since getString throws JSONException on a missing one and that path shows the same
	 * failure toast without saving or navigating. loginid is overwritten with the server's value.
	 */
	private void doLoginResult(String rs) {
		if ("fail".equals(rs)) {
			AlertMsg.ToastLong(LoginActivity.this,
					getString(R.string.login_fail));
		} else {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(rs);
				bid = jsonObject.getString("bid");
				bdid = jsonObject.getString("bdid");
				loginid = jsonObject.getString("loginid");
				name = jsonObject.getString("name");
				bizName = jsonObject.getString("bizName");
				headpicPath = jsonObject.getString("headpicPath");
				AlertMsg.ToastLong(LoginActivity.this,
						getString(R.string.login_success));
				saveLoginInfo();
				Intent intent = new Intent(LoginActivity.this,
						OrderWaitActivity.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack once OrderWaitActivity
				// starts.
				LoginActivity.this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
				AlertMsg.ToastLong(LoginActivity.this,
						getString(R.string.login_fail));
			}
		}

	}
}
