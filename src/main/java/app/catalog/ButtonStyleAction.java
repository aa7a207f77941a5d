/*
 * Captures a CatalogItem with its flags, two scale values and two ints. On invoke it passes them
 * unchanged to CatalogScreensKt.drawItemCard, together with the composer argument.
 */
package app.catalog;

public final class ButtonStyleAction implements o8.e_2 {
    public final CatalogItem style;
    public final boolean flagA;
    public final boolean flagB;
    public final float scaleX;
    public final float scaleY;
    public final boolean flagC;
    public final int gravity;
    public final int code;

    /**
     * code comes before gravity here, the reverse of their field order, so callers must pass them
     * in this order.
     */
    public ButtonStyleAction(CatalogItem style, boolean flagA, boolean flagB, float scaleX, float scaleY, boolean flagC, int code, int gravity) {
        this.style = style;
        this.flagA = flagA;
        this.flagB = flagB;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.flagC = flagC;
        this.code = code;
        this.gravity = gravity;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        k0.m_2 composer1 = (k0.m_2) composer;
        CatalogScreensKt.drawItemCard(style, flagA, flagB, scaleX, scaleY,
                flagC, composer1,
                k0.b_2.r(code | 1), gravity);
        return c8.z_2.a;
    }
}
