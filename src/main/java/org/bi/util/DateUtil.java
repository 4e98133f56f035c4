/*
 * Formats the current time by a caller-given SimpleDateFormat pattern, creating a fresh formatter
 * on each call.
 */
package org.bi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 按格式返回当前时间
	 */
	public static String getToday(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
