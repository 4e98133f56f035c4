package org.bi.util;

/**
 * 系统常量
 */
public class Constant {

	/** 认证文件目录 */
	public static String AUTH_PATH = null;

	/** 认证用户 */
	public static String AUTH_USERPRINCIPAL = null;

	/** 网络类型 */
	public static String NET_TYPE = null;

	/** 是否认证 */
	public static int IS_AUTH = 0;
}
