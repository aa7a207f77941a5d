package app.ui4;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Holds the arguments for NeedsWorkDialog and passes them through unchanged, except that changed
 * gets bit 0 set. The changedArg given to invoke is read and discarded.
 */
public final class LabelRenderer implements Function2 {
    public final String text;
    public final androidx.compose.ui.Modifier modifier;
    public final float size;
    public final int changed;
    public final int defaults;

    public LabelRenderer(String text, androidx.compose.ui.Modifier modifier, float size, int changed, int defaults) {
        this.text = text;
        this.modifier = modifier;
        this.size = size;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
        ((Number) changedArg).intValue();
        int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(changed | 1);
        UiComponents.NeedsWorkDialog(
            this.text,
            this.modifier,
            this.size,
            composer,
            changedFlags,
            this.defaults
        );
        return Unit.INSTANCE;
    }
}
