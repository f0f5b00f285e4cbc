/*
 * Checks the old, new and confirm password fields on the UI thread. It then sends the MD5-encoded
 * old and new passwords, with the saved driver id, to BizDriverWebService on a background thread.
 * The thread reports back through the handler: message 50 carries the service's reply string, and
 * message 3 means the reply was null. Both messages dismiss the progress dialog. On "success" the
 * saved login is cleared and LoginActivity is opened.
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

public class ModifyPwdActivity extends BaseActivity{

	private EditText etOldPassword;//原密码 

	private EditText etNewPassword;//新密码
	
	private EditText etConfirmPass;//确认新密码
	
	private String oldPass;//原密码 
	
	private String newPass;//新密码
	
	private String confirmPass;//确认新密码
	
	private String bdid;//司机id
	
	private SharedPreferences shared;
	
	private ProgressDialog pd = null;

	// 初始化ui handler
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler is built during activity construction on the main thread, so these
				// branches run there and may touch views and dialogs.
				switch (msg.what) {
				case 50:
					if (pd != null) {
						pd.dismiss();
					}
					doModiPassResult((String) msg.obj);
					break;
					
				case 3:
					if (pd != null)
						pd.dismiss();
					AlertMsg.ToastLong(ModifyPwdActivity.this, getString(R.string.link_server_timeout));
					break;
				}
			}
		};


		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉应用程序的标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.modi_pass);
		setViews();
	}

	private void setViews() {
		etOldPassword = (EditText)findViewById(R.id.etOldPassword);
		etNewPassword = (EditText)findViewById(R.id.etNewPassword);
		etConfirmPass = (EditText)findViewById(R.id.etConfirmPass);
		
		shared = super.getSharedPreferences("ematch_shared", Activity.MODE_PRIVATE);
	}
	
	public void modiFinished(View v){

		//验证新密码
		boolean valRegister=valiPassInfo();
		
		if(valRegister){
			// 显示滚动框
			pd = ProgressDialog.show(ModifyPwdActivity.this, null,
					getString(R.string.saving), true, false);
	
			new Thread() { // 开启线程修改密码
	
				@Override
				public void run() {
	
					// The id is read on the worker thread; if no login was saved it is null and is
					// passed on as is.
					bdid = shared.getString("loginDriverBdId",
							null);

					String rs = BizDriverWebService.updateBizDriverPwd(bdid,
							MD5.encode(oldPass), MD5.encode(newPass));

					// A null reply is treated as a server timeout; any non-null string, even an
					// empty one, goes through message 50 to doModiPassResult.
					if (rs == null) {
						handler.sendMessage(handler.obtainMessage(
								3, null));
					} else {
						handler.sendMessage(handler.obtainMessage(
								50, rs));
					}
				}
			}.start();
	
		}
	}
	
	/**
	 * 验证新密码信息
	 * 
	 * @return
	 */
	public  boolean valiPassInfo() {
		
		
		oldPass=etOldPassword.getText().toString();
		newPass=etNewPassword.getText().toString();
		confirmPass=etConfirmPass.getText().toString();
		
		// The checks run in order and only the first failure is shown; for old "abc123", new
		// "abc123" and confirm "abc123" the result is the new-equals-old message.
		boolean flag = false;

		//判断输入是否有值
		if(ValidateUtil.isEmpty(oldPass)){

			AlertMsg.ToastShort(ModifyPwdActivity.this, getString(R.string.tip_old_pass_null));

			
		}else if(ValidateUtil.isEmpty(newPass)){

			AlertMsg.ToastShort(ModifyPwdActivity.this, getString(R.string.tip_new_pass_null));
			
		}
		//判断确认新密码的是否一致
		else if(!confirmPass.equals(newPass)){

			AlertMsg.ToastShort(ModifyPwdActivity.this, getString(R.string.tip_confirm_pass_error));
		
		}
		//判断新密码原密码是否一致
		else if(newPass.equals(oldPass)){
			AlertMsg.ToastShort(ModifyPwdActivity.this, getString(R.string.tip_newp_equal_old));
		
			
		}else if(newPass.length()<6 || 18<newPass.length()){

			//新密码须为6-18位
			AlertMsg.ToastShort(ModifyPwdActivity.this, getString(R.string.tip_new_pass_error));
		
		}
		else{
			flag = true;
		}
	

		return flag;
	}
	
	
	public void doModiPassResult(String rs) {
		// A null or empty reply gives the connection-failure toast; a non-empty string other than
		// the three handled values produces no feedback.
		if (!ValidateUtil.isEmpty(rs)) {

			if ("success".equals(rs)) {// 成功

				AlertMsg.ToastShort(ModifyPwdActivity.this, getString(R.string.modify_password_success));
				//修改成功后清除已保存的登录信息
				if (shared.getString("loginDriverLoginid", null) != null) {//用户名
					// 登出
					clearLoginInfo();
					
				}

				Intent intent = new Intent(ModifyPwdActivity.this, LoginActivity.class);
				// The extra tells LoginActivity that it was opened from this screen.
				intent.putExtra("fromActivity", "ModiPassActivity");
				startActivity(intent);
				
				ModifyPwdActivity.this.finish();
			}

			if ("fail".equals(rs)) {// 失败

				AlertMsg.ToastShort(ModifyPwdActivity.this, getString(R.string.modify_password_fail));
			}

			if ("passNomatch".equals(rs)) {// 原密码不匹配

				AlertMsg.ToastShort(ModifyPwdActivity.this, getString(R.string.modify_password_error));
			
			}

		} else {

			AlertMsg.ToastShort(ModifyPwdActivity.this, getString(R.string.conn_server_fail));
		
			
		}

	}
	
	
	/**
	 * 用户登出
	 */
	@SuppressWarnings("static-access")
	private void clearLoginInfo() {
		

		SharedPreferences.Editor editor = shared.edit();
		// Putting null into a SharedPreferences editor removes the key, so later reads return
		// their defaults.
		editor.putString("loginDriverBdId", null);
		editor.putString("loginDriverLoginid", null);
	
		// commit writes synchronously, so the keys are gone before LoginActivity starts.
		editor.commit();

	}



	


	// back按钮
	public void back(View v) {
		this.finish();
	}
	
}
