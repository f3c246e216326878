package com.taobao.wswitch.model;

/**
 * A command to update one config group: group name g, content path or URL r, version v, status
 * s and config id i.
 */
public class XcmdGroupEntity {

	private String g;
	private String r;
	private String v;
	private int s;
	private Long i;

	public String getG() {
		return g;
	}

	public String getR() {
		return r;
	}

	public String getV() {
		return v;
	}

	public int getS() {
		return s;
	}

	public Long getI() {
		return i;
	}
}
