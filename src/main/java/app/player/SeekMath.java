/*
 * Computes seek step counts per speed level, and clamps seek targets within a duration.
 */
package app.player;

import java.util.Arrays;
import java.util.List;

import kotlin.ranges.RangesKt;

public abstract class SeekMath {
    public static final List<Integer> speeds = Arrays.asList(384, 192, 96, 48, 24, 12, 6);
    public static final int lastIndex = speeds.size() - 1;

    public static int computeStep(int level, long targetMs) {
        int clamped = RangesKt.coerceIn(level, 0, lastIndex);
        if (clamped < 0) {
            return 0;
        }

        int i = 0;
        int s = 0;
        while (true) {
            long tt = (targetMs < 0) ? 0L : targetMs;
            double sec = (double) tt / 1000d;
            // Each pass rounds the seconds over speeds[i], with a floor of 2 and of one above the
            // previous pass, e.g. 600000 ms at level 2 gives 2, then 3, then 6.
            int candidate = (int) Math.round(sec / ((Number) speeds.get(i)).doubleValue());
            int v = Math.max(candidate, Math.max(2, s + 1));
            s = v;
            if (i == clamped) {
                return v;
            }
            i++;
        }
    }

    public static long clampSeek(long targetMs, long durationMs) {
        // With a positive duration the end is one second before it, e.g. a duration of 5000 turns
        // 4800 into 4000; otherwise only the lower bound 0 applies.
        long end = (durationMs <= 0) ? Long.MAX_VALUE : Math.max(0L, durationMs - 1_000L);
        return RangesKt.coerceIn(targetMs, 0L, end);
    }

    public static ViewState viewFor(int level, long targetMs, ViewState current) {
        int l = RangesKt.coerceIn(level, 0, lastIndex);
        // Mask 15 has bit 4 set, so the current target is kept and the 0L argument is ignored.
        return ViewState.copy(current, 0L, computeStep(l, targetMs), l, 15);
    }
}
