/*
 * Process-wide speed meter that init creates once from the application context. On creation it
 * builds a SpeedModel and registers a listener with SdkInitializer. startNetworkMeter schedules a
 * DelayedTask built from a SpeedMeterRunnable, and measureUrlSpeed times one request through
 * DefaultNetwork for the measurement task. Static logging helpers prefix each message with the
 * owner's simple name and write it under a fixed tag.
 */
package anetwork.channel.monitor.speed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import anetwork.channel.Response;
import anetwork.channel.config.UrlRequest;
import anetwork.channel.connection.NetworkMonitor;
import anetwork.channel.degrade.DefaultNetwork;
import anetwork.channel.monitor.SdkInitializer;
import anetwork.channel.monitor.SpeedListener;
import anetwork.channel.task.DelayedTask;
import anetwork.channel.task.TaskScheduler;

import com.yunos.tv.launchercust.config.SecurityConfig;

import java.net.URL;

import mtopsdk.common.util.TBSdkLog;

public class SpeedMeter
{
  /**
   * Null until init runs, so getInstance returns null before then.
   */
  private static SpeedMeter instance;
  private Context context;
  /**
   * Package-private, like the timer and model below, so SpeedMeasureTask can read and clear them
   * directly.
   */
  AsyncTask speedTask;
  DelayedTask speedTimer;
  SpeedModel speedModel;
  private SpeedListener speedListener;
  
  /**
   * A null context leaves this.context null, and the model is then built with null.
   */
  private SpeedMeter(Context context)
  {
    if (context != null) {
      this.context = context.getApplicationContext();
    }
    this.speedModel = new SpeedModel(this.context);
    this.speedListener = new SpeedListenerImpl(this);
    SdkInitializer.register(this.speedListener);
  }
  
  /**
   * Leaves every field null and registers no listener.
   */
  public SpeedMeter() {}
  
  public static SpeedMeter getInstance() {
    return instance;
  }
  
  /**
   * Synchronized so concurrent callers create only one instance; calls after the first ignore
   * their context.
   */
  public static synchronized void init(Context context) {
    if (instance == null) {
      instance = new SpeedMeter(context);
    }
  }
  
  public static void logVerbose(String msg) {
    logVerbose(msg, null, null);
  }

  public static void logVerbose(String msg, Class owner) {
    logVerbose(msg, owner, null);
  }
  
  /**
   * Logs only when SecurityConfig.debugEnabled is set. Output looks like "[Owner]:msg", or just msg when
   * owner is null.
   */
  public static void logVerbose(String msg, Class owner, Object extras) {
        if (SecurityConfig.debugEnabled) {
          StringBuilder data = new StringBuilder();
          if (owner != null) {
            data.append("[").append(owner.getSimpleName()).append("]:");
          }

          data.append(msg);
          Log.v("LauncherCust", data.toString());
        }
  }
  
  /**
   * TAG is used as the message body after the optional "[Owner]:" prefix; the Android log tag is
   * always LauncherCust, and t may be null.
   */
  public static void logError(String TAG, Class<?> owner, Throwable t) {
        StringBuilder data = new StringBuilder();
        if (owner != null) {
          data.append("[").append(owner.getSimpleName()).append("]:");
        }

        data.append(TAG);
        Log.e("LauncherCust", data.toString(), t);
  }
  
  /**
   * These logInfo overloads route through logError, so they write at error level.
   */
  public static void logInfo(String TAG) {
    logError(TAG, null, null);
  }

  public static void logInfo(String TAG, Class<?> onwer) {
    logError(TAG, onwer, null);
  }
  
  /**
   * Writes at info level with no throwable attached.
   */
  public static void logInfo(String TAG, Class<?> owner, Throwable t) {
        StringBuilder data = new StringBuilder();
        if (owner != null) {
          data.append("[").append(owner.getSimpleName()).append("]:");
        }

        data.append(TAG);
        Log.i("LauncherCust", data.toString(), (Throwable)null);
  }
  
  /**
   * logInfo2 goes through the three-argument logInfo and so logs at info level.
   */
  public static void logInfo2(String msg) {
    SpeedMeter.logInfo(msg, null, null);
  }

  public static void logInfo2(String msg, Class<?> owner) {
    SpeedMeter.logInfo(msg, owner, null);
  }
  
  /**
   * Returns elapsed milliseconds, or -1 on failure. For example, a start at 1000 and a response
   * with status 200 at 1250 gives 250; if the response carries statistics with totalTime 180, the
   * result is 180 instead.
   */
  final long measureUrlSpeed(String url) {
    TBSdkLog.i("ANet.SpeedMeter", "[startNetworkMeterForUrl]");
    long speed = -1;
        try {
          long startTime = System.currentTimeMillis();
          DefaultNetwork defaultNetwork = new DefaultNetwork(context);
          UrlRequest request = new UrlRequest(new URL(url));

          Response response = defaultNetwork.send(request);


          // A null response or a status code of zero or less leaves the result at -1.
          if (response != null && response.getStatusCode() > 0) {
            speed = System.currentTimeMillis() - startTime;
            if (response.getStatisticData() != null) {
              speed = response.getStatisticData().totalTime;
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
        }

        return speed;
  }
  
  public final synchronized void startNetworkMeter() {
    TBSdkLog.i("ANet.SpeedMeter", "[startNetworkMeter]" + this.speedModel.isMeterStarted() + "  " + this.speedModel.isEnabled());

    // Proceeds only when isEnabled returns false; the network type is refreshed even if the meter
    // has already started.
    if (!this.speedModel.isEnabled()) {
      this.speedModel.setNetworkType(NetworkMonitor.getNetworkType());
      if (!this.speedModel.isMeterStarted()) {
        if (this.speedTimer != null) {
          // The old timer is cancelled before it is replaced, so two timers never run for one
          // meter.
          this.speedTimer.cancel();
        }
        SpeedMeterRunnable speedRunnable = new SpeedMeterRunnable(this);
        TBSdkLog.i("ANet.SpeedMeter", "mSpeedModel.getMeterDelayTime():" + this.speedModel.getMeterDelayTime());
        this.speedTimer = new DelayedTask(speedRunnable, true, this.speedModel.getMeterDelayTime());
        // Scheduled with no initial delay; the model's meter delay time is passed to the
        // DelayedTask itself.
        TaskScheduler.schedule(this.speedTimer, 0L);
      }
    }
  }
}
