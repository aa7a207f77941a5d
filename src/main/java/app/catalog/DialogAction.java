/*
 * Holds the arguments of one of seven drawing calls and replays that call when invoked with a
 * Composer and an Integer. The payload and callback fields are untyped, and each mode casts them
 * to different types. A mode must therefore come from a constructor that stores matching objects.
 * The typed constructors set modes 0, 1, 3, 4 and 5. The general constructor takes the mode as an
 * argument: 2 selects the info dialog, and any unmatched value selects the info message.
 */
package app.catalog;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import app.account.ui.DiagnosticUi;
import app.livetv.LiveTvScreenKt;
import app.player.ComponentsKt;
import app.player.StatusKind;
import app.player.TimeFormatter;
import app.schedule.HomeComposables;
import app.ui4.ActionLine;
import app.ui4.ButtonStyle;
import app.ui4.PendingResultGate;
import app.ui4.UiComponents;
import app.vpn.ChannelSource;

import com.dorvivik.feature.profile.DiagnosticoViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class DialogAction implements Function2 {
    public final int mode;
    public final Object payload;
    public final Object callback;
    public final boolean flag;

    /**
     * The caller must pass objects of the types the chosen mode casts to. Mode 2 needs a
     * PendingResultGate and a Function0, and the default branch needs a String and a Modifier. A
     * mismatch throws ClassCastException in invoke.
     */
    public DialogAction(Object payload, Object callback, boolean flag, int flags, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.callback = callback;
        this.flag = flag;
    }

    public DialogAction(String text, boolean flag, Function0 function0, int flags) {
        this.mode = 0;
        this.payload = text;
        this.flag = flag;
        this.callback = function0;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerObj, Object changedObj) {
        Unit unit = Unit.INSTANCE;
        switch (this.mode) {
            // Every branch except mode 4 only casts the Integer argument and then passes a fixed
            // k0.b_2.r value. That value is 1 for modes 0, 1 and 5, 7 for mode 2 and the default
            // branch, and 55 for mode 3.
            case 0:
                ((Integer) changedObj).getClass();
                EpisodeUi.drawSelectableTag((String) this.payload, this.flag, (Function0) this.callback, (Composer) composerObj, k0.b_2.r(1));
                return unit;
            case 1:
                ((Integer) changedObj).getClass();
                LiveTvScreenKt.AnimatedPanel(this.flag, (Modifier) this.payload, (ChannelSource) this.callback, (Composer) composerObj, k0.b_2.r(1));
                return unit;
            case 2:
                ((Integer) changedObj).getClass();
                HomeComposables.infoDialog((PendingResultGate) this.payload, (Function0) this.callback, this.flag, (Composer) composerObj, k0.b_2.r(7));
                return unit;
            case 3:
                ((Integer) changedObj).getClass();
                ComponentsKt.LoadingIndicator((StatusKind) this.callback, (String) this.payload, this.flag, (Composer) composerObj, k0.b_2.r(55));
                return unit;
            case 4:
                Function0 function0 = (Function0) this.callback;
                Function0 function02 = (Function0) this.payload;
                Composer composer = (Composer) composerObj;
                int intValue = ((Integer) changedObj).intValue();
                // Mode 4 is the only branch that reads the Integer. An input of 3 gives
                // shouldCompose true and changedBit 1, while an input of 2 gives shouldCompose
                // false and changedBit 0. When P returns false, no list is built and S is called
                // instead.
                boolean shouldCompose = (intValue & 3) != 2;
                int changedBit = intValue & 1;
                k0.q_2 composerImpl = (k0.q_2) composer;
                if (composerImpl.P(changedBit, shouldCompose)) {
                    List list = TimeFormatter.MONTHS_ES;
                    // flag only picks the wording of the confirm label. The confirm entry runs
                    // callback and the Cancelar entry runs payload, which matches the
                    // onConfirm/onCancel order of the mode 4 constructor.
                    String str = this.flag ? "Volver a verlo" : "Volver a verla";
                    ActionLine[] actions = new ActionLine[2];
                    actions[0] = new ActionLine(str, ButtonStyle.PRINCIPAL, function0);
                    actions[1] = new ActionLine("Cancelar", ButtonStyle.CRISTAL, function02);
                    UiComponents.optionList(v4.r_2.N(actions), "vista", null, composerImpl, 384, 10);
                } else {
                    composerImpl.S();
                }
                return unit;
            case 5:
                ((Integer) changedObj).getClass();
                DiagnosticUi.DiagnosticoScreen(this.flag, (Function0) this.callback, (DiagnosticoViewModel) this.payload, (Composer) composerObj, k0.b_2.r(1));
                return unit;
            default:
                ((Integer) changedObj).getClass();
                // infoMessage takes the k0.b_2.r value first and the flag last, so the arguments
                // appear in a different order from the fields.
                UiComponents.infoMessage(k0.b_2.r(7), (String) this.payload, (Composer) composerObj, (Modifier) this.callback, this.flag);
                return unit;
        }
    }

    /**
     * StatusKind goes into callback and the text into payload, which is the reverse of mode 0.
     * This matches the casts that mode 3 makes.
     */
    public DialogAction(StatusKind statusKind, String text, boolean flag, int flags) {
        this.mode = 3;
        this.callback = statusKind;
        this.payload = text;
        this.flag = flag;
    }

    public DialogAction(boolean flag, Function0 function0, DiagnosticoViewModel diagnosticoViewModel, int flags) {
        this.mode = 5;
        this.flag = flag;
        this.callback = function0;
        this.payload = diagnosticoViewModel;
    }

    /**
     * onConfirm is stored in callback and onCancel in payload, which is exactly how mode 4 reads
     * them back.
     */
    public DialogAction(boolean flag, Function0 onConfirm, Function0 onCancel) {
        this.mode = 4;
        this.flag = flag;
        this.callback = onConfirm;
        this.payload = onCancel;
    }

    /**
     * The Modifier is stored in payload and the ChannelSource in callback, matching the casts in
     * mode 1.
     */
    public DialogAction(boolean flag, Modifier modifier, ChannelSource channelSource, int flags) {
        this.mode = 1;
        this.flag = flag;
        this.payload = modifier;
        this.callback = channelSource;
    }
}
