/*
 * When invoked, draws EpisodeUi.drawDurationBadge with the stored long and visibility flag, using
 * the Composer from the first argument.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LongFlagAction implements Function2 {
    public final long value;
    public final boolean visible;
    public final int isOnline;

    public LongFlagAction(long j, boolean z, int i) {
        this.value = j;
        this.visible = z;
        this.isOnline = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        // The stored int is ORed with 1 before k0.b_2.r, so 4 becomes 5 and 1 stays 1.
        EpisodeUi.drawDurationBadge(this.value, this.visible, composer, k0.b_2.r(this.isOnline | 1));
        return Unit.INSTANCE;
    }
}
