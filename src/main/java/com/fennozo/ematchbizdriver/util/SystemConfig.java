/*
 * Static fields that screens and services read and write directly to share location and order
 * state.
 */
package com.fennozo.ematchbizdriver.util;

/**
 * 运行时共享的状态
 */
public class SystemConfig {
	/** 司机当前位置 */
	public static double lat;
	public static double lon;
	public static String city;
	public static String address;
	/** 当前订单及其位置 */
	public static String rid;
	public static double lat1;
	public static double lon1;
	public static String address1;
	/** 最近加载的订单列表 */
	public static String orderStatus;
	public static boolean exitAPP;
}
