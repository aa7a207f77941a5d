/*
 * invoke calls UiComponents.showSpinnerIf with a fixed 60, k0.b_2.r(0x1), w0.j_2.a and the stored
 * flag; the constructor's int argument is not kept.
 */
package app.ui4;

public final class DividerLambda implements o8.e_2 {

    @Override
    public final Object invoke(Object obj, Object obj2) {
        k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        int changedFlags = k0.b_2.r(0x1);

        UiComponents.showSpinnerIf(60, changedFlags, composer,
                w0.j_2.a, $visible);
        return c8.z_2.a;
    }

    public final /* synthetic */ boolean $visible;

    public DividerLambda(boolean flag, int i) {
        $visible = flag;
    }

}
