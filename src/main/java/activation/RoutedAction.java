/*
 * Composable content lambda that draws one row from a name and its selected and focused flags into
 * the Composer given as its first argument. Kind picks the composable: OptionRow for 0, ChannelRow
 * for 1, ProgramRow for 2, TrackOption for 3 and ResultRow for any other value. The second
 * argument is ignored, and the call returns Unit.INSTANCE.
 */
package activation;

import app.livetv.ChannelUiKt;
import app.livetv.ProgramGuideUi;
import app.player.ComponentsKt;
import app.search.SearchScreenKt;
import app.util2.AppUtils;
import functions.Function2;
import lang.Unit;
import runtime.ComposeFlags;
import runtime.Composer;

public final class RoutedAction implements Function2 {
    public final int kind;
    public final String name;
    public final boolean selected;
    public final boolean focused;

    /**
     * flags is accepted but not stored; only kind affects which row is drawn.
     */
    public RoutedAction(String name, boolean selected, boolean focused, int flags, int kind) {
        this.kind = kind;
        this.name = name;
        this.selected = selected;
        this.focused = focused;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        Composer composer = (Composer) p1;
        switch (kind) {
            case 0: {
                int changed = ComposeFlags.updateChangedFlags(1);
                AppUtils.OptionRow(this.name, this.selected, this.focused, composer, changed);
                break;
            }
            case 1: {
                int changed = ComposeFlags.updateChangedFlags(1);
                ChannelUiKt.ChannelRow(this.name, this.selected, this.focused, composer, changed);
                break;
            }
            case 2: {
                int changed = ComposeFlags.updateChangedFlags(1);
                ProgramGuideUi.ProgramRow(this.name, this.selected, this.focused, composer, changed);
                break;
            }
            case 3: {
                // TrackOption is the only branch that passes 7 to updateChangedFlags; every other
                // branch passes 1.
                int changed = ComposeFlags.updateChangedFlags(7);
                ComponentsKt.TrackOption(this.name, this.selected, this.focused, composer, changed);
                break;
            }
            default: {
                int changed = ComposeFlags.updateChangedFlags(1);
                SearchScreenKt.ResultRow(this.name, this.selected, this.focused, composer, changed);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
