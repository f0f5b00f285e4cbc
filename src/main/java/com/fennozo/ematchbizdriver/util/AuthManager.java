/*
 * Builds the values sent to the server as credentials: a token that changes each day, and a Base64
 * form of an id.
 */
package com.fennozo.ematchbizdriver.util;

import com.brinorix.decoder.BASE64Encoder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 访问服务器的凭证
 */
public class AuthManager {

	/**
	 * 当天的令牌：应用包名加日期(yyyyMMdd)的MD5
	 */
	public static String getUserAuthToken() {
		// The date uses the device's default time zone, so the token changes at local midnight.
		return MD5.encode("com.fennozo.ematchbizdriver" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}

	/**
	 * 按服务器的要求编码id(Base64)
	 */
	public static String getEncrypt(String id) {
		// trim drops the encoder's final line feed. A null id encodes as the text "null".
		return new BASE64Encoder().encodeBuffer(String.valueOf(id).getBytes()).trim();
	}
}
