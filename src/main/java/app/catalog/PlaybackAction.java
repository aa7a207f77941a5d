/*
 * Replays one of two calls. Kind 0, from the three-argument constructor, draws a see-all row from
 * code and flag. Kind 1 draws a VPN badge from flag.
 */
package app.catalog;

import app.schedule.HomeComposables;

public final class PlaybackAction implements o8.e_2 {
    public final int kind;
    public final int code;
    public final boolean flag;

    public PlaybackAction(int code, boolean flag, int unused) {
        this.kind = 0;
        this.code = code;
        this.flag = flag;
    }

    public PlaybackAction(boolean flag, int code) {
        this.kind = 1;
        this.flag = flag;
        this.code = code;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                k0.m_2 composer1 = (k0.m_2) composer;
                // Here code is passed through unchanged and k0.b_2.r always gets 1. Kind 1 instead
                // passes code | 1 to k0.b_2.r.
                CatalogScreensKt.drawSeeAllRow(code, k0.b_2.r(1),
                        composer1, flag);
                break;
            }
            default: {
                k0.m_2 composer2 = (k0.m_2) composer;
                HomeComposables.vpnBadge(flag, composer2,
                        k0.b_2.r(code | 1));
                break;
            }
        }
        return c8.z_2.a;
    }
}
