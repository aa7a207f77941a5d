/*
 * Replays one of two composable calls as a Function2, chosen by the constructor used. The
 * three-argument constructor sets kind 0, which shows a two-option list to resume from a formatted
 * position or to restart. The four-argument constructor sets kind 1, which renders AboutScreen.
 * The two kinds share fields: onRestart holds either the restart Function0 or the message String,
 * and positionMs holds either the position or the dismiss value.
 */
package app.player;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import screens.AboutScreenKt;
import app.ui4.ActionLine;
import app.ui4.ButtonStyle;
import app.ui4.UiComponents;

public final class ResumeDialogLambda implements Function2 {
    public final int kind;
    public final long positionMs;
    public final Function0 onResume;
    public final Object onRestart;

    public ResumeDialogLambda(long positionMs, Function0 onResume, Function0 onRestart) {
        this.kind = 0;
        this.positionMs = positionMs;
        this.onResume = onResume;
        this.onRestart = onRestart;
    }

    /**
     * The trailing int is ignored.
     */
    public ResumeDialogLambda(String message, long dismiss, Function0 onClick, int i) {
        this.kind = 1;
        this.onRestart = message;
        this.positionMs = dismiss;
        this.onResume = onClick;
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        // Any non-zero kind takes this branch, so only kind 0 reaches the option list.
        if (this.kind != 0) {
            String message = (String) this.onRestart;
            long dismiss = this.positionMs;
            Function0 onClick = this.onResume;
            Composer composer = (Composer) p1;
            ((Integer) p2).intValue();
            int rawKey = RecomposeScopeImplKt.updateChangedFlags(385);
            AboutScreenKt.AboutScreen(message, dismiss, onClick, composer, rawKey);
            return Unit.INSTANCE;
        }
        Function0 onRestart = (Function0) this.onRestart;
        long positionMs = this.positionMs;
        Function0 onResume = this.onResume;
        Composer c = (Composer) p1;
        int i = (Integer) p2;
        if (((ComposerImpl) c).shouldExecute((i & 3) != 2, i & 1)) {
            // The first option's label appends TimeFormatter.formatDuration(positionMs) and runs
            // onResume with PRINCIPAL style; the second runs onRestart with CRISTAL style.
            UiComponents.optionList(CollectionsKt.listOf(new ActionLine[]{new ActionLine("Continuar desde ".concat(TimeFormatter.formatDuration(positionMs)), ButtonStyle.PRINCIPAL, onResume), new ActionLine("Desde el principio", ButtonStyle.CRISTAL, onRestart)}), "continuar", null, (Composer) c, 384, 10);
        } else {
            ((ComposerImpl) c).skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
