package org.bi.webbace.util.mybatis.paginator.support;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * SQL辅助类
 */
public class SQLHelp {

	private static Logger logger = LogManager.getLogger(SQLHelp.class);

	/**
	 * 输出映射语句对指定参数执行的SQL及参数
	 */
	public static void printSql(SqlSession session, String statementId, Object parameter) {
		try {
			BoundSql boundSql = session.getConfiguration().getMappedStatement(statementId).getBoundSql(parameter);
			StringBuilder params = new StringBuilder();
			MetaObject metaObject = parameter == null ? null : session.getConfiguration().newMetaObject(parameter);
			for (ParameterMapping mapping : boundSql.getParameterMappings()) {
				String property = mapping.getProperty();
				Object value;
				if (boundSql.hasAdditionalParameter(property)) {
					value = boundSql.getAdditionalParameter(property);
				} else if (null == metaObject || session.getConfiguration().getTypeHandlerRegistry().hasTypeHandler(parameter.getClass())) {
					value = parameter;
				} else {
					value = metaObject.getValue(property);
				}
				params.append(params.length() > 0 ? ", " : "").append(value);
			}
			logger.info("[" + statementId + "] SQL: " + boundSql.getSql().replaceAll("\\s+", " ") + " 参数: [" + params + "]");
		} catch (Exception e) {
			logger.error("输出SQL失败：" + statementId, e);
		}
	}
}
