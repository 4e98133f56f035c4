/*
 * Holds one tenant (project) from the REST service as id, name and role id strings.
 */
package org.bi.webbace.bean;

/**
 * ocmanager租户（项目）
 */
public class RestTenantBean {

	private String id;//租户id
	private String name;//租户名称
	private String roleId;//角色

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
}
