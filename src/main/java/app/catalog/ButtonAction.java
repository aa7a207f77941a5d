/*
 * Holds the arguments of one of two drawing calls and replays that call when invoked with a
 * Composer. Mode 0 draws a poster card through DetailScreenParts, and mode 1 draws a styled label
 * through UiComponents. Each constructor fixes the mode, so the object stored in extra always
 * matches the cast that invoke makes.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import app.ui4.ButtonStyle;
import app.ui4.UiComponents;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ButtonAction implements Function2 {
    /**
     * Set only by the constructors: 1 by the ButtonStyle overload and 0 by the String overload.
     */
    public final int mode;

    public ButtonAction(String label, ButtonStyle buttonStyle, boolean enabled, Modifier style, float size, int flags, int count) {
        this.mode = 1;
        this.label = label;
        this.extra = buttonStyle;
        this.enabled = enabled;
        this.style = style;
        this.size = size;
        this.flags = flags;
        this.count = count;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composer, Object changedFlags) {
        switch (this.mode) {
            case 0:
                ((Integer) changedFlags).getClass();
                // The low bit of flags is set before the value goes through k0.b_2.r. For example,
                // flags 6 becomes 7, and flags 7 stays 7.
                int changed = k0.b_2.r(this.flags | 1);
                DetailScreenParts.renderPosterCard(this.label, (String) this.extra, this.style, this.size, this.enabled, (Composer) composer, changed, this.count);
                break;
            default:
                ((Integer) changedFlags).getClass();
                int styledChanged = k0.b_2.r(this.flags | 1);
                // styledLabel takes enabled before style and size, while renderPosterCard takes it
                // after them. The same fields therefore appear here in a different order.
                UiComponents.styledLabel(this.label, (ButtonStyle) this.extra, this.enabled, this.style, this.size, (Composer) composer, styledChanged, this.count);
                break;
        }
        return Unit.INSTANCE;
    }

    public final String label;
    /**
     * Holds a String in mode 0 and a ButtonStyle in mode 1. Any other pairing would throw
     * ClassCastException in invoke.
     */
    public final Object extra;
    public final Modifier style;
    public final float size;
    public final boolean enabled;
    public final int flags;
    public final int count;

    public ButtonAction(String label, String extra, Modifier style, float size, boolean enabled, int flags, int count) {
        this.mode = 0;
        this.label = label;
        this.extra = extra;
        this.style = style;
        this.size = size;
        this.enabled = enabled;
        this.flags = flags;
        this.count = count;
    }
}
