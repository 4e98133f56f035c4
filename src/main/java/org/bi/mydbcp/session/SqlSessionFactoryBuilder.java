/*
 * Builds the system database pool from config/jdbc.properties on the classpath and decrypts the
 * stored password with EncryptByte. The pool is kept in a static field for getPooledDataSource.
 * Calling build again installs a new pool and closes the previous one.
 */
package org.bi.mydbcp.session;

import java.io.InputStream;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.EncryptByte;

/**
 * 系统库连接池，配置来自classpath下config/jdbc.properties
 */
public class SqlSessionFactoryBuilder {

	private static Logger logger = LogManager.getLogger(SqlSessionFactoryBuilder.class);

	private static BasicDataSource pooledDataSource = null;

	/**
	 * 创建系统库连接池
	 */
	public static synchronized void build() throws Exception {
		Properties pro = new Properties();
		// If the resource is absent the stream is null and load throws, so build fails before any
		// pool is touched.
		try (InputStream in = SqlSessionFactoryBuilder.class.getClassLoader().getResourceAsStream("config/jdbc.properties")) {
			pro.load(in);
		}
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(pro.getProperty("driver_class_name"));
		dataSource.setUrl(pro.getProperty("jdbc_url"));
		dataSource.setUsername(pro.getProperty("jdbc_user_name"));
		dataSource.setPassword(EncryptByte.decrypt(pro.getProperty("encrypt_jdbc_password")));
		dataSource.setValidationQuery(pro.getProperty("validation_query"));
		if (null != pooledDataSource) {
			pooledDataSource.close();
		}
		pooledDataSource = dataSource;
		logger.info("系统库连接池：" + dataSource.getUrl());
	}

	/**
	 * Returns null until build has succeeded once.
	 */
	public static DataSource getPooledDataSource() {
		return pooledDataSource;
	}
}
