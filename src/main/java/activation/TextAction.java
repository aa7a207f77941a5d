/*
 * Composable content lambda that calls ActivationUi.ActionButton with a captured text, enabled
 * flag, click callback and Borders value, plus the Composer given as its first argument.
 */
package activation;

import app.layout.Borders;
import functions.Function0;
import functions.Function2;
import lang.Unit;
import runtime.ComposeFlags;
import runtime.Composer;

public final class TextAction implements Function2 {
    public final String placeholder;
    public final boolean enabled;
    public final Function0 onClick;
    public final Borders modifier;
    public final int $$changed;

    /**
     * Names are shifted against the fields: onValueChange fills enabled, modifier fills onClick
     * and onClick fills modifier.
     */
    public TextAction(String text, boolean onValueChange, Function0 modifier, Borders onClick, int i) {
        this.placeholder = text;
        this.enabled = onValueChange;
        this.onClick = modifier;
        this.modifier = onClick;
        this.$$changed = i;
    }
    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // Bit 0 is forced on in the stored mask before conversion, so a stored 4 becomes 5.
        int changed = ComposeFlags.updateChangedFlags(this.$$changed | 1);
        ActivationUi.ActionButton(this.placeholder, this.enabled, this.onClick, this.modifier, composer, changed);
        return Unit.INSTANCE;
    }
}
