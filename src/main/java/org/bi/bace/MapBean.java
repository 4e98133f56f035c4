/*
 * Holds a single string key and string value, so key/value pairs can be passed as a bean.
 */
package org.bi.bace;

/**
 * 键值对
 */
public class MapBean {

	private String mapKey;//键
	private String mapValue;//值

	public String getMapKey() {
		return mapKey;
	}

	public void setMapKey(String mapKey) {
		this.mapKey = mapKey;
	}

	public String getMapValue() {
		return mapValue;
	}

	public void setMapValue(String mapValue) {
		this.mapValue = mapValue;
	}
}
