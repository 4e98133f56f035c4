/*
 * Holds a region as province, city and county names plus a flag for directly administered
 * municipalities. All values, the flag included, are strings.
 */
package org.bi.webbace.bean;

/**
 * 地区
 */
public class AreaBean {

	private String province;//省
	private String city;//市
	private String county;//区县
	private String mcpFlag;//直辖市标志，1为直辖市

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getMcpFlag() {
		return mcpFlag;
	}

	public void setMcpFlag(String mcpFlag) {
		this.mcpFlag = mcpFlag;
	}
}
