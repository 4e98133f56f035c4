/*
 * Carries one recorded visit as a plain mutable holder: time, URL and client IP as strings,
 * request parameters as a fastjson JSONObject, and browser info. Every field starts null and stays
 * so until its setter runs.
 */
package org.bi.webbace.bean;

import com.alibaba.fastjson.JSONObject;

public class ConcurrentBean {
	private String visitTime = null;
	private String visitUrl = null;
	private String visitIp = null;
	private JSONObject visitParam = null;
	private String browserInfo = null;
	public String getVisitTime() {
		return visitTime;
	}
	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}
	public String getVisitUrl() {
		return visitUrl;
	}
	public void setVisitUrl(String visitUrl) {
		this.visitUrl = visitUrl;
	}
	public String getVisitIp() {
		return visitIp;
	}
	public void setVisitIp(String visitIp) {
		this.visitIp = visitIp;
	}
	public String getBrowserInfo() {
		return browserInfo;
	}
	public void setBrowserInfo(String browserInfo) {
		this.browserInfo = browserInfo;
	}
	public JSONObject getVisitParam() {
		return visitParam;
	}
	public void setVisitParam(JSONObject visitParam) {
		this.visitParam = visitParam;
	}
	@Override
	public String toString() {
		// Null fields print as the text null, and visitParam prints through the JSONObject's own
		// toString, so its JSON text appears inline.
		return "ConcurrentBean [visitTime=" + visitTime + ", visitUrl=" + visitUrl
				+ ", visitIp=" + visitIp + ", visitParam=" + visitParam + ", browserInfo="
				+ browserInfo + "]";
	}
	
	
}
