/*
 * Reports whether text parses as a date under the given SimpleDateFormat pattern, by trying the
 * parse and turning a ParseException into false.
 */
package com.ixtalix.ha.comm.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断文字是否是日期
 */
public class JudgeDate {

	/**
	 * 文字能按 pattern 解析为日期时返回 true
	 */
	public static boolean isDate(String date, String pattern) {
		try {
			new SimpleDateFormat(pattern).parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
