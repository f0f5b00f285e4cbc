/*
 * Client for UserWebService covering password changes and the user's head image, plus deletion of
 * the locally cached head file. Each remote call sends the auth token with its arguments and
 * returns the server's reply unchanged, whether empty or not.
 */
package com.fennozo.ematchbizdriver.service;

import com.fennozo.ematchbizdriver.util.AuthManager;

import java.io.File;
import java.util.Map;

public class UserService {

	private static final String WEB_SERVICE_NAME = "UserWebService";
	
	/**
	 * 修改用户登录密码
	 * @param uid
	 * @param newPass
	 * @return
	 */
	public static String modiUserPass(String uid, String newPass) {

		String methodName = "modiUserPass";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		// The new password is sent exactly as given.
		map.put("newPass", newPass);
		String streamResult = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		return streamResult;
	}

	/**
	 * 保存用户头像
	 * @param uid
	 * @param imgBuffer
	 * @return
	 */
	public static String saveUserHead(String uid, String imgBuffer) {
		
		String methodName = "saveUserHead";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		// The whole image travels as one string value under "imgBuffer".
		map.put("imgBuffer", imgBuffer);
		return BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
	}

	/**
	 * 删除缓存头像
	 * @param uid
	 * @param cacheDir
	 */
	public static void deleteCacheImage(String uid, File cacheDir) {
		
		// Uses the same head<uid>.png name that PhotoService looks up for "UH" photos. After the
		// file is deleted, a lookup in that same folder finds nothing and fetches the image from
		// the server.
		File localFile = new File(cacheDir, "head" + uid + ".png");
		if (localFile.exists()) {
			localFile.delete();
		}		
	}

	/**
	 * 修改司机登录密码
	 * @param uid
	 * @param oldPass
	 * @param newPass
	 * @return
	 */
	public static String updateBizDriverPwd(String uid, String oldPass, String newPass) {
		
		String methodName = "updateBizDriverPwd";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("uid", uid);
		// Both the old and the new password are sent; this method does not compare them itself.
		map.put("oldPass", oldPass);
		map.put("newPass", newPass);
		String streamResult = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		return streamResult;
	}
}
