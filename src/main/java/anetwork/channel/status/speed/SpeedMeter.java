/*
 * Singleton that schedules periodic speed measurements. startMeter arms a repeating DelayTask
 * whose DelayedMeterStarter runs a SpeedMeasureTask, and that task calls measureTime for each
 * probe URL and writes the results into speedModel. The package-private meterTask, timer and
 * speedModel fields are shared with those helper classes. Network changes reach it through a
 * StatusChangeForwarder that the constructor registers with NetworkStatusFacade.
 */
package anetwork.channel.status.speed;

import android.content.Context;
import android.os.AsyncTask;

import anetwork.channel.Response;
import anetwork.channel.config.UrlRequest;
import anetwork.channel.delay.DelayTask;
import anetwork.channel.delay.DelayTaskMgr;
import anetwork.channel.network.NetworkStatusHelper;
import anetwork.channel.network.NetworkClient;
import anetwork.channel.status.NetworkStatusFacade;
import anetwork.channel.status.NetworkStatusListener;

import java.net.URL;

import mtopsdk.common.util.TBSdkLog;

public class SpeedMeter {
   private static SpeedMeter instance;
   /**
    * Non-null while a measurement task is in flight; the task clears it when it finishes.
    */
   AsyncTask meterTask;
   DelayTask timer;
   private Context context;
   SpeedModel speedModel;
   private NetworkStatusListener listener;

   public SpeedMeter() {
   }

   private SpeedMeter(Context context) {
      if(context != null) {
         this.context = context.getApplicationContext();
      }

      this.speedModel = new SpeedModel(this.context);
      this.listener = new StatusChangeForwarder(this);
      NetworkStatusFacade.addListener(this.listener);
   }

   /**
    * Returns the elapsed time in milliseconds, taking the response's statistic data over the
    * wall-clock difference when that data is present. A missing response, a status code of zero or
    * below, or any exception gives -1.
    */
   long measureTime(String url) {
      long result = -1L;
      TBSdkLog.i("ANet.SpeedMeter", "[startNetworkMeterForUrl]");

      try {
         long startTime = System.currentTimeMillis();
         Response response = (new NetworkClient(this.context)).send(new UrlRequest(new URL(url)));
         if(response != null && response.getStatusCode() > 0) {
            long elapsed = System.currentTimeMillis() - startTime;
            if(response.getStatisticData() == null) {
               return elapsed;
            }

            return response.getStatisticData().elapsedTime;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return result;
      }

      return -1L;
   }

   /**
    * Returns null until init has run, which StatusChangeForwarder checks for.
    */
   public static SpeedMeter getInstance() {
      return instance;
   }

   public static synchronized void init(Context context) {
      if(instance == null) {
         instance = new SpeedMeter(context);
      }

   }

   public final synchronized void startMeter() {
      TBSdkLog.i("ANet.SpeedMeter", "[startNetworkMeter]" + this.speedModel.isSlowNetwork() + "  " + this.speedModel.isMeterDisabled());
      if(!this.speedModel.isMeterDisabled()) {
         this.speedModel.setNetworkType(NetworkStatusHelper.getStatus());
         // Measuring is skipped entirely on CDMA, GPRS or EDGE and when the switch preference is
         // off; in those cases any existing timer keeps running.
         if(!this.speedModel.isSlowNetwork()) {
            if(this.timer != null) {
               this.timer.cancel();
            }

            DelayedMeterStarter starter = new DelayedMeterStarter(this);
            TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel.getMeterDelayTime():" + this.speedModel.getMeterDelayTime());
            this.timer = new DelayTask(starter, true, this.speedModel.getMeterDelayTime());
            DelayTaskMgr.schedule(this.timer, 0L);
         }

      }
   }
}
