/*
 * At servlet start-up this builds the SQL session factory, passes its pooled data source to
 * StorageDBUtil, creates a Redis pool from redis.properties under the web root's
 * WEB-INF/classes/config, then starts background services by reflection. WebMain is always
 * attempted, and APPMain is attempted only when InitParamUtil.IS_START_APP is not 0. Errors in the
 * database or service steps are logged and swallowed, so init never throws. initRedisPool catches
 * its own errors, so a Redis failure does not stop the services from starting.
 */
package org.bi.webbace.util.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.db.StorageDBUtil;
import org.bi.mydbcp.session.SqlSessionFactoryBuilder;
import org.bi.redis.RedisConfigBean;
import org.bi.redis.RedisManage;
import org.bi.util.StringTools;
import org.bi.webbace.util.ClassUtil;
import org.bi.webbace.util.InitParamUtil;

/**
 * <p>加载后台监控服务</p>
 */
public class FinalLoadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	
	
	/** 后台管理服务主类 */
	private final String APP_MAIN = "org.bi.manage.app.APPMain";
	/** 后台监控服务主类 */
	private final String WEB_MAIN = "org.bi.manage.app.WebMain";
	
	private Logger logger = LogManager.getLogger(this.getClass());

	/**
	 * @throws ServletException
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() throws ServletException {
		System.out.println("============开始加载FinalLoadServlet============");
		logger.info("开始加载FinalLoadServlet");
		//初始化sqlsessionfactory
		try {
			// If this or the data-source step throws, the Redis and service steps are skipped, and
			// only the log entry below records it.
			SqlSessionFactoryBuilder.build();
			//初始化mydbcp pool连接
			StorageDBUtil.initMyDBCP(SqlSessionFactoryBuilder.getPooledDataSource());
			//初始化redis连接池
			initRedisPool();
			//加载后台监控服务
			startAppMain();
		} catch (Exception e) {
			logger.error("加载后台监控服务失败", e);
		}
		logger.info("加载FinalLoadServlet结束。");
		System.out.println("============加载FinalLoadServlet结束。==========");
	}
	
	
	/**
	 * <p>初始化REDIS连接池</p>
	 */
	public void initRedisPool() {
		logger.info("开始初始化Redis连接池信息。");
		Properties pro = null;
		RedisConfigBean configBean = null;
		InputStream inputStream = null;
		try{
			ServletConfig config = getServletConfig();
			String sWebPath = config.getServletContext().getRealPath("/");
			// Trims a trailing separator before "/WEB-INF/..." is appended, so "/opt/app/" becomes
			// "/opt/app" rather than producing a doubled separator.
			if (sWebPath.endsWith(File.separator)) {
				sWebPath = sWebPath.substring(0, sWebPath.length() - 1);
			}
			inputStream = new FileInputStream(sWebPath+"/WEB-INF/classes/config/redis.properties");
			pro=new Properties();
			pro.load(inputStream);
			configBean = new RedisConfigBean();
			// Each numeric setting hands StringTools a fallback value: 100, 20, 5000 ms, port 6379
			// and database 0.
			configBean.setMaxTotal(StringTools.convertIntoInt(pro.getProperty("redis.pool.maxTotal"), 100));
			configBean.setMaxIdle(StringTools.convertIntoInt(pro.getProperty("redis.pool.maxIdle"), 20));
			configBean.setMaxWaitMillis(StringTools.convertIntoLong(pro.getProperty("redis.pool.maxWaitMillis"), 5000L));
			configBean.setHost(pro.getProperty("redis.ip"));
			configBean.setPort(StringTools.convertIntoInt(pro.getProperty("redis.port"), 6379));
			configBean.setDatabase(StringTools.convertIntoInt(pro.getProperty("redis.database"), 0));
			// Auth is enabled only when the value is "true" in any letter case, so a missing
			// property means no auth.
			configBean.setAuthFlag("true".equalsIgnoreCase(pro.getProperty("redis.auth")));
			configBean.setPassword(pro.getProperty("redis.password"));
			RedisManage.createPool(configBean);			
			logger.info("Redis连接池信息初始化完毕！");
		}catch(Exception e){
			// Only the exception's string form is logged, and nothing propagates, so init still
			// goes on to startAppMain.
			logger.error("初始化Redis连接池信息时出现错误："+e);
		}finally{
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (Exception e2) {
					logger.error("error:",e2);
				}
				inputStream = null;
			}
		}
	}
	
	/**
	 * <p>加载后台监控服务</p>
	 * @throws Exception
	 */
	private void startAppMain() throws Exception {
		logger.info("开始加载后台监控服务...");
		// Checking first means a missing class is logged instead of making Class.forName throw.
		boolean flag = ClassUtil.classExist(WEB_MAIN);
		if(flag) {
			Class<?> c = Class.forName(WEB_MAIN);
			Method m = c.getMethod("start");
			// "start" is looked up with no parameters. The Class object is passed as the target,
			// which reflection ignores for a static method.
			m.invoke(c);
			logger.info("后台监控服务加载完毕。");
		} else {
			logger.error("后台监控服务不存在！");
		}
		// This flag only gates APPMain, because WebMain has already been handled above. A value of
		// 0 returns here.
		if(0==InitParamUtil.IS_START_APP) {
			logger.info("不是管理后台，不加载后台监控服务，跳过！");
			return;
		}
		logger.info("开始加载后台管理服务...");
		flag = ClassUtil.classExist(APP_MAIN);
		if(flag) {
			Class<?> c = Class.forName(APP_MAIN);
			Method m = c.getMethod("start");
			m.invoke(c);
			logger.info("后台管理服务加载完毕。");
		} else {
			logger.error("后台监控服务不存在！");
		}
	}
}
