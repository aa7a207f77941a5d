/*
 * When invoked, draws EpisodeUi.drawWatchedProgress with the two stored longs. It takes the
 * Composer from the first argument and always passes k0.b_2.r(1) last.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LongPairAction implements Function2 {
    public final long firstId;
    public final long secondId;

    public LongPairAction(long j, long j2, int i) {
        this.firstId = j;
        this.secondId = j2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        EpisodeUi.drawWatchedProgress(this.firstId, this.secondId, (Composer) obj, k0.b_2.r(1));
        return Unit.INSTANCE;
    }
}
