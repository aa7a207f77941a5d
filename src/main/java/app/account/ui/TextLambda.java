/*
 * Draws one text label with the captured label and style, with mode picking the composable: 0 uses
 * ClockLabel, 1 uses StatusLabel, and any other value uses ListComposable.lineHeader.
 */
package app.account.ui;

import app.update.ListComposable;

public final class TextLambda implements o8.e_2 {
    public final int mode;
    public final String label;
    public final w0.m_2 style;
    public final int flags;

    /**
     * mode comes from the caller; the trailing byte is not stored.
     */
    public TextLambda(String label, w0.m_2 style, int flags, int mode, byte b) {
        this.mode = mode;
        this.label = label;
        this.style = style;
        this.flags = flags;
    }

    /**
     * Always gives mode 1, so invoke goes to StatusLabel; the third argument is not stored.
     */
    public TextLambda(String label, w0.m_2 style, int unused, int flags) {
        this.mode = 1;
        this.label = label;
        this.style = style;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        k0.m_2 $composer = (k0.m_2) p0;
        ((Integer) p1).getClass();
        switch (this.mode) {
            case 0:
                ClockComponentsKt.ClockLabel(k0.b_2.r(this.flags | 1), this.label, $composer, this.style);
                break;
            case 1:
                // Unlike the other branches, flags goes through raw as the last argument, and r
                // receives the fixed value 7.
                ClockComponentsKt.StatusLabel(this.label, this.style, $composer, k0.b_2.r(7), this.flags);
                break;
            default:
                ListComposable.lineHeader(k0.b_2.r(this.flags | 1), this.label, $composer, this.style);
                break;
        }
        return c8.z_2.a;
    }
}
