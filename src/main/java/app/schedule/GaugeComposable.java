package app.schedule;

import core.Unit;
import functions.SuspendFunction2;
import runtime.Composer;
import runtime.ComposerKt;

/**
 * Redraws featureTile with its stored state, highlight and progress; the changed mask is always 1.
 */
public final class GaugeComposable implements SuspendFunction2 {
    public final ChoiceOption state;
    public final boolean highlighted;
    public final float progress;

    public GaugeComposable(ChoiceOption choiceOption, boolean z, float f, int i) {
        this.state = choiceOption;
        this.highlighted = z;
        this.progress = f;
    }

    @Override // functions.SuspendFunction2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        int updated = ComposerKt.updateChangedFlags(1);
        HomeComposables.featureTile(this.state, this.highlighted, this.progress, composer, updated);
        return Unit.INSTANCE;
    }
}
