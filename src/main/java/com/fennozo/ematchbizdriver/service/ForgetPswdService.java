/*
 * Three password recovery calls on a separate service, each keyed by username: fetch the security
 * question, check the answer and set a new password. Each sends the token first and returns the
 * raw reply text.
 */
package com.fennozo.ematchbizdriver.service;

import com.fennozo.ematchbizdriver.util.AuthManager;

import java.util.Map;

/**
 * 忘记密码WebService
 * 
 */
public class ForgetPswdService {
	/**
	 * webService名称
	 */
	private static final String WEB_SERVICE_NAME = "ForgetPswdWebService";

	/**
	 * 获取用户密保问题
	 * 
	 * @param username
	 * @return 服务器响应，超时为null
	 */
	public static String getUserPassport(String username) {
		// 方法名
		String methodName = "getUserPassport";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		// Here the user is identified by username, not by a driver id.
		map.put("username", username);
		return BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, map);
	}

	/**
	 *验证密保问题
	 * 
	 * @param username
	 * @param confirm
	 * @return 服务器响应，超时为null
	 */
	public static String forgetpswdConfirmUser(String username, String confirm) {
		// 方法名
		String methodName = "forgetpswdConfirmUser";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("username", username);
		// The answer to the security question is sent under the key "confirm".
		map.put("confirm", confirm);
		return BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, map);
	}

	/**
	 * 修改用户密码
	 * 
	 * @param username
	 * @param newpswd
	 * @return 服务器响应，超时为null
	 */
	public static String updateUserPswd(String username, String newpswd) {
		// 方法名
		String methodName = "updateUserPswd";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("username", username);
		// The new password is sent as plain text in the SOAP body.
		map.put("newpswd", newpswd);
		return BaseService.toSendBaseService(WEB_SERVICE_NAME, methodName, map);
	}
}
