/*
 * Holds one storage database's connection settings, plus its owning project and creator, as plain
 * string properties. StorageDBUtil reads the URL, user, password and driver from it to pick or
 * build a connection pool. queryCompanyDbInfo fills it from the StorageMapper.queryCompanyDbInfo
 * statement.
 */
package org.bi.bace;

/**
 * 数据库连接信息
 */
public class DBInfoBean {

	private String proId;//项目id
	private String dbId;//数据库id
	private String dbName;//数据库名称
	private String dbType;//数据库类型
	/**
	 * A null or blank URL makes StorageDBUtil.getConnection use the system pool. Otherwise the URL
	 * and user together form the pool key.
	 */
	private String dbUrl;//数据库url
	private String dbUser;//数据库username
	/**
	 * Passed unchanged to the pool as its password. It is not part of the pool key, so only the
	 * first bean seen for a URL and user sets it.
	 */
	private String dbPassword;//数据库password
	/**
	 * Goes to BasicDataSource.setDriverClassName, so it must name a JDBC driver class that can be
	 * loaded.
	 */
	private String dbDriver;//数据库driver
	private String dbSchema;//数据库schema
	private String dbTableSpace;//数据库TableSpace
	private String adminId;//创建人
	private String adminTime;//创建时间

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver;
	}

	public String getDbSchema() {
		return dbSchema;
	}

	public void setDbSchema(String dbSchema) {
		this.dbSchema = dbSchema;
	}

	public String getDbTableSpace() {
		return dbTableSpace;
	}

	public void setDbTableSpace(String dbTableSpace) {
		this.dbTableSpace = dbTableSpace;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getAdminTime() {
		return adminTime;
	}

	public void setAdminTime(String adminTime) {
		this.adminTime = adminTime;
	}
}
