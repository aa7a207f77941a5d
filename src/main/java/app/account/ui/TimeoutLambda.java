/*
 * Draws either an icon badge or a color bar from a long value and a target object. The constructor
 * that is called fixes both mode and the runtime type of target. invoke casts target back to that
 * type, so the two must stay paired.
 */
package app.account.ui;

import app.ui4.BrandUi;

public final class TimeoutLambda implements o8.e_2 {
    public final int mode;
    public final long timeoutMillis;
    /**
     * Holds a j1.f_2 when mode is 0 and a w0.m_2 when mode is 1; any other pairing makes the cast
     * in invoke fail.
     */
    public final Object target;

    /**
     * Takes the long first and gives mode 1, the color-bar path; the int argument is not stored.
     */
    public TimeoutLambda(long timeoutMillis, w0.m_2 target, int unused) {
        this.mode = 1;
        this.timeoutMillis = timeoutMillis;
        this.target = target;
    }

    /**
     * Takes the target first and gives mode 0, the icon-badge path; the int argument is not
     * stored.
     */
    public TimeoutLambda(j1.f_2 target, long timeoutMillis, int unused) {
        this.mode = 0;
        this.target = target;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        switch (this.mode) {
            case 0: {
                j1.f_2 item = (j1.f_2) this.target;
                k0.m_2 $composer = (k0.m_2) p0;
                ((Integer) p1).getClass();
                ClockComponentsKt.IconBadge(item, this.timeoutMillis, $composer, k0.b_2.r(1));
                break;
            }
            default: {
                w0.m_2 style = (w0.m_2) this.target;
                k0.m_2 $composer = (k0.m_2) p0;
                ((Integer) p1).getClass();
                BrandUi.drawColorBar(this.timeoutMillis, style, $composer, k0.b_2.r(7));
                break;
            }
        }
        return c8.z_2.a;
    }
}
