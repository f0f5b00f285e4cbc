/*
 * Screen where a driver sets a new password. It reads passport and bdid from the launching intent
 * and validates the two entered passwords. It then sends the MD5 of the new password to the web
 * service on a background thread, and the reply comes back through the handler as message 51. On
 * success it clears any stored login ids and opens LoginActivity.
 */
package com.fennozo.ematchbizdriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fennozo.ematchbizdriver.service.BizDriverWebService;
import com.fennozo.ematchbizdriver.util.AlertMsg;
import com.fennozo.ematchbizdriver.util.MD5;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

public class SetNewPswdActivity extends BaseActivity {
	
	private EditText etNewPassword;
	private EditText etConfirmPass;
	private ProgressDialog pd;
	private String newPass;
	private String confirmPass;
	private String passport;
	private String bdid;
	private SharedPreferences shared;
	
	/**
	 * This handler is created on the UI thread, so dismissing the dialog and showing toasts happen
	 * there rather than on the worker thread.
	 */
	Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		switch (msg.what) {
			// result of the password update request
			case 51:
				if(null != pd){
					pd.dismiss();
				}
				doModiPassResult((String)msg.obj);
				break;
			default:
				break;
			}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_pswd);
		setViews();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Expects the launching intent to carry extras holding passport and bdid; both are passed
		// unchanged to the web service call.
		passport = bundle.getString("passport");
		bdid = bundle.getString("bdid");
	}
	
	private void setViews(){
		etNewPassword = (EditText)findViewById(R.id.etNewPassword);
		etConfirmPass = (EditText)findViewById(R.id.etConfirmPass);
		shared = super.getSharedPreferences("ematch_shared", Activity.MODE_PRIVATE);
	}
	
	public void back(View v) {
		finish();
    }
	
	public void modiFinished(View v) {		
		if(valiPassInfo()){
			// The last argument makes the dialog non-cancelable, so it stays until the handler
			// dismisses it.
			pd = ProgressDialog.show(SetNewPswdActivity.this, null,getString(R.string.saving), true, false);
			new Thread() {
				@Override
				public void run() {
					// Only the hashed new password is sent; confirmPass is used just for
					// validation.
					String rs = BizDriverWebService.forgetPwdSecond(bdid, MD5.encode(newPass), passport);
					handler.sendMessage(handler.obtainMessage(51, rs));
				}
			}.start();
		}
	}
	
	public void doModiPassResult(String rs){
		if(ValidateUtil.isEmpty(rs)) {
			AlertMsg.ToastShort(this, getString(R.string.conn_server_fail));
		}else{
			if("success".equals(rs)){
				AlertMsg.ToastShort(this, getString(R.string.modify_password_success));
				// The stored ids are cleared only when a login id is saved.
				if(null != shared.getString("loginDriverLoginid", null)){
					clearLoginInfo();
				}
				Intent intent = new Intent(this,LoginActivity.class);
				intent.putExtra("fromActivity","SetNewPswdActivity");
				startActivity(intent);
				finish();	
			}
			// Replies other than success, fail and passNomatch show no message.
			if("fail".equals(rs)){
				AlertMsg.ToastShort(this, getString(R.string.modify_password_fail));
			}
			if("passNomatch".equals(rs)){
				AlertMsg.ToastShort(this, getString(R.string.vcode_error));
			}
		}
	}
	
	private void clearLoginInfo(){
		SharedPreferences.Editor edit = shared.edit();
		edit.putString("loginDriverBdId", null);
		edit.putString("loginDriverLoginid", null);
		edit.commit();
	}
	
	public boolean valiPassInfo(){
		boolean isRight = true;
		newPass = etNewPassword.getText().toString();
		confirmPass = etConfirmPass.getText().toString();
		
		// The checks run in order, so only the first failing rule shows a toast.
		if(ValidateUtil.isEmpty(newPass)){
			isRight = false;
			AlertMsg.ToastShort(this, getString(R.string.tip_new_pass_null));
		}else if(!confirmPass.equals(newPass)){
			isRight = false;
			AlertMsg.ToastShort(this, getString(R.string.tip_confirm_pass_error));
		}else if(newPass.length() < 6 || newPass.length() > 18){
			isRight = false;
			AlertMsg.ToastShort(this, getString(R.string.tip_new_pass_error));
		}
		return isRight;
	}
	
}
