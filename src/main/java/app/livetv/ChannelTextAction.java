/*
 * Wraps two different labelled composables as a Function2. Kind 0 draws a styled String through
 * UiUtils.drawStyledLabel, and kind 1 draws CenteredContainer around an s0.c_2 value. Both
 * branches take the Composer from the first argument, set the lowest bit of the stored flags
 * before passing them through updateChangedFlags, and pass defaults through unchanged as the last
 * argument.
 */
package app.livetv;

import app.account.ui.ClockComponentsKt;
import app.ui3.UiUtils;

public final /* synthetic */ class ChannelTextAction implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ boolean selected;
    public final /* synthetic */ Object content;
    public final /* synthetic */ int flags;
    public final /* synthetic */ int defaults;
    public final /* synthetic */ int kind;

    /**
     * Sets kind 0, so content must be a String when invoke casts it.
     */
    public ChannelTextAction(int flags, int defaults, String content, boolean selected) {
        this.kind = 0;
        this.content = content;
        this.selected = selected;
        this.flags = flags;
        this.defaults = defaults;
    }

    /**
     * Sets kind 1, so content must be an s0.c_2 when invoke casts it.
     */
    public ChannelTextAction(boolean selected, s0.c_2 content, int flags, int defaults) {
        this.kind = 1;
        this.selected = selected;
        this.content = content;
        this.flags = flags;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.kind) {
            case 0: {
                String content = (String) this.content;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
                // Example: stored flags 4 become 5 before updateChangedFlags; a flags value that
                // already has bit 1 set stays the same.
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                UiUtils.drawStyledLabel(content, this.selected, composer, i, this.defaults);
                break;
            }
            // Only the two constructors set kind, and they set it to 0 or 1, so this branch
            // handles exactly the s0.c_2 case.
            default: {
                s0.c_2 content = (s0.c_2) this.content;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                ClockComponentsKt.CenteredContainer(this.selected, content, composer, i, this.defaults);
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
