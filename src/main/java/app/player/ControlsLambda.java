/*
 * Stores the arguments of one ActionButton call so Compose can replay it as a Function2 when the
 * button's scope recomposes.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ControlsLambda implements Function2 {
    public final TertiaryLoadBlock action;
    public final boolean showLabel;
    public final boolean enabled;
    public final boolean selected;
    public final int changedFlags;
    public final int modifierFlags;

    public ControlsLambda(TertiaryLoadBlock action, boolean showLabel, boolean enabled, boolean selected, int changedFlags, int modifierFlags) {
        this.action = action;
        this.showLabel = showLabel;
        this.enabled = enabled;
        this.selected = selected;
        this.changedFlags = changedFlags;
        this.modifierFlags = modifierFlags;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // p2 is only unboxed, so a null throws, but its value is ignored; the changed flags come
        // from the captured changedFlags with bit 0 set, passed through updateChangedFlags, while
        // modifierFlags goes through unchanged.
        Composer p = (Composer) p1;
        ((Integer) p2).intValue();
        int rawKey = RecomposeScopeImplKt.updateChangedFlags(changedFlags | 1);
        ComponentsKt.ActionButton(action, showLabel, enabled, selected, p, rawKey, modifierFlags);

        return Unit.INSTANCE;
    }
}
