/*
 * Replays one of two small drawing calls using the same four values. Mode 0 draws a number badge
 * through DetailScreenParts, and mode 1 calls UiComponents.showSpinnerIf. Only the choice of
 * constructor decides the mode.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import app.ui4.UiComponents;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RatingAction implements Function2 {
    public final int mode;
    public final int value;
    public final boolean active;
    public final Modifier modifier;

    /**
     * Taking an int and then a boolean selects mode 0. The overload that takes the boolean first
     * selects mode 1, so swapping the argument order changes what gets drawn.
     */
    public RatingAction(int value, boolean active, Modifier modifier, int flags) {
        this.mode = 0;
        this.value = value;
        this.active = active;
        this.modifier = modifier;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedFlags) {
        switch (this.mode) {
            case 0:
                ((Integer) changedFlags).getClass();
                // Both branches pass value, k0.b_2.r(1), the composer, modifier and active in the
                // same order.
                DetailScreenParts.renderNumberBadge(this.value, k0.b_2.r(1), (Composer) composer, this.modifier, this.active);
                break;
            default:
                ((Integer) changedFlags).getClass();
                UiComponents.showSpinnerIf(this.value, k0.b_2.r(1), (Composer) composer, this.modifier, this.active);
                break;
        }
        return Unit.INSTANCE;
    }

    public RatingAction(boolean active, int value, Modifier modifier, int flags) {
        this.mode = 1;
        this.active = active;
        this.value = value;
        this.modifier = modifier;
    }
}
