/*
 * Checks that the web app's start-up code has filled static parameters, servlet context
 * attributes, a Redis connection and storage database pools, and that DockerUtil rewrites config
 * files from environment variables. WebTestSupport.init runs once before the tests, and each test
 * reads the static state it leaves behind. The Docker test also starts a second JVM that runs main
 * on another webapp copy.
 */
package org.bi.webbace.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.redis.RedisManage;
import org.bi.webbace.WebTestSupport;
import org.bi.webbace.util.DockerUtil;
import org.bi.webbace.util.InitParamUtil;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServletStartTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestSupport.init();
	}

	@Test
	public void initInfoServletLoadsParamsAndContextAttributes() {
		assertEquals("http://127.0.0.1:18081", InitParamUtil.CITIC_OC_REST_URL);
		assertEquals(0, InitParamUtil.REPEAT_LOGIN);
		assertEquals("dev", InitParamUtil.RUN_MODE);
		assertTrue(InitParamUtil.REAL_WEB_PATH.endsWith("test-webapp"));
		assertEquals(1, WebTestSupport.servletContext.getAttribute("company"));
		assertEquals("", WebTestSupport.servletContext.getAttribute("resPath"));
		// The value must be "?v=" followed by exactly eight word characters, for example
		// "?v=a1b2c3d4".
		assertTrue(((String) WebTestSupport.servletContext.getAttribute("js_version")).matches("\\?v=\\w{8}"));
	}

	@Test
	public void finalLoadServletLeavesRedisAndStoragePools() throws Exception {
		RedisManage.setex("start-test", 10, "up");
		// The value written just above must come back from remove.
		assertEquals("up", RedisManage.remove("start-test"));
		DBInfoBean system = new DBInfoBean();
		DBInfoBean storage = new DBInfoBean();
		storage.setDbUrl("jdbc:postgresql://127.0.0.1:5432/dts");
		storage.setDbUser("dts");
		storage.setDbPassword("<PASSWORD>");
		storage.setDbDriver("org.postgresql.Driver");
		// The empty bean and the filled bean must reach different databases: the empty one is
		// expected on catalog dts_test, the filled one on dts.
		try (Connection a = StorageDBUtil.getIntance().getConnection(system);
				Connection b = StorageDBUtil.getIntance().getConnection(storage)) {
			assertEquals("dts_test", a.getCatalog());
			assertEquals("dts", b.getCatalog());
		}
	}

	@Test
	public void dockerUtilRewritesConfigFromEnvironment() throws Exception {
		File webapp = WebTestSupport.webapp("target/docker-webapp");
		new DockerUtil(webapp.getPath());
		Properties param = load(webapp, "InitParam.properties");
		assertEquals("127.0.0.1:18091", param.getProperty("CITIC_OC_REST_URL"));
		assertEquals("docker", param.getProperty("runMode"));
		assertEquals("", param.getProperty("repeatLogin"));
		assertEquals("0", param.getProperty("URL_NAVIGATION_NUM"));
		assertEquals("jdbc:postgresql://127.0.0.1:5432/dts_docker", load(webapp, "jdbc.properties").getProperty("jdbc_url"));
		assertEquals("6380", load(webapp, "redis.properties").getProperty("redis.port"));
		assertEquals("", load(webapp, "redis.properties").getProperty("redis.ip"));
		File unset = WebTestSupport.webapp("target/docker-webapp-unset");
		// Java can't change this JVM's environment, so a child JVM on the same classpath gets a
		// copy of it with one variable removed and runs main. inheritIO sends the child's output
		// to the test log.
		ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ServletStartTest.class.getName(), unset.getPath()).inheritIO();
		child.environment().remove("dts_citic_oc_rest_url");
		// An uncaught exception in the child's main gives a nonzero exit code.
		assertEquals(0, child.start().waitFor());
		assertEquals("", load(unset, "InitParam.properties").getProperty("CITIC_OC_REST_URL"));
		assertEquals("docker", load(unset, "InitParam.properties").getProperty("runMode"));
	}

	/** DockerUtil in a JVM of its own, started by the test above with an environment it narrows. */
	public static void main(String[] args) {
		new DockerUtil(args[0]);
	}

	private static Properties load(File webapp, String name) throws Exception {
		Properties props = new Properties();
		// Files come from WEB-INF/classes/config under the webapp directory. The stream is closed
		// even if load throws.
		try (InputStream in = new FileInputStream(new File(webapp, "WEB-INF/classes/config/" + name))) {
			props.load(in);
		}
		return props;
	}
}
