/*
 * Runs the web module's data calls from the command line. It parses key=value arguments, starts
 * the Spring context, builds the system pool and hands it to StorageDBUtil. It then prints tree
 * and area data and, when asked, REST results. build and initMyDBCP run first so the pool exists
 * before ViewDataUitl is called.
 */
package org.bi.webbace.example;

import java.io.InputStream;
import java.util.Properties;

import org.bi.db.StorageDBUtil;
import org.bi.mydbcp.session.SqlSessionFactoryBuilder;
import org.bi.webbace.bean.TreeParmaBean;
import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.ViewDataUitl;
import org.bi.webbace.util.restful.RestfulUtil;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.client.RestTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 示例：如web应用一样加载Spring根上下文、初始化存储库连接池，输出树数据、地区数据及ocmanager接口结果。
 * 参数为key=value：companyId、userId、dimId、searchText、clickDimId、clickCode、filterType（树与地区），
 * userName、projectId（ocmanager，地址取config/InitParam.properties的CITIC_OC_REST_URL）。
 */
public class WebbaceExample {

	public static void main(String[] args) throws Exception {
		JSONObject argMap = new JSONObject();
		for (String arg : args) {
			// Splits at the first '=', so values may themselves contain '=', and an argument
			// without '=' makes substring throw.
			argMap.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("spring/applicationContext.xml");
		SqlSessionFactoryBuilder.build();
		StorageDBUtil.initMyDBCP(SqlSessionFactoryBuilder.getPooledDataSource());
		// fastjson maps matching keys onto TreeParmaBean fields and ignores others such as
		// userName.
		System.out.println("getTreeData: " + ViewDataUitl.getTreeData(argMap.toJavaObject(TreeParmaBean.class)));
		System.out.println("getAreaData: " + ViewDataUitl.getAreaData(argMap.toJavaObject(TreeParmaBean.class)));

		Properties param = new Properties();
		try (InputStream in = WebbaceExample.class.getClassLoader().getResourceAsStream("config/InitParam.properties")) {
			param.load(in);
		}
		InitParamUtil.CITIC_OC_REST_URL = "http://" + param.getProperty("CITIC_OC_REST_URL");
		RestTemplate restTemplate = new RestTemplate();
		// Each REST call runs only when its argument was given.
		if (argMap.containsKey("userName")) {
			System.out.println("getProjectByStaff: " + JSON.toJSONString(RestfulUtil.getProjectByStaff(restTemplate, argMap.getString("userName"))));
		}
		if (argMap.containsKey("projectId")) {
			String projectId = argMap.getString("projectId");
			System.out.println("getDBSourceByProject: " + JSON.toJSONString(RestfulUtil.getDBSourceByProject(restTemplate, projectId)));
			System.out.println("getStaffByProject: " + JSON.toJSONString(RestfulUtil.getStaffByProject(restTemplate, projectId)));
		}
		context.close();
	}
}
