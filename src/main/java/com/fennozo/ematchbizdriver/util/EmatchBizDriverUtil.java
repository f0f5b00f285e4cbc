/*
 * App-wide constants: the server, the web service base URL built from it, and cache directories on
 * external storage.
 */
package com.fennozo.ematchbizdriver.util;

import android.os.Environment;

import java.io.File;

public class EmatchBizDriverUtil {
	/**
	 * 服务器地址(host:port)；系统属性 ematch.server 可指向别的服务器
	 */
	public static final String SERVER = System.getProperty("ematch.server", "203.0.113.10:8080");

	/**
	 * Built once at class load, so the ematch.server property must be set before this class is
	 * first used.
	 */
	public static final String WS_BASE_URL = "http://" + SERVER + "/EmatchWS/services/";

	/** 应用缓存目录 */
	public static final File baseCache = new File(Environment.getExternalStorageDirectory(), "EmatchBizDriver");

	/** 用户头像缓存目录 */
	public static final File userHeadCache = new File(baseCache, "UH");

	/** 测试用户 */
	public static final String[] checkUsers = {};
}
