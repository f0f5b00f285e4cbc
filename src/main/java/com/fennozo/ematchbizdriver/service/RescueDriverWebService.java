/*
 * Client for RescueDriverWebService. Each method fills a BaseService map with the current auth
 * token plus its own arguments and sends it under a remote method name. An empty reply becomes
 * null, so callers only need to test for null. The methods share no state and can be called in any
 * order.
 */
package com.fennozo.ematchbizdriver.service;

import com.fennozo.ematchbizdriver.util.AuthManager;
import com.fennozo.ematchbizdriver.util.ValidateUtil;

import java.util.Map;

public class RescueDriverWebService {
	
	private static final String WEB_SERVICE_NAME = "RescueDriverWebService";
	
	/**
	 * Sends the driver id as "bdid". The other work-order queries and the record count use the
	 * same request shape and differ only in the remote method name.
	 */
	public static String getRescueDriverWOByDispatch(String bdid){
		String methodName = "getRescueDriverWOByDispatch";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bdid", bdid);
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		// Anything ValidateUtil.isEmpty flags is replaced by null, so an empty reply never reaches
		// the caller as a string.
		if(ValidateUtil.isEmpty(result)){
			result = null;
		}
		// 相应结果
		return result;
	}
	
	public static String getRescueDriverWOByConfirm(String bdid){
		String methodName = "getRescueDriverWOByConfirm";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bdid", bdid);
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		if(ValidateUtil.isEmpty(result)){
			result = null;
		}
		// 相应结果
		return result;
	}
	
	/**
	 * The remote method called is "bizDriverAcceptDispatch2", not the Java method name. x and y
	 * are sent as strings exactly as given.
	 */
	public static String bizDriverAcceptDispatch(String rid, String x, String y){
		String methodName = "bizDriverAcceptDispatch2";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("rid", rid);
		map.put("x", x);
		map.put("y", y);
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		if(ValidateUtil.isEmpty(result)){
			result = null;
		}
		// 相应结果
		return result;
	}
	
	/**
	 * price and serviceitem go to the server as given; nothing here formats or checks them.
	 */
	public static String bizDriverConfirmOrder(String rid, String price, String serviceitem){
		String methodName = "bizDriverConfirmOrder";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("rid", rid);
		map.put("price", price);
		map.put("serviceitem", serviceitem);
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		if(ValidateUtil.isEmpty(result)){
			result = null;
		}
		// 相应结果
		return result;
	}
	
	public static String getRescueDriverWOByWaitPay(String bdid){
		String methodName = "getRescueDriverWOByWaitPay";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bdid", bdid);
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		if(ValidateUtil.isEmpty(result)){
			result = null;
		}
		// 相应结果
		return result;
	}
	
	public static String getRescueDriverWOByComplete(String bdid){
		String methodName = "getRescueDriverWOByComplete";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bdid", bdid);
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		if(ValidateUtil.isEmpty(result)){
			result = null;
		}
		// 相应结果
		return result;
	}
	
	/**
	 * The count comes back as the server's string, or null when the reply is empty; parsing it is
	 * left to the caller.
	 */
	public static String getBizDriverRescueRecordTotalNum(String bdid){
		String methodName = "getBizDriverRescueRecordTotalNum";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("bdid", bdid);
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		if(ValidateUtil.isEmpty(result)){
			result = null;
		}
		// 相应结果
		return result;
	}

	/**
	 * Takes the same rid, x and y parameters as bizDriverAcceptDispatch but calls
	 * saveBizDriverLocation.
	 */
	public static String saveBizDriverLocation(String rid, String x, String y){
		String methodName = "saveBizDriverLocation";
		Map<Object, Object> map = BaseService.getMap();
		map.put("token", AuthManager.getUserAuthToken());
		map.put("rid", rid);
		map.put("x", x);
		map.put("y", y);
		String result = BaseService.toSendBaseService(WEB_SERVICE_NAME,methodName,map);
		if(ValidateUtil.isEmpty(result)){
			result = null;
		}
		// 相应结果
		return result;
	}
}
