/*
 * Receives an MTOP request's outcome: converted output on success, otherwise the raw response.
 */
package com.taobao.business.callback;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;

public interface BusinessCallback {
    //业务成功回调
    void onSuccess(BaseOutDo paramBaseOutDo);

    //业务失败回调
    void onFailure(MtopResponse paramMtopResponse);


}
