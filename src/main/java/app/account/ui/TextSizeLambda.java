/*
 * Draws a progress reading from size, label and subtitle, using DiagnosticUi.drawProgressReading
 * when mode is 0 and ListComposable.drawProgressReading for any other mode.
 */
package app.account.ui;

import app.update.ListComposable;

public final class TextSizeLambda implements o8.e_2 {
    public final int mode;
    public final float size;
    public final String label;
    public final String subtitle;

    /**
     * Only the fifth argument sets mode; the fourth is not stored.
     */
    public TextSizeLambda(float size, String label, String subtitle, int unused, int mode) {
        this.mode = mode;
        this.size = size;
        this.label = label;
        this.subtitle = subtitle;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        k0.m_2 $composer = (k0.m_2) p0;
        ((Integer) p1).getClass();
        switch (this.mode) {
            case 0:
                // The two branches also differ in the fixed value given to r: 385 here, 1 in the
                // other branch.
                DiagnosticUi.drawProgressReading(this.size, k0.b_2.r(385), this.label, this.subtitle, $composer);
                break;
            default:
                ListComposable.drawProgressReading(this.size, k0.b_2.r(1), this.label, this.subtitle, $composer);
                break;
        }
        return c8.z_2.a;
    }
}
