/*
 * Checks whether classes can be loaded, and at startup forces a fixed list of classes to load and
 * run their static initializers.
 */
package org.bi.webbace.util;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 类加载工具类
 */
public class ClassUtil {

	private static Logger logger = LogManager.getLogger(ClassUtil.class);

	/** 启动时由web应用的classloader加载并初始化的静态类 */
	private static final String[] STATIC_CLASSES = { "org.bi.webbace.util.ConcurrentVisit",
			"org.bi.webbace.util.RequestUrlUtil", "org.bi.webbace.util.VisitLoggerUtil" };

	/**
	 * 判断类是否存在
	 */
	public static boolean classExist(String className) {
		try {
			Class.forName(className);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * 加载并初始化静态类
	 */
	public static void initStatic() throws ClassNotFoundException {
		for (String className : STATIC_CLASSES) {
			// initialize=true runs static initializers now; the first class that cannot be found
			// throws and stops the loop.
			Class.forName(className, true, ClassUtil.class.getClassLoader());
			logger.info("加载类：" + className);
		}
	}
}
