/*
 * Stores a string, a long, a w0.m_2 and two int flags, then on invoke forwards them to
 * UiComponents.captionText in stored order, with the k0.m_2 placed before the flags.
 */
package app.ui4;

public final class ImageLambda implements o8.e_2 {

    public final /* synthetic */ String $text;

    public final /* synthetic */ long $color;

    public final /* synthetic */ w0.m_2 $modifier;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    public ImageLambda(String s, long l, w0.m_2 modifier, int i, int j) {
        this.$text = s;
        this.$color = l;
        this.$modifier = modifier;
        this.$changed = i;
        this.$$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        // Only $changed gets its low bit set, so 2 becomes 3; $$default is passed unchanged.
        final int changedFlags = k0.b_2.r(this.$changed | 1);

        UiComponents.captionText(this.$text, this.$color, this.$modifier,
                composer,
                changedFlags,
                this.$$default);
        return c8.z_2.a;

    }

}
