/*
 * Holds a table of long waits and a check that decides whether an exception may be retried.
 */
package app.backoff;

import java.io.IOException;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;


public abstract class RateLimitPolicy {
   /**
    * One hour, six hours and one day, in milliseconds.
    */
   public static final List<Long> longBackoffSteps = CollectionsKt.listOf(new Long[]{3600000L, 21600000L, 86400000L});

   /**
    * An IOException is never retryable. Any other exception is retryable unless its message
    * contains HTTP 429 with exact case, so a null message counts as retryable.
    */
   public static final boolean isRetryable(Exception error) {
      if (!(error instanceof IOException)) {
         List delays = ThrottleConfig.apiDelays;
         String message = error.getMessage();
         if (message == null || !kotlin.text.StringsKt.contains(message, "HTTP 429", false)) {
            return true;
         }
      }

      return false;
   }
}
