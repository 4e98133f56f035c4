/*
 * A session attribute for a logged-in back-office user, holding the user id and a function
 * permission map. Because it implements HttpSessionBindingListener, the servlet container calls
 * valueBound when the bean is stored in a session. It calls valueUnbound when the bean is removed
 * or the session ends. Both callbacks update SessionInfoUtil unless InitParamUtil.REPEAT_LOGIN is
 * 1.
 */
package org.bi.webbace.bean;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.SessionInfoUtil;

/**
 * 
 * 后台管理在线列表manageSessionBean
 */
public class ManageSessionBean implements HttpSessionBindingListener,Serializable{

	private static final long serialVersionUID = 1L;
	private String userID;
	/**
	 * Null until setFuncRightMap is called.
	 */
	private Map<String, Map<String, String>> funcRightMap = null;//后台权限配置

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public Map<String, Map<String, String>> getFuncRightMap() {
		return funcRightMap;
	}

	public void setFuncRightMap(Map<String, Map<String, String>> funcRightMap) {
		this.funcRightMap = funcRightMap;
	}

    public void valueBound(HttpSessionBindingEvent login) {
        ManageSessionBean manageSessBean = (ManageSessionBean) login.getValue();
        if (null != manageSessBean && InitParamUtil.REPEAT_LOGIN != 1) {
            //记录sessionId与userId的对应关系
            SessionInfoUtil.putManageSession(login.getSession().getId(), manageSessBean.getUserID());
        }
    }

    public void valueUnbound(HttpSessionBindingEvent logout) {
        ManageSessionBean manageSessBean = (ManageSessionBean) logout.getValue();
        // Removal passes only the user id, while binding also passed the session id.
        if (null != manageSessBean && InitParamUtil.REPEAT_LOGIN != 1) {
            //依据userId删除session信息
            SessionInfoUtil.removeManageSession(manageSessBean.getUserID());
        }
    }
}
