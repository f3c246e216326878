/*
 * Holds the latest and previous probe times, the thresholds and the settings used to classify the
 * network as Fast or Slow. They are loaded from the SpeedModel shared preferences on construction,
 * and new times and level changes are written back. SpeedMeasureTask feeds in times through the
 * setters, and evaluateLevel turns them into a level by smoothing them against the previous
 * readings. The network type is set from outside before each measurement, and slow radio types
 * override the timing.
 */
package anetwork.channel.status.speed;

import android.content.Context;
import android.content.SharedPreferences;

import anetwork.channel.network.NetType;

final class SpeedModel {
   private long cdnTime;
   private long mtopTime;
   private long prevCdnTime;
   private long prevMtopTime;
   /**
    * Limits in milliseconds that the smoothed times are compared with; mtopThreshold also applies
    * when only one probe succeeded.
    */
   private long mtopThreshold = 1200L;
   private long cdnThreshold = 1200L;
   /**
    * Interval between measurements in milliseconds; getMeterDelayTime never returns less than
    * 300000.
    */
   private int meterDelayTime = 300000;
   private float smoothingFactor = 0.4F;
   private NetType networkType;
   private String mtopUrl;
   private String cdnUrl;
   private String switchState;
   private Context context;
   private SpeedLevel currentLevel;

   public SpeedModel(Context context) {
      this.networkType = NetType.NONE;
      this.mtopUrl = "http://api-gateway.example/status";
      this.cdnUrl = "http://cdn.example/status?SERVICE=tengine";
      this.context = context;
      // Each stored value overrides its default only when its key exists, so a fresh install keeps
      // the field initializers.
      SharedPreferences preferences = this.context.getSharedPreferences("SpeedModel", Context.MODE_PRIVATE);
      if(preferences.contains("Monitor_Speed_CDNNetworkTime")) {
         this.cdnTime = preferences.getLong("Monitor_Speed_CDNNetworkTime", 0L);
      }

      if(preferences.contains("Monitor_Speed_MtopNetworkTime")) {
         this.mtopTime = preferences.getLong("Monitor_Speed_MtopNetworkTime", 0L);
      }

      if(preferences.contains("Monitor_Speed_MtopThreshold")) {
         this.mtopThreshold = preferences.getLong("Monitor_Speed_MtopThreshold", 0L);
      }

      if(preferences.contains("Monitor_Speed_CdnThreshold")) {
         this.cdnThreshold = preferences.getLong("Monitor_Speed_CdnThreshold", 0L);
      }

      if(preferences.contains("Monitor_Speed_MeterDelayTime")) {
         this.meterDelayTime = preferences.getInt("Monitor_Speed_MeterDelayTime", this.meterDelayTime);
      }

      if(preferences.contains("Monitor_Speed_a")) {
         this.smoothingFactor = preferences.getFloat("Monitor_Speed_a", 0.4F);
      }

      if(preferences.contains("Monitor_Speed_CDN_Server_Url")) {
         this.cdnUrl = preferences.getString("Monitor_Speed_CDN_Server_Url", this.cdnUrl);
      }

      if(preferences.contains("Monitor_Speed_Mtop_Server_Url")) {
         this.mtopUrl = preferences.getString("Monitor_Speed_Mtop_Server_Url", this.mtopUrl);
      }

      if(preferences.contains("Monitor_Speed")) {
         this.switchState = preferences.getString("Monitor_Speed", "");
      }

      // Falls back to Fast both when no state is stored and when the stored code matches no level.
      this.currentLevel = SpeedLevel.fromCode(preferences.getInt("Monitor_Speed_State", SpeedLevel.Fast.getCode()));
   }

   private void saveLong(String key, long value) {
      SharedPreferences.Editor editor = this.context.getSharedPreferences("SpeedModel", Context.MODE_PRIVATE).edit();
      editor.putLong(key, value);
      editor.commit();
   }

   public final SpeedLevel evaluateLevel() {
      SpeedLevel level;
      // Slow radio types return Slow at once, without touching currentLevel or the stored state.
      if(this.isSlowNetwork()) {
         level = SpeedLevel.Slow;
      } else {
         level = this.currentLevel;
         if(level == null) {
            level = SpeedLevel.Fast;
         }

         long cdn;
         long mtop;
         if(this.cdnTime > 0L && this.mtopTime > 0L) {
            cdn = this.cdnTime;
            if(this.prevCdnTime > 0L) {
               // Example with factor 0.4: a previous 1000 ms and a current 1500 ms give 0.4*1000 +
               // 0.6*1500 = 1300, which exceeds the default 1200 threshold and yields Slow.
               cdn = (long)(this.smoothingFactor * this.prevCdnTime + (1.0F - this.smoothingFactor) * this.cdnTime);
            }

            mtop = this.mtopTime;
            if(this.prevMtopTime > 0L) {
               mtop = (long)(this.smoothingFactor * this.prevMtopTime + (1.0F - this.smoothingFactor) * this.mtopTime);
            }

            if(cdn <= this.cdnThreshold && mtop <= this.mtopThreshold) {
               level = SpeedLevel.Fast;
            } else {
               level = SpeedLevel.Slow;
            }
         } else if(this.cdnTime > 0L || this.mtopTime > 0L) {
            long longest = Math.max(this.cdnTime, this.mtopTime);
            if(this.networkType == NetType.NONE || this.networkType == NetType.NO) {
               level = SpeedLevel.Slow;
            } else if(longest > this.mtopThreshold) {
               level = SpeedLevel.Slow;
            }
         } else {
            // Neither probe succeeded, so Slow is returned without updating currentLevel or the
            // stored state.
            return SpeedLevel.Slow;
         }

         // currentLevel is never null here because fromCode always returns a level. The level is
         // written to preferences only when its code changes.
         if(level.getCode() != this.currentLevel.getCode()) {
            int code = level.getCode();
            SharedPreferences.Editor editor = this.context.getSharedPreferences("SpeedModel", Context.MODE_PRIVATE).edit();
            editor.putInt("Monitor_Speed_State", code);
            editor.commit();
         }

         this.currentLevel = level;
      }

      return level;
   }

   public final void setMtopTime(long time) {
      // The old reading moves into the previous field before the new one is stored and persisted,
      // so evaluateLevel can smooth the two.
      this.prevMtopTime = this.mtopTime;
      this.mtopTime = time;
      this.saveLong("Monitor_Speed_MtopNetworkTime", time);
   }

   public final void setNetworkType(NetType networkType) {
      this.networkType = networkType;
   }

   public final void setCdnTime(long time) {
      this.prevCdnTime = this.cdnTime;
      this.cdnTime = time;
      this.saveLong("Monitor_Speed_CDNNetworkTime", time);
   }

   public final boolean isSlowNetwork() {
      return NetType.CDMA == this.networkType || NetType.GPRS == this.networkType || NetType.EDGE == this.networkType;
   }

   public final long getCdnTime() {
      return this.cdnTime;
   }

   public final long getMtopTime() {
      return this.mtopTime;
   }

   public final int getMeterDelayTime() {
      // Values at or below 300000, including a stored 0 or a negative delay, are raised to 300000.
      if(this.meterDelayTime <= 300000) {
         this.meterDelayTime = 300000;
      }

      return this.meterDelayTime;
   }

   public final String getMtopUrl() {
      return this.mtopUrl;
   }

   public final String getCdnUrl() {
      return this.cdnUrl;
   }

   public final boolean isMeterDisabled() {
      // Only the exact stored string off disables measuring; a missing value or any other value
      // keeps it on.
      return this.switchState == null?false:"off".equals(this.switchState);
   }

   public final NetType getNetworkType() {
      return this.networkType;
   }

   public final void reset() {
      // Setting every time to -1 makes evaluateLevel return Slow until a new measurement succeeds.
      // It also keeps the next readings from being smoothed with old ones.
      this.prevCdnTime = -1L;
      this.prevMtopTime = -1L;
      this.cdnTime = this.mtopTime = -1L;
   }
}
