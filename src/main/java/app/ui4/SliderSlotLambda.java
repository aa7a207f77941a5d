package app.ui4;

import androidx.compose.runtime.Composer;

/**
 * Slot lambda that forwards the captured slider arguments to KeyboardLayout.KeyCell.
 */
public final class SliderSlotLambda implements kotlin.jvm.functions.Function2 {
    public final androidx.compose.ui.Modifier colors;
    public final SliderState sliderState;
    public final kotlin.jvm.functions.Function0 onFinished;
    public final float value;
    public final PendingResultGate range;

    /**
     * The final int argument is not stored.
     */
    public SliderSlotLambda(SliderState sliderState, float value, PendingResultGate range, kotlin.jvm.functions.Function0 onFinished, androidx.compose.ui.Modifier colors, int unused) {
        this.sliderState = sliderState;
        this.value = value;
        this.range = range;
        this.onFinished = onFinished;
        this.colors = colors;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        m_2 composer = (m_2) p0;
        ((Integer) p1).intValue();
        // Always passes the fixed value 1 rather than a captured field.
        KeyboardLayout.KeyCell(this.sliderState, this.value, this.range, this.onFinished, this.colors, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
        return kotlin.Unit.INSTANCE;
    }
}
