/*
 * Function2 that redraws HomeComposables.noticeItem with the stored load phase, index, count,
 * selection flag and modifier each time Compose invokes it.
 */
package app.schedule;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

public final class DayItemComposable implements Function2 {
    public final LoadPhase forecast;
    public final int index;
    public final int count;
    public final boolean selected;
    public final Modifier onClick;

    /**
     * Fields are copied as given; the last int argument is not kept.
     */
    public DayItemComposable(LoadPhase forecastResult, int i, int i1, boolean z, Modifier modifier, int i2) {
        this.forecast = forecastResult;
        this.index = i;
        this.count = i1;
        this.selected = z;
        this.onClick = modifier;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // A constant 1 goes through updateChangedFlags rather than the caller's value, which is
        // only checked to be a non-null Integer.
        int updated = RecomposeScopeImplKt.updateChangedFlags(1);
        HomeComposables.noticeItem(this.forecast, this.index, this.count, this.selected, this.onClick, composer, updated);
        return Unit.INSTANCE;
    }
}
