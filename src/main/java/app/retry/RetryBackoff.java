package app.retry;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;

/**
 * Retry delays taken from a fixed table and scaled by a random factor.
 */
public abstract class RetryBackoff {
	/** Centre of each attempt, in ms (30 s -> 900 s). */
	public static final List delaysMs;

	/**
	 * Delay for the given attempt, bounded to the table's indices; {@code random} in [0, 1]
	 * scales it by a factor between 0.6 and 1.4.
	 */
	public static long jitteredDelay(int attempt, double random) {
		double r = RangesKt.coerceIn(random, 0.0, 1.0);
		// r = 0 gives -0.4, r = 0.5 gives 0, and r = 1 gives +0.4.
		double jitter = ((r * 2.0) - 1.0) * 0.4;
		// The cast truncates. For example, table index 2 with r = 0.75 gives 1.2 × 120 000 = 144
		// 000 ms.
		return (long) ((jitter + 1.0) * ((Number) delaysMs.get(RangesKt.coerceIn(attempt, 0, CollectionsKt.getLastIndex(delaysMs)))).longValue());
	}

	static {
		delaysMs = CollectionsKt.listOf(new Long[] { 30_000L, 60_000L, 120_000L, 300_000L, 600_000L, 900_000L });
	}
}
