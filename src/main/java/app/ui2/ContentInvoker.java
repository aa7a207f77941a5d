/*
 * Holds fixed arguments for InfoScreen behind a two-argument call. invoke takes the composer from
 * p1, checks that p2 is an Integer, and passes the six stored values plus flags to
 * ActivationScreens.InfoScreen, then returns z_2.a.
 */
package app.ui2;

import app.log.ActivationScreens;

import app.ui4.AppColorsRed;

import c8.z_2;

public final class ContentInvoker implements o8.e_2 {
    public final String title;
    public final String subtitle;
    public final AppColorsRed variant;
    public final String label;
    public final o8.a_2 onAction;
    public final String message;
    public final int flags;

    public ContentInvoker(String title, String subtitle, AppColorsRed variant, String label, o8.a_2 onAction, String message, int flags) {
        this.title = title;
        this.subtitle = subtitle;
        this.variant = variant;
        this.label = label;
        this.onAction = onAction;
        this.message = message;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        k0.m_2 composer = (k0.m_2) p1;
        ((Integer) p2).getClass();
        // The value of p2 is not used. Instead, the stored flags with bit 0 set go through
        // k0.b_2.r (for example 4 becomes 5) and become the last argument.
        int changed = k0.b_2.r(flags | 1);
        ActivationScreens.InfoScreen(this.title, this.subtitle, this.variant, this.label, this.onAction, this.message, composer, changed);
        return z_2.a;
    }
}
