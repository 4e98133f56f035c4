/*
 * Builds log ids from a timestamp and a counter, and random ids from a UUID with its hyphens
 * removed.
 */
package org.bi.util;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 唯一编码生成类
 */
public class UniqueCodeUtil {

	private static final AtomicLong SEQ = new AtomicLong();

	/**
	 * 访问日志编码：时间戳加序号
	 */
	public static String getLogId() {
		// The id is 17 timestamp digits plus a six-digit counter that wraps, so the 1,000,001st
		// call ends in 000001.
		return DateUtil.getToday("yyyyMMddHHmmssSSS") + String.format("%06d", SEQ.incrementAndGet() % 1000000);
	}

	public static String getRandomUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
