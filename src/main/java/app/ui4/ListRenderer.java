/*
 * Two-argument lambda whose items and extra fields serve two layouts. Modes 0 and 1 cast them back
 * to f2.i0_2 and i2.k_2 and call ComposeScreens.EncryptedTitle. Any other mode casts items to List
 * and calls UiComponents.optionList, passing extra as it is. In every branch the composer comes
 * from the first argument, the second argument is ignored, and changed with bit 0 set goes through
 * k0.b_2.r.
 */
package app.ui4;

import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ListRenderer implements Function2 {
    public final int mode;

    /**
     * Holds a List or an f2.i0_2, depending on which constructor ran, so the cast in invoke has to
     * match the mode.
     */
    public final Object items;
    public final Object extra;
    public final w0.m_2 modifier;
    public final int changed;
    public final int defaults;

    /**
     * Fixes mode at 2, which reaches the optionList branch.
     */
    public ListRenderer(List items, Object extra, w0.m_2 modifier, int changed, int defaults) {
        this.mode = 2;
        this.items = items;
        this.extra = extra;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Stores style in items and weight in extra. The mode must be 0 or 1 for these values to reach
     * the casts that match their types.
     */
    public ListRenderer(w0.m_2 modifier, f2.i0_2 style, i2.k_2 weight, int changed, int defaults, int mode) {
        this.mode = mode;
        this.modifier = modifier;
        this.items = style;
        this.extra = weight;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.mode) {
            case 0: {
                k0.m_2 composer = (k0.m_2) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = k0.b_2.r(changed | 1);
                ComposeScreens.EncryptedTitle(modifier, (f2.i0_2) items, (i2.k_2) extra, composer, changedFlags, defaults);
                return Unit.INSTANCE;
            }
            case 1: {
                k0.m_2 composer = (k0.m_2) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = k0.b_2.r(changed | 1);
                ComposeScreens.EncryptedTitle(modifier, (f2.i0_2) items, (i2.k_2) extra, composer, changedFlags, defaults);
                return Unit.INSTANCE;
            }
            default: {
                List list = (List) this.items;
                k0.m_2 composer = (k0.m_2) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = k0.b_2.r(changed | 1);
                UiComponents.optionList(
                        list,
                        this.extra,
                        this.modifier,
                        composer,
                        changedFlags,
                        this.defaults
                );
                return Unit.INSTANCE;
            }
        }
    }
}
