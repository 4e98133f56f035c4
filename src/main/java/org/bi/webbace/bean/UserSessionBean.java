/*
 * Holds a logged-in user's identity, company, department path, job ids, rights and database
 * settings for the life of an HTTP session. Because it implements HttpSessionBindingListener, the
 * servlet container calls valueBound when the bean is stored as a session attribute and
 * valueUnbound when it is removed or the session ends. Those two callbacks pass the session id,
 * user id and company id to SessionInfoUtil. getDepId and getDepDegree derive the user's own
 * department and its depth from depIdList.
 */
package org.bi.webbace.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.SessionInfoUtil;

/**
 * 
 * 即时在线列表loginSessionBean 
 */
public class UserSessionBean implements HttpSessionBindingListener,Serializable{
	
	private static final long serialVersionUID = 1L;
	private String userID;
	private String userName = null;
	private String companyFlag = null;//公司标志
	private String companyId = null;//公司ID
	private String companyName = null;//公司名称
	private String companyTheme = null;//主题色
	/**
	 * Ordered department path read by getDepId and getDepDegree: the last entry is taken as the
	 * user's own department, and the list length minus one as its depth.
	 */
	private List<String> depIdList = null; //包含所有组织
	private String []jobIdArray = null; //包含所有岗位
	private String mobileNum = null;//手机号
	private String email = null;//邮箱
	private Map<String, Map<String, String>> funcRightMap = null;//项目权限配置
	private String ipAddress = null;//ip地址
	private String browserVersion = null;//浏览器版本

	private boolean viewAllFlag=false;//true有权限查看所有下级用户及信息；false没权限查看下级用户信息，需要默认为false，有特殊需求在进行配置
	private List<String> sysMenuList = null;//菜单Id
	private String dbName;//数据库名称
	private String dbType;//数据库类型
	private String isSso;//是否为单点登录的标志位
	/**
	 * 项目列表 1、根据用户授权，获取用户可操作的项目列表 2、用户可操作所有项目 key：key_value
	 */
	private Map<String,String> projectIdMap;

	private List<String> pmProjectIdList;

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

	/**
	 * Static accessor for the serialization version constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUserID() {
		return userID;
	}
	
	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String[] getJobIdArray() {
		return jobIdArray;
	}

	public void setJobIdArray(String[] jobIdArray) {
		this.jobIdArray = jobIdArray;
	}

	public Map<String, Map<String, String>> getFuncRightMap() {
		return funcRightMap;
	}

	public void setFuncRightMap(Map<String, Map<String, String>> funcRightMap) {
		this.funcRightMap = funcRightMap;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getBrowserVersion() {
		return browserVersion;
	}

	public void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public List<String> getDepIdList() {
		return depIdList;
	}

	public void setDepIdList(List<String> depIdList) {
		this.depIdList = depIdList;
	}

	public boolean isViewAllFlag() {
		return viewAllFlag;
	}

	public void setViewAllFlag(boolean viewAllFlag) {
		this.viewAllFlag = viewAllFlag;
	}
	/**
	 * Returns the last element of depIdList, or an empty string when the list is null or empty.
	 * Example: [root, sales, east] gives east.
	 */
	public String getDepId(){
		if(depIdList!=null&&depIdList.size()>=1){
			return depIdList.get(depIdList.size()-1);
		}
		return "";
	}
	
	/**
	 * Depth is the path length minus one, so [root, sales, east] gives 2 and a single entry gives
	 * 0. A null or empty list also gives 0, so this value alone cannot tell a missing department
	 * from a top-level one.
	 */
	public int getDepDegree(){
		if(depIdList!=null&&depIdList.size()>=1){
			return depIdList.size()-1;
		}
		return 0;
	}

	/**
	 * @description 获取用户手机号
	 */
	public String getMobileNum() {
		return mobileNum;
	}

	/**
	 * @description 设置手机号
	 */
	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	/**
	 * @description 获取email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @description 设置email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @description 获取公司标志
	 */
	public String getCompanyFlag() {
		return companyFlag;
	}

	/**
	 * @description 设置公司标志
	 */
	public void setCompanyFlag(String companyFlag) {
		this.companyFlag = companyFlag;
	}

	public List<String> getSysMenuList() {
		return sysMenuList;
	}

	public void setSysMenuList(List<String> sysMenuList) {
		this.sysMenuList = sysMenuList;
	}

	public Map<String, String> getProjectIdMap() {
		return projectIdMap;
	}

	public void setProjectIdMap(Map<String, String> projectIdMap) {
		this.projectIdMap = projectIdMap;
	}

	public List<String> getPmProjectIdList() {
		return pmProjectIdList;
	}

	public void setPmProjectIdList(List<String> pmProjectIdList) {
		this.pmProjectIdList = pmProjectIdList;
	}

    /**
     * Runs when this bean is put into a session; login.getValue() is the bound object, cast back
     * to this type rather than using this.
     */
    public void valueBound(HttpSessionBindingEvent login) {
        UserSessionBean loginSessBean = (UserSessionBean) login.getValue();
        // The session-id-to-user-id mapping is recorded only when InitParamUtil.REPEAT_LOGIN holds
        // any value other than 1.
        if (null != loginSessBean && InitParamUtil.REPEAT_LOGIN != 1) {
            //记录sessionId与userId的对应关系
            String sessionid = login.getSession().getId();
            SessionInfoUtil.putUserSession(sessionid, loginSessBean.getUserID());
        }

        // The per-company user count call runs on every bind, whatever REPEAT_LOGIN holds, and is
        // keyed by company id and user id.
        SessionInfoUtil.addUserCnt(loginSessBean.getCompanyId(), loginSessBean.getUserID());
    }
    
    /**
     * Runs when this bean leaves its session, either by removal or when the session is invalidated
     * or times out. It calls the remove counterparts of the SessionInfoUtil methods used in
     * valueBound.
     */
    public void valueUnbound(HttpSessionBindingEvent logout) {
        UserSessionBean loginSessBean = (UserSessionBean) logout.getValue();
        // The mapping is removed by user id rather than by session id, and only under the same
        // REPEAT_LOGIN condition that valueBound used to add it.
        if (null != loginSessBean && InitParamUtil.REPEAT_LOGIN != 1) {
            //依据userId删除session信息
            SessionInfoUtil.removeUserSession(loginSessBean.getUserID());
        }

        // Mirrors addUserCnt in valueBound and, like it, runs regardless of REPEAT_LOGIN.
        SessionInfoUtil.removeUserCnt(loginSessBean.getCompanyId(), loginSessBean.getUserID());
    }

	public String getCompanyTheme() {
		return companyTheme;
	}

	public void setCompanyTheme(String companyTheme) {
		this.companyTheme = companyTheme;
	}

	public String getIsSso() {
		return isSso;
	}

	public void setIsSso(String isSso) {
		this.isSso = isSso;
	}

	/**
	 * Covers every field except projectIdMap and pmProjectIdList; jobIdArray goes through
	 * Arrays.toString so that its elements print rather than the array reference.
	 */
	@Override public String toString() {
		return "UserSessionBean{"
				+ "userID='" + userID + '\'' + ", userName='" + userName + '\'' + ", companyFlag='"
				+ companyFlag + '\'' + ", companyId='" + companyId + '\'' + ", companyName='"
				+ companyName + '\'' + ", companyTheme='" + companyTheme + '\'' + ", depIdList="
				+ depIdList + ", jobIdArray=" + Arrays.toString(jobIdArray) + ", mobileNum='"
				+ mobileNum + '\'' + ", email='" + email + '\'' + ", ipAddress='" + ipAddress
				+ '\'' + ", browserVersion='" + browserVersion + '\'' + ", viewAllFlag="
				+ viewAllFlag + ", sysMenuList=" + sysMenuList + ", dbName='" + dbName + '\''
				+ ", dbType='" + dbType + '\'' + ", isSso='" + isSso + '\'' + ", funcRightMap="
				+ funcRightMap + '}';
	}
}
