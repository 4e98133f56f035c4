/*
 * Gives subclasses a log4j logger named after their runtime class and access to the shared MyBatis
 * SqlSession through MybatisDao.
 */
package org.bi.webbace.util.mybatis;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 提供logger及获取DAO的方法
 * 
 */
public class BaseModule {
	protected Logger logger = LogManager.getLogger(this.getClass());

	public SqlSession getDAO(){
		return MybatisDao.getDAO();
	}

}
