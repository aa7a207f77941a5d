/*
 * When invoked, renders one menu option through DetailScreenParts.renderAvisoAction. It forwards
 * the stored option, gate, enabled and visible flags and click handler with the Composer taken
 * from the first argument.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import app.ui4.PendingResultGate;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PanelAction implements Function2 {

    public final MenuOption panel;

    public final PendingResultGate modifier;

    public final boolean enabled;

    public final boolean visible;

    public final Function0 onClick;

    public PanelAction(MenuOption panel,
                       PendingResultGate modifier,
                       boolean enabled,
                       boolean visible,
                       Function0 onClick,
                       int i) {
        this.panel = panel;
        this.modifier = modifier;
        this.enabled = enabled;
        this.visible = visible;
        this.onClick = onClick;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second invoke argument is not read, and the last argument passed is always
        // k0.b_2.r(1).
        DetailScreenParts.renderAvisoAction(
                this.panel,
                this.modifier,
                this.enabled,
                this.visible,
                this.onClick,
                (Composer) obj,
                k0.b_2.r(1)
        );
        return Unit.INSTANCE;
    }
}
