/*
 * Tracks when one provider may be called again after failures. computeBlock turns each failure
 * into a block end, taken from a delay table or an explicit retry-after value, plus up to 20%
 * random extra; DEMASIADAS_PETICIONES failures also push a separate rate-limit end. nextDelay and
 * remainingWithJitter tell callers how long to wait. clearExpired resets the failure state but
 * keeps an active rate limit or staggered return, and scheduleStaggeredReturn delays a provider
 * coming back after a long absence. Writers in this class lock on the throttle, while the two wait
 * readers read volatile fields without locking.
 */
package app.backoff;

import app.telemetry.EventQueue;
import app.telemetry.Telemetry;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

public final class ProviderThrottle {
   public volatile SizeFetcher blockReason;
   public volatile long blockedUntil;
   public volatile Long lastFailureTime;
   public volatile int failureCount;
   /**
    * Only reset, in clearExpired; nothing in this class increments it.
    */
   public volatile int limitHits;
   /**
    * Limits the telemetry line in computeBlock to one per 60000 ms.
    */
   public volatile long lastLogTime;
   public final String providerName;
   public volatile long rateLimitedUntil;
   /**
    * Set to null by computeBlock and clearExpired; no method here reads it.
    */
   public volatile Long retryAfterOverride;

   public ProviderThrottle(String providerName) {
      this.providerName = providerName;
      // Long.MIN_VALUE marks "no time set" for these three fields, and readers test for it before
      // doing arithmetic with the value.
      this.blockedUntil = Long.MIN_VALUE;
      this.lastLogTime = Long.MIN_VALUE;
      this.rateLimitedUntil = Long.MIN_VALUE;
   }

   /** Milliseconds to wait before the next request to this provider: until its block or rate limit ends, or 0. */
   public static long nextDelay(ProviderThrottle throttle) {
      long now = ThrottleConfig.nowMillis();
      // Waits for whichever of the block and the rate limit ends later. For example, at now 10000
      // with blockedUntil 12500 and no rate limit, it returns 2500.
      long until = Math.max(throttle.blockedUntil, throttle.rateLimitedUntil);
      return until == Long.MIN_VALUE || until <= now ? 0L : until - now;
   }

   public static void registerFailure(ProviderThrottle throttle, SizeFetcher reason, Long retryAfterMs) {
      // computeBlock takes the time and random value as parameters, so passing fixed values to it
      // gives repeatable results.
      throttle.computeBlock(reason, retryAfterMs, ThrottleConfig.nowMillis(), Math.random());
   }

   // After an absence of at least a minute, spreads the return over a random delay of up to 20 s.
   public static void scheduleStaggeredReturn(ProviderThrottle throttle, long awayMs, long nowMs) {
      double random = Math.random();
      synchronized (throttle) {
         List delays = ThrottleConfig.apiDelays;
         long stagger;
         // Absences under 60000 ms get no stagger, and the throttle is left unchanged.
         if (awayMs < 60000L) {
            stagger = 0L;
         } else {
            // For example, awayMs 90000 and random 0.25 give a 5000 ms stagger, logged as 90s and
            // 5s. A random value of exactly 0 also gives no stagger and no change.
            stagger = (long) (20000L * RangesKt.coerceIn(random, 0.0, 1.0));
         }

         if (stagger > 0L) {
            long until = nowMs + stagger;
            // An existing block that already lasts at least as long is kept, together with its
            // reason.
            if (throttle.blockedUntil != Long.MIN_VALUE && throttle.blockedUntil >= until) {
               return;
            }

            // Otherwise the block end moves later and its reason becomes VUELTA_ESCALONADA, even
            // over a failure block; rateLimitedUntil is not touched.
            throttle.blockedUntil = until;
            throttle.blockReason = SizeFetcher.VUELTA_ESCALONADA;

            // Anything the telemetry call throws is caught and dropped, so the block just set
            // stays in place.
            try {
               EventQueue sink = Telemetry.sink;
               String name = throttle.providerName;
               long second = 1000;
               Telemetry.logAction("proveedor:vuelta:" + name + ":" + awayMs / second + "s:" + stagger / second + "s");
            } catch (Throwable e) {
               kotlin.ResultKt.createFailure(e);
            }
            return;
         }
      }
   }

   public static long remainingWithJitter(ProviderThrottle throttle) {
      long now = ThrottleConfig.nowMillis();
      double random = Math.random();
      // Only blockedUntil counts here, not rateLimitedUntil as in nextDelay.
      long remaining = throttle.remainingMillis(now);
      if (remaining <= 0L) {
         return 0L;
      }

      // Adds up to 30% of the remaining time, never more than 10000 ms. Remaining 20000 with
      // random 0.5 gives 20000 + 6000 * 0.5 = 23000; remaining 50000 caps the extra at 10000 *
      // random.
      return remaining + (long) (Math.min(10000.0, remaining * 0.3) * RangesKt.coerceIn(random, 0.0, 1.0));
   }

   /**
    * Does not check whether the block has ended. While rateLimitedUntil is still ahead, the block
    * is set to end exactly then as a DEMASIADAS_PETICIONES block and the counters stay. Otherwise
    * the counters and ends are cleared, and a staggered-return block still in the future is put
    * back.
    */
   public final synchronized void clearExpired(long now) {
      long rateLimited = this.rateLimitedUntil;
      SizeFetcher reason = this.blockReason;
      SizeFetcher staggered = SizeFetcher.VUELTA_ESCALONADA;
      long staggeredUntil;
      // Captured before the reset below wipes blockReason and blockedUntil.
      if (reason == staggered && this.blockedUntil > now) {
         staggeredUntil = this.blockedUntil;
      } else {
         staggeredUntil = Long.MIN_VALUE;
      }

      if (rateLimited != Long.MIN_VALUE && rateLimited > now) {
         this.blockedUntil = rateLimited;
         this.blockReason = SizeFetcher.DEMASIADAS_PETICIONES;
      } else {
         this.blockReason = null;
         this.blockedUntil = Long.MIN_VALUE;
         this.failureCount = 0;
         this.retryAfterOverride = null;
         this.lastFailureTime = null;
         this.rateLimitedUntil = Long.MIN_VALUE;
         this.limitHits = 0;
         if (staggeredUntil != Long.MIN_VALUE) {
            this.blockedUntil = staggeredUntil;
            this.blockReason = staggered;
         }
      }

   }

   /**
    * Returns the block end after this failure. If an earlier block ends later than the new one,
    * its end is returned instead.
    */
   public final synchronized long computeBlock(SizeFetcher reason, Long retryAfterMs, long now, double random) {
      Long lastFailure = this.lastFailureTime;
      long maxDelay = 30000L;
      // A quiet spell of 30000 ms after both the last failure and the block end restarts the
      // count. With a last failure at 0 and a block ending at 8000, a failure at 38000 resets the
      // count to 0, and it is then raised to 1.
      if (lastFailure != null && now - Math.max(lastFailure.longValue(), this.blockedUntil) >= 30000L) {
         this.failureCount = 0;
      }

      // A failure during a still-active block does not raise the count, unless the count is 0.
      if (this.blockedUntil == Long.MIN_VALUE || this.blockedUntil <= now || this.failureCount == 0) {
         this.failureCount++;
      }

      this.lastFailureTime = now;
      this.retryAfterOverride = null;
      List delays = ThrottleConfig.apiDelays;
      int attempt = this.failureCount;
      SizeFetcher tooManyRequests = SizeFetcher.DEMASIADAS_PETICIONES;
      List steps;
      if (reason == tooManyRequests) {
         steps = ThrottleConfig.apiDelays;
      } else {
         steps = ThrottleConfig.defaultDelays;
      }

      // Explicit values are clamped to 5000..900000 ms for DEMASIADAS_PETICIONES and to
      // 2000..30000 ms otherwise; a 1000 ms value for DEMASIADAS_PETICIONES becomes 5000.
      long minDelay = reason == tooManyRequests ? 5000L : 2000L;
      long cap = reason == tooManyRequests ? 900000L : maxDelay;
      long delay;
      if (retryAfterMs != null) {
         delay = RangesKt.coerceIn(retryAfterMs.longValue(), minDelay, cap);
      } else {
         // With no explicit value, the count picks the step: a third DEMASIADAS_PETICIONES failure
         // clamps index 2 to 1 and waits 30000 ms.
         attempt--;
         // The table index is failureCount - 1, with CollectionsKt.getLastIndex(steps) as the upper bound. Index 2 in
         // the default table is 8000 ms.
         delay = ((Number) steps.get(RangesKt.coerceIn(attempt, 0, CollectionsKt.getLastIndex(steps)))).longValue();
      }

      // Up to 20% extra: delay 4000 with random 0.5 ends 4400 ms after now.
      long until = delay + (long) (delay * 0.2 * RangesKt.coerceIn(random, 0.0, 1.0)) + now;
      // A new end that is not later leaves both the end and its reason as they were.
      if (this.blockedUntil == Long.MIN_VALUE || until > this.blockedUntil) {
         this.blockedUntil = until;
         this.blockReason = reason;
      }

      // rateLimitedUntil only moves later, and only for DEMASIADAS_PETICIONES; clearExpired reads
      // it to keep the rate limit through a reset.
      if (reason == tooManyRequests && (this.rateLimitedUntil == Long.MIN_VALUE || until > this.rateLimitedUntil)) {
         this.rateLimitedUntil = until;
      }

      if (this.lastLogTime == Long.MIN_VALUE || now - this.lastLogTime >= 60000L) {
         this.lastLogTime = now;

         try {
            EventQueue sink = Telemetry.sink;
            // reason must be non-null whenever a log line is due, since getLabel is called on it.
            // The seconds are the block time left, rounded down.
            Telemetry.logAction("proveedor:" + reason.getLabel() + ":" + this.providerName + ":" + this.failureCount + ":" + (this.blockedUntil - now) / 1000 + "s");
         } catch (Throwable e) {
            kotlin.ResultKt.createFailure(e);
         }
      }

      return this.blockedUntil;
   }

   /**
    * Returns 0 when no block is set or the block has passed.
    */
   public final long remainingMillis(long now) {
      if (this.blockedUntil == Long.MIN_VALUE) {
         return 0L;
      }

      long remaining = this.blockedUntil - now;
      return remaining < 0L ? 0L : remaining;
   }
}
