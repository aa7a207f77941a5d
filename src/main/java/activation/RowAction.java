/*
 * Composable content lambda that calls ActivationUi.KeyButton with eight captured values and the
 * Composer given as its first argument.
 */
package activation;

import app.layout.Borders;
import app.ui4.PendingResultGate;
import functions.Function0;
import functions.Function2;
import lang.Unit;
import runtime.ComposeFlags;
import runtime.Composer;

public final class RowAction implements Function2 {
    public final String placeholder;
    public final float weight;
    public final boolean enabled;
    public final Function0 onClick;
    public final Borders shape;
    public final PendingResultGate visualTransformation;
    public final int $$changed;
    public final int $$default;

    /**
     * Parameter names do not match the fields they fill. For example, weight goes into onClick and
     * shape into visualTransformation. Arguments are stored by position, and invoke reads the
     * fields.
     */
    public RowAction(String text, float onValueChange, boolean modifier, Function0 weight, Borders showCursor, PendingResultGate shape, int visualTransformation, int enabled) {
        this.placeholder = text;
        this.weight = onValueChange;
        this.enabled = modifier;
        this.onClick = weight;
        this.shape = showCursor;
        this.visualTransformation = shape;
        this.$$changed = visualTransformation;
        this.$$default = enabled;
    }
    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        // Bit 0 is forced on in the stored changed mask before conversion, so a stored 6 becomes
        // 7. $$default is passed unchanged as KeyButton's last argument.
        int changed = ComposeFlags.updateChangedFlags(this.$$changed | 1);
        ActivationUi.KeyButton(this.placeholder, this.weight, this.enabled, this.onClick, this.shape, this.visualTransformation, composer, changed, this.$$default);
        return Unit.INSTANCE;
    }
}
