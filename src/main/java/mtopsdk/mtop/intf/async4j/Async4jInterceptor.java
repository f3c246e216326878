/*
 * Wraps a caller's Mtop callback so that a trade request the server answers asynchronously is
 * polled until a final result arrives. Both the first response and every poll response reach
 * onFinished, because startPolling registers this same object as the listener. onSuccess reads the
 * m-async response header to decide whether to hand the result to the caller or schedule another
 * poll through a Handler. The fields count, taskId, cancel and finished carry state across these
 * rounds. setCallback, setOriginalRequest and setTtid must be called before the first response
 * arrives, since delivery and polling read them.
 */
package mtopsdk.mtop.intf.async4j;

import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

import org.json.JSONObject;

/**
 * Async4j拦截器
 *
 */
public class Async4jInterceptor extends DefaultMtopCallback {

   // 返回状态数据类型
   public static final int ASYNC4J_RESPONSE_SUCCESS = 20;
   /**
    * Response values are read from the m-async header; 21 has no case of its own in onSuccess and
    * is delivered as final like any unknown value.
    */
   public static final int ASYNC4J_RESPONSE_PUSH    = 21;
   public static final int ASYNC4J_RESPONSE_POLL    = 22;
   // 请求状态数据类型
   public static final String ASYNC4J_REQUEST_TRADE = "10";
   public static final String ASYNC4J_REQUEST_MTOP  = "11";
   // poll类型
   public static final String ASYNC4J_REQUEST_POLL  = "12";

   public static final String ASYNC4J_HEADER_KEY = "m-async";

   private MtopRequest originalRequest;
   private String ttid;

   /**
    * cancel makes onFinished drop every later response; finished records that the caller already
    * has a result, so cancelPolling and the catch in onSuccess leave it alone.
    */
   private boolean cancel = false;
   private boolean finished = false;

   private DefaultMtopCallback callback;

   private Handler handler;
   private Runnable runnable;

   /**
    * Counts poll-type responses, including one answering the original request, and is sent to the
    * server with each poll.
    */
   private int count = 0;
   private String taskId;

   private static final int DEFAULT_TIME_INTERVAL = 2000;
   private static final int MAX_POLL_COUNT = 5;


   public Async4jInterceptor() {
      // new Handler() binds to the Looper of the constructing thread, so each delayed poll is
      // started on that thread.
      handler = new Handler();
      runnable = new Runnable() {
         @Override
         public void run() {
            startPolling();
         }
      };
   }

   /**
    * 把原始结果回传给用户端callback的finish方法
    */
   private void callbackOnFinished(MtopFinishEvent event, Object context) {
      finished = true;
      callback.onFinished(event, context);
   }

   private void onFailure(MtopFinishEvent event, Object context){
      callbackOnFinished(event, context);
   }

   private void onSuccess(MtopFinishEvent event, Object context){
      MtopResponse mtopResponse = event.getMtopResponse();

      Map<String, List<String>> headers = mtopResponse.getHeaderFields();
      int interceptType = ASYNC4J_RESPONSE_SUCCESS;
      try{
         if(headers != null) {
            List<String> asyncList = headers.get(ASYNC4J_HEADER_KEY);
            if(asyncList != null && !asyncList.isEmpty()) {
               // A non-numeric header value throws here, and the catch below turns it into the
               // internal-error result.
               interceptType = Integer.valueOf(asyncList.get(0));
            }
         }

         switch (interceptType){
            case ASYNC4J_RESPONSE_SUCCESS:
               callbackOnFinished(event, context);
               break;
            case ASYNC4J_RESPONSE_POLL:
               // Incremented before scheduling, so the limit check in scheduleNextPolling sees
               // this response already counted.
               count ++;
               if( ! scheduleNextPolling(mtopResponse)) {
                  this.setResponseAsync4jInternalError(event);
                  callbackOnFinished(event, context);
               }
               break;
            default:
               callbackOnFinished(event, context);
               break;
         }
      }
      catch(Throwable t){
         // a throw from the user's callback, once it has the result, is not a second delivery
         if (!finished) {
            this.setResponseAsync4jInternalError(event);
            callbackOnFinished(event, context);
         }
      }
   }

   /**
    * 安排下次polling的时间
    */
   private boolean scheduleNextPolling(MtopResponse mtopResponse){
      JSONObject jsonObject = mtopResponse.getDataJsonObject();
      taskId = jsonObject.optString("rtId");
      // optInt gives 0 for a missing key, which the checks below replace with the defaults of 5
      // tries and 2000 ms.
      int maxTryTime = jsonObject.optInt("tryTime");
      long interval = jsonObject.optInt("tkStartTime");

      //将tryTime和tkStartTime数据校验后使用默认值赋值
      if(maxTryTime<=0){
         // 服务端返回数据非法，默认最大polling5次
         maxTryTime = MAX_POLL_COUNT;
      }
      if(interval<=0){
         // 服务端返回数据非法，默认延迟2000ms
         interval = DEFAULT_TIME_INTERVAL;
      }
      // With tryTime 3, poll responses 1 to 3 each schedule another poll, while the fourth makes
      // count 4 exceed 3 and the caller gets the internal error; an empty rtId stops at once.
      if(count<=maxTryTime && !taskId.isEmpty() ) {
         handler.postDelayed(runnable, interval);
         return true;
      } else {
         return false;
      }
   }

   private void setResponseAsync4jInternalError(MtopFinishEvent event){
      MtopResponse oldRes = event.getMtopResponse();
      // A fresh response keeps only api and version, so the caller sees the error code instead of
      // any data or headers the server sent.
      MtopResponse mres = new MtopResponse();
      mres.setApi(oldRes.getApi());
      mres.setV(oldRes.getV());
      mres.setRetCode("ANDROID_SYS_ASYNC4J_INTERNAL_ERROR");
      mres.setRetMsg("交易异步化内部错误");
      event.setMtopResponse(mres);
   }

   final void startPolling(){
      MtopRequest pollReq = new MtopRequest();
      pollReq.setApiName(originalRequest.getApiName());
      pollReq.setVersion(originalRequest.getVersion());
      pollReq.setNeedEcode(originalRequest.isNeedEcode());
      pollReq.setNeedSession(originalRequest.isNeedSession());
      // count is the number of poll responses seen so far, so the first poll sends 1.
      String data = String.format("{\"rtId\":\"%s\",\"count\":\"%s\"}", taskId, count);
      pollReq.setData(data);

      Map<String, String> headers = new HashMap<String, String>(1);
      headers.put(ASYNC4J_HEADER_KEY, ASYNC4J_REQUEST_POLL);

      MtopBuilder pollBuilder = Mtop.instance(null).build(pollReq, ttid);
      pollBuilder.headers(headers);
      // Registering this interceptor routes the poll response back into onFinished, closing the
      // loop.
      pollBuilder.addListener(this);
      pollBuilder.asyncRequest();
   }

   public void cancelPolling(){
      if (!finished) {
         cancel = true;
         // Removing the runnable stops a poll not yet sent; a poll already in flight is ignored
         // through the cancel flag in onFinished.
         handler.removeCallbacks(runnable);
      }
   }

   @Override
   public void onFinished(MtopFinishEvent event, Object context) {
      if(cancel) {
         return;
      }
      MtopResponse mtopResponse = event.getMtopResponse();
      if(mtopResponse.isApiSuccess()){
         this.onSuccess(event, context);
      }else{
         this.onFailure(event, context);
      }
   }

   public void setCallback(DefaultMtopCallback cb) {
      this.callback = cb;
   }

   public void setOriginalRequest(MtopRequest originalRequest) {
      this.originalRequest = originalRequest;
   }

   public void setTtid(String ttid) {
      this.ttid = ttid;
   }
}
