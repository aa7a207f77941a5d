/*
 * Composable slot that captures a value-change callback, a style, two icon callbacks, an enabled
 * flag, a variant and a size. When it is invoked with a composer, it renders
 * KeyboardLayout.Keyboard with these values.
 */
package app.ui4;

import k0.m_2;
import o8.a_2;
import o8.c_2;
import o8.e_2;

public final class StyledSlotLambda implements e_2 {
    public final boolean enabled;
    public final c_2 onValueChange;
    public final a_2 leadingIcon;
    public final a_2 trailingIcon;
    public final int size;
    public final w0.m_2 style;
    public final int variant;

    public StyledSlotLambda(c_2 onValueChange, w0.m_2 style, a_2 leadingIcon, a_2 trailingIcon, boolean enabled, int variant, int size) {
        this.onValueChange = onValueChange;
        this.style = style;
        this.leadingIcon = leadingIcon;
        this.trailingIcon = trailingIcon;
        this.enabled = enabled;
        this.variant = variant;
        this.size = size;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        m_2 composer = (m_2) p0;
        ((Integer) p1).intValue();
        // variant is ORed with 1 before it reaches k0.b_2.r, so bit 0 is always set: a variant of
        // 4 is passed as 5, and 5 stays 5. size is passed through unchanged.
        KeyboardLayout.Keyboard(this.onValueChange, this.style, this.leadingIcon, this.trailingIcon, this.enabled, composer, k0.b_2.r(this.variant | 1), this.size);
        return c8.z_2.a;
    }
}
