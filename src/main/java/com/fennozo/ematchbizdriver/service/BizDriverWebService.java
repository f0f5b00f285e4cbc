/*
 * Thin wrappers over BaseService for the driver account calls. Each puts the auth token first,
 * then its own parameters, names the server method and returns the raw reply text.
 */
package com.fennozo.ematchbizdriver.service;

import com.fennozo.ematchbizdriver.util.AuthManager;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

import java.util.Map;

/** 
 * BizDriver webService
 */
public class BizDriverWebService {
	/**
	 * webService名称
	 */
	private static final String WEB_SERVICE_NAME = "BizDriverWebService";

	/**
	 * 根据id和pwd获取BizDriver对象
	 * 
	 * @param loginid
	 * @param password
	 * @return 服务器响应，为空时返回null
	 */
	public static String loginBizDriver(String loginid, String password) {
		// 方法名
		String methodName = "loginBizDriver";
		// The token is added first, so it is the first SOAP parameter.
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("loginid", loginid);
		map.put("password", password);
		String res = BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, map);

		// An empty reply is turned into null too, so null means there was no usable answer.
		if (ValidateUtil.isEmpty(res)) {
			res = null;
		}
		return res;
	}
	
	/**
	 * 修改Bizdriver 密码
	 * 
	 * @param bdid
	 * @param oldPass
	 * @param newPass
	 * @return 服务器响应，超时为null
	 */
	public static String updateBizDriverPwd(String bdid, String oldPass,
			String newPass) {
		// 方法名
		String methodName = "updateBizDriverPwd";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bdid", bdid);
		map.put("oldpwd", oldPass);
		// The server keys are oldpwd and newpwd, not the Java parameter names.
		map.put("newpwd",newPass);
		
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, map);
		return result;
	}
	/**
	 * 根据loginid查询BizDriver密保问题
	 * @param loginid
	 * @return 服务器响应，超时为null
	 */
	public static String getUserPassport(String loginid) {
		// 方法名
		String methodName = "forgetPwdFirst";
		// Calls the server method forgetPwdFirst, not one named getUserPassport.
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("loginid", loginid);
		return BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, map);
	}
	
	/**
	 * 确认密保，并更新Bizdriver 密码
	 * @param bdid BizDriver id
	 * @param newpwd 修改新密码
	 * @param passport 密码问题答案
	 * @return 服务器响应，超时为null
	 */
	public static String forgetPwdSecond(String bdid,String newpwd,String passport) {
		// 方法名
		String methodName = "forgetPwdSecond";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bdid", bdid);
		map.put("newpwd", newpwd);
		map.put("passport", passport);
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, map);
		return result;
	}
	
	/**
	 * 保存或更新用户头像
	 * 
	 * @param bid
	 * @param bdid
	 * @param headpicBuff
	 * @return 服务器响应，超时为null
	 */
	public static String saveUserHead(String bid, String bdid,
			String headpicBuff) {
		// The server method is updateBizDriverHead; headpicBuff goes as one string parameter,
		// unchanged.
		String methodName = "updateBizDriverHead";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bid", bid);
		map.put("bdid", bdid);
		map.put("headpicBuff", headpicBuff);
		return BaseService.toSendBaseService(WEB_SERVICE_NAME,
				methodName, map);
	}
	
}
