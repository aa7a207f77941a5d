/*
 * Holds the arguments for one LinkDeviceCard call and replays them each time it is invoked with a
 * composer and an Integer, returning c8.z_2.a.
 */
package app.account.ui;

public final class ButtonLambda implements o8.e_2 {
    public final j1.f_2 item;
    public final long rowId;
    public final String title;
    public final String subtitle;
    public final s0.c_2 style;
    public final String tag;
    public final o8.e_2 action;
    public final int flags;
    public final int extra;

    public ButtonLambda(j1.f_2 item, long rowId, String title, String subtitle, s0.c_2 style, String tag, o8.e_2 action, int flags, int extra) {
        this.item = item;
        this.rowId = rowId;
        this.title = title;
        this.subtitle = subtitle;
        this.style = style;
        this.tag = tag;
        this.action = action;
        this.flags = flags;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        k0.m_2 $composer = (k0.m_2) p0;
        ((Integer) p1).getClass();
        // flags reaches k0.b_2.r with its low bit forced on, so flags 4 is passed as r(5); extra
        // goes through unchanged as the last argument.
        ClockComponentsKt.LinkDeviceCard(this.item, this.rowId, this.title, this.subtitle, this.style, this.tag, this.action, $composer, k0.b_2.r(this.flags | 1), this.extra);
        return c8.z_2.a;
    }
}
