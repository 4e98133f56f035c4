/*
 * Holds the settings that RedisManage.createPool turns into a Jedis pool. The size limits and wait
 * time go into the pool config. The host, port, database index and optional password go into the
 * connection.
 */
package org.bi.redis;

/**
 * Redis连接池配置
 */
public class RedisConfigBean {

	private int maxTotal;//最大连接数
	private int maxIdle;//最大空闲连接数
	private long maxWaitMillis;//获取连接最大等待毫秒数
	private String host;
	private int port;
	/**
	 * Database index handed to JedisPool, so every connection from the pool starts on it.
	 */
	private int database;
	/**
	 * When false, createPool passes a null password and the password field is ignored.
	 */
	private boolean authFlag;//是否需要密码
	private String password;

	public int getMaxTotal() {
		return maxTotal;
	}

	public void setMaxTotal(int maxTotal) {
		this.maxTotal = maxTotal;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public long getMaxWaitMillis() {
		return maxWaitMillis;
	}

	public void setMaxWaitMillis(long maxWaitMillis) {
		this.maxWaitMillis = maxWaitMillis;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getDatabase() {
		return database;
	}

	public void setDatabase(int database) {
		this.database = database;
	}

	public boolean isAuthFlag() {
		return authFlag;
	}

	public void setAuthFlag(boolean authFlag) {
		this.authFlag = authFlag;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
