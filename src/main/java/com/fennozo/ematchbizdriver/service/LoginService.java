/*
 * Logs a driver in through the same server method that BizDriverWebService.loginBizDriver uses,
 * sending the token, login id and password and returning the reply text.
 */
package com.fennozo.ematchbizdriver.service;

import com.fennozo.ematchbizdriver.util.AuthManager;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

import java.util.Map;

/**
 * 登录WebService
 * 
 */
public class LoginService {
	/**
	 * webService名称
	 */
	private static final String WEB_SERVICE_NAME = "BizDriverWebService";

	/**
	 * 获取用户登录信息
	 * 
	 * @param username
	 * @param password
	 * @return 服务器响应，为空时返回null
	 */
	public static String userLogin(String username, String password) {
		// 方法名
		String methodName = "loginBizDriver";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("loginid", username);
		map.put("password", password);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, map);
		// An empty reply becomes null, so null covers timeouts and empty answers alike.
		if (ValidateUtil.isEmpty(res)) {
			res = null;
		}
		return res;

	}

}
