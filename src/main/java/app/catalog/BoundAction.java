/*
 * Holds the arguments for one of two calls and replays them when invoke runs. Kind 0 is set by the
 * constructor taking a CatalogItem2 and calls CatalogComposablesKt.SectionTab. Kind 1 is set by
 * the constructor taking a ConnectionInfo and calls Dimension.showConnectionScreen. The Object
 * slots first to fourth hold different types for each kind, so invoke casts them back according to
 * kind.
 */
package app.catalog;

import app.navigation.NavigatorHost;
import app.net.ConnectionInfo;
import app.ui.units.Dimension;
import app.ui4.PendingResultGate;

public final class BoundAction implements o8.e_2 {
    /**
     * The constructor used fixes this value. It decides both how invoke casts the Object slots and
     * which target it calls.
     */
    public final int kind;
    public final Object first;
    public final boolean flagA;
    public final Object second;
    public final boolean flagB;
    public final boolean flagC;
    public final Object third;
    public final o8.c_2 callback;
    public final Object fourth;

    public BoundAction(CatalogItem2 item, boolean flagA, PendingResultGate gate, boolean flagB,
                       boolean flagC, o8.a_2 firstAction, o8.c_2 callback,
                       o8.a_2 secondAction, int unused) {
        this.kind = 0;
        this.first = item;
        this.flagA = flagA;
        this.second = gate;
        this.flagB = flagB;
        this.flagC = flagC;
        this.third = firstAction;
        this.callback = callback;
        this.fourth = secondAction;
    }

    public BoundAction(ConnectionInfo info, o8.c_2 callback, boolean flagA, boolean flagB,
                       boolean flagC, o8.c_2 secondCallback, String text,
                       NavigatorHost navigator, int unused) {
        this.kind = 1;
        this.first = info;
        this.callback = callback;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.second = secondCallback;
        this.third = text;
        this.fourth = navigator;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                CatalogItem2 item = (CatalogItem2) first;
                PendingResultGate gate = (PendingResultGate) second;
                o8.a_2 firstAction = (o8.a_2) third;
                o8.a_2 secondAction = (o8.a_2) fourth;
                k0.m_2 composer1 = (k0.m_2) composer;
                // The callback field fills the seventh argument position. The last argument is
                // always k0.b_2.r(1572865) for this kind.
                CatalogComposablesKt.SectionTab(item, flagA, gate,
                        flagB, flagC, firstAction, callback,
                        secondAction, composer1, k0.b_2.r(1572865));
                break;
            }
            // Any kind other than 0 lands here. Only the ConnectionInfo constructor sets such a
            // kind, so the casts match the slots it filled; slots holding other types would throw
            // ClassCastException.
            default: {
                ConnectionInfo info = (ConnectionInfo) first;
                o8.c_2 secondCallback = (o8.c_2) second;
                String text = (String) third;
                NavigatorHost navigator = (NavigatorHost) fourth;
                k0.m_2 composer2 = (k0.m_2) composer;
                Dimension.showConnectionScreen(info, callback, flagA,
                        flagB, flagC, secondCallback, text,
                        navigator, composer2, k0.b_2.r(1769473));
                break;
            }
        }
        // Both branches return c8.z_2.a.
        return c8.z_2.a;
    }
}
