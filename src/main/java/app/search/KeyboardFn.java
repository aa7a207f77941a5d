/*
 * Function object that captures a key's CombineTransform, weight, modifier, onKey and onLongKey
 * handlers and theme, then passes them with the composer to ActionLambda.keyButton when invoked.
 */
package app.search;

import app.ui4.PendingResultGate;

public final class KeyboardFn implements o8.e_2 {
    public final CombineTransform layout;
    public final float weight;
    public final PendingResultGate modifier;
    public final o8.a_2 onKey;
    public final o8.a_2 onLongKey;
    public final w0.m_2 theme;

    public KeyboardFn(CombineTransform layout, float weight, PendingResultGate modifier, o8.a_2 onKey, o8.a_2 onLongKey, w0.m_2 theme, int flags) {
        this.layout = layout;
        this.weight = weight;
        this.modifier = modifier;
        this.onKey = onKey;
        this.onLongKey = onLongKey;
        this.theme = theme;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        // The second argument must be a non-null Integer or the unboxing below throws.
        k0.m_2 composer = (k0.m_2) first;
        ((Integer) second).intValue();
        ActionLambda.keyButton(this.layout, this.weight, this.modifier, this.onKey, this.onLongKey, this.theme, composer, k0.b_2.r(1));
        return c8.z_2.a;
    }
}
