/*
 * Composable slot that captures a slider state, a value, a range gate, a finish callback and
 * colors. When it is invoked with a composer, it passes them all to KeyboardLayout.KeyCell along
 * with k0.b_2.r(1).
 */
package app.ui4;

import k0.m_2;
import o8.a_2;
import o8.e_2;

public final class SliderSlotLambda implements e_2 {
    public final w0.m_2 colors;
    public final SliderState sliderState;
    public final a_2 onFinished;
    public final float value;
    public final PendingResultGate range;

    /**
     * The trailing int parameter is accepted but not stored in any field.
     */
    public SliderSlotLambda(SliderState sliderState, float value, PendingResultGate range, a_2 onFinished, w0.m_2 colors, int unused) {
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
        KeyboardLayout.KeyCell(this.sliderState, this.value, this.range, this.onFinished, this.colors, composer, k0.b_2.r(1));
        return c8.z_2.a;
    }
}
