/*
 * Holds one process-wide MyBatis SqlSession in a static instance so that static getDAO can hand it
 * out to code that the container does not inject.
 */
package org.bi.webbace.util.mybatis;

import javax.annotation.Resource;

import org.apache.ibatis.session.SqlSession;
import org.springframework.stereotype.Repository;

/**
 * 此类为全局DAO
 * 
 */
@Repository
public class MybatisDao {
	private static MybatisDao dao = new MybatisDao();
	private MybatisDao(){}
	
	private SqlSession session;
	
	@Resource
	public void setSqlSession(SqlSession session){
		// The setter writes into the static instance, not this, so whichever instance receives the
		// injection, getDAO returns that session; before injection it returns null.
		dao.session = session;
	}
	
	public static SqlSession getDAO(){
		return dao.session;
	}
}
