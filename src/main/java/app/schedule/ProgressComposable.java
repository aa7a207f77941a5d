/*
 * Function2 that redraws HomeComposables.catalogCard from a stored item, animation flag and
 * fraction when Compose invokes it with a Composer.
 */
package app.schedule;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class ProgressComposable implements Function2 {
    public final CatalogItem model;
    public final boolean animated;
    public final float fraction;
    /**
     * Saved changed flags are ORed with 1 before updateChangedFlags, so a saved 2 becomes 3;
     * extraFlags is passed through unchanged as the last argument.
     */
    public final int changed;
    public final int extraFlags;

    public ProgressComposable(CatalogItem catalogItem, boolean z, float f, int i, int i1) {
        this.model = catalogItem;
        this.animated = z;
        this.fraction = f;
        this.changed = i;
        this.extraFlags = i1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int updated = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
        HomeComposables.catalogCard(this.model, this.animated, this.fraction, composer, updated, this.extraFlags);
        return Unit.INSTANCE;
    }
}
