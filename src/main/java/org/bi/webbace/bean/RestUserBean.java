/*
 * Holds one project user from the REST service as an id and a name.
 */
package org.bi.webbace.bean;

/**
 * ocmanager项目用户
 */
public class RestUserBean {

	private String userID;//用户id
	private String userName;//用户名称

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
}
