/*
 * Two-argument lambda that calls ComposeScreens.ParentalGate with two captured booleans and the
 * composer from its first argument.
 */
package app.ui4;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ToggleRenderer implements Function2 {
    public final boolean filled;
    public final boolean outlined;

    /**
     * The changed parameter is not stored, so invoke always passes k0.b_2.r(1) whatever value was
     * given.
     */
    public ToggleRenderer(int changed, boolean checked, boolean onCheckedChange) {
        this.filled = checked;
        this.outlined = onCheckedChange;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        k0.m_2 composer = (k0.m_2) composerArg;
        ((Number) changedArg).intValue();
        int changed = k0.b_2.r(1);
        ComposeScreens.ParentalGate(this.filled, this.outlined, composer, changed);
        return Unit.INSTANCE;
    }
}
