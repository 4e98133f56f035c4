/*
 * Carries one page-visit log record: who visited which module and URL, with the request
 * parameters, client address, browser and time, all as strings. logTableDate picks the month the
 * record is filed under. logList lets one bean carry several records at once.
 */
package org.bi.webbace.bean;

import java.util.List;

/**
 * 访问日志
 */
public class VisitLoggerBean {

	private String logId;//日志编码
	/**
	 * Expected as six digits, four for the year and two for the month, as
	 * DateUtil.getToday("yyyyMM") produces.
	 */
	private String logTableDate;//日志表年月yyyyMM
	private String funcId;//模块编码
	private String userID;//用户编码
	private String userName;//用户名称
	private String visitUrl;//访问URL
	private String visitParam;//提交参数
	private String ipAddress;//IP地址
	private String browserInfo;//浏览器信息
	private String visitTime;//访问时间
	private List<VisitLoggerBean> logList;//批量插入的日志

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getLogTableDate() {
		return logTableDate;
	}

	public void setLogTableDate(String logTableDate) {
		this.logTableDate = logTableDate;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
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

	public String getVisitUrl() {
		return visitUrl;
	}

	public void setVisitUrl(String visitUrl) {
		this.visitUrl = visitUrl;
	}

	public String getVisitParam() {
		return visitParam;
	}

	public void setVisitParam(String visitParam) {
		this.visitParam = visitParam;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getBrowserInfo() {
		return browserInfo;
	}

	public void setBrowserInfo(String browserInfo) {
		this.browserInfo = browserInfo;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public List<VisitLoggerBean> getLogList() {
		return logList;
	}

	public void setLogList(List<VisitLoggerBean> logList) {
		this.logList = logList;
	}

	/**
	 * Lists every scalar field but leaves out logList, so logging a batch bean does not print its
	 * nested records.
	 */
	@Override
	public String toString() {
		return "VisitLoggerBean [logId=" + logId + ", logTableDate=" + logTableDate + ", funcId=" + funcId
				+ ", userID=" + userID + ", userName=" + userName + ", visitUrl=" + visitUrl
				+ ", visitParam=" + visitParam + ", ipAddress=" + ipAddress + ", browserInfo="
				+ browserInfo + ", visitTime=" + visitTime + "]";
	}
}
