/*
 * Runs one speed measurement on a background thread for the meter reached through the runnable's
 * speedMeter field. When the app is in the background it only cancels the meter's timer.
 * Otherwise, while the timer is live, it times requests to the CDN URL and the mtop URL, stores
 * both in the speed model, measures both again once if either is non-positive, and then reports
 * the two speeds with the network type. The meter's speedTask reference is cleared on every exit.
 */
package anetwork.channel.monitor.speed;

import android.os.AsyncTask;

import java.util.HashMap;

import mtopsdk.common.utadapter.UTAdapterUtil;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.xstate.XState;

final class SpeedMeasureTask
  extends AsyncTask<Object, Object, Object>
{
  private SpeedMeterRunnable speedMeter;
  
  SpeedMeasureTask(SpeedMeterRunnable runnable) {
    this.speedMeter = runnable;
  }
  
  private Void measureSpeed() {
        try {
          TBSdkLog.i("ANet.SpeedMeter", "[doInBackground]");
          // Cancelling the timer in the background means nothing is measured on this run.
          if (XState.isAppBackground()) {
            if (this.speedMeter.speedMeter.speedTimer != null) {
              this.speedMeter.speedMeter.speedTimer.cancel();
            }
          } else if (this.speedMeter.speedMeter.speedTimer != null && !this.speedMeter.speedMeter.speedTimer.cancelled) {
            try {
              this.speedMeter.speedMeter.speedModel.setCdnSpeed(this.speedMeter.speedMeter.measureUrlSpeed(this.speedMeter.speedMeter.speedModel.getCdnUrl()));
              this.speedMeter.speedMeter.speedModel.setMtopSpeed(this.speedMeter.speedMeter.measureUrlSpeed(this.speedMeter.speedMeter.speedModel.getMtopUrl()));
              TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel. Speed:" + this.speedMeter.speedMeter.speedModel.getCdnSpeed() + "  " + this.speedMeter.speedMeter.speedModel.getMtopSpeed());
              TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel. Speed:" + this.speedMeter.speedMeter.speedModel.getNetworkType() + " network status" + this.speedMeter.speedMeter.speedModel.getNetworkStatus());
              // measureUrlSpeed returns -1 on failure, so a value of zero or less means a failed
              // measurement; both URLs are measured again, not only the one that failed, and the
              // retry values replace the first ones even if they fail too.
              if (this.speedMeter.speedMeter.speedModel.getCdnSpeed() <= 0L || this.speedMeter.speedMeter.speedModel.getMtopSpeed() <= 0L) {
                this.speedMeter.speedMeter.speedModel.setCdnSpeed(this.speedMeter.speedMeter.measureUrlSpeed(this.speedMeter.speedMeter.speedModel.getCdnUrl()));
                this.speedMeter.speedMeter.speedModel.setMtopSpeed(this.speedMeter.speedMeter.measureUrlSpeed(this.speedMeter.speedMeter.speedModel.getMtopUrl()));
                TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel. Retry Speed:" + this.speedMeter.speedMeter.speedModel.getCdnSpeed() + "  " + this.speedMeter.speedMeter.speedModel.getMtopSpeed());
                TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel. Retry Speed:" + this.speedMeter.speedMeter.speedModel.getNetworkType() + " network status" + this.speedMeter.speedMeter.speedModel.getNetworkStatus());
              }
              // Reporting errors are swallowed so they cannot undo the speeds already stored.
              try {
                HashMap dimensionMap = new HashMap();
                dimensionMap.put("mtopSpeed", "" + this.speedMeter.speedMeter.speedModel.getMtopSpeed());
                dimensionMap.put("cdnSpeed", "" + this.speedMeter.speedMeter.speedModel.getCdnSpeed());
                UTAdapterUtil.commit("Page_NetworkSpeed", 65118, "network_type", "" + this.speedMeter.speedMeter.speedModel.getNetworkType().getValue(), "", dimensionMap);
              } catch (Throwable e) {}
            } catch (Exception e) {
              // Measurement exceptions are printed and dropped; the finally block still runs.
              e.printStackTrace();
            }
          }
        } finally {
          // Cleared whether the measurement ran, was skipped or threw.
          if (this.speedMeter.speedMeter.speedTask != null) {
            this.speedMeter.speedMeter.speedTask = null;
          }
        }

        // The result is always null.
        return null;
  }
  
  @Override
  protected final Object doInBackground(Object[] params) {
    return measureSpeed();
  }
}
