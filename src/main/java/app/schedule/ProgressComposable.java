package app.schedule;

import core.Unit;
import functions.SuspendFunction2;
import runtime.Composer;
import runtime.ComposerKt;

public final class ProgressComposable implements SuspendFunction2 {
    public final CatalogItem model;
    public final boolean animated;
    public final float fraction;
    public final int changed;
    public final int extraFlags;

    public ProgressComposable(CatalogItem catalogItem, boolean z, float f, int i, int i1) {
        this.model = catalogItem;
        this.animated = z;
        this.fraction = f;
        this.changed = i;
        this.extraFlags = i1;
    }

    @Override // functions.SuspendFunction2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Bit 0 is set on changed, while extraFlags is passed on unchanged as the last argument.
        int updated = ComposerKt.updateChangedFlags(this.changed | 1);
        HomeComposables.catalogCard(this.model, this.animated, this.fraction, composer, updated, this.extraFlags);
        return Unit.INSTANCE;
    }
}
