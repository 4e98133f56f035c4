/*
 * Fires 1000 visit records for one user from eight threads at VisitLoggerUtil, then expects the
 * month's visit-log table to hold exactly 1000 rows for that user, none lost and none doubled.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bi.util.DateUtil;
import org.bi.webbace.WebTestSupport;
import org.bi.webbace.bean.VisitLoggerBean;
import org.junit.BeforeClass;
import org.junit.Test;

public class VisitLoggerUtilTest {

	@BeforeClass
	public static void start() throws Exception {
		WebTestSupport.init();
	}

	@Test
	public void concurrentVisitsAreAllLogged() throws Exception {
		// A timestamped user id keeps rows from earlier runs out of the count.
		String userID = "many-" + System.currentTimeMillis();
		ExecutorService visitors = Executors.newFixedThreadPool(8);
		for (int i = 0; i < 1000; i++) {
			visitors.execute(() -> {
				VisitLoggerBean logBean = new VisitLoggerBean();
				logBean.setUserID(userID);
				logBean.setFuncId("TF01");
				VisitLoggerUtil.getIntance().recordVisitLog(logBean);
			});
		}
		visitors.shutdown();
		// The return value is ignored; the polling below also covers writes that finish late.
		visitors.awaitTermination(30, TimeUnit.SECONDS);
		String sql = "select count(*) from sa_visit_log_" + DateUtil.getToday("yyyyMM") + " where user_id = ?";
		int logged = 0;
		// The loop polls every 100 ms, for up to about ten seconds, until 1000 rows are seen.
		for (int i = 0; i < 100 && logged < 1000; i++) {
			Thread.sleep(100);
			logged = WebTestSupport.jdbc().queryForObject(sql, Integer.class, userID);
		}
		assertEquals(1000, logged);
	}
}
