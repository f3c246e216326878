/*
 * Lists failure kinds reported to analytics, each with a numeric code: 1xx for HTTP failures, 2xx
 * for malformed data and 3xx for other runtime problems.
 */
package com.yunos.tv.launchercust.constants;

public enum ErrorCode {
    
    HTTP_URL_ERROR(101),
    HTTP_QUERY_PARAM_ERROR(102),
    HTTP_CONNECT_ERROR(103),
    HTTP_EXCEPTION(104),
    HTTP_SERVER_ERROR(105),// return value from server not 200
    
    //Data error
    WRONG_JSON_FORMAT(201),
    WRONG_ITEM_JSON_FORMAT(202),
    NO_DEFAULT_CLICK_EVENT(301),
    
    RUNTIME_EXCEPTION(302);

    private int code;
    
    private ErrorCode(int code) {
        this.code = code;
    }
    
    public final int getCode() {
        return code;
    }
}
