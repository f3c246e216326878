/*
 * Mtop request builder that, when polling is enabled, swaps its listener for an Async4jInterceptor
 * just before sending, so the caller's callback receives only the final result after any polling.
 * enablePolling and the caller's listener must be set before asyncRequest, since the interceptor
 * is built there.
 */
package mtopsdk.mtop.intf.async4j;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.common.ApiID;
import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.intf.MtopBuilder;

public class MtopBuilderForAsync4j extends MtopBuilder {

    private boolean enablePolling;
    private Async4jInterceptor interceptor;

    public MtopBuilderForAsync4j(MtopRequest request, String utdid){
        super(request, utdid);
    }
    public MtopBuilderForAsync4j(IMTOPDataObject data, String utdid){
        super(data, utdid);
    }

    private void intercept(){
        interceptor = new Async4jInterceptor();
        interceptor.setOriginalRequest(this.request);
        interceptor.setTtid(this.mtopProp.ttid);
        // The listener already set must be a DefaultMtopCallback, or this cast throws.
        interceptor.setCallback((DefaultMtopCallback) this.listener);
        this.listener = interceptor;
    }

    @Override
    public ApiID asyncRequest() {
        if(enablePolling) {
            intercept();
            Map<String, String> headers = new HashMap<String, String>(1);
            // Marks the first request with type 10; polls sent later by the interceptor carry 12
            // instead.
            headers.put(Async4jInterceptor.ASYNC4J_HEADER_KEY, Async4jInterceptor.ASYNC4J_REQUEST_TRADE);
            super.headers(headers);
        }
        return super.asyncRequest();
    }

    /**
     * 取消轮询
     */
    public void cancelRequest(){
        // interceptor is set only after asyncRequest runs with polling enabled; before that this
        // does nothing.
        if (interceptor != null) {
            interceptor.cancelPolling();
        }
    }

    public void enablePolling(boolean enable) {
        this.enablePolling = enable;
    }
}
