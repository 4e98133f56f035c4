/*
 * Keeps a data-source name per thread. getDBType returns null until setDBType runs on that thread,
 * and the value stays until it is overwritten.
 */
package org.bi.webbace.util.mybatis.datasouce;

/**
 * 当前线程使用的数据源标识
 * 
 */
public class DBContextHolder {

	private static final ThreadLocal<String> contextHolder = new ThreadLocal<String>();

	public static void setDBType(String dbType) {
		contextHolder.set(dbType);
	}

	public static String getDBType() {
		return contextHolder.get();
	}
}
