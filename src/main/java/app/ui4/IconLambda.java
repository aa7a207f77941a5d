/*
 * Replays UiComponents.showText with the four stored values in constructor order, plus the first
 * invoke argument cast to k0.m_2.
 */
package app.ui4;

public final class IconLambda implements o8.e_2 {

    public final /* synthetic */ float $iconSize;

    public final /* synthetic */ String $text;

    public final /* synthetic */ float $spacing;

    public final /* synthetic */ long $color;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        // Always a fixed 1 here; the constructor's int parameter is never stored, so it cannot
        // affect this value.
        final int changedFlags = k0.b_2.r(1);

        UiComponents.showText(this.$iconSize, this.$text, this.$spacing, this.$color,
                              composer,
                              changedFlags);
        return c8.z_2.a;

    }

    public IconLambda(float f, String s, float f1, long l, int i) {
        this.$iconSize = f;
        this.$text = s;
        this.$spacing = f1;
        this.$color = l;
    }

}
