/*
 * Provides blank checks and lenient number parsing for strings.
 */
package org.bi.util;

/**
 * 字符串工具类
 */
public class StringTools {

	/**
	 * 字符串是否为空（null或只含空白）
	 */
	public static boolean isEmpty(String str) {
		return null == str || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 转换为int，为空或不是数字时返回默认值
	 */
	public static int convertIntoInt(String str, int defaultValue) {
		// Any failure returns defaultValue. Null input throws inside the try, "1.5" is not an
		// integer and "3000000000" overflows int, while " 12 " parses to 12 after trim.
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 转换为long，为空或不是数字时返回默认值
	 */
	public static long convertIntoLong(String str, long defaultValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
