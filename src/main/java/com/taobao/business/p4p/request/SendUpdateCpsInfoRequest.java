/*
 * Carries the session id and device id for the updateCpsTrack MTOP call, with NEED_ECODE set to
 * true.
 */
package com.taobao.business.p4p.request;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.IMTOPDataObject;

public class SendUpdateCpsInfoRequest implements IMTOPDataObject {

    public static final String VERSION = "1.0";
    public static final String API_NAME = "mtop.wdcmunion.updateCpsTrack";
    public static final boolean NEED_ECODE = true;

    private String sid;

    private String utdid;

    public String getSid() {
        return sid;
    }

    public String getUtdid() {
        return utdid;
    }

    public void setSid(String sid) {
        // the session id itself is not written to the log
        TBSdkLog.e("setSid=", sid == null ? "null" : "******");
        this.sid = sid;
    }

    public void setUtdid(String utdid) {
        this.utdid = utdid;
    }


}
