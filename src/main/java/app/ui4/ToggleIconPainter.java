/*
 * Two-argument lambda that calls ComposeScreens.ToggleOption with a captured filled flag and
 * defaults, using the composer from its first argument.
 */
package app.ui4;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ToggleIconPainter implements Function2 {
    public final boolean filled;

    public final int flags;

    public final int defaults;

    public ToggleIconPainter(boolean fill, int changed, int defaults) {
        this.filled = fill;
        this.flags = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        k0.m_2 composer = (k0.m_2) composerArg;
        ((Number) changedArg).intValue();
        // The stored flags, with bit 0 set, pass through k0.b_2.r. The second invoke argument is
        // unboxed and ignored.
        ComposeScreens.ToggleOption(k0.b_2.r(this.flags | 1), this.defaults, composer, this.filled);
        return Unit.INSTANCE;
    }
}
