/*
 * Checks that the Spring wiring brought up by WebTestSupport delivers three things: the expected
 * credentials and URL on the system data source, a working MyBatis DAO over the fixture data, and
 * FreeMarker templates rendered through MyFreeMarkerView.
 */
package org.bi.webbace;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.Locale;

import org.apache.commons.dbcp2.BasicDataSource;
import org.bi.webbace.util.MyFreeMarkerView;
import org.bi.webbace.util.mybatis.MybatisDao;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;

public class SpringWiringTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestSupport.init();
	}

	@Test
	public void decryptsEncryptPropertiesOnly() {
		BasicDataSource dataSource = WebTestSupport.rootContext.getBean("systemDataSource", BasicDataSource.class);
		assertEquals("<PASSWORD>", dataSource.getPassword());
		assertEquals("dts", dataSource.getUsername());
		assertEquals("jdbc:postgresql://127.0.0.1:5432/dts_test", dataSource.getUrl());
	}

	@Test
	public void mybatisDaoRunsMappedStatements() {
		// The expected count of 2 depends on the rows fixture.sql loads during
		// WebTestSupport.init.
		assertEquals(2, MybatisDao.getDAO().selectList("WebMapper.queryNoValidUrl").size());
	}

	@Test
	public void freeMarkerViewFindsTemplatesAtClasspathRoot() throws Exception {
		// The resolver is taken from the MVC context, which WebTestSupport builds as a child of
		// the root context.
		View view = WebTestSupport.mvcContext.getBean(FreeMarkerViewResolver.class).resolveViewName("hello", Locale.CHINA);
		assertEquals(MyFreeMarkerView.class, view.getClass());
		MockHttpServletResponse response = new MockHttpServletResponse();
		// Rendering uses a mock request on the shared servlet context, and the output is captured
		// in the mock response.
		view.render(Collections.singletonMap("name", "webbace"), new MockHttpServletRequest(WebTestSupport.servletContext), response);
		assertEquals("Hello webbace!", response.getContentAsString());
	}
}
