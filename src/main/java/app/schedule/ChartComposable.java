/*
 * Function2 that, when invoked with a Composer, redraws HomeComposables.elementCarousel from the
 * list, color index, fill flag, value range and style lambda captured at construction.
 */
package app.schedule;

import java.util.List;

import androidx.compose.runtime.internal.ComposableLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class ChartComposable implements Function2 {
    public final List values;
    public final int colorIndex;
    public final boolean filled;
    public final float minValue;
    public final float maxValue;
    public final ComposableLambda style;

    public ChartComposable(List list, int i, boolean z, float f, float f2, ComposableLambda composableLambda, int i1) {
        this.values = list;
        this.colorIndex = i;
        this.filled = z;
        this.minValue = f;
        this.maxValue = f2;
        this.style = composableLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The second invoke argument must be a non-null Integer, but its value is not used; a
        // fixed constant goes through updateChangedFlags instead.
        int updated = RecomposeScopeImplKt.updateChangedFlags(224257);
        HomeComposables.elementCarousel(this.values, this.colorIndex, this.filled, this.minValue, this.maxValue, this.style, composer, updated);
        return Unit.INSTANCE;
    }
}
