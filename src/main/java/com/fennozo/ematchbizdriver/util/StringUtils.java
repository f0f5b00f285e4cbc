/*
 * Wraps a string's UTF-8 bytes in an in-memory input stream.
 */
package com.fennozo.ematchbizdriver.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StringUtils {

	/**
	 * 字符串转为UTF-8输入流
	 */
	public static InputStream String2InputStream(String str) throws UnsupportedEncodingException {
		return new ByteArrayInputStream(str.getBytes("UTF-8"));
	}
}
