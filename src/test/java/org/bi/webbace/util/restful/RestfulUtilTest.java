/*
 * Runs RestfulUtil against a stub HTTP server that serves canned JSON from ROUTES by request path,
 * turning single quotes into double quotes, and answers 404 with {} for any other path. The REST
 * base URL setting points at the stub for the whole class and is restored afterwards. The tests
 * cover a user's tenants, a tenant's users, a failing lookup, and the data sources built from a
 * tenant's service instances, including which instances are left out and how the password appears
 * in the log.
 */
package org.bi.webbace.util.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.bi.bace.DBInfoBean;
import org.bi.webbace.WebTestSupport;
import org.bi.webbace.bean.RestTenantBean;
import org.bi.webbace.bean.RestUserBean;
import org.bi.webbace.util.InitParamUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.client.RestTemplate;

import com.sun.net.httpserver.HttpServer;

public class RestfulUtilTest {

	private static final String API = "/ocmanager/v1/api";
	/**
	 * These are the shared connection credentials; variants swap the port or drop the password.
	 */
	private static final String CREDS = "'credentials':{'host':'db.local','port':'5432','name':'dw','username':'etl','password':'pw'}";
	/**
	 * Maps each path to a body; it is filled before the server starts and only read afterwards.
	 */
	private static final Map<String, String> ROUTES = new HashMap<String, String>();
	private static HttpServer server;
	private static String restUrl;

	/**
	 * Registers an access-info body for an instance of tenant t1 with instance_id name-1, for
	 * example pg-1. provisioning is appended inside spec.provisioning and rest inside spec, so
	 * rest can close spec and open a status object.
	 */
	private static void instance(String name, String type, String provisioning, String rest) {
		ROUTES.put(API + "/tenant/t1/service/instance/" + name + "/access/info", "{'metadata':{'name':'" + name
				+ "'},'spec':{'provisioning':{'backingservice_name':'" + type + "','parameters':{'instance_id':'" + name + "-1'}"
				+ provisioning + "}" + rest + "}}");
	}

	@BeforeClass
	public static void start() throws Exception {
		ROUTES.put(API + "/user/name/alice/tenants", "[{'tenantId':'t1','tenantName':'BI','roleName':'admin'},{'tenantId':'t2','tenantName':'ETL','roleName':'member'}]");
		ROUTES.put(API + "/tenant/t1/users", "[{'userId':'u1','userName':'alice'},{'userId':'u2','userName':'bob'}]");
		ROUTES.put(API + "/tenant/t1/service/instances", "[{'tenantId':'t1','instanceName':'pg'},{'tenantId':'t1','instanceName':'my'},"
				+ "{'tenantId':'t1','instanceName':'sp'},{'tenantId':'t1','instanceName':'incomplete'},{'tenantId':'t1','instanceName':'unbound'},"
				+ "{'tenantId':'t1','instanceName':'kafka'}]");
		// pg and my carry credentials in provisioning, and sp carries them in a Bound binding;
		// incomplete lacks the password, unbound is Pending, and kafka has a type the test expects
		// to be skipped.
		instance("pg", "PostgreSQL", "," + CREDS, "");
		instance("my", "Mysql", "," + CREDS.replace("5432", "3306"), "");
		instance("sp", "Spark", "", ",'binding':[{" + CREDS.replace("5432", "10000") + "}]},'status':{'phase':'Bound'");
		instance("incomplete", "PostgreSQL", "," + CREDS.replace(",'password':'pw'", ""), "");
		instance("unbound", "Spark", "", ",'binding':[{" + CREDS + "}]},'status':{'phase':'Pending'");
		instance("kafka", "Kafka", "," + CREDS, "");
		server = WebTestSupport.serve(exchange -> {
			String body = ROUTES.get(exchange.getRequestURI().getPath());
			// Single quotes keep the Java literals readable; they become JSON double quotes here.
			byte[] bytes = (null == body ? "{}" : body.replace('\'', '"')).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(null == body ? 404 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		// The setting is saved so that stop() can restore it.
		restUrl = InitParamUtil.CITIC_OC_REST_URL;
		InitParamUtil.CITIC_OC_REST_URL = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		InitParamUtil.CITIC_OC_REST_URL = restUrl;
		server.stop(0);
	}

	@Test
	public void tenantsOfAUser() {
		List<RestTenantBean> tenants = RestfulUtil.getProjectByStaff(new RestTemplate(), "alice");
		assertEquals(2, tenants.size());
		// The order of the JSON array is kept, so the second tenant is t2 with role member.
		assertEquals("t2", tenants.get(1).getId());
		assertEquals("ETL", tenants.get(1).getName());
		assertEquals("member", tenants.get(1).getRoleId());
	}

	@Test
	public void usersOfAProject() {
		List<RestUserBean> users = RestfulUtil.getStaffByProject(new RestTemplate(), "t1");
		assertEquals(2, users.size());
		assertEquals("u2", users.get(1).getUserID());
		assertEquals("bob", users.get(1).getUserName());
	}

	/**
	 * The unknown tenant's path has no route, so the stub's 404 surfaces as NotFound.
	 */
	@Test(expected = org.springframework.web.client.HttpClientErrorException.NotFound.class)
	public void unknownProjectFails() {
		RestfulUtil.getStaffByProject(new RestTemplate(), "t9");
	}

	@Test
	public void dbSourcesSkipIncompleteUnboundAndUnknownInstances() {
		StringWriter log = new StringWriter();
		// A temporary appender on RestfulUtil's logger captures its output, so the test can check
		// that the password shows as ****** and the real value never appears.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(RestfulUtil.class).addAppender(appender);
		List<DBInfoBean> dbs = RestfulUtil.getDBSourceByProject(new RestTemplate(), "t1");
		Logger.getLogger(RestfulUtil.class).removeAppender(appender);
		assertTrue(log.toString(), log.toString().contains("\"password\":\"******\"") && !log.toString().contains("\"pw\""));
		List<String> found = new ArrayList<String>();
		for (DBInfoBean db : dbs) {
			found.add(db.getDbId() + " " + db.getDbName() + " " + db.getDbType() + " " + db.getDbUrl() + " " + db.getDbDriver());
		}
		assertEquals("[pg-1 pg PostgreSQL jdbc:postgresql://db.local:5432/dw org.postgresql.Driver,"
				+ " my-1 my Mysql jdbc:mysql://db.local:3306/dw com.mysql.jdbc.Driver,"
				+ " sp-1 sp Spark jdbc:hive2://db.local:10000/dw org.apache.hive.jdbc.HiveDriver]", found.toString());
		assertEquals("t1", dbs.get(0).getProId());
		assertEquals("etl", dbs.get(0).getDbUser());
		// Only the log output is masked; the bean keeps the real password.
		assertEquals("pw", dbs.get(0).getDbPassword());
	}
}
