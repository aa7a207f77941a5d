package app.ui4;

import androidx.compose.runtime.Composer;

/**
 * Slot lambda that forwards its captured arguments to ComposeScreens.ConfirmDialog.
 */
public final class TextFieldSlotLambda implements kotlin.jvm.functions.Function2 {
    public final int maxLines;
    public final kotlin.jvm.functions.Function0 onFocus;
    public final kotlin.jvm.functions.Function0 onBlur;
    public final String text;
    public final androidx.compose.ui.Modifier textStyle;
    public final boolean enabled;
    public final String hint;
    public final int minLines;

    public TextFieldSlotLambda(boolean enabled, String text, kotlin.jvm.functions.Function0 onFocus, kotlin.jvm.functions.Function0 onBlur, androidx.compose.ui.Modifier textStyle, String hint, int maxLines, int minLines) {
        this.enabled = enabled;
        this.text = text;
        this.onFocus = onFocus;
        this.onBlur = onBlur;
        this.textStyle = textStyle;
        this.hint = hint;
        this.maxLines = maxLines;
        this.minLines = minLines;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        m_2 composer = (m_2) p0;
        ((Integer) p1).intValue();
        // The low bit of maxLines is set before it is passed through k0.b_2.r. minLines goes last,
        // unchanged. The argument order differs from the constructor.
        ComposeScreens.ConfirmDialog(this.enabled, this.text, this.onFocus, this.onBlur, this.textStyle, this.hint, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.maxLines | 1), this.minLines);
        return kotlin.Unit.INSTANCE;
    }
}
