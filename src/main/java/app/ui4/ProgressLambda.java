/*
 * invoke calls UiComponents.colorBox with the stored long and float, the first argument as a
 * k0.m_2, and k0.b_2.r(0x37).
 */
package app.ui4;

public final class ProgressLambda implements o8.e_2 {

    @Override
    public final Object invoke(Object obj, Object obj2) {
        k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        // The 0x37 is fixed; the constructor's int argument is discarded.
        int changedFlags = k0.b_2.r(0x37);

        UiComponents.colorBox($color, $strokeWidth, composer,
                changedFlags);
        return c8.z_2.a;

    }

    public final /* synthetic */ long $color;

    public final /* synthetic */ float $strokeWidth;

    public ProgressLambda(int i, long l, float f) {
        $color = l;
        $strokeWidth = f;
    }

}
