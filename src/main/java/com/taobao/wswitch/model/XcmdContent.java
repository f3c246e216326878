/*
 * Holds two strings, v and f, and an untyped list d, set through the three-argument constructor or
 * the setters and read back through matching getters.
 */
package com.taobao.wswitch.model;

import java.util.List;

public class XcmdContent {
	private String v;
	private String f;
	private List d;
	
	
	public XcmdContent() {
		
	}
	
	public XcmdContent(String v, String f, List d) {
		this.v = v;
		this.f = f;
		this.d = d;
	}
	public List getD() {
		return d;
	}
	public String getF() {
		return f;
	}
	
	public String getV() {
		return v;
	}
	public void setD(List d) {
		this.d = d;
	}
	public void setF(String f) {
		this.f = f;
	}
	public void setV(String v) {
		this.v = v;
	}
	
	
}
