/*
 * Pins down SqlParseUtil: the column count of a select (zero for empty or column-less text, and a
 * union counted as one select's width), and the table names for each statement kind, kept in order
 * of appearance with any schema prefix.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SqlParseUtilTest {

	@Test
	public void countsSelectedColumns() {
		assertEquals(3, SqlParseUtil.parseSqlSelect("select a, b as x, count(*) from t group by a, b"));
		// Each branch of the union has two columns, and the expected result is 2, not 4.
		assertEquals(2, SqlParseUtil.parseSqlSelect("select a, b from t1 union all select c, d from t2"));
		assertEquals(0, SqlParseUtil.parseSqlSelect(""));
		assertEquals(0, SqlParseUtil.parseSqlSelect("select from where"));
	}

	@Test
	public void findsTableNamesPerStatementKind() {
		assertEquals(Arrays.asList("s.t1", "t2"), SqlParseUtil.parseTableName("select * from s.t1 join t2 on t1.id = t2.id"));
		assertEquals(Arrays.asList("t1", "t2"), SqlParseUtil.parseTableName("insert into t1 (a) select a from t2"));
		assertEquals(Arrays.asList("t1"), SqlParseUtil.parseTableName("update t1 set a = 1"));
		assertEquals(Arrays.asList("t1"), SqlParseUtil.parseTableName("delete from t1 where a = 1"));
		// Text that cannot be parsed yields an empty list rather than an exception.
		assertEquals(0, SqlParseUtil.parseTableName("not a statement").size());
	}
}
