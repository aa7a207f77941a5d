/*
 * Captures the arguments for one DiagnosticUi.ResultCard call and replays them each time it is
 * invoked with a composer and an Integer, returning c8.z_2.a.
 */
package app.account.ui;

public final class SettingsRowLambda implements o8.e_2 {
    public final float size;
    public final String title;
    public final String subtitle;
    public final String detail;
    public final String hint;
    public final String actionLabel;
    public final s0.c_2 style;
    public final int flags;

    public SettingsRowLambda(float size, String title, String subtitle, String detail, String hint, String actionLabel, s0.c_2 style, int flags) {
        this.size = size;
        this.title = title;
        this.subtitle = subtitle;
        this.detail = detail;
        this.hint = hint;
        this.actionLabel = actionLabel;
        this.style = style;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        k0.m_2 $composer = (k0.m_2) p0;
        ((Integer) p1).getClass();
        // flags reaches k0.b_2.r with its low bit set, so flags 6 is passed as r(7); the other
        // captured values go through as stored.
        DiagnosticUi.ResultCard(this.size, this.title, this.subtitle, this.detail, this.hint, this.actionLabel, this.style, $composer, k0.b_2.r(this.flags | 1));
        return c8.z_2.a;
    }
}
