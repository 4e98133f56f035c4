/*
 * Drives SystemInterceptor through the shared MockMvc to check each outcome a request can get. A
 * request can be passed on to the default servlet or refused for lack of a session, answered with
 * text for Ajax and with a forward for pages. It can also be refused for lack of a function right,
 * redirected for a forced password change, or marked as kicked. The tests also check that the
 * in-flight counter in ConcurrentVisit moves only for passed requests, that visits with a userID
 * land in the monthly log table, and that, with pushing on, visits are posted as XML to a stub log
 * service.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.bi.util.DateUtil;
import org.bi.webbace.WebTestSupport;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.bean.UserSessionBean;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.sun.net.httpserver.HttpServer;

public class SystemInterceptorTest {

	/** DefaultServletHttpRequestHandler forwards to the container's servlet of this name: the request passed. */
	private static final String PASSED = "default";

	@BeforeClass
	public static void start() throws Exception {
		WebTestSupport.init();
	}

	/**
	 * The X-Requested-With header marks the request as Ajax, so refusals come back as body text
	 * instead of a forward.
	 */
	private static ResultActions ajax(MockHttpServletRequestBuilder request) throws Exception {
		return WebTestSupport.mockMvc.perform(request.header("X-Requested-With", "XMLHttpRequest"));
	}

	/**
	 * Without that header, the same refusals come back as forwards to JSP pages.
	 */
	private static ResultActions page(MockHttpServletRequestBuilder request) throws Exception {
		return WebTestSupport.mockMvc.perform(request);
	}

	/** Session ids unique across runs: a kick mark stays in Redis for half an hour. */
	private static MockHttpSession newSession() {
		return new MockHttpSession(null, UUID.randomUUID().toString());
	}

	/**
	 * The user gets only a VIEW right on one function id, under company tc.
	 */
	private static MockHttpSession userSession(String userID, String rightFuncId) {
		UserSessionBean bean = new UserSessionBean();
		bean.setUserID(userID);
		bean.setCompanyId("tc");
		bean.setFuncRightMap(rights(rightFuncId));
		MockHttpSession session = newSession();
		SessionInfoUtil.setUserSessBean(session, bean);
		return session;
	}

	private static Map<String, Map<String, String>> rights(String funcId) {
		Map<String, Map<String, String>> rights = new HashMap<String, Map<String, String>>();
		rights.put(funcId, Collections.singletonMap("VIEW", "1"));
		return rights;
	}

	@Test
	public void skipAndSessionOnlyUrls() throws Exception {
		// /t/skip needs no session, so a page there passes with none.
		page(get("/t/skip/page")).andExpect(forwardedUrl(PASSED));
		ajax(get("/t/sess/list")).andExpect(content().string("NoSession"));
		// Static paths such as images are not exempt either.
		ajax(get("/img/logo.png")).andExpect(content().string("NoSession"));
		// With pjax=1, an Ajax refusal returns the timeout HTML fragment instead of the bare
		// NoSession text.
		String html = ajax(get("/t/sess/list").param("pjax", "1")).andReturn().getResponse().getContentAsString();
		assertTrue(html.contains("对不起，访问已超时！"));
		page(get("/t/sess/list")).andExpect(forwardedUrl("/relogin.jsp"));
		// Under /t/sess, any session is enough: this user holds no right on any real function.
		page(get("/t/sess/list").session(userSession("u9", "NONE"))).andExpect(forwardedUrl(PASSED));
	}

	@Test
	public void functionUrlNeedsTheRight() throws Exception {
		// Under /t/func, the trailing segment is the function id, and a right on a different id is
		// refused.
		ajax(get("/t/func/TF01").session(userSession("u9", "OTHER"))).andExpect(content().string("无权访问！"));
		page(get("/t/func/TF01").session(userSession("u9", "OTHER"))).andExpect(forwardedUrl("/501.jsp"));
		// A right on TF01 is still refused under /t/other.
		page(get("/t/other/TF01").session(userSession("u9", "TF01"))).andExpect(forwardedUrl("/501.jsp"));
		page(get("/t/func/TF01").session(userSession("u9", "TF01"))).andExpect(forwardedUrl(PASSED));
		MockHttpSession forced = userSession("u9", "TF01");
		// The forceChangePwd flag takes precedence over a valid right and sends the page to the
		// password form.
		forced.setAttribute("forceChangePwd", "1");
		page(get("/t/func/TF01").session(forced)).andExpect(forwardedUrl("/platform/sysmanage/safety/validate/manage_user?type=1"));
	}

	@Test
	public void manageUrlUsesManageSession() throws Exception {
		// Under /manage a user session does not count; only a ManageSessionBean bound through
		// setManageSessBean does.
		ajax(get("/manage/t/func/MG01").session(userSession("u9", "MG01"))).andExpect(content().string("NoSession"));
		ManageSessionBean bean = new ManageSessionBean();
		bean.setUserID("m9");
		bean.setFuncRightMap(rights("MG01"));
		MockHttpSession session = newSession();
		SessionInfoUtil.setManageSessBean(session, bean);
		page(get("/manage/t/func/MG01").session(session)).andExpect(forwardedUrl(PASSED));
	}

	@Test
	public void kickedSessionGetsOtherLogin() throws Exception {
		MockHttpSession first = userSession("kicked", "TF01");
		// A second login of the same user in a new session marks the first session, so its next
		// request is answered with OtherLogin.
		userSession("kicked", "TF01");
		ajax(get("/t/func/TF01").session(first)).andExpect(content().string("OtherLogin"));
	}

	@Test
	public void refreshPicksUpNewSkipUrl() throws Exception {
		// The sa_no_valid_url rows are cached, so a new row takes effect only after
		// refreshValidateUrlMap.
		WebTestSupport.jdbc().update("insert into sa_no_valid_url values ('/t/new', '0')");
		try {
			ajax(get("/t/new/page")).andExpect(content().string("NoSession"));
			RequestUrlUtil.getIntance().refreshValidateUrlMap();
			page(get("/t/new/page")).andExpect(forwardedUrl(PASSED));
		} finally {
			WebTestSupport.jdbc().update("delete from sa_no_valid_url where url = '/t/new'");
			RequestUrlUtil.getIntance().refreshValidateUrlMap();
		}
	}

	@Test
	public void visitWithUserIdLandsInMonthTable() throws Exception {
		// No session is bound, but the request carries a userID; the logging is checked in the
		// table, not in the response.
		ajax(get("/t/func/TF01").param("userID", "visitor"));
		String table = "sa_visit_log_" + DateUtil.getToday("yyyyMM");
		// The log row may appear after the response, so the loop polls up to 50 times at 100 ms
		// (about five seconds) for the table to exist and hold exactly one matching row.
		for (int i = 0; i < 50; i++) {
			Integer n = WebTestSupport.jdbc().queryForObject("select count(*) from information_schema.tables where table_name = ?", Integer.class, table);
			// visit_url holds the path without the function id segment.
			if (n == 1 && WebTestSupport.jdbc().queryForObject("select count(*) from " + table + " where user_id = 'visitor' and func_id = 'TF01' and visit_url = '/t/func'", Integer.class) == 1) {
				return;
			}
			Thread.sleep(100);
		}
		fail("visit not logged");
	}

	@Test
	public void countsRequestsInFlight() throws Exception {
		// The interceptor is called directly, outside MockMvc, so the counter can be read between
		// preHandle and afterCompletion.
		SystemInterceptor interceptor = new SystemInterceptor();
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/t/skip/page");
		// The result is compared with a baseline because the counter is shared by every request in
		// the JVM.
		int before = ConcurrentVisit.getIntance().getConcurrentNum();
		assertTrue(interceptor.preHandle(request, new MockHttpServletResponse(), null));
		assertEquals(before + 1, ConcurrentVisit.getIntance().getConcurrentNum());
		interceptor.afterCompletion(request, new MockHttpServletResponse(), null, null);
		assertEquals(before, ConcurrentVisit.getIntance().getConcurrentNum());
	}

	@Test
	public void refusedRequestsAreNotCounted() throws Exception {
		int before = ConcurrentVisit.getIntance().getConcurrentNum();
		// No session, no right, a forced password change and a missing function id each refuse the
		// request, and none of them may leave the counter raised.
		ajax(get("/t/sess/list")).andExpect(content().string("NoSession"));
		ajax(get("/t/func/TF01").session(userSession("u9", "OTHER"))).andExpect(content().string("无权访问！"));
		MockHttpSession forced = userSession("u9", "TF01");
		forced.setAttribute("forceChangePwd", "1");
		page(get("/t/func/TF01").session(forced)).andExpect(forwardedUrl("/platform/sysmanage/safety/validate/manage_user?type=1"));
		try {
			// /nofunc makes the interceptor throw; MockMvc rethrows the exception wrapped, hence
			// the check on the cause's message.
			page(get("/nofunc"));
			fail();
		} catch (Exception e) {
			assertEquals("The param of funcId is empty!", e.getCause().getMessage());
		}
		assertEquals(before, ConcurrentVisit.getIntance().getConcurrentNum());
	}

	@Test
	public void visitIsPushedToLogService() throws Exception {
		// The stub counts each push, keeps a body and answers 500 with no response body.
		CompletableFuture<String> body = new CompletableFuture<String>();
		AtomicInteger pushes = new AtomicInteger();
		HttpServer server = WebTestSupport.serve(exchange -> {
			pushes.incrementAndGet();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The request body is read to the end of the stream before answering.
			for (int n; (n = exchange.getRequestBody().read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			// complete has no effect after the first call, so body holds the first push's XML.
			body.complete(new String(out.toByteArray(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		// The settings are static and process-wide, so they are saved here and restored in finally
		// even when an assertion fails.
		String push = InitParamUtil.IS_LOG_PUSH_ON;
		String address = InitParamUtil.LOG_SERVICE_ADDRESS;
		try {
			InitParamUtil.IS_LOG_PUSH_ON = "1";
			InitParamUtil.LOG_SERVICE_ADDRESS = "http://127.0.0.1:" + server.getAddress().getPort() + "/services/LogService";
			ajax(get("/t/func/TF01").param("userID", "pusher"));
			// The test waits up to 20 seconds for the first push.
			String xml = body.get(20, TimeUnit.SECONDS);
			assertNotNull(xml);
			assertTrue(xml, xml.contains(InitParamUtil.LOG_SERVICE_METHOD));
			for (String field : new String[] { "<userId>pusher</userId>", "<moduleName>测试报表</moduleName>",
					"<pageUrl>/t/func</pageUrl>", "<operType>5</operType>", "<appName>DTS</appName>" }) {
				assertTrue(xml, xml.contains(field));
			}
			// Ten more visits follow, and the test waits up to ten seconds until all eleven pushes
			// have reached the stub.
			for (int i = 0; i < 10; i++) {
				ajax(get("/t/func/TF01").param("userID", "pusher"));
			}
			for (int i = 0; i < 100 && pushes.get() < 11; i++) {
				Thread.sleep(100);
			}
			// the pushes share one Axis2 thread pool (five threads), not one pool each
			assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> "Axis2 Task".equals(t.getName())).count() <= 5);
		} finally {
			InitParamUtil.IS_LOG_PUSH_ON = push;
			InitParamUtil.LOG_SERVICE_ADDRESS = address;
			server.stop(0);
		}
	}
}
