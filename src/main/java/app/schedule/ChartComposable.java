package app.schedule;

import java.util.List;

import composable.ComposableLambda;
import core.Unit;
import functions.SuspendFunction2;
import runtime.Composer;
import runtime.ComposerKt;

/**
 * Redraws elementCarousel with its stored list, index, flag, bounds and lambda.
 */
public final class ChartComposable implements SuspendFunction2 {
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

    @Override // functions.SuspendFunction2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Fixed mask; no constructor argument affects it.
        int updated = ComposerKt.updateChangedFlags(224257);
        HomeComposables.elementCarousel(this.values, this.colorIndex, this.filled, this.minValue, this.maxValue, this.style, composer, updated);
        return Unit.INSTANCE;
    }
}
