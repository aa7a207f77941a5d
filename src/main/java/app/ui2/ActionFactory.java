package app.ui2;


import app.log.ActivationScreens;
import app.pinlock.PinLockManager;
import app.settings.SettingsScreenKt;
import app.ui4.ActionButton;
import app.ui4.AppColorsRed;
import app.ui4.ComposeScreens;
import app.ui4.PendingResultGate;

import java.util.List;


// Renders the composable selected by kind with the stored arguments.
public final class ActionFactory implements kotlin.jvm.functions.Function2 {
    /**
     * hiltMethod and processingState hold different types for each kind. The casts in invoke
     * depend on which constructor set kind.
     */
    public final Object hiltMethod;
    public final int kind;
    public final kotlin.jvm.functions.Function0 onClick;
    public final int paramCount;
    public final String promptMessage;
    public final Object processingState;
    public final int changed;

    /**
     * This constructor always sets kind 0. Here paramCount is a dialog argument and changed is the
     * only flags word passed on.
     */
    public ActionFactory(int paramCount, String promptMessage, List hiltMethod, kotlin.jvm.functions.Function0 onClick, String processingState, int changed) {
        this.kind = 0;
        AppColorsRed accent = AppColorsRed.MENTA;
        this.paramCount = paramCount;
        this.promptMessage = promptMessage;
        this.hiltMethod = hiltMethod;
        this.onClick = onClick;
        this.processingState = processingState;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                AppColorsRed accent = AppColorsRed.MENTA;
                List list = (List) this.hiltMethod;
                String hiltMethod = (String) this.processingState;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
                // Kind 0 sets the low bit on changed. The other kinds set it on paramCount and
                // pass changed through untouched.
                int r = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                ActivationScreens.ServiceExpiryDialog(this.paramCount, promptMessage, list, onClick, hiltMethod, composer, r);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                PendingResultGate gate = (PendingResultGate) this.processingState;
                Integer paramIndex = (Integer) this.hiltMethod;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
                // processingState must hold a PendingResultGate and hiltMethod an Integer, as set
                // by the kind 1 constructor.
                int r = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.paramCount | 1);
                SettingsScreenKt.optionChip(this.promptMessage, gate, this.onClick, paramIndex, composer, r, this.changed);
                return kotlin.Unit.INSTANCE;
            }
            case 2: {
                String hiltMethod2 = (String) this.processingState;
                // hiltMethod holds the modifier and processingState the second string, as set by
                // the kind 2 constructor.
                androidx.compose.ui.Modifier modifier = (androidx.compose.ui.Modifier) this.hiltMethod;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
                int r = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.paramCount | 1);
                ActionButton.render(this.promptMessage, hiltMethod2, modifier, this.onClick, composer, r, this.changed);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                // The default branch is reached only through the PinLockManager constructor, which
                // sets kind 3.
                PinLockManager pinLockManager = (PinLockManager) this.processingState;
                kotlin.jvm.functions.Function0 onSuccess = (kotlin.jvm.functions.Function0) this.hiltMethod;
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
                int r = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.paramCount | 1);
                ComposeScreens.ParentalControlGate(pinLockManager, onClick, onSuccess, promptMessage, composer, r, changed);
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    public ActionFactory(String str, String promptTitle, androidx.compose.ui.Modifier modifier, kotlin.jvm.functions.Function0 onClick, int paramCount, int changed) {
        this.kind = 2;
        this.promptMessage = str;
        this.processingState = promptTitle;
        this.hiltMethod = modifier;
        this.onClick = onClick;
        this.paramCount = paramCount;
        this.changed = changed;
    }

    public ActionFactory(String str, PendingResultGate gate, kotlin.jvm.functions.Function0 onClick, Integer index, int paramCount, int changed) {
        this.kind = 1;
        this.promptMessage = str;
        this.processingState = gate;
        this.onClick = onClick;
        this.hiltMethod = index;
        this.paramCount = paramCount;
        this.changed = changed;
    }

    public ActionFactory(PinLockManager pinLockManager, kotlin.jvm.functions.Function0 onClick, kotlin.jvm.functions.Function0 onSuccess, String promptMessage, int paramCount, int changed) {
        this.kind = 3;
        this.processingState = pinLockManager;
        this.onClick = onClick;
        this.hiltMethod = onSuccess;
        this.promptMessage = promptMessage;
        this.paramCount = paramCount;
        this.changed = changed;
    }
}
