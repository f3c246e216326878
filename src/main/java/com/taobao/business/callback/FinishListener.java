/*
 * Turns the MTOP SDK's finish event into a BusinessCallback call for the sender that created it.
 * The sender's listener and response class are read only when the request ends, not when it is
 * sent.
 */
package com.taobao.business.callback;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

final class FinishListener implements MtopCallback.MtopFinishListener {

    private MtopRequestSender sender;

    FinishListener(MtopRequestSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onFinished(MtopFinishEvent event, Object object) {

        // A null event leaves response null, which then goes to onFailure, so failure handlers
        // must accept null.
        MtopResponse response = event != null ? event.getMtopResponse() : null;

        if (this.sender.listener != null) {
            if (this.sender.listener instanceof BusinessCallback) {
                BusinessCallback cb = (BusinessCallback) this.sender.listener;
                if ((response != null) && response.isApiSuccess()) {
                    // Converts the response body into the class most recently passed to send.
                    BaseOutDo out = MtopConvert.mtopResponseToOutputDO(response, this.sender.responseClass);
                    cb.onSuccess(out);
                } else {
                    cb.onFailure(response);
                }
            }
        }

    }
}
