/*
 * Logs the SQL that a MyBatis mapped statement would produce for a parameter, without running it.
 */
package org.bi.webbace.util.mybatis.paginator.support;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import com.alibaba.fastjson.JSON;

/**
 * SQL辅助类
 */
public class SQLHelp {

	private static Logger logger = LogManager.getLogger(SQLHelp.class);

	/**
	 * 输出映射语句对指定参数执行的SQL及参数
	 */
	public static void printSql(SqlSession session, String statementId, Object parameter) {
		String sql = session.getConfiguration().getMappedStatement(statementId).getBoundSql(parameter).getSql();
		// Runs of whitespace collapse to one space, so a multi-line query logs on one line, and
		// the parameter is shown as JSON.
		logger.info("[" + statementId + "] SQL: " + sql.replaceAll("\\s+", " ") + " 参数: " + JSON.toJSONString(parameter));
	}
}
