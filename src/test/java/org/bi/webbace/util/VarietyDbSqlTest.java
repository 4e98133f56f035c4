/*
 * Fixes the exact paging SQL that VarietyDbSql builds for each JDBC driver class name from a page
 * number and a page size, and checks that an unlisted driver gets null.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class VarietyDbSqlTest {

	private static final String SQL = "select * from t";

	@Test
	public void pagesForEachDriver() {
		// Page 3 of size 10 covers rows 21 to 30: Oracle caps rownum at 3*10 = 30 and keeps
		// rownum_ > 20, DB2 uses between 21 and 30, PostgreSQL uses offset 20, and MySQL uses
		// limit 20 , 10 with the offset first.
		assertEquals(" select *  from  (  select  rownum as rownum_, t.*   from  ( select * from t ) t  where  rownum <= 30 ) tt  where  tt.rownum_ > 20",
				VarietyDbSql.getVarietyDbSql("oracle.jdbc.driver.OracleDriver", SQL, 3, 10));
		assertEquals("select * from  (  select B.*, rownumber() over() as rn from  ( select * from t ) as b ) as a where a.rn between 21 and 30",
				VarietyDbSql.getVarietyDbSql("com.ibm.db2.jcc.DB2Driver", SQL, 3, 10));
		assertEquals("select * from t limit 10 offset 20", VarietyDbSql.getVarietyDbSql("org.postgresql.Driver", SQL, 3, 10));
		assertEquals("select * from t limit 20 , 10", VarietyDbSql.getVarietyDbSql("com.mysql.jdbc.Driver", SQL, 3, 10));
		// The H2 driver is not among those handled, so no SQL comes back.
		assertNull(VarietyDbSql.getVarietyDbSql("org.h2.Driver", SQL, 3, 10));
	}

	@Test
	public void pageBelowOneStartsAtFirstRow() {
		assertEquals("select * from t limit 10 offset 0", VarietyDbSql.getVarietyDbSql("org.postgresql.Driver", SQL, 0, 10));
		assertEquals("select * from  (  select B.*, rownumber() over() as rn from  ( select * from t ) as b ) as a where a.rn between 1 and 10",
				VarietyDbSql.getVarietyDbSql("com.ibm.db2.jcc.DB2Driver", SQL, 0, 10));
		assertEquals(" select *  from  (  select  rownum as rownum_, t.*   from  ( select * from t ) t  where  rownum <= 10 ) tt  where  tt.rownum_ > 0",
				VarietyDbSql.getVarietyDbSql("oracle.jdbc.driver.OracleDriver", SQL, -1, 10));
	}
}
