package com.taobao.wswitch.model;

import mtopsdk.mtop.domain.BaseOutDo;

/** A config center answer; its data is the answer's data object as JSON text. */
public class ConfigMtopResponse extends BaseOutDo {

	private String data;

	@Override
	public String getData() {
		return data;
	}
}
