/*
 * Replays one of two calls, chosen by the constructor used. The CatalogRow constructor sets kind 0
 * and draws a catalog row section. The int-first constructor sets kind 1 and draws a chip label
 * from a string.
 */
package app.catalog;

import app.player.ComponentsKt;

public final class ServiceCallAction implements o8.e_2 {
    public final int kind;
    public final Object value;
    public final int code;
    public final boolean flagA;
    public final boolean flagB;

    public ServiceCallAction(CatalogRow row, int code, boolean flagA, boolean flagB, int unused) {
        this.kind = 0;
        this.value = row;
        this.code = code;
        this.flagA = flagA;
        this.flagB = flagB;
    }

    public ServiceCallAction(int code, String text, boolean flagA, boolean flagB) {
        this.kind = 1;
        this.value = text;
        this.flagA = flagA;
        this.flagB = flagB;
        this.code = code;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        switch (kind) {
            case 0: {
                CatalogRow row = (CatalogRow) value;
                k0.m_2 composer1 = (k0.m_2) composer;
                // For rows, code is passed as its own argument and k0.b_2.r always gets 1. For
                // chips, code is folded into k0.b_2.r as code | 1, so 2 becomes 3.
                CatalogComposablesKt.CatalogRowSection(row, code, flagA, flagB,
                        composer1, k0.b_2.r(1));
                break;
            }
            default: {
                String text = (String) value;
                k0.m_2 composer2 = (k0.m_2) composer;
                ComponentsKt.ChipLabel(text, flagA, flagB,
                        composer2, k0.b_2.r(code | 1));
                break;
            }
        }
        return c8.z_2.a;
    }
}
