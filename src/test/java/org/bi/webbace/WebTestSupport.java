/*
 * Builds the test web environment once and exposes it through static fields: a mock servlet
 * context over a prepared webapp folder, a root Spring context, an MVC child context and a MockMvc
 * over it. init must run before any field is read, so test classes call it from @BeforeClass.
 * Later calls return at once. Helpers give a JdbcTemplate on the root data source and a local HTTP
 * server for stubbing remote services.
 */
package org.bi.webbace;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.sql.DataSource;

import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bi.util.DateUtil;
import org.bi.webbace.util.servlet.FinalLoadServlet;
import org.bi.webbace.util.servlet.InitInfoServlet;

/**
 * Starts the web base once per test run: the beans of applicationContext.xml (on the test
 * database, loaded with fixture.sql), InitInfoServlet, FinalLoadServlet, then spring-mvc.xml.
 */
public class WebTestSupport {

	public static MockServletContext servletContext;
	public static XmlWebApplicationContext rootContext;
	public static XmlWebApplicationContext mvcContext;
	public static MockMvc mockMvc;

	public static synchronized void init() throws Exception {
		// mockMvc is assigned last, so it is non-null only after every step has succeeded; if a
		// step throws, the next call starts over.
		if (null != mockMvc) {
			return;
		}
		// The resource base points at the copied webapp folder, so resources under
		// WEB-INF/classes/config resolve to the copies that webapp made.
		servletContext = new MockServletContext("file:" + webapp("target/test-webapp").getAbsolutePath());
		rootContext = context(null, "applicationContext.xml");
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator(new ClassPathResource("fixture.sql"));
		populator.setSqlScriptEncoding("UTF-8");
		// The fixture goes through the dataSource bean, the same one jdbc() wraps.
		populator.execute(rootContext.getBean("dataSource", DataSource.class));
		// Dropping the current month's visit-log table (suffix pattern yyyyMM) makes visit counts
		// in later tests start from an empty table.
		jdbc().execute("drop table if exists sa_visit_log_" + DateUtil.getToday("yyyyMM"));
		// Each servlet is initialised with its own config over the shared servlet context, before
		// the MVC context is built.
		new InitInfoServlet().init(new MockServletConfig(servletContext));
		new FinalLoadServlet().init(new MockServletConfig(servletContext));
		mvcContext = context(rootContext, "spring-mvc.xml");
		mockMvc = MockMvcBuilders.webAppContextSetup(mvcContext).build();
	}

	/**
	 * Creates and refreshes an XML web context from classpath:spring/<xml>; a null parent makes it
	 * a root context, otherwise the parent's beans are visible to it.
	 */
	private static XmlWebApplicationContext context(XmlWebApplicationContext parent, String xml) {
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		context.setParent(parent);
		context.setServletContext(servletContext);
		context.setConfigLocation("classpath:spring/" + xml);
		context.refresh();
		return context;
	}

	/** A webapp folder holding copies of the shipped config files under WEB-INF/classes/config. */
	public static File webapp(String path) throws Exception {
		// mkdirs creates the whole chain and does nothing if it already exists, and
		// REPLACE_EXISTING keeps the copies current across runs. The paths are relative to the
		// working directory, so tests must run from the project root.
		File config = new File(path, "WEB-INF/classes/config");
		config.mkdirs();
		for (String name : new String[] { "InitParam.properties", "jdbc.properties", "redis.properties" }) {
			Files.copy(new File("src/main/resources/config", name).toPath(), new File(config, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		return new File(path);
	}

	/**
	 * A new template is built on each call; rootContext is null until init has run.
	 */
	public static JdbcTemplate jdbc() {
		return new JdbcTemplate(rootContext.getBean("dataSource", DataSource.class));
	}

	/** A local HTTP server on a free port of 127.0.0.1. */
	public static HttpServer serve(HttpHandler handler) throws Exception {
		// Port 0 lets the OS pick a free port, which callers read back through
		// getAddress().getPort(); callers must also stop the server themselves.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}
}
