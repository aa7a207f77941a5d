/*
 * Composable content lambda that draws one text label into the Composer given as its first
 * argument. Kind picks the composable: Label for 0, Caption for 1, Title for any other value. Each
 * gets the stored label and modifier, and the second argument is ignored.
 */
package activation;

import app.ui4.ComposeScreens;
import app.ui4.UiComponents;
import app.util2.AppUtils;
import functions.Function2;
import lang.Unit;
import runtime.ComposeFlags;
import runtime.Composer;
import ui.Modifier;

public final class ArgAction implements Function2 {
    public final int kind;
    public final String label;
    public final Modifier target;

    /**
     * The flags argument is not stored; only kind decides which composable is drawn.
     */
    public ArgAction(String displayName, Modifier modifier, int flags, int kind) {
        this.kind = kind;
        this.label = displayName;
        this.target = modifier;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        switch (kind) {
            case 0:
                // Each branch passes its own number to updateChangedFlags (1, 49 or 7), and the
                // result becomes the changed argument of that composable.
                AppUtils.Label(ComposeFlags.updateChangedFlags(1), this.label, composer, this.target);
                break;
            case 1:
                ComposeScreens.Caption(ComposeFlags.updateChangedFlags(49), this.label, composer, this.target);
                break;
            default:
                UiComponents.Title(ComposeFlags.updateChangedFlags(7), this.label, composer, this.target);
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * This constructor fixes kind at 1, so invoke always draws a Caption.
     */
    public ArgAction(Modifier modifier, String displayName, int flags) {
        this.kind = 1;
        this.target = modifier;
        this.label = displayName;
    }
}
