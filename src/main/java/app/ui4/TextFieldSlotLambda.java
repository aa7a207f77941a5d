/*
 * Composable slot that captures an enabled flag, text, focus and blur callbacks, a text style, a
 * hint and two line counts. When it is invoked with a composer, it renders
 * ComposeScreens.ConfirmDialog with these values.
 */
package app.ui4;

import k0.m_2;
import o8.a_2;
import o8.e_2;

public final class TextFieldSlotLambda implements e_2 {
    public final int maxLines;
    public final a_2 onFocus;
    public final a_2 onBlur;
    public final String text;
    public final w0.m_2 textStyle;
    public final boolean enabled;
    public final String hint;
    public final int minLines;

    public TextFieldSlotLambda(boolean enabled, String text, a_2 onFocus, a_2 onBlur, w0.m_2 textStyle, String hint, int maxLines, int minLines) {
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
        // maxLines is ORed with 1 before it reaches k0.b_2.r, so 2 becomes 3 and 3 stays 3.
        // minLines goes unchanged as the last argument.
        ComposeScreens.ConfirmDialog(this.enabled, this.text, this.onFocus, this.onBlur, this.textStyle, this.hint, composer, k0.b_2.r(this.maxLines | 1), this.minLines);
        return c8.z_2.a;
    }
}
