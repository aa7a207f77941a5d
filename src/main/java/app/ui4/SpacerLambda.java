/*
 * Replays UiComponents.spinningWheel with the two stored floats, the first invoke argument as a
 * k0.m_2, and both flag words.
 */
package app.ui4;

public final class SpacerLambda implements o8.e_2 {

    public final /* synthetic */ float $size;

    public final /* synthetic */ float $strokeWidth;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    public SpacerLambda(float f, float f1, int i, int j) {
        this.$size = f;
        this.$strokeWidth = f1;
        this.$changed = i;
        this.$$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        // The low bit is set on $changed, so 0 becomes 1; $$default is passed as stored.
        final int changedFlags = k0.b_2.r(this.$changed | 1);

        UiComponents.spinningWheel(this.$size, this.$strokeWidth,
                composer,
                changedFlags, this.$$default);
        // Returns c8.z_2.a whatever spinningWheel does.
        return c8.z_2.a;

    }

}
