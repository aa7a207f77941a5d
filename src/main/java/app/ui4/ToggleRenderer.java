package app.ui4;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ToggleRenderer implements Function2 {
    public final boolean filled;
    public final boolean outlined;

    /**
     * The changed parameter is dropped. invoke always passes 1 through k0.b_2.r, ignoring both
     * this and the incoming argument.
     */
    public ToggleRenderer(int changed, boolean checked, boolean onCheckedChange) {
        this.filled = checked;
        this.outlined = onCheckedChange;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
        ((Number) changedArg).intValue();
        int changed = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
        ComposeScreens.ParentalGate(this.filled, this.outlined, composer, changed);
        return Unit.INSTANCE;
    }
}
