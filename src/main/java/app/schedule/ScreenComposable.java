/*
 * Function2 that draws one of three composables chosen by kind: a poster for a title item,
 * AppScreens.SectionTitle for a string, or BrandUi.BrandMarks for cover marks. payload is untyped
 * and is cast according to kind in invoke.
 */
package app.schedule;

import app.home.state.HomeTitleItem;

import app.classification.CoverMarks;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.account.ui.AppScreens;
import app.ui4.BrandUi;

public final class ScreenComposable implements Function2 {
    public final int kind;
    public final Object payload;
    /**
     * In kind 0 this is an ordinary argument to posterWithGradient, alongside a fixed flag
     * constant; in the other kinds it holds saved changed flags that are ORed with 1.
     */
    public final int changed;

    public ScreenComposable(HomeTitleItem homeTitleItem, int i, int i1) {
        this.kind = 0;
        this.payload = homeTitleItem;
        this.changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                ((Integer) obj2).getClass();
                int updated = RecomposeScopeImplKt.updateChangedFlags(7);
                HomeComposables.posterWithGradient((HomeTitleItem) this.payload, this.changed, composer, updated);
                return unit;
            case 1:
                ((Integer) obj2).getClass();
                AppScreens.SectionTitle((String) this.payload, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return unit;
            default:
                ((Integer) obj2).getClass();
                BrandUi.BrandMarks((CoverMarks) this.payload, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return unit;
        }
    }

    /**
     * The caller picks kind here and must pass a payload of the type that kind casts to, or invoke
     * throws ClassCastException; any kind above 1 goes to BrandMarks.
     */
    public ScreenComposable(Object obj, int i, int i1) {
        this.kind = i1;
        this.payload = obj;
        this.changed = i;
    }
}
