/*
 * Checks user input: blank strings, and eleven-digit numbers that start with an allowed prefix.
 */
package com.fennozo.ematchbizdriver.util;

/**
 * 输入校验
 */
public class ValidateUtil {

	/**
	 * null, or only white space
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 11位手机号码，且以所给号段之一开头
	 * 
	 * @param msisdn
	 * @param prefixes 以逗号分隔的号段，如"13,15,18"
	 */
	public static boolean isMsisdn11(String msisdn, String prefixes) {
		if (msisdn == null || !msisdn.matches("\\d{11}")) {
			return false;
		}
		// Example: eleven digits starting 15 pass with "13,15,18". Empty entries, as from ",,",
		// are skipped.
		for (String prefix : prefixes.split(",")) {
			if (prefix.length() > 0 && msisdn.startsWith(prefix.trim())) {
				return true;
			}
		}
		return false;
	}
}
