/*
 * Checks that DynamicDataSource routes each connection by the key set in DBContextHolder: with
 * system and storage targets on two PostgreSQL databases, the catalog of each connection shows
 * which target served it.
 */
package org.bi.webbace.util.mybatis.datasouce;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class DynamicDataSourceTest {

	@Test
	public void routesByThreadKey() throws Exception {
		Map<Object, Object> targets = new HashMap<Object, Object>();
		targets.put("system", database("dts_test"));
		targets.put("storage", database("dts"));
		DynamicDataSource dataSource = new DynamicDataSource();
		dataSource.setTargetDataSources(targets);
		dataSource.setDefaultTargetDataSource(targets.get("system"));
		// afterPropertiesSet resolves the target map; without it, getConnection fails.
		dataSource.afterPropertiesSet();

		// No key has been set on this thread yet, so the default system target serves the
		// connection.
		assertEquals("dts_test", catalog(dataSource));
		DBContextHolder.setDBType("storage");
		assertEquals("dts", catalog(dataSource));
		// Switching back to system leaves the thread on the default target.
		DBContextHolder.setDBType("system");
		assertEquals("dts_test", catalog(dataSource));
	}

	private static DriverManagerDataSource database(String name) {
		return new DriverManagerDataSource("jdbc:postgresql://127.0.0.1:5432/" + name, "dts", "<PASSWORD>");
	}

	private static String catalog(DynamicDataSource dataSource) throws Exception {
		try (Connection conn = dataSource.getConnection()) {
			// getCatalog reports the name of the database the connection is on.
			return conn.getCatalog();
		}
	}
}
