/*
 * Two-argument composable lambda that holds a dialog option's title, flags, click handler and
 * gate. On invoke it redraws AppDialogsKt.DialogOption with the composer taken from its first
 * argument. The second argument is unboxed, but its value is not used.
 */
package app.ui4;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ConfiguredPainter implements Function2 {
    public final String title;

    public final boolean enabled;

    public final PendingResultGate gate;

    public final boolean selected;

    public final boolean state;

    public final Function0 onClick;

    public final int changed;

    public ConfiguredPainter(
            int changed, String text, Function0 onClick, PendingResultGate gate, boolean enabled, boolean selected, boolean state) {
        this.title = text;
        this.enabled = enabled;
        this.gate = gate;
        this.selected = selected;
        this.state = state;
        this.onClick = onClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The stored changed value has bit 0 set before it goes to k0.b_2.r, so for example a
        // changed value of 6 is passed as 7.
        k0.m_2 composer = (k0.m_2) composerArg;
        ((Number) changedArg).intValue();
        AppDialogsKt.DialogOption(
                k0.b_2.r(this.changed | 1),
                this.title,
                composer,
                this.onClick,
                this.gate,
                this.enabled,
                this.selected,
                this.state
        );
        return Unit.INSTANCE;
    }
}
