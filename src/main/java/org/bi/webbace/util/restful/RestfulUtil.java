/*
 * Calls a remote REST service at a base URL configured in InitParamUtil, through a caller-supplied
 * RestTemplate, and turns its JSON replies into beans: tenants for a user name, users for a
 * tenant, and database connection records for a tenant. getDBSourceByProject makes one call that
 * lists a tenant's service instances, then one call per instance for its access info. It keeps
 * only Greenplum, PostgreSQL, MySQL and Spark instances with complete credentials, and the private
 * helpers getJdbcUrl and getDBDriver give each kept instance its JDBC URL and driver class.
 * Exceptions from RestTemplate are not caught here and reach the caller.
 */
package org.bi.webbace.util.restful;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.DBInfoBean;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.RestTenantBean;
import org.bi.webbace.bean.RestUserBean;
import org.bi.webbace.util.InitParamUtil;
import org.springframework.web.client.RestTemplate;

/**
 * ocmanager平台rest接口调用
 * 
 */
public class RestfulUtil {
	private static Logger logger = LogManager.getLogger(RestfulUtil.class);
	/**
	 * 根据用户名获取工程信息
	 * @param restTemplate
	 * @param userName
	 * @return
	 */
	public static List<RestTenantBean> getProjectByStaff(RestTemplate restTemplate,String userName){
		// RestTemplate fills and URL-encodes the {userName} placeholder from the trailing
		// argument; the logged URL is built by plain concatenation only for display.
		final String url = InitParamUtil.CITIC_OC_REST_URL +"/ocmanager/v1/api/user/name/{userName}/tenants";
		logger.info("getProjectByStaff-url:"+ InitParamUtil.CITIC_OC_REST_URL +"/ocmanager/v1/api/user/name/"+ userName +"/tenants");
		List<RestTenantBean> resList = new ArrayList<RestTenantBean>();
		String retVal = restTemplate.getForObject(url, String.class,userName);
		logger.info("getProjectByStaff:"+retVal);
		// When parsing yields null the method returns an empty list rather than null.
		JSONArray jsonArray = JSON.parseArray(retVal);
		if(null != jsonArray){
			for(int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsob = jsonArray.getJSONObject(i);
				String id = jsob.getString("tenantId");
				String name = jsob.getString("tenantName");
				// The role name itself is stored as the bean's role id; no lookup turns it into an
				// id.
				String roleId = jsob.getString("roleName");
				RestTenantBean tenantBean = new RestTenantBean();
				tenantBean.setId(id);
				tenantBean.setName(name);
				tenantBean.setRoleId(roleId);
				resList.add(tenantBean);
			}
		}
		return resList;
	}
	
	
	/**
	 * 根据projectId获取DB信息
	 * @param restTemplate
	 * @param projectId
	 * @return
	 */
	public static List<DBInfoBean> getDBSourceByProject(RestTemplate restTemplate,String projectId){
		final String url = InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/{project}/service/instances";
		final String serverUrl = InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/{tenantId}/service/instance/{instanceName}/access/info";
		logger.info(String.format("getDBSourceByProject-url[%s]",InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/"+projectId+"/service/instances"));
		// First call lists the tenant's service instances, each giving the tenantId and
		// instanceName used to fill the per-instance access-info URL.
		String retVal = restTemplate.getForObject(url, String.class,projectId);//获取所有server的instanceName
        logger.info(String.format("getDBSourceByProject-retVal-1[%s]", retVal));
        List<DBInfoBean> dbList = new ArrayList<DBInfoBean>();//项目下所有的数据库信息
        JSONArray jsonArray = JSON.parseArray(retVal);
        if(null != jsonArray && jsonArray.size() > 0){
        	// Taken once before the loop, so every record built in one call carries the same
        	// creation time.
        	String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
        	for(int i = 0; i < jsonArray.size(); i++) {
        		JSONObject jsob = jsonArray.getJSONObject(i);
        		String tenantId = jsob.getString("tenantId");
        		String instanceName = jsob.getString("instanceName");
        		logger.info("tenantId:"+tenantId+" instanceName:"+instanceName);
        		logger.info(String.format("serverUrl[%s]", InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/"+ tenantId +"/service/instance/"+ instanceName +"/access/info"));
        		// retVal is reused here; the instance list was already parsed into jsonArray, so
        		// overwriting it loses nothing.
        		retVal = restTemplate.getForObject(serverUrl, String.class,tenantId,instanceName);
        		// String.valueOf keeps a null body from failing. The regex keeps the "password": "
        		// prefix and replaces the quoted value, escaped quotes included, with ******, so
        		// the access info can be logged without the password.
        		logger.info(String.format("getDBSourceByProject-retVal-2[%s]", String.valueOf(retVal).replaceAll("(\"password\"\\s*:\\s*\")(?:[^\"\\\\]|\\\\.)*", "$1******")));
        		// An empty reply, a reply that parses to null, or one without a spec object skips
        		// this instance.
        		if(!StringTools.isEmpty(retVal)){
        			JSONObject dbJsob = JSON.parseObject(retVal);
        			if(null == dbJsob){
        				continue;
        			}
        			String dbId = "";
        			String dbName = "";
        			String dbType = "";
        			String dbUrl = "";
        			String dbUser = "";
        			String dbPassword = "";
        			DBInfoBean dbBean = new DBInfoBean();
        			JSONObject mJsob = dbJsob.getJSONObject("metadata");
        			if(null != mJsob){
        				// A missing metadata object leaves dbName empty, and the completeness
        				// check below then rejects the instance.
        				dbName = mJsob.getString("name");
        			}
        			JSONObject specJsob = dbJsob.getJSONObject("spec");
        			if(null == specJsob){
        				continue;
        			}           			
        			JSONObject proJsob = specJsob.getJSONObject("provisioning");
        			if(null != proJsob){
        				// dbType stays empty when provisioning is missing, so the type filter
        				// below fails; reaching its body therefore means proJsob is non-null.
        				dbType = proJsob.getString("backingservice_name");
        			}
        			logger.info("dbType:"+dbType);
        			// Only these four backing services, compared case-insensitively, become
        			// records; any other type is dropped after the dbType log line.
        			if("Greenplum".equalsIgnoreCase(dbType) || "PostgreSQL".equalsIgnoreCase(dbType) || "Mysql".equalsIgnoreCase(dbType) || "Spark".equalsIgnoreCase(dbType)){
        				JSONObject paramJsob = proJsob.getJSONObject("parameters");
            			if(null != paramJsob){
            				dbId = paramJsob.getString("instance_id");
            			}
            			
            			// Spark takes its credentials from the first element of spec.binding, and
            			// only once status.phase is Bound; the other three types read
            			// provisioning.credentials instead.
            			if("Spark".equalsIgnoreCase(dbType)){
            				String status = "";
                			//Spark环境需要特殊处理
            				JSONObject statusJsob = dbJsob.getJSONObject("status");
            				if(null != statusJsob){
            					status = statusJsob.getString("phase");
            				}
            				// A missing status object leaves the phase empty, which is not Bound,
            				// so the instance is skipped.
            				if(!"Bound".equalsIgnoreCase(status)){
            					logger.error("spakr状态为："+status+",跳过处理！！");
            					continue;
            				}
            				JSONArray bindArray = specJsob.getJSONArray("binding");
            				if(null != bindArray && bindArray.size() > 0){
            					JSONObject bindJsob = bindArray.getJSONObject(0);
            					JSONObject credJsob = bindJsob.getJSONObject("credentials");
            					if(null != credJsob){
            						String host = credJsob.getString("host");
            						String port = credJsob.getString("port");
            						String name = credJsob.getString("name");
            						dbUrl = getJdbcUrl(dbType, host, port, name);
            						dbUser = credJsob.getString("username");//数据库username
            						dbPassword = credJsob.getString("password");//数据库password
            					}
            				}
            				
            			}else{
            				JSONObject credJsob = proJsob.getJSONObject("credentials");//用户名、密码
                			if(null != credJsob){
                				String host = credJsob.getString("host");
                				String port = credJsob.getString("port");
                				String name = credJsob.getString("name");
                				dbUrl = getJdbcUrl(dbType, host, port, name);
                				dbUser = credJsob.getString("username");//数据库username
                				dbPassword = credJsob.getString("password");//数据库password
                			}
            			}
            			
            			// The password is masked in this line, while the other fields are logged
            			// in full.
            			logger.info("dbId："+dbId+",dbName:"+ dbName+",dbType:"+ dbType+",dbUrl:"+ dbUrl+",dbUser:"+ dbUser+",dbPassword:"+ "******");
            			// Any empty field skips the instance. getJdbcUrl returns an empty string
            			// when host, port or name is missing, so incomplete credentials also end
            			// here.
            			if(StringTools.isEmpty(dbId) || StringTools.isEmpty(dbName) || StringTools.isEmpty(dbType) || StringTools.isEmpty(dbUrl) || StringTools.isEmpty(dbUser) || StringTools.isEmpty(dbPassword)){
            				logger.error("数据库连接信息不完整！跳过！！！");
        					continue;
        				}
            			
            			// getDBDriver matches the same names as the type filter above, so for the
            			// four accepted types this lookup returns a class name and the empty check
            			// does not trigger.
            			String dbDriver = getDBDriver(dbType);
            			if(StringTools.isEmpty(dbDriver)){
        					logger.error("根据dbType:"+dbType+",查找不到对应当前驱动信息！！");
        					continue;
        				}
            			
            			//赋值
        				dbBean.setProId(projectId);//项目id
        				dbBean.setDbId(dbId);//数据库id
        				dbBean.setDbName(dbName);//数据库名称
        				dbBean.setDbType(dbType);//数据库类型
        				dbBean.setDbUrl(dbUrl);//数据库url
        				dbBean.setDbUser(dbUser);//数据库username
        				dbBean.setDbPassword(dbPassword);//数据库password
        				dbBean.setDbDriver(dbDriver);//数据库driver
        				dbBean.setAdminId("ADMIN");//创建人
        				dbBean.setAdminTime(dateTime);//创建时间
        				dbBean.setDbSchema("");//数据库schema
        				dbBean.setDbTableSpace("");//数据库TableSpace
        				logger.info("add DB:"+dbBean);
        				dbList.add(dbBean);
            		}
        		}
        	}
        }
		return dbList;
	}
	
	/** 
	 * 拼接url
	 * @param dbType
	 * @param host
	 * @param port
	 * @param name
	 * @return
	 */
	private static String getJdbcUrl(String dbType,String host,String port,String name){
		if(StringTools.isNotEmpty(host) && StringTools.isNotEmpty(port) && StringTools.isNotEmpty(name)){
			if("db2".equalsIgnoreCase(dbType)){
    			return "jdbc:db2://"+host+":"+port+"/"+name;
    		}else if("postgresql".equalsIgnoreCase(dbType) || "greenplum".equalsIgnoreCase(dbType)){
    			return "jdbc:postgresql://"+host+":"+port+"/"+name;
    		}else if("mysql".equalsIgnoreCase(dbType)){
    			return "jdbc:mysql://"+host+":"+port+"/"+name;
    		}else if("hive".equalsIgnoreCase(dbType)){
    			return "jdbc:hive2://"+host+":"+port+"/"+name;
    		}else if("spark".equalsIgnoreCase(dbType)){
    			return "jdbc:hive2://"+host+":"+port+"/"+name;
    		}else if("oracle".equalsIgnoreCase(dbType)){
    			return "jdbc:oracle:thin:@"+host+":"+port+":"+name;
    		}
		}
		
		return "";
	}
	/**
	 * 获取当前的数据库驱动信息
	 * @param dbType
	 * @return
	 */
	private static String getDBDriver(String dbType){
		if("db2".equalsIgnoreCase(dbType)){
			return "com.ibm.db2.jcc.DB2Driver";
		}else if("postgresql".equalsIgnoreCase(dbType) || "greenplum".equalsIgnoreCase(dbType)){
			return "org.postgresql.Driver";
		}else if("mysql".equalsIgnoreCase(dbType)){
			return "com.mysql.jdbc.Driver";
		}else if("hive".equalsIgnoreCase(dbType)){
			return "org.apache.hive.jdbc.HiveDriver";
		}else if("spark".equalsIgnoreCase(dbType)){
			return "org.apache.hive.jdbc.HiveDriver";
		}else if("oracle".equalsIgnoreCase(dbType)){
			return "oracle.jdbc.driver.OracleDriver";
		}
		return "";
	}
	
	/**
	 * 根据projectId获取员工信息
	 * @param restTemplate
	 * @param projectId
	 * @return
	 */
	public static List<RestUserBean> getStaffByProject(RestTemplate restTemplate,String projectId){
		final String url = InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/{project}/users";
		logger.info("getStaffByProject-url:"+InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/"+projectId+"/users");
		String retVal = restTemplate.getForObject(url, String.class,projectId);
		logger.info("getStaffByProject-retVal:"+retVal);
		JSONArray jsonArray = JSON.parseArray(retVal);
		List<RestUserBean> resList = new ArrayList<RestUserBean>();
		if(null != jsonArray){
			for(int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsob = jsonArray.getJSONObject(i);
				// A missing userId or userName key yields a bean with a null field; the element is
				// still added, not skipped.
				String userId = jsob.getString("userId");
				String userName = jsob.getString("userName");
				RestUserBean userBean = new RestUserBean();
				userBean.setUserID(userId);
				userBean.setUserName(userName);
				resList.add(userBean);
			}
		}
		
		return resList;
	}
	
	
	/**
	 * Manual check that takes the base URL as args[0] and fails with
	 * ArrayIndexOutOfBoundsException when no argument is given. Unlike getProjectByStaff, it looks
	 * tenants up by user id rather than by name and only prints each tenant's id, name and role.
	 */
	public static void main(String[] args){
		System.out.println("start............");
		String staffId = "00000000-0000-0000-0000-000000000000";
		RestTemplate restTemplate = new RestTemplate();
		
		final String url = args[0] + "/ocmanager/v1/api/user/id/{staffId}/tenants";//args[0]为ocmanager地址，如http://127.0.0.1:18081
		String retVal = restTemplate.getForObject(url, String.class,staffId);
		System.out.println("getProjectByStaff:"+retVal);
		JSONArray jsonArray = JSON.parseArray(retVal);
		if(null != jsonArray){
			for(int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsob = jsonArray.getJSONObject(i);
				String id = jsob.getString("tenantId");
				String name = jsob.getString("tenantName");
				String roleId = jsob.getString("roleName");
				System.out.println(String.format("id[%s],name[%s],roleId[%s]",id,name,roleId));
			}
		}
	}

}
