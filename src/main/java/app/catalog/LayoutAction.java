/*
 * Stores a target, a scale and two ints. On invoke it either draws a cover image for a
 * DetailHeader (kind 0) or a level badge for a NotificationStatus (any other kind).
 */
package app.catalog;

import app.schedule.HomeComposables;
import app.schedule.NotificationStatus;

public final class LayoutAction implements o8.e_2 {
    public final int kind;
    public final Object target;
    public final int padding;
    public final int gravity;
    public final float scale;

    /**
     * kind is the last argument and decides how invoke later casts target. A DetailHeader must
     * come with kind 0 and a NotificationStatus with any other value; a mismatch throws
     * ClassCastException in invoke.
     */
    public LayoutAction(Object target, float scale, int padding, int gravity, int kind) {
        this.kind = kind;
        this.target = target;
        this.scale = scale;
        this.padding = padding;
        this.gravity = gravity;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                DetailHeader header = (DetailHeader) target;
                k0.m_2 composer1 = (k0.m_2) composer;
                CatalogScreensKt.drawCoverImage(header, scale, composer1,
                        k0.b_2.r(padding | 1), gravity);
                break;
            }
            default: {
                NotificationStatus status = (NotificationStatus) target;
                k0.m_2 composer2 = (k0.m_2) composer;
                HomeComposables.levelBadge(status, scale, composer2,
                        k0.b_2.r(padding | 1), gravity);
                break;
            }
        }
        return c8.z_2.a;
    }
}
