/*
 * Replays EpisodeUi.drawProgressBar with a stored size and Modifier each time it is invoked with a
 * Composer.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SizedAction implements Function2 {
    public final Modifier style;
    public final int flags;
    public final float size;

    public SizedAction(float size, Modifier style, int flags) {
        this.size = size;
        this.style = style;
        this.flags = flags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedFlags) {
        ((Integer) changedFlags).getClass();
        // The low bit of flags is set before the value goes through k0.b_2.r. For example, 2
        // becomes 3, and 3 stays 3.
        EpisodeUi.drawProgressBar(this.size, this.style, (Composer) composer, k0.b_2.r(this.flags | 1));
        return Unit.INSTANCE;
    }
}
