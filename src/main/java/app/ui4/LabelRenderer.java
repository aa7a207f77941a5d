/*
 * Two-argument lambda that calls UiComponents.NeedsWorkDialog with a captured text, modifier, size
 * and defaults, plus the composer taken from its first argument. It then returns Unit.
 */
package app.ui4;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LabelRenderer implements Function2 {
    public final String text;
    public final w0.m_2 modifier;
    public final float size;
    public final int changed;
    public final int defaults;

    public LabelRenderer(String text, w0.m_2 modifier, float size, int changed, int defaults) {
        this.text = text;
        this.modifier = modifier;
        this.size = size;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        k0.m_2 composer = (k0.m_2) composerArg;
        ((Number) changedArg).intValue();
        // The second argument is discarded. Instead, the stored changed value with bit 0 set goes
        // through k0.b_2.r, so 2 becomes 3.
        int changedFlags = k0.b_2.r(changed | 1);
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
