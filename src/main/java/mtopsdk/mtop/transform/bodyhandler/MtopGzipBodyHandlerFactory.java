/*
 * Builds a request body handler that gzips the data once it reaches a size threshold, writing the
 * compressed length and encoding into the caller's header map. Otherwise the raw bytes are sent;
 * null or empty data yields null.
 */
package mtopsdk.mtop.transform.bodyhandler;

import anetwork.channel.IBodyHandler;

import java.util.Map;

import mtopsdk.common.util.GzipUtil;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.network.DefaultBodyHandlerImpl;

public class MtopGzipBodyHandlerFactory extends BodyHandlerFactory {

    private static final String TAG = "mtopsdk.MtopGzipBodyHandlerFactory";

    private byte[] bodydata  = null;
    /**
     * Zero or less disables compression.
     */
    private int gzipThreshold;
    private Map headers;

    public MtopGzipBodyHandlerFactory(byte[] bodydata,int gzipThreshold,Map headers){
        this.bodydata = bodydata;
        this.gzipThreshold = gzipThreshold;
        this.headers = headers;
    }

    @Override
    public IBodyHandler createBodyHandler() {
        DefaultBodyHandlerImpl bodyHandler = null;
        if(bodydata != null && bodydata.length != 0){
            int dataLen = bodydata.length;

            // Data exactly at the threshold is compressed: with threshold 1024, a 1024-byte body
            // is gzipped and a 1023-byte one is not.
            if(gzipThreshold <= 0 || headers == null || dataLen < gzipThreshold){
                bodyHandler = new DefaultBodyHandlerImpl(bodydata);
            }else{
                byte[] gzipedPostData =  GzipUtil.gzip(bodydata);
                if(gzipedPostData != null){
                    // Headers go into the caller's map, so they describe the gzipped bytes, not
                    // the original length.
                    headers.put("content-length", String.valueOf(gzipedPostData.length));
                    headers.put("content-encoding","gzip");
                    bodyHandler = new DefaultBodyHandlerImpl(gzipedPostData);

                    if(TBSdkLog.isPrintLog()){
                        TBSdkLog.d(TAG, "[createBodyHandler]bodydata length=" +dataLen + ";gziped bodylength=" +gzipedPostData.length);
                    }
                }else{
                    // When gzip fails, the headers stay untouched, which keeps them consistent
                    // with the raw body.
                    bodyHandler = new DefaultBodyHandlerImpl(bodydata);
                    if(TBSdkLog.isPrintLog()){
                        TBSdkLog.d(TAG, "[createBodyHandler] gzip bodydata failed. ");
                    }
                }
            }
        }
        return bodyHandler;
    }
}
