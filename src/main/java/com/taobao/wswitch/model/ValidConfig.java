/*
 * Holds one configuration group in usable form: each key maps to a ValidConfigUnit, and a value is
 * read by asking that unit for its selectValidValue result. Id, name, refer, version and status
 * describe the group. The six-argument constructor stamps lastUpdateTime, and syncPeriod stays
 * null until setSyncPeriod is called. No equals or hashCode is defined, so instances compare by
 * identity.
 */
package com.taobao.wswitch.model;


import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mtopsdk.common.util.StringUtils;

public class ValidConfig {

	private Long id;
	private String configName;
	private Map<String, ValidConfigUnit> kcfgWithTimerMap;
	private String refer;
	private long version;
	private int status;
	private long lastUpdateTime;
	private Long syncPeriod;

	public ValidConfig() {

	}

	public ValidConfig(Long id, String configName, Map<String, ValidConfigUnit> kcfgWithTimerMap,
			String refer, long version, int status) {
		super();
		this.id = id;
		this.configName = configName;
		this.kcfgWithTimerMap = kcfgWithTimerMap;
		this.refer = refer;
		this.version = version;
		this.status = status;
		this.lastUpdateTime = System.currentTimeMillis();
	}

	public String getConfigName() {
		return configName;
	}

	public Long getId() {
		return id;
	}

	public Map<String, ValidConfigUnit> getKcfgWithTimerMap() {
		return kcfgWithTimerMap;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getRefer() {
		return refer;
	}

	public int getStatus() {
		return status;
	}

	public Long getSyncPeriod() {
		return syncPeriod;
	}

	/**
	 * A blank key returns null without a lookup; an absent key, or a unit whose selectValidValue
	 * yields null, also gives null.
	 */
	public String getValueByKey(String key) {

		if (StringUtils.isBlank(key))
			return null;
		ValidConfigUnit validConfigUnit = (ValidConfigUnit) kcfgWithTimerMap
				.get(key);
		String val = validConfigUnit == null ? null : validConfigUnit
				.selectValidValue();
		return val;
	}

	public long getVersion() {
		return version;
	}

	/**
	 * Builds a new HashMap on every call from each unit's selected value, so changes to the result
	 * never touch kcfgWithTimerMap. Entries are dropped when the unit is null, its value is blank
	 * or the key is blank; for example {a→unit giving "1", b→unit giving ""} yields {a=1}. A null
	 * or empty map yields an empty result.
	 */
	public Map selectAllValues() {
		Map validMap = new HashMap();
		if (kcfgWithTimerMap == null || kcfgWithTimerMap.isEmpty())
			return validMap;
		Iterator<Map.Entry<String, ValidConfigUnit>> entries = kcfgWithTimerMap
				.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, ValidConfigUnit> entry = entries.next();
			ValidConfigUnit value = entry.getValue();
			if (value == null)
				continue;
			String val = value.selectValidValue();
			if (StringUtils.isBlank(val))
				continue;
			String key = entry.getKey();
			if (StringUtils.isBlank(key))
				continue;
			validMap.put(key, val);
		}
		return validMap;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setKcfgWithTimerMap(Map<String, ValidConfigUnit> kcfgWithTimerMap) {
		this.kcfgWithTimerMap = kcfgWithTimerMap;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setRefer(String refer) {
		this.refer = refer;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSyncPeriod(Long syncPeriod) {
		this.syncPeriod = syncPeriod;
	}

	public void setVersion(long version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "ValidConfig [id=" + id + ", configName=" + configName
				+ ", kCfgWithTimerMap=" + kcfgWithTimerMap + ", refer=" + refer
				+ ", version=" + version + ", status=" + status
				+ ", lastUpdateTime=" + lastUpdateTime + "]";
	}

}
