/*
 * Static helpers that check form input with regular expressions and turn leave-form time strings
 * into comparisons, day counts and duration text. Times are shown to the minute with DATE_PATTERN,
 * but CompareTime, getTwoTimeDays and getTwoTimeTotal parse TIME_PATTERN, so callers append ":00"
 * first. Every call builds its own SimpleDateFormat, so no formatter is shared between threads.
 * getTwoTimeTotal passes its minute count on to getTimeTotal.
 */
package com.jalnovia.ha.comm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 校验与时间工具
 */
public class ToolUtils {

	// 请假单时间字段的格式（到分钟）
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm";
	// 比较与计算用的格式：调用处在分钟后补 ":00"
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 字符串为空：null 或 ""
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 全是特殊字符：不含任何字母或数字时返回 true（密码校验）
	 */
	public static boolean isCharacter(String str) {
		// The "+" needs at least one character, so "" gives false. "!!!!!!" gives true and "ab!!"
		// gives false.
		return str.matches("[^a-zA-Z0-9]+");
	}

	/**
	 * 真实姓名：2 到 10 个汉字
	 */
	public static boolean isRealName(String str) {
		return str.matches("[\u4e00-\u9fa5]{2,10}");
	}

	/**
	 * 手机号：1 开头、第二位 3-9 的 11 位数字
	 */
	public static boolean isMobileNumber(String str) {
		// "12345678901" fails because its second digit is 2.
		return str.matches("1[3-9]\\d{9}");
	}

	/**
	 * 邮箱：名称@域名，域名至少两段
	 */
	public static boolean isMail(String str) {
		return str.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat(DATE_PATTERN).format(new Date());
	}

	/**
	 * 一天后的此刻，格式 yyyy-MM-dd HH:mm
	 */
	public static String getCurrentAfterDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		return new SimpleDateFormat(DATE_PATTERN).format(calendar.getTime());
	}

	/**
	 * 比较两个时间（yyyy-MM-dd HH:mm:ss）：time1 早于 time2 返回 -1，相同返回 0，晚于返回 1。
	 * time2 为空时与当前时间比较；当前时间取到分钟，与请假单字段同一精度，所以本分钟不算早于当前时间。
	 * 无法解析（如字段为空）时返回 -1：空字段已有自己的提示，不被“开始时间不能大于结束时间”覆盖。
	 */
	public static int CompareTime(String time1, String time2) {
		if (isEmpty(time2)) {
			time2 = getCurrentDate() + ":00";
		}
		SimpleDateFormat sf = new SimpleDateFormat(TIME_PATTERN);
		try {
			return sf.parse(time1).compareTo(sf.parse(time2));
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * 两个时间（yyyy-MM-dd HH:mm:ss）相隔的天数，不足一天按一天算，
	 * 所以大于 15 即超过 15×24 小时。无法解析时返回 0
	 */
	public static int getTwoTimeDays(String time1, String time2) {
		SimpleDateFormat sf = new SimpleDateFormat(TIME_PATTERN);
		try {
			long diff = sf.parse(time2).getTime() - sf.parse(time1).getTime();
			long dayMillis = 24L * 60 * 60 * 1000;
			// Rounds up. A gap of 15 days and 1 minute gives (15×86400000 + 60000 + 86399999) /
			// 86400000 = 16, and exactly 15 days gives 15. An end one hour before the start gives
			// 0, because long division truncates toward zero.
			return (int) ((diff + dayMillis - 1) / dayMillis);
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 两个时间（yyyy-MM-dd HH:mm:ss）之间的时长，格式同 getTimeTotal(分钟数, 0)
	 */
	public static String getTwoTimeTotal(String time1, String time2) throws ParseException {
		SimpleDateFormat sf = new SimpleDateFormat(TIME_PATTERN);
		// Only whole minutes are counted, and leftover seconds are dropped. Unlike the two methods
		// above, a parse failure is thrown to the caller.
		long minutes = (sf.parse(time2).getTime() - sf.parse(time1).getTime()) / (60 * 1000);
		return getTimeTotal(String.valueOf(minutes), 0);
	}

	/**
	 * 把分钟数写成时长文字：
	 * type 0 请假时长，如 "1天4小时30分钟"（为 0 的单位省略）；
	 * type 1 剩余时间，如 "2天3时15分"；
	 * type 2 已过时间，只取最大的单位，如 "3小时"（后接“前申请”）
	 */
	public static String getTimeTotal(String time, int type) {
		// Any type other than 1 or 2 uses the type 0 format below, and a non-numeric string makes
		// Long.parseLong throw. Example: "1710" gives day 1, hour (1710 − 1440) / 60 = 4 and
		// minute 30.
		long total = Long.parseLong(time.trim());
		long day = total / (24 * 60);
		long hour = total % (24 * 60) / 60;
		long minute = total % 60;
		if (type == 1) {
			return day + "天" + hour + "时" + minute + "分";
		}
		if (type == 2) {
			if (day > 0) {
				return day + "天";
			}
			return hour > 0 ? hour + "小时" : minute + "分钟";
		}
		String result = "";
		if (day > 0) {
			result += day + "天";
		}
		if (hour > 0) {
			result += hour + "小时";
		}
		// The empty check makes a total of 0 come out as "0分钟" instead of "".
		if (minute > 0 || result.equals("")) {
			result += minute + "分钟";
		}
		return result;
	}
}
