/*
 * Function2 that redraws one of three composables when Compose calls it with a Composer. The
 * constructor used fixes kind and what content holds, and invoke dispatches on kind to titleLine,
 * progressBar or StatusBadge, passing the stored width and color.
 */
package app.schedule;

import app.home.state.HomeTitleItem;

import app.ui4.AppDialogsKt;
import app.ui4.ChipModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

public final class AnimatedComposable implements Function2 {
    /**
     * 0 for a title item, 1 for a modifier, 2 for a chip; only the constructor sets it, and it
     * decides how invoke casts content.
     */
    public final int kind;
    public final float width;
    public final long color;
    public final Object content;

    public AnimatedComposable(HomeTitleItem homeTitleItem, float f, long j, int i) {
        this.kind = 0;
        this.content = homeTitleItem;
        this.width = f;
        this.color = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Composer composer = (Composer) obj;
        Unit unit = Unit.INSTANCE;
        // Every branch only requires the second argument to be a non-null Integer and passes its
        // own fixed constant through updateChangedFlags instead of that value.
        switch (i) {
            case 0:
                ((Integer) obj2).getClass();
                int updated = RecomposeScopeImplKt.updateChangedFlags(433);
                HomeComposables.titleLine((HomeTitleItem) this.content, this.width, this.color, composer, updated);
                return unit;
            case 1:
                ((Integer) obj2).getClass();
                int updated2 = RecomposeScopeImplKt.updateChangedFlags(385);
                HomeComposables.progressBar(this.width, this.color, (Modifier) this.content, composer, updated2);
                return unit;
            default:
                ((Integer) obj2).getClass();
                int updated3 = RecomposeScopeImplKt.updateChangedFlags(385);
                AppDialogsKt.StatusBadge((ChipModel) this.content, this.color, this.width, composer, updated3);
                return unit;
        }
    }

    public AnimatedComposable(Modifier modifier, float f, long j, int i) {
        this.kind = 1;
        this.content = modifier;
        this.width = f;
        this.color = j;
    }

    /**
     * Parameter order differs from the other constructors, with color before width; the trailing
     * int is not stored.
     */
    public AnimatedComposable(ChipModel chipModel, long j, float f, int i) {
        this.kind = 2;
        this.content = chipModel;
        this.color = j;
        this.width = f;
    }
}
