/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.fennozo.ematchbizdriver;

public final class Manifest {

	public static final class permission {

		/**
		 * 极光推送 消息推送权限
		 */
		public static final String JPUSH_MESSAGE = "com.fennozo.ematchbizdriver.permission.JPUSH_MESSAGE";

	}
}
