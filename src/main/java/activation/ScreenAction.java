/*
 * Composable content lambda that calls ActivationUi.PinPad with ten captured values and the
 * Composer given as its first argument, and ignores the second argument.
 */
package activation;

import functions.Function0;
import functions.Function1;
import functions.Function2;
import lang.Unit;
import runtime.ComposeFlags;
import runtime.Composer;
import ui.Modifier;

public final class ScreenAction implements Function2 {
    public final boolean showCheck;
    public final Function1 onPick;
    public final Function0 onRetry;
    public final Function0 onClose;
    public final Modifier modifier;
    public final String title;
    public final String subtitle;
    public final Function0 onCancel;
    public final String retryLabel;
    public final Function0 onConfirm;

    /**
     * The changed argument is not kept; invoke always passes updateChangedFlags(1) instead.
     */
    public ScreenAction(boolean showCheck, Function1 onPick, Function0 onRetry, Function0 onClose, Modifier modifier, String title, String subtitle, Function0 onCancel, String retryLabel, Function0 onConfirm, int changed) {
        this.showCheck = showCheck;
        this.onPick = onPick;
        this.onRetry = onRetry;
        this.onClose = onClose;
        this.modifier = modifier;
        this.title = title;
        this.subtitle = subtitle;
        this.onCancel = onCancel;
        this.retryLabel = retryLabel;
        this.onConfirm = onConfirm;
    }
    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        int changed = ComposeFlags.updateChangedFlags(1);
        // The values reach PinPad in the same order the constructor received them.
        ActivationUi.PinPad(this.showCheck, this.onPick, this.onRetry, this.onClose, this.modifier, this.title, this.subtitle, this.onCancel, this.retryLabel, this.onConfirm, composer, changed);
        return Unit.INSTANCE;
    }
}
