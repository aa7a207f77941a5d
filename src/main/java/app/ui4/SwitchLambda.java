/*
 * Stores a w0.m_2, an f2.i0_2 and an i2.k_2 and, on invoke, passes them to
 * ComposeScreens.TitleText with the first argument as a k0.m_2. Both switch branches make the same
 * call.
 */
package app.ui4;

public final class SwitchLambda implements o8.e_2 {

    public final /* synthetic */ int $variant;

    public final /* synthetic */ w0.m_2 $style;

    public final /* synthetic */ f2.i0_2 $shape;

    public final /* synthetic */ i2.k_2 $color;

    public final /* synthetic */ int $changed;

    /**
     * The fourth parameter fills $changed and the fifth the selector; $style holds the w0.m_2 and
     * $color the i2.k_2.
     */
    public SwitchLambda(w0.m_2 modifier, f2.i0_2 shape, i2.k_2 fontweight, int i, int i1) {
        this.$variant = i1;
        this.$style = modifier;
        this.$shape = shape;
        this.$color = fontweight;
        this.$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.$variant;
        final k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        switch (variant) {
            case 0: {
                // A stored 6 becomes 7 here.
                final int changedFlags = k0.b_2.r(this.$changed | 1);
                ComposeScreens.TitleText(this.$style, this.$shape, this.$color, composer, changedFlags);
                break;
            }
            default: {
                final int changedFlags = k0.b_2.r(this.$changed | 1);
                ComposeScreens.TitleText(this.$style, this.$shape, this.$color, composer, changedFlags);
                break;
            }
        }
        return c8.z_2.a;

    }

}
