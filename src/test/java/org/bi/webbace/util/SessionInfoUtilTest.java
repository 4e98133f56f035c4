package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.bi.webbace.WebTestSupport;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.bean.UserSessionBean;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import redis.clients.jedis.Jedis;

public class SessionInfoUtilTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestSupport.init();
	}

	private static MockHttpSession newSession() {
		return new MockHttpSession(null, UUID.randomUUID().toString());
	}

	@Test
	public void secondLoginKicksTheFirstSessionOnce() {
		MockHttpSession first = newSession();
		MockHttpSession second = newSession();
		SessionInfoUtil.putUserSession(first.getId(), "kick-user");
		// Before any second login, the first session carries no mark.
		assertNull(SessionInfoUtil.getOtherLogin(first));
		SessionInfoUtil.putUserSession(second.getId(), "kick-user");
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// The kick key has a TTL of more than 1000 seconds, so it outlives the test.
			assertTrue(jedis.ttl("KICK_" + first.getId()) > 1000);
		}
		// The mark is consumed: the first read returns it, and the second read returns null.
		assertNotNull(SessionInfoUtil.getOtherLogin(first));
		assertNull(SessionInfoUtil.getOtherLogin(first));
		assertNull(SessionInfoUtil.getOtherLogin(second));
		// Logging in again from the same session, and binding the same user twice on the manage
		// side, must not mark that session itself.
		SessionInfoUtil.putUserSession(second.getId(), "kick-user");
		SessionInfoUtil.putManageSession(second.getId(), "kick-user");
		SessionInfoUtil.putManageSession(second.getId(), "kick-user");
		assertNull(SessionInfoUtil.getOtherLogin(second));
		SessionInfoUtil.removeUserSession("kick-user");
		SessionInfoUtil.removeManageSession("kick-user");
	}

	@Test
	public void bindingRecordsTheLoginAndUnbindingRemovesIt() {
		UserSessionBean user = new UserSessionBean();
		user.setUserID("cnt-user");
		user.setCompanyId("cnt-company");
		ManageSessionBean manager = new ManageSessionBean();
		manager.setUserID("cnt-manager");
		MockHttpSession session = newSession();
		SessionInfoUtil.setUserSessBean(session, user);
		SessionInfoUtil.setManageSessBean(session, manager);
		try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
			// The company id is the hash key, mapping user id to user id; the two session maps are
			// keyed by user id and hold the session id.
			assertEquals("cnt-user", jedis.hget("cnt-company", "cnt-user"));
			assertEquals(session.getId(), jedis.hget("USER_SESSION_MAP", "cnt-user"));
			assertEquals(session.getId(), jedis.hget("MANAGE_SESSION_MAP", "cnt-manager"));
			// MockHttpSession.invalidate clears the attributes and notifies binding listeners; the
			// test expects this to remove all three entries.
			session.invalidate();
			assertNull(jedis.hget("cnt-company", "cnt-user"));
			assertNull(jedis.hget("USER_SESSION_MAP", "cnt-user"));
			assertNull(jedis.hget("MANAGE_SESSION_MAP", "cnt-manager"));
		}
	}
}
