/*
 * Two network quality levels, each tied to an integer code that SpeedModel persists.
 */
package anetwork.channel.status.speed;

public enum SpeedLevel {
   Slow("弱网络", 1),
   Fast("强网络", 5);

   private final int code;

   private SpeedLevel(String label, int code) {
      this.code = code;
   }

   public final int getCode() {
      return this.code;
   }

   /**
    * Unknown codes fall back to Fast; for example, a stored value of 3 yields Fast.
    */
   public static SpeedLevel fromCode(int code) {
      SpeedLevel[] levels;
      int count = (levels = values()).length;

      SpeedLevel level;
      for(int index = 0; index < count; ++index) {
         level = levels[index];
         if(code == level.code) {
            return level;
         }
      }

      level = Fast;
      return level;
   }
}
