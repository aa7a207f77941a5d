/*
 * Picks one of four calls for a stored w0.m_2 by kind. Kinds 0 to 2 call drawClock, ClockLabel and
 * NewChaptersBanner, and any other kind calls AppDialogsKt.Header. Each call also receives the
 * composer argument.
 */
package app.catalog;

import app.player.ComponentsKt;
import app.ui4.AppDialogsKt;
import app.ui4.ComposeScreens;

public final class ScreenRouteAction implements o8.e_2 {
    public final int kind;
    public final w0.m_2 target;

    /**
     * kind is the third argument. Any value outside 0 to 2, negatives included, selects Header.
     */
    public ScreenRouteAction(w0.m_2 target, int unused, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                k0.m_2 composer1 = (k0.m_2) composer;
                CatalogScreensKt.drawClock(target, composer1,
                        k0.b_2.r(1));
                break;
            }
            case 1: {
                k0.m_2 composer1 = (k0.m_2) composer;
                ComponentsKt.ClockLabel(target, composer1,
                        k0.b_2.r(1));
                break;
            }
            case 2: {
                k0.m_2 composer1 = (k0.m_2) composer;
                ComposeScreens.NewChaptersBanner(target, composer1,
                        k0.b_2.r(1));
                break;
            }
            default: {
                k0.m_2 composer1 = (k0.m_2) composer;
                // Header alone receives k0.b_2.r(55); the other three branches pass k0.b_2.r(1).
                AppDialogsKt.Header(target, composer1,
                        k0.b_2.r(55));
                break;
            }
        }
        return c8.z_2.a;
    }
}
