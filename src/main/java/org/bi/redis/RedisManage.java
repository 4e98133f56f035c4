/*
 * Wraps one shared Jedis pool in static methods, and createPool must run before any of them. Each
 * operation borrows a connection in try-with-resources, so the connection goes back to the pool
 * even on error. The two remove methods read and delete inside one MULTI/EXEC transaction, so no
 * other client's command runs between the read and the delete.
 */
package org.bi.redis;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;
import redis.clients.jedis.Response;
import redis.clients.jedis.Transaction;

/**
 * Redis操作类
 */
public class RedisManage {

	private static Logger logger = LogManager.getLogger(RedisManage.class);

	private static JedisPool pool = null;

	/**
	 * 创建连接池
	 */
	public static synchronized void createPool(RedisConfigBean configBean) {
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(configBean.getMaxTotal());
		config.setMaxIdle(configBean.getMaxIdle());
		config.setMaxWaitMillis(configBean.getMaxWaitMillis());
		String password = configBean.isAuthFlag() ? configBean.getPassword() : null;
		// The new pool is stored before the old one is closed, so any caller that reads the field
		// from here on gets the new pool.
		JedisPool oldPool = pool;
		pool = new JedisPool(config, configBean.getHost(), configBean.getPort(), Protocol.DEFAULT_TIMEOUT, password,
				configBean.getDatabase());
		if (null != oldPool) {
			oldPool.close();
		}
		logger.info("Redis连接池：" + configBean.getHost() + ":" + configBean.getPort() + "/" + configBean.getDatabase());
	}

	public static void hmset(String key, Map<String, String> hash) {
		try (Jedis jedis = pool.getResource()) {
			jedis.hmset(key, hash);
		}
	}

	/**
	 * 删除哈希中的字段，返回其原有的值（读与删在同一事务中）
	 */
	public static List<String> hmremove(String key, String field) {
		List<String> values = new ArrayList<String>();
		try (Jedis jedis = pool.getResource()) {
			Transaction transaction = jedis.multi();
			Response<String> value = transaction.hget(key, field);
			transaction.hdel(key, field);
			transaction.exec();
			// A Response holds its value only after exec. A missing field yields null and an empty
			// list; otherwise the list has one element.
			if (null != value.get()) {
				values.add(value.get());
			}
		}
		return values;
	}

	public static void setex(String key, int seconds, String value) {
		try (Jedis jedis = pool.getResource()) {
			jedis.setex(key, seconds, value);
		}
	}

	/**
	 * 删除键，返回其原有的值（读与删在同一事务中，值只返回一次）
	 */
	public static String remove(String key) {
		try (Jedis jedis = pool.getResource()) {
			Transaction transaction = jedis.multi();
			Response<String> value = transaction.get(key);
			transaction.del(key);
			transaction.exec();
			return value.get();
		}
	}

	/**
	 * 删除指定库中的键
	 */
	public static void del(String key, int dbIndex) {
		try (Jedis jedis = pool.getResource()) {
			// select switches this borrowed connection to dbIndex, so the key is deleted from that
			// database rather than from the pool's configured one.
			jedis.select(dbIndex);
			jedis.del(key);
		}
	}
}
