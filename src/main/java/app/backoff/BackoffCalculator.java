/*
 * Turns the failure count into a wait in ms: 400 shifted left once per failure, at most 16 times
 * and capped at 30000, minus 400. So 0 failures wait 0, 2 wait 1200, and 7 or more wait 29600.
 */
package app.backoff;

public final class BackoffCalculator {
   public int failures;

   public final long computeDelay() {
      int count = this.failures;
      long delay;
      if (count == 0) {
         delay = 400L;
      } else {
         delay = 400L << (count > 16 ? 16 : count);
         if (delay > 30000L) {
            delay = 30000L;
         }
      }

      delay -= 400L;
      return delay < 0L ? 0L : delay;
   }
}
