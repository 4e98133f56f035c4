/*
 * Collects the parameters for a tree or area data query. They cover the user, company and
 * dimension, an optional search keyword, the node being expanded and the region level.
 * WebbaceExample fills the bean from command-line key=value pairs whose keys match these field
 * names.
 */
package org.bi.webbace.bean;

/**
 * 树数据查询参数
 */
public class TreeParmaBean {

	private String userId;//用户id
	private String companyId;//公司ID
	private String dimId;//可选维度id
	private String searchText;//查找关键字
	private String clickDimId;//点击展开节点维度id
	private String clickCode;//点击节点编码
	private String filterType;//地区级别：A省 B市 C区县

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getDimId() {
		return dimId;
	}

	public void setDimId(String dimId) {
		this.dimId = dimId;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getClickDimId() {
		return clickDimId;
	}

	public void setClickDimId(String clickDimId) {
		this.clickDimId = clickDimId;
	}

	public String getClickCode() {
		return clickCode;
	}

	public void setClickCode(String clickCode) {
		this.clickCode = clickCode;
	}

	public String getFilterType() {
		return filterType;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}
}
