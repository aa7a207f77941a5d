/*
 * Function2 adapter whose kind picks a time display. Kind 0 shows PreferenceKeys.LiveIndicator
 * with a Modifier. Kind 1 shows ComponentsKt.ProgressBar for a ViewState. Both pass the stored
 * time and the flags with the lowest bit set through updateChangedFlags, then return Unit.
 */
package app.livetv;

import app.player.ComponentsKt;
import app.player.ViewState;

public final class TimeSeekAction implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final long timeMs;
    public final int flags;
    public final Object target;

    /**
     * Sets kind 1. Flags come first here, but last in the other constructor.
     */
    public TimeSeekAction(int flags, long timeMs, ViewState target) {
        this.kind = 1;
        this.target = target;
        this.timeMs = timeMs;
        this.flags = flags;
    }

    /**
     * Sets kind 0, so the target must be a Modifier.
     */
    public TimeSeekAction(long timeMs, androidx.compose.ui.Modifier target, int flags) {
        this.kind = 0;
        this.timeMs = timeMs;
        this.target = target;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Any kind other than 0 casts the target to ViewState; only the two constructors set kind,
        // to 0 or 1.
        switch (this.kind) {
            case 0: {
                androidx.compose.ui.Modifier modifier = (androidx.compose.ui.Modifier) target;
                androidx.compose.runtime.Composer c2 = (androidx.compose.runtime.Composer) obj;
                int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                PreferenceKeys.LiveIndicator(this.timeMs, modifier, c2, changedFlags);
                break;
            }
            default: {
                ViewState viewState = (ViewState) target;
                androidx.compose.runtime.Composer c3 = (androidx.compose.runtime.Composer) obj;
                int changedFlags2 = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                ComponentsKt.ProgressBar(viewState, this.timeMs, c3, changedFlags2);
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
