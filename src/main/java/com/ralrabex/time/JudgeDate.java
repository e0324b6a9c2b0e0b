/*
 * Returns true when the pattern parses str; any exception, including an invalid pattern, gives
 * false.
 */
package com.ralrabex.time;

import java.text.SimpleDateFormat;

/**
 * 判断字符串是否符合日期格式
 */
public class JudgeDate {

	public static boolean isDate(String str, String pattern) {
		try {
			new SimpleDateFormat(pattern).parse(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
