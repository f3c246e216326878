/*
 * Builds an MTOP request from a data object and sends it asynchronously through the Mtop instance
 * for the stored Application. Each send attaches a new FinishListener that reports to this
 * sender's listener.
 */
package com.taobao.business.callback;

import android.app.Application;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.intf.Mtop;

public  class MtopRequestSender {

    public Application application;
    public BusinessCallback listener;
    private int status;
    private IMTOPDataObject request;
    /**
     * Package-private so FinishListener can read it. Each send overwrites it, so a request still
     * in flight is converted with the newer class.
     */
    Class responseClass;


    public MtopRequestSender() {
    }

    /**
     * 构造一个发送MTOP请求的sender
     *
     * @param application 全局Application
     */
    public MtopRequestSender(Application application) {
        this.status = 0;
        this.application = application;
    }



    /**
     * 构建请求并异步发送，结果通过listener回调
     *
     * @param id            请求标识（未使用）
     * @param request       请求数据对象
     * @param responseClass 响应数据的类型
     */
    public final void send(int id, IMTOPDataObject request, Class responseClass) {
        this.status = 0;
        this.request = request;
        this.responseClass = responseClass;
        // The application and listener must be set before this call. With the no-arg constructor,
        // application stays null.
        Mtop.instance(this.application).build(
                this.request, null).addListener(new FinishListener(this)).asyncRequest();
    }

}
