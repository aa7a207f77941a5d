/*
 * Function2 that redraws HomeComposables.featureTile from the stored option, highlight flag and
 * progress whenever Compose invokes it.
 */
package app.schedule;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

public final class GaugeComposable implements Function2 {
    public final ChoiceOption state;
    public final boolean highlighted;
    public final float progress;

    public GaugeComposable(ChoiceOption choiceOption, boolean z, float f, int i) {
        this.state = choiceOption;
        this.highlighted = z;
        this.progress = f;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // Passes a constant 1 through updateChangedFlags; the invoke argument only has to be a
        // non-null Integer.
        int updated = RecomposeScopeImplKt.updateChangedFlags(1);
        HomeComposables.featureTile(this.state, this.highlighted, this.progress, composer, updated);
        return Unit.INSTANCE;
    }
}
