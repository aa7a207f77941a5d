/*
 * Two-argument lambda that redraws a composable with a stored size, modifier and default flags.
 * Modes 0, 1 and 2 call ComposeScreens.ShieldLogo, and any other mode calls
 * UiComponents.verticalSpacer. Every branch casts the first argument to the composer and unboxes
 * the second without using it.
 */
package app.ui4;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FloatRenderer implements Function2 {
    public final int mode;

    public final float size;
    public final w0.m_2 modifier;
    public final int changed;
    public final int defaults;

    /**
     * This constructor fixes mode at 3, so an instance built through it always takes the
     * verticalSpacer branch.
     */
    public FloatRenderer(w0.m_2 modifier, float size, int changed, int defaults) {
        this.mode = 3;
        this.modifier = modifier;
        this.size = size;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Here the caller picks the mode: 0, 1 or 2 selects ShieldLogo, and any other value selects
     * verticalSpacer.
     */
    public FloatRenderer(float size, w0.m_2 modifier, int changed, int defaults, int mode) {
        this.mode = mode;
        this.size = size;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.mode) {
            case 0: {
                k0.m_2 composer = (k0.m_2) composerArg;
                ((Number) changedArg).intValue();
                // The stored changed value, with bit 0 set, is passed through k0.b_2.r: 0 becomes
                // 1 and 4 becomes 5. The callees take their arguments in the order size, flags,
                // defaults, composer, modifier, which differs from the constructor order.
                int changedFlags = k0.b_2.r(this.changed | 1);
                ComposeScreens.ShieldLogo(this.size, changedFlags, this.defaults, composer, this.modifier);
                return Unit.INSTANCE;
            }
            case 1: {
                k0.m_2 composer = (k0.m_2) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = k0.b_2.r(this.changed | 1);
                ComposeScreens.ShieldLogo(this.size, changedFlags, this.defaults, composer, this.modifier);
                return Unit.INSTANCE;
            }
            case 2: {
                k0.m_2 composer = (k0.m_2) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = k0.b_2.r(this.changed | 1);
                ComposeScreens.ShieldLogo(this.size, changedFlags, this.defaults, composer, this.modifier);
                return Unit.INSTANCE;
            }
            default: {
                k0.m_2 composer = (k0.m_2) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = k0.b_2.r(this.changed | 1);
                UiComponents.verticalSpacer(this.size, changedFlags, this.defaults, composer, this.modifier);
                return Unit.INSTANCE;
            }
        }
    }
}
