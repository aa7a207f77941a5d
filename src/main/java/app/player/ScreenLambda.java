/*
 * Captures the arguments of one continueWatchingNotice call so Compose can replay it as a
 * Function2 on recomposition.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenLambda implements Function2 {
    public final String label;
    public final boolean enabled;
    public final long startMs;
    public final long endMs;
    public final long durationMs;
    public final Function0 onStart;
    public final Function0 onEnd;

    /**
     * The trailing int is not stored.
     */
    public ScreenLambda(String label, boolean enabled, long startMs, long endMs, long durationMs, Function0 onStart, Function0 onEnd, int i) {
        this.label = label;
        this.enabled = enabled;
        this.startMs = startMs;
        this.endMs = endMs;
        this.durationMs = durationMs;
        this.onStart = onStart;
        this.onEnd = onEnd;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // p2 is only unboxed and is ignored, and a null p2 throws; the notice receives fixed
        // changed flags from updateChangedFlags(1) rather than the caller's value.
        Composer p = (Composer) p1;
        ((Integer) p2).intValue();
        int rawKey = RecomposeScopeImplKt.updateChangedFlags(1);
        PlayerNotices.continueWatchingNotice(label, enabled, startMs, endMs, durationMs, onStart, onEnd, p, rawKey);

        return Unit.INSTANCE;
    }
}
