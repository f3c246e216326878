/*
 * Enumerates failure kinds, each tied to a fixed numeric code: 1xx for HTTP problems, 2xx for JSON
 * format and 3xx for click-event and runtime errors.
 */
package com.yunos.tv.launchercust.config;

public enum ErrorCode {
	
	HTTP_URL_ERROR(101),
	HTTP_QUERY_PARAM_ERROR(102),
	HTTP_CONNECT_ERROR(103),
	HTTP_EXCEPTION(104),
	HTTP_SERVER_ERROR(105),
	
	WRONG_JSON_FORMAT(201),
	WRONG_ITEM_JSON_FORMAT(202),
	NO_DEFAULT_CLICK_EVENT(301),
	RUNTIME_EXCEPTION(302), ;
	
	private int code;
	
	private ErrorCode (int code) {
		this.code = code;
	}
	
	public final int getCode() {
		return code;
	}

}
