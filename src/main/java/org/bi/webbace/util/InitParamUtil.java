/*
 * Reads InitParam.properties from the web application's WEB-INF/classes/config folder and copies
 * its values into public static fields here and in Constant, where other classes read them. All
 * the work happens in the constructor, so these fields hold their declared defaults until an
 * instance is built with the deployment path. Any exception is logged and swallowed. Fields
 * assigned before the failing read keep their new values, and later ones keep their defaults.
 */
package org.bi.webbace.util;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.Constant;
import org.bi.util.StringTools;

/**
 * 初始化系统参数配置文件中数据
 * 
 *
 */
public class InitParamUtil {
	
	private Logger logger=LogManager.getLogger(this.getClass());
	
	public static  String  RES_PATH =null;			// 部署在static服务器上的路径（相对于web部署路径）
	
	public static  String  WEB_PATH =null;	// 可访问的前端路径（相对于服务器根目录)
	
	public static  String  REAL_WEB_PATH =null;	// 服务器端根目录路径（绝对路径）
	/**
	 * 运行模式
	 */
	public static  String  RUN_MODE;
	
	/**
	 * 是否允许同一个链接帐号重复登陆
	 */
	
	public static  int REPEAT_LOGIN = 1;	// 是否允许重复登陆
	
	/**
	 * 是否开启后台定时任务
	 */
	public static  int IS_START_APP = 0;	// 是否开启后台定时任务
	
	/**
	 * 公司标识
	 */
	public static  int COMPANY = 1;
	
	/**
	 * 请求发布类型
	 */
	public static  int PUBLISH_TYPE = 0;
	
	public static  int URL_NAVIGATION_NUM= 0;
	
	public static  int URL_INFO_NUM= 0;
	
	public static String  LOCAL_IP_PORT=null;     // 本机地址
	
	public static String  TARGET_END_POINT=null;	// 前置端节点路径
	
	public static String  TARGET_END_POINT_INNER=null;	// 前置端节点内网路径
	
	public static String  IS_LOG_PUSH_ON="0";
	
	public static String  LOG_SERVICE_ADDRESS=null;
	
	public static String  LOG_SERVICE_NAMESPACE=null;
	
	public static String  LOG_SERVICE_METHOD=null;
	
	public static String  LOGO_URL=null;
	
	public static String 	CITIC_OC_REST_URL = "10.247.33.82:8080";
	
	public InitParamUtil(String path,String initFilePath)
	{
		try {
			System.out.println(path);
			logger.info("初始化--> WEBAPP路径 : "+path);
			// 构建初始化配置文件路径
			String intiParamFile = path + File.separator
										+ "WEB-INF" + File.separator
										+ "classes" + File.separator
										+ "config" + File.separator 
										+ "InitParam.properties";
			// With path /opt/app and a / separator, the file read is
			// /opt/app/WEB-INF/classes/config/InitParam.properties. If that file cannot be loaded,
			// the constructor below throws and none of the assignments run.
			logger.info("初始化--> 配置文件相对路径 : "+intiParamFile);
			//读取配置文件
			Configuration config = new PropertiesConfiguration(intiParamFile);
			CITIC_OC_REST_URL ="http://"+ config.getString("CITIC_OC_REST_URL");
			logger.info("初始化--> CITIC_OC_REST_URL: "+CITIC_OC_REST_URL );
			// 部署在static服务器上的路径
			String resPath =  config.getString("resPath");
			// 如果在 InitParam.properties 中未定义部署在static服务器上的路径，则默认直接部署在web服务器上
			if (StringTools.isEmpty(resPath)){
				// WEB_PATH is never assigned in this class, so this fallback uses whatever was
				// stored there before construction. Null, empty or "/" all give an empty RES_PATH.
				if(StringTools.isEmpty(WEB_PATH)|| "/".equals(WEB_PATH)){
					resPath = "";
				}else{
					resPath=WEB_PATH;
				}
			}
			RES_PATH=resPath;
			RUN_MODE=config.getString("runMode");
			// RequestUrlUtil compares this with "1" to decide whether visits are pushed. A missing
			// key stores null, which counts as off.
			IS_LOG_PUSH_ON =config.getString("IS_LOG_PUSH_ON");
			LOG_SERVICE_ADDRESS =config.getString("LOG_SERVICE_ADDRESS");
			LOG_SERVICE_NAMESPACE =config.getString("LOG_SERVICE_NAMESPACE");
			LOG_SERVICE_METHOD =config.getString("LOG_SERVICE_METHOD");
			LOGO_URL =config.getString("LOGO_URL");
			if(LOGO_URL!=null){
				LOGO_URL =LOGO_URL.trim();
			}
			REPEAT_LOGIN=StringTools.convertIntoInt(config.getString("repeatLogin"),1);
			// Commons Configuration's getInt throws NoSuchElementException for an absent key. A
			// missing isStartApp, company, publishType or URL_* key therefore ends the assignments
			// early through the catch below, while repeatLogin goes through StringTools instead.
			IS_START_APP =config.getInt("isStartApp");
			COMPANY =config.getInt("company");
			PUBLISH_TYPE=config.getInt("publishType");
			logger.info("初始化--> 服务运行模式: "+RUN_MODE);
			TARGET_END_POINT=config.getString("targetEndPoint");
			logger.info("初始化--> TARGET_END_POINT: "+TARGET_END_POINT);
			TARGET_END_POINT_INNER=config.getString("targetEndPoint_inner");
			logger.info("初始化--> TARGET_END_POINT_INNER: "+TARGET_END_POINT_INNER);
			LOCAL_IP_PORT=config.getString("loacalIpAndPort");
			logger.info("初始化--> LOCAL_IP_PORT: "+LOCAL_IP_PORT);
			URL_NAVIGATION_NUM=config.getInt("URL_NAVIGATION_NUM");
			logger.info("初始化--> URL_NAVIGATION_NUM: "+URL_NAVIGATION_NUM);
			URL_INFO_NUM=config.getInt("URL_INFO_NUM");
			logger.info("初始化--> URL_INFO_NUM: "+URL_INFO_NUM);
			// Built from the deployment path, not from the file: /opt/app gives
			// /opt/app/WEB-INF/classes/auth.
			Constant.AUTH_PATH=path + File.separator
					+ "WEB-INF" + File.separator
					+ "classes" + File.separator
					+ "auth" ;
			logger.info("初始化--> AUTH_PATH: "+Constant.AUTH_PATH);
			Constant.AUTH_USERPRINCIPAL=config.getString("AUTH_USERPRINCIPAL");
			logger.info("初始化--> AUTH_USERPRINCIPAL: "+Constant.AUTH_USERPRINCIPAL);
			String isAuth = config.getString("IS_AUTH");
			// Constant.IS_AUTH changes only when the key has text. A non-numeric value throws
			// NumberFormatException, and then NET_TYPE is never read.
			if(StringTools.isNotEmpty(isAuth)){
				Constant.IS_AUTH = Integer.valueOf(isAuth);
			}
			Constant.NET_TYPE = config.getString("net_type");
			logger.info("初始化--> NET_TYPE: "+Constant.NET_TYPE);
		} catch (Exception e) {
			logger.error("初始化系统配置文件时出现错误："+e);
		}
	}

	
}
