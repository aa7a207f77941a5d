package app.vpn;

import java.util.List;

import app.home.state.DefaultValueSupplier;

public final class BackoffPolicy {
  public final kotlin.jvm.functions.Function0 clock;

  public static final List DELAYS_MS =
      kotlin.collections.CollectionsKt.listOf(new Long[] {2000L, 4000L, 8000L, 16000L, 30000L});

  public int attempts;
  public Long lastMs;

  public BackoffPolicy(kotlin.jvm.functions.Function0 clock) {
    this.clock = clock;
  }

  public BackoffPolicy() {
    this(new DefaultValueSupplier(18));
  }

  // Resets the attempt count once 30 s have passed since the first time recorded after the last delay.
  public final void recordTime(long nowMs) {
    Long l = this.lastMs;
    // Only the first call after nextDelay sets the start; e.g. start 10000 and now 40000 resets
    // attempts.
    long startMs = l != null ? l.longValue() : nowMs;
    this.lastMs = Long.valueOf(startMs);
    if (nowMs - startMs >= 30000) {
      this.attempts = 0;
    }
  }

  // Picks the delay for the current attempt and spreads it by up to 20% either way.
  public final long nextDelay() {
    // Clearing lastMs makes the next recordTime call open a fresh window.
    this.lastMs = null;
    int i = this.attempts;
    this.attempts = i + 1;
    List<Long> list = DELAYS_MS;
    long baseMs =
        ((Number)
                list.get(
                    kotlin.ranges.RangesKt.coerceIn(
                        i, 0, kotlin.collections.CollectionsKt.getLastIndex(list))))
            .longValue();
    // With base 4000 and a bounded clock value of 0.75: 4000 + 0.5*0.2*4000 = 4400 ms; the cast
    // truncates.
    return (long)
            (((kotlin.ranges.RangesKt.coerceIn(
                                ((Number) this.clock.invoke()).doubleValue(),
                                0.0d, 1.0d)
                            * 2.0d)
                        - 1.0d)
                    * 0.2d
                    * baseMs
                + baseMs);
  }
}
