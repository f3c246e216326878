/*
 * Holds one named configuration as fetched: an id, a name, a raw map of values, a refer string, a
 * version, a status and a last-update timestamp. It implements IMTOPDataObject from mtopsdk. The
 * public no-argument constructor plus getters and setters let it be filled field by field, while
 * the six-argument constructor sets everything at once and stamps lastUpdateTime with the current
 * time. Equality and hashing cover the content fields but not the timestamp.
 */
package com.taobao.wswitch.model;

import java.util.Map;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class Config implements IMTOPDataObject{
	
	private Long id;
	private String configName;
	private Map data;
	private String refer;
	private long version;
	private int status; 	// default value 0,
	private long lastUpdateTime;
	

	public Config() {
		
	}
	
	public Config(Long id, String configName, Map data, String refer, long version, int status) {
		this.id = id;
		this.configName = configName;
		this.data = data;
		this.refer = refer;
		this.version = version;
		this.status = status;
		this.lastUpdateTime = System.currentTimeMillis();
	}

	/**
	 * Two configs with the same id, name, data, refer, status and version are equal even when
	 * their lastUpdateTime differs; data is compared with the map's own equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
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
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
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

	public Long getId() {
		return id;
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
	 * Returns null when data is null or the key is absent; a value stored under the key that is
	 * not a String makes the cast throw ClassCastException.
	 */
	public String getVal(String key) {
		String val =null;
		if(data != null) {
			val = (String)data.get(key);
		}
		return val;
	}

	public long getVersion() {
		return version;
	}

	
	/**
	 * Uses exactly the fields equals compares, so equal configs hash alike; the long version is
	 * folded to an int by XORing its high and low 32 bits.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((configName == null) ? 0 : configName.hashCode());
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((refer == null) ? 0 : refer.hashCode());
		result = prime * result + status;
		result = prime * result + (int) (version ^ (version >>> 32));
		return result;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public void setData(Map data) {
		this.data = data;
	}

	public void setId(Long id) {
		this.id = id;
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
		return "Config [id=" + id + ", configName=" + configName + ", data="
				+ data + ", refer=" + refer + ", version=" + version
				+ ", status=" + status + "]";
	}


	
}
