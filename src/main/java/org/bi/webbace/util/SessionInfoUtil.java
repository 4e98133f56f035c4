/*
 * Stores and reads the user and management session beans as HttpSession attributes, and keeps one
 * Redis hash per role that maps each user ID to its latest session ID. When the same user logs in
 * from a different session, putUserSession or putManageSession takes the old session ID out of the
 * hash and writes a "KICK_"-prefixed marker key for it that expires after 1800 seconds. The
 * request-based getters called by SystemInterceptor read the bean from the session. Unless
 * REPEAT_LOGIN is 1, they also look up that marker through getOtherLogin. If the marker is found,
 * they delete the Redis entry keyed by the session ID, set the request attribute kickFlag to "1"
 * and return null, so the older session is treated as logged out.
 */
package org.bi.webbace.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.bi.redis.RedisManage;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.bean.UserSessionBean;

/**
 * @Description 用户会话信息
 */
public class SessionInfoUtil {

	/**
	 * Attribute names for the beans in the HttpSession; the setters, getters and removers must all
	 * use the same names.
	 */
	private final static String USER_SESSION_NAME = "UserSessBean";
	private final static String MANAGE_SESSION_NAME = "ManageSessBean";
	
	/**
	 * Redis hash keys whose fields are user IDs and whose values are the session IDs of their
	 * latest logins, one hash for each role.
	 */
	private final static String USER_SESSION_MAP = "USER_SESSION_MAP";
	private final static String MANAGE_SESSION_MAP = "MANAGE_SESSION_MAP";
	
	/**
	 * Prefix for marker keys: OTHER_LOGIN plus a session ID exists while that session has been
	 * replaced by a newer login of the same user.
	 */
	private final static String OTHER_LOGIN = "KICK_";
	
	//登陆过期时间 单位：秒
	private final static int LOGIN_EXPRIE_TIME = 1800;
	
	/**
	 * 设置会话信息
	 * @param oSession
	 * @param userSessBean
	 */
	public static void setUserSessBean(HttpSession oSession,UserSessionBean userSessBean){
		oSession.setAttribute(USER_SESSION_NAME, userSessBean);
	}
	
	/**
	 * 设置会话信息
	 * @param oSession
	 * @param manageSessBean
	 */
	public static void setManageSessBean(HttpSession oSession,ManageSessionBean manageSessBean){
		oSession.setAttribute(MANAGE_SESSION_NAME, manageSessBean);
	}
	
	/**
	 * 获取客户会话信息
	 * @param oSession
	 * @return
	 */
	public static UserSessionBean getUserSessBean(HttpSession oSession) {
		UserSessionBean userSessBean = null;
		userSessBean = (UserSessionBean)oSession.getAttribute(USER_SESSION_NAME);
		return userSessBean;
	}
	
	/**
	 * Returns null both when the session holds no bean and when the session was replaced by a
	 * newer login; only the second case sets kickFlag.
	 */
	protected static UserSessionBean getUserSessBean(HttpServletRequest request) {
		HttpSession oSession = request.getSession();
        UserSessionBean userSessBean = getUserSessBean(oSession);
		if(null != userSessBean){
			// When REPEAT_LOGIN is 1, no marker is consulted, so a session stays valid after the
			// same user logs in elsewhere.
			if(InitParamUtil.REPEAT_LOGIN != 1){
				String otherLogin = getOtherLogin(oSession);
				if(StringTools.isNotEmpty(otherLogin)){
					RedisManage.del(oSession.getId(), 0);
					// SystemInterceptor reads kickFlag to show the "logged in elsewhere" message
					// instead of the timeout message.
					request.setAttribute("kickFlag", "1");
					userSessBean = null;
				}
			}
		}
		return userSessBean;
	}
	
	/**
	 * 获取后台会话信息
	 * @param oSession
	 * @return
	 */
	public static ManageSessionBean getManageSessBean(HttpSession oSession) {
		ManageSessionBean manageSessBean = null;
		manageSessBean = (ManageSessionBean)oSession.getAttribute(MANAGE_SESSION_NAME);
		return manageSessBean;
	}
	
	/**
	 * Performs the same replaced-login check as the user overload, for management sessions.
	 */
	protected static ManageSessionBean getManageSessBean(HttpServletRequest request) {
		HttpSession oSession = request.getSession();
        ManageSessionBean manageSessBean = getManageSessBean(oSession);
		if(null != manageSessBean){
			if(InitParamUtil.REPEAT_LOGIN != 1){
				String otherLogin = getOtherLogin(oSession);
				if(StringTools.isNotEmpty(otherLogin)){
					RedisManage.del(oSession.getId(), 0);
					request.setAttribute("kickFlag", "1");
					manageSessBean = null;
				}
			}
		}
		return manageSessBean;
	}
	
	/**
	 * 清除会话信息
	 * @param oSession
	 */
	public static void removeUserSessBean(HttpSession oSession) {
        oSession.removeAttribute(USER_SESSION_NAME);
	}
	
	/**
	 * 清除后台会话信息
	 * @param oSession
	 */
	public static void removeManageSessBean(HttpSession oSession) {
        oSession.removeAttribute(MANAGE_SESSION_NAME);
	}
	
	/**
	 * 将用户信息存放到后台集群
	 * @param userID 用户编码
	 */
	public static void putUserSession(String sessionId,String userID){
		String oldSessionId = null;
		// The user's field is removed first, and the first element of the returned list is taken
		// as the session ID of the earlier login.
		List<String> retList = RedisManage.hmremove(USER_SESSION_MAP, userID);
		if(null != retList && retList.size() > 0){
			oldSessionId = retList.get(0);
			// A login that repeats the same session ID marks nothing; a different, non-empty old
			// ID gets a marker holding the current timestamp for LOGIN_EXPRIE_TIME seconds.
			if(StringTools.isNotEmpty(oldSessionId) && !oldSessionId.equals(sessionId)){
				RedisManage.setex(OTHER_LOGIN + oldSessionId, LOGIN_EXPRIE_TIME, DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
			}
		}
		// Only after the old entry is handled is the user ID mapped to the new session ID.
		Map<String, String> userSessMap = new HashMap<String, String>();
		userSessMap.put(userID, sessionId);
		RedisManage.hmset(USER_SESSION_MAP, userSessMap);
	}
	
	/**
	 * Redis累计用户人数，标记用户是否已经登录
	 * @param companyId
	 * @param userID
	 */
	public static void addUserCnt(String companyId,String userID){
		// companyId serves directly as the hash key, with userID as both field and value, so the
		// hash holds one entry per user of that company.
		RedisManage.hmremove(companyId, userID);
		Map<String,String> userSessMap = new HashMap<String,String>();
		userSessMap.put(userID, userID);
		RedisManage.hmset(companyId, userSessMap);
	}
	
	/**
	 * 清除用户在Redis中存在的信息
	 * @param companyId
	 * @param userID
	 */
	public static void removeUserCnt(String companyId,String userID){
		RedisManage.hmremove(companyId, userID);
	}
	
	/**
	 * 将后台用户信息存放到后台集群
	 * @param userID 用户编码
	 */
	public static void putManageSession(String sessionId,String userID){
		String oldSessionId = null;
		// Works like putUserSession on MANAGE_SESSION_MAP, and writes markers under the same KICK_
		// prefix.
		List<String> retList = RedisManage.hmremove(MANAGE_SESSION_MAP, userID);
		if(null != retList && retList.size() > 0){
			oldSessionId = retList.get(0);
			if(StringTools.isNotEmpty(oldSessionId) && !oldSessionId.equals(sessionId)){
				RedisManage.setex(OTHER_LOGIN + oldSessionId, LOGIN_EXPRIE_TIME, DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
			}
		}
		
		Map<String, String> manageSessMap = new HashMap<String, String>();
		manageSessMap.put(userID, sessionId);
		RedisManage.hmset(MANAGE_SESSION_MAP, manageSessMap);
	}
	
	/**
	 * 从后台集群清除用户信息
	 * @param userID 用户编码
	 */
	public static void removeUserSession(String userID){
		// Only drops the mapping; no marker is written, so no other session is kicked.
		RedisManage.hmremove(USER_SESSION_MAP, userID);
	}
	
	/**
	 * 从后台集群清除后台用户信息
	 * @param userID 用户编码
	 */
	public static void removeManageSession(String userID){
		RedisManage.hmremove(MANAGE_SESSION_MAP, userID);
	}
	
	/**
	 * 获取是否是其他地方登录的Session
	 * @param oSession
	 * @return
	 */
	public static String getOtherLogin(HttpSession oSession){
		// An empty session ID returns null without touching Redis; otherwise the marker's value, a
		// login timestamp, is returned when one was written for this session.
		String sessionId = oSession.getId();
		if(StringTools.isNotEmpty(sessionId)){
			return RedisManage.remove(OTHER_LOGIN + sessionId);
		}else{
			return null;
		}
	}
}
