package org.bi.webbace.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.UUID;

import org.bi.webbace.WebTestSupport;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class SessionInfoUtilTest {

	@Test
	public void secondLoginKicksTheFirstSessionOnce() throws Exception {
		WebTestSupport.init();
		MockHttpSession first = new MockHttpSession(null, UUID.randomUUID().toString());
		MockHttpSession second = new MockHttpSession(null, UUID.randomUUID().toString());
		SessionInfoUtil.putUserSession(first.getId(), "kick-user");
		assertNull(SessionInfoUtil.getOtherLogin(first));
		SessionInfoUtil.putUserSession(second.getId(), "kick-user");
		assertNotNull(SessionInfoUtil.getOtherLogin(first));
		assertNull(SessionInfoUtil.getOtherLogin(first));
		assertNull(SessionInfoUtil.getOtherLogin(second));
		SessionInfoUtil.removeUserSession("kick-user");
	}
}
