/*
 * Hands out JDBC connections for storage databases. A bean with no URL gets a connection from the
 * shared system pool. Any other bean gets one from a DBCP pool that is created on first use and
 * cached by URL and user. initMyDBCP must run before the first no-URL request, since systemPool is
 * null until then.
 */
package org.bi.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.ibatis.session.SqlSession;
import org.bi.bace.DBInfoBean;
import org.bi.util.StringTools;

/**
 * 存储库连接管理：每个存储库一个连接池，未配置url的使用系统库连接池
 */
public class StorageDBUtil {

	private static StorageDBUtil util = new StorageDBUtil();

	private static DataSource systemPool = null;

	private Map<String, BasicDataSource> poolMap = new ConcurrentHashMap<String, BasicDataSource>();

	private StorageDBUtil() {
	}

	public static void initMyDBCP(DataSource pool) {
		systemPool = pool;
	}

	public static StorageDBUtil getIntance() {
		return util;
	}

	/**
	 * 查询公司的存储库信息
	 */
	public DBInfoBean queryCompanyDbInfo(SqlSession dao, String companyId) {
		return dao.selectOne("StorageMapper.queryCompanyDbInfo", companyId);
	}

	/**
	 * 获取存储库连接
	 */
	public Connection getConnection(DBInfoBean dbInfo) throws SQLException {
		if (StringTools.isEmpty(dbInfo.getDbUrl())) {
			return systemPool.getConnection();
		}
		String key = dbInfo.getDbUrl() + "#" + dbInfo.getDbUser();
		// computeIfAbsent on the concurrent map builds at most one pool per key, even when threads
		// race. Later calls with the same key reuse that pool whatever driver or password they
		// carry.
		BasicDataSource pool = poolMap.computeIfAbsent(key, k -> {
			BasicDataSource dataSource = new BasicDataSource();
			dataSource.setDriverClassName(dbInfo.getDbDriver());
			dataSource.setUrl(dbInfo.getDbUrl());
			dataSource.setUsername(dbInfo.getDbUser());
			dataSource.setPassword(dbInfo.getDbPassword());
			return dataSource;
		});
		return pool.getConnection();
	}
}
