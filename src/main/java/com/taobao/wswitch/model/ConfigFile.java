package com.taobao.wswitch.model;

/**
 * One config group as the config center's detail answer lists it: its content inline in data, or
 * at the CDN path or URL refer; syncPeriod in seconds.
 */
public class ConfigFile {

	private Long id;
	private String name;
	private String refer;
	private long version;
	private int status;
	private Long syncPeriod;
	private String data;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRefer() {
		return refer;
	}

	public long getVersion() {
		return version;
	}

	public int getStatus() {
		return status;
	}

	public Long getSyncPeriod() {
		return syncPeriod;
	}

	public String getData() {
		return data;
	}
}
