/*
 * Holds a label and three long values, and on invoke passes them to one of three calls by kind.
 * Kind 0 calls drawInfoLabel, kind 1 calls metaLabel, and anything else calls ResultCardsKt.Badge.
 */
package app.catalog;

import app.schedule.HomeComposables;
import app.search.ResultCardsKt;

public final class TimerAction implements o8.e_2 {
    public final int kind;
    public final String label;
    public final long startMillis;
    public final long stepMillis;
    public final long endMillis;

    /**
     * The constructor takes end before step and kind last. invoke passes the longs in that same
     * start, end, step order to every target, with k0.b_2.r always given 1.
     */
    public TimerAction(String label, long startMillis, long endMillis, long stepMillis, int unused,
                       int kind) {
        this.kind = kind;
        this.label = label;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.stepMillis = stepMillis;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                k0.m_2 composer1 = (k0.m_2) composer;
                CatalogScreensKt.drawInfoLabel(label, startMillis, endMillis, stepMillis, composer1,
                        k0.b_2.r(1));
                break;
            }
            case 1: {
                k0.m_2 composer1 = (k0.m_2) composer;
                HomeComposables.metaLabel(label, startMillis, endMillis, stepMillis, composer1,
                        k0.b_2.r(1));
                break;
            }
            // Every kind other than 0 or 1, negatives included, draws the Badge.
            default: {
                k0.m_2 composer1 = (k0.m_2) composer;
                ResultCardsKt.Badge(label, startMillis, endMillis, stepMillis, composer1,
                        k0.b_2.r(1));
                break;
            }
        }
        return c8.z_2.a;
    }
}
