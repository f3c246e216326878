/*
 * Carries one configuration group as received from the server: its name, the key-value map of its
 * contents, the server-side reference, the version and the publish status, plus the local time it
 * arrived. The five-argument constructor stamps that arrival time, while the no-argument
 * constructor leaves it at zero until setLastUpdateTime is called. equals and hashCode both use
 * name, data, refer, status and version and leave out lastUpdateTime, so two copies received at
 * different times still compare equal.
 */
package com.taobao.wswitch.api.model;

import java.util.Map;

public class Config {
	/** 配置组名 */
	private String configName;
	/** 配置组中的所有内容 */
	private Map data;
	/** 配置组在服务端的具体链接 */
	private String refer;
	/** 服务端配置版本 */
	private long version;
	/** 发布状态 */
	private int status;
	/** 实际接收到服务下行配置的时间 */
	private long lastUpdateTime;

	public Config() {
	}

	public Config(String configName, Map data, String refer, long version, int status) {
		this.configName = configName;
		this.data = data;
		this.refer = refer;
		this.version = version;
		this.status = status;
		// 记录接收下行的时间
		this.lastUpdateTime = System.currentTimeMillis();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match rather than instanceof, so a subclass instance never equals a plain
		// Config.
		if (getClass() != obj.getClass())
			return false;
		Config other = (Config) obj;
		if (configName == null) {
			if (other.configName != null)
				return false;
		} else if (!configName.equals(other.configName))
			return false;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		if (refer == null) {
			if (other.refer != null)
				return false;
		} else if (!refer.equals(other.refer))
			return false;
		if (status != other.status)
			return false;
		if (version != other.version)
			return false;
		return true;
	}

	public String getConfigName() {
		return configName;
	}

	public Map getData() {
		return data;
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

	/**
	 * Returns null when data is null or the key is absent; a non-String value under the key throws
	 * ClassCastException.
	 */
	public String getVal(String key) {
		return data != null ? (String) data.get(key) : null;
	}

	public long getVersion() {
		return version;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((configName == null) ? 0 : configName.hashCode());
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((refer == null) ? 0 : refer.hashCode());
		result = prime * result + status;
		// Folds the 64-bit version into 32 bits by XOR of its high and low halves.
		result = prime * result + (int) (version ^ (version >>> 32));
		return result;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public void setData(Map data) {
		this.data = data;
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

	public void setVersion(long version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "Config [configName=" + configName + ", data=" + data + ", refer=" + refer + ", version=" + version
				+ ", status=" + status + "]";
	}

}
