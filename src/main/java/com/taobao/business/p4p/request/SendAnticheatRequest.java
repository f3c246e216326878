/*
 * Holds the parameters of the checkWakeup MTOP call as string fields with getters and setters. The
 * fields are filled through the setters, and the object is then passed as the request data of an
 * MTOP send.
 */
package com.taobao.business.p4p.request;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class SendAnticheatRequest implements IMTOPDataObject {

    public static final String VERSION = "1.0";
    public static final String API_NAME = "mtop.wdcmunion.checkWakeup";
    // field names are the request parameter names
    private String c;

    /**
     * e and refpid have no default and stay null unless they are set.
     */
    private String e;
    private String refpid;

    /**
     * Starts equal to API_NAME, but setApi can replace it independently of the constant.
     */
    private String api = "mtop.wdcmunion.checkWakeup";
    private String k;
    private String r;
     private String u;
    private String a;

    /**
     * Some accessors carry longer names than their fields: utdid reads and writes u, refer writes
     * r, and clickId writes c, so the short field names are what the request carries.
     */
    public void setUtdid(String utdid) {
        this.u = utdid;
    }

    public String getUtdid() {
        return u;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getRefer() {
        return r;
    }

    public void setRefer(String refer) {
        this.r = refer;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getClickId() {
        return c;
    }

    public void setClickId(String clickId) {
        this.c = clickId;
    }

    public String getE() {
        return e;
    }

    public void setE(String e) {
        this.e = e;
    }

    public String getRefpid() {
        return refpid;
    }

    public void setRefpid(String refpid) {
        this.refpid = refpid;
    }

}
