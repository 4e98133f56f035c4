/*
 * Carries a code, a display name and the code of its parent entry, so a flat list of these beans
 * can describe a hierarchy by matching parentCode to labelCode.
 */
package org.bi.bace;

/**
 * 编码、名称及上级编码
 */
public class LabelBean {

	private String labelCode;//编码
	private String labelName;//名称
	private String parentCode;//上级编码

	public String getLabelCode() {
		return labelCode;
	}

	public void setLabelCode(String labelCode) {
		this.labelCode = labelCode;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}
}
