/*
 * Background task that times two probe requests through SpeedMeter and stores the results in the
 * shared SpeedModel. It then logs the resulting level and reports both times for statistics. All
 * state is reached through the starter's SpeedMeter reference. The task clears meterTask when it
 * finishes, so the next timer tick can start a new one.
 */
package anetwork.channel.status.speed;

import android.os.AsyncTask;

import java.util.HashMap;

import mtopsdk.common.util.TBSdkLog;

final class SpeedMeasureTask extends AsyncTask {
   private DelayedMeterStarter starter;

   SpeedMeasureTask(DelayedMeterStarter starter) {
      this.starter = starter;
   }

   private Void measure() {
      try {
         TBSdkLog.i("ANet.SpeedMeter", "[doInBackground]");
         // When the app is in the background, the repeating timer is cancelled, so no measuring
         // happens until startMeter schedules a new timer.
         if(mtopsdk.xstate.XState.isAppBackground()) {
            if(this.starter.speedMeter.timer != null) {
               this.starter.speedMeter.timer.cancel();
            }

            return null;
         }

         // A missing or cancelled timer means the meter has been stopped, so no requests are made.
         if(this.starter.speedMeter.timer == null || this.starter.speedMeter.timer.cancelled) {
            return null;
         }

         try {
            this.starter.speedMeter.speedModel.setCdnTime(this.starter.speedMeter.measureTime(this.starter.speedMeter.speedModel.getCdnUrl()));
            this.starter.speedMeter.speedModel.setMtopTime(this.starter.speedMeter.measureTime(this.starter.speedMeter.speedModel.getMtopUrl()));
            TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel. Speed:" + this.starter.speedMeter.speedModel.getCdnTime() + "  " + this.starter.speedMeter.speedModel.getMtopTime());
            TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel. Speed:" + this.starter.speedMeter.speedModel.evaluateLevel() + " network status" + this.starter.speedMeter.speedModel.getNetworkType());
            // A time of zero or below, such as the -1 that measureTime returns on failure,
            // triggers one retry of both probes. The setters shift the failed value into the
            // previous field, and because it is not positive it is left out of smoothing.
            if(this.starter.speedMeter.speedModel.getCdnTime() <= 0L || this.starter.speedMeter.speedModel.getMtopTime() <= 0L) {
               this.starter.speedMeter.speedModel.setCdnTime(this.starter.speedMeter.measureTime(this.starter.speedMeter.speedModel.getCdnUrl()));
               this.starter.speedMeter.speedModel.setMtopTime(this.starter.speedMeter.measureTime(this.starter.speedMeter.speedModel.getMtopUrl()));
               TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel. Retry Speed:" + this.starter.speedMeter.speedModel.getCdnTime() + "  " + this.starter.speedMeter.speedModel.getMtopTime());
               TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel. Retry Speed:" + this.starter.speedMeter.speedModel.evaluateLevel() + " network status" + this.starter.speedMeter.speedModel.getNetworkType());
            }

            try {
               HashMap params = new HashMap();
               params.put("mtopSpeed", "" + this.starter.speedMeter.speedModel.getMtopTime());
               params.put("cdnSpeed", "" + this.starter.speedMeter.speedModel.getCdnTime());
               // Any Throwable from reporting is swallowed, so a statistics failure never reaches
               // the outer Exception handler.
               mtopsdk.common.utadapter.UTAdapterUtil.commit("Page_NetworkSpeed", 65118, "network_type", "" + this.starter.speedMeter.speedModel.evaluateLevel().getCode(), "", params);
            } catch (Throwable ignored) {
               ;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } finally {
         // This runs on every path, including the early returns, so DelayedMeterStarter can always
         // create a fresh task on its next run.
         if(this.starter.speedMeter.meterTask != null) {
            this.starter.speedMeter.meterTask = null;
         }

      }

      return null;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.measure();
   }
}
