/*
 * Runnable fired by the SpeedMeter timer that launches one SpeedMeasureTask, and skips the launch
 * while meterTask still references an earlier task.
 */
package anetwork.channel.status.speed;

final class DelayedMeterStarter implements Runnable {
   final SpeedMeter speedMeter;

   DelayedMeterStarter(SpeedMeter speedMeter) {
      this.speedMeter = speedMeter;
   }

   @Override
   public final void run() {
      if(this.speedMeter.meterTask == null) {
         this.speedMeter.meterTask = new SpeedMeasureTask(this);
         this.speedMeter.meterTask.execute(new Void[0]);
      }

   }
}
