/*
 * Adapts three different composable calls to the Function2 interface, so one class can be handed
 * wherever a two-argument callback is expected. The stored kind picks the call: 0 draws a date
 * header for an EpgProgram, 1 runs ToggleContent around a nested Function2, and any other value
 * shows EncryptionStatus for a ScreenState. Every branch reads the Composer from the first
 * argument, ignores the second, passes the stored flag through unchanged and returns Unit.
 */
package app.livetv;

import app.compose.util.ComposeUtils;
import app.layout.ScreenState;
import app.ui3.UiUtils;
import app.ui4.ComposeScreens;

/**
 * Target type depends on kind. Kind 0 needs an EpgProgram, kind 1 an kotlin.jvm.functions.Function2, and any other kind a
 * ScreenState.
 */
public final /* synthetic */ class ActionDispatcher implements kotlin.jvm.functions.Function2 {
    /**
     * Holds whatever the chosen branch casts it to, so a target that does not match the kind fails
     * with ClassCastException only when invoke runs, not at construction.
     */
    public final /* synthetic */ Object target;
    public final /* synthetic */ boolean flag;
    public final /* synthetic */ int kind;

    /**
     * General constructor: the caller supplies the kind, so the caller must pair it with a
     * matching target type.
     */
    public ActionDispatcher(Object target, boolean flag, int unused, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    /**
     * Fixes kind to 1, which ties the stored object to the Function2 cast in invoke.
     */
    public ActionDispatcher(boolean flag, kotlin.jvm.functions.Function2 content, int unused) {
        this.kind = 1;
        this.flag = flag;
        this.target = content;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.kind) {
            case 0: {
                EpgProgram target = (EpgProgram) this.target;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
                // The changed flags come from the constant 1, not from any stored value, so every
                // call passes the same flags.
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                UiUtils.drawDateHeader(target, this.flag, composer, i);
                break;
            }
            case 1: {
                kotlin.jvm.functions.Function2 content = (kotlin.jvm.functions.Function2) this.target;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                ComposeUtils.ToggleContent(this.flag, content, composer, i);
                break;
            }
            // Catches every kind other than 0 and 1, including negative values, so any such kind
            // requires a ScreenState target.
            default: {
                ScreenState encryptionState = (ScreenState) this.target;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);
                ComposeScreens.EncryptionStatus(encryptionState, this.flag, composer, i);
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
