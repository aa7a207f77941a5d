/*
 * Shared backoff setup: two delay tables, one ProviderThrottle each for the api and video
 * providers, and the clock ProviderThrottle reads.
 */
package app.backoff;

import android.os.SystemClock;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public abstract class ThrottleConfig {
   /**
    * Used for DEMASIADAS_PETICIONES failures: 15000 ms, then 30000 ms for every later failure.
    */
   public static final List apiDelays = CollectionsKt.listOf(new Long[]{15000L, 30000L});
   public static final ProviderThrottle apiThrottle = new ProviderThrottle("api");
   public static final List defaultDelays;
   public static final ProviderThrottle videoThrottle = new ProviderThrottle("video");

   static {
      defaultDelays = CollectionsKt.listOf(new Long[]{2000L, 4000L, 8000L, 16000L, 30000L});
   }

   /**
    * Reads SystemClock.elapsedRealtime. If that throws or returns 0 or less, it falls back to
    * System.nanoTime in ms, which has a different origin, so values from the two sources cannot be
    * compared.
    */
   public static final long nowMillis() {
      Object elapsed;
      try {
         elapsed = SystemClock.elapsedRealtime();
      } catch (Throwable e) {
         elapsed = kotlin.ResultKt.createFailure(e);
      }

      Long fallback = 0L;
      long millis = ((Number) (elapsed instanceof kotlin.Result.Failure ? fallback : elapsed)).longValue();
      return millis <= 0L ? System.nanoTime() / 1000000L : millis;
   }
}
