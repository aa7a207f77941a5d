package app.ui4;

import androidx.compose.runtime.Composer;

/**
 * Slot lambda that forwards its captured arguments to KeyboardLayout.Keyboard each time it is
 * invoked.
 */
public final class StyledSlotLambda implements kotlin.jvm.functions.Function2 {
    public final boolean enabled;
    public final kotlin.jvm.functions.Function1 onValueChange;
    public final kotlin.jvm.functions.Function0 leadingIcon;
    public final kotlin.jvm.functions.Function0 trailingIcon;
    public final int size;
    public final androidx.compose.ui.Modifier style;
    public final int variant;

    public StyledSlotLambda(kotlin.jvm.functions.Function1 onValueChange, androidx.compose.ui.Modifier style, kotlin.jvm.functions.Function0 leadingIcon, kotlin.jvm.functions.Function0 trailingIcon, boolean enabled, int variant, int size) {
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
        // The low bit of variant is always set before it is passed through k0.b_2.r.
        KeyboardLayout.Keyboard(this.onValueChange, this.style, this.leadingIcon, this.trailingIcon, this.enabled, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.variant | 1), this.size);
        return kotlin.Unit.INSTANCE;
    }
}
