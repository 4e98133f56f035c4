/*
 * Wraps a query in pagination SQL for one of four databases, choosing the dialect from a substring
 * of the JDBC driver class name. getVarietyDbSql resolves the type and then builds Oracle rownum
 * nesting, DB2 rownumber() over(), PostgreSQL limit/offset or MySQL limit offset,count. A driver
 * that matches none of them yields null. Page numbers below 1 are treated as page 1.
 */
package org.bi.webbace.util;

import org.bi.util.StringTools;

public class VarietyDbSql {

	private static final String oracle = "oracle";
	
	private static final String db2 = "db2";
	
	private static final String postgresql = "postgresql";
	
	private static final String mysql = "mysql";
	
	public static String getVarietyDbSql(String dbDriver, String sql, int page, int rows) {
		
		String pageSql = null;
		
		String dbType = getDbtypeByDriver(dbDriver);
		
		if (oracle.equals(dbType)) {
			
			pageSql = getPageSqlForOracle(sql, page, rows);
		}
		else if (db2.equals(dbType)) {
			
			pageSql = getPageSqlForDb2(sql, page, rows);
		}
		else if (postgresql.equals(dbType)) {
			
			pageSql = getPageSqlForPostgresql(sql, page, rows);
		}
		else if (mysql.equals(dbType)) {

			pageSql = getPageSqlForMysql(sql, page, rows);
		}
		return pageSql;
	}
	
	/**
	 * Matching uses the lower-cased name in the order oracle, mysql, db2, postgresql, and the
	 * first match wins; "com.ibm.db2.jcc.DB2Driver" gives db2, while an empty or unmatched name
	 * gives null.
	 */
	private static String getDbtypeByDriver(String dbDriver) {
		
		if (StringTools.isNotEmpty(dbDriver)) {
			
			if (dbDriver.toLowerCase().indexOf(oracle) >= 0) {
				
				return oracle;
			}
			else if (dbDriver.toLowerCase().indexOf(mysql) >= 0) {
				
				return mysql;
			}
			else if (dbDriver.toLowerCase().indexOf(db2) >= 0) {
				
				return db2;
			}
			else if (dbDriver.toLowerCase().indexOf(postgresql) >= 0) {

				return postgresql;
			}
		}
		return null;
	}
	
	/**
	 * The inner query keeps rownum up to the end row, and the outer query drops rows up to the
	 * offset; page 2 with 10 rows keeps rows 11 to 20.
	 */
	private static String getPageSqlForOracle(String sql, int page, int rows) {
		
		StringBuffer sb = new StringBuffer();
		sb.append(" select * ");
		sb.append(" from ");
		sb.append(" ( ");
		sb.append(" select ");
		sb.append(" rownum as rownum_, t.*  ");
		sb.append(" from ");
		sb.append(" ( ");
		sb.append(sql);
		sb.append(" ) t ");
		sb.append(" where ");
		sb.append(" rownum <= ");
		sb.append(getEndRowNum(page, rows));
		sb.append(" ) tt ");
		sb.append(" where ");
		sb.append(" tt.rownum_ > ");
		sb.append(getOffectNum(page, rows));
		return sb.toString();
	}
	
	/**
	 * BETWEEN is inclusive, so the start is offset + 1: page 2 with 10 rows gives "between 11 and
	 * 20".
	 */
	private static String getPageSqlForDb2(String sql, int page, int rows) {
		
		StringBuffer sb = new StringBuffer();
		sb.append("select * from ");
		sb.append(" ( ");
		sb.append(" select B.*, rownumber() over() as rn from ");
		sb.append(" ( ");
		sb.append(sql);
		sb.append(" ) as b");
		sb.append(" ) as a where a.rn between ");
		sb.append(getOffectNumForDB2(page, rows));
		sb.append(" and ");
		sb.append(getEndRowNum(page, rows));
		return sb.toString();
	}
	
	/**
	 * Page 3 with 10 rows appends " limit 10 offset 20".
	 */
	private static String getPageSqlForPostgresql(String sql, int page, int rows) {
		
		StringBuffer sb = new StringBuffer(sql);
		sb.append(" limit ");
		sb.append(rows);
		sb.append(" offset ");
		sb.append(getOffectNum(page, rows));
		return sb.toString();
	}
	
	/**
	 * MySQL takes the offset first and then the count: page 3 with 10 rows appends " limit 20 ,
	 * 10".
	 */
	private static String getPageSqlForMysql(String sql, int page, int rows) {
		
		StringBuffer sb = new StringBuffer(sql);
		sb.append(" limit ");
		sb.append(getOffectNum(page, rows));
		sb.append(" , ");
		sb.append(rows);
		return sb.toString();
	}
	
	/**
	 * Zero or negative page numbers give offset 0, the same as page 1.
	 */
	private static int getOffectNum(int page, int rows) {
		
		if (page >= 1) {
			
			return (page - 1) * rows;
		} 
		else {
			
			return 0;
		}
	}
	
	private static int getOffectNumForDB2(int page, int rows) {
		
		if (page >= 1) {
			
			return (page - 1) * rows + 1;
		} 
		else {
			
			return 1;
		}
	}
	
	private static int getEndRowNum(int page, int rows) {
		
		// Uses the same page-1 floor as the offsets, so page 0 with 10 rows ends at row 10.
		return Math.max(page, 1) * rows;
	}
	
	/**
	 * Prints the DB2 pagination of a sample query for page 2 with 10 rows per page.
	 */
	public static void main(String[] args) {
		
		String sql = "select * from SA_MANAGE_VISIT_LOG_201506";
		
		String dbDriver = "com.ibm.db2.jcc.DB2Driver";
		int page = 2;
		int rows = 10;
		String pageSql = VarietyDbSql.getVarietyDbSql(dbDriver, sql, page, rows);
		System.out.println(pageSql);
	}
	
}
