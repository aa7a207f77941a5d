/*
 * Function2 for a what's-new screen with two modes. Kind 0 is the content: it draws two buttons
 * through UiComponents.optionList, the first running firstAction and the second secondAction,
 * keyed by the version name. Kind 1 calls ScheduleUtils.showWhatsNew again with the same version
 * and actions.
 */
package app.schedule;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import app.changelog.AppVersion;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.RecomposeScopeImplKt;
import text.Checks;
import util.ActivationRouteKt;
import app.ui4.ActionLine;
import app.ui4.ButtonStyle;
import app.ui4.UiComponents;

public final class NewsButtonsComposable implements Function2 {
    public final int kind;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final AppVersion resources;

    public NewsButtonsComposable(Function0 function0, Function0 function02, AppVersion appVersion) {
        this.kind = 0;
        this.firstAction = function0;
        this.secondAction = function02;
        this.resources = appVersion;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int kind = this.kind;
        Composer composer = (Composer) obj;
        Integer changed = (Integer) obj2;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0:
                int changedValue = changed;
                // z is false only when the low two bits equal 2, for example when changed is 2 or
                // 6. shouldExecute receives z and the low bit, and when it returns false the group
                // is skipped instead of drawn.
                boolean z = (changedValue & 3) != 2;
                int i = changedValue & 1;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (composerImpl.shouldExecute(z, i)) {
                    // The buttons are labelled Empezar and Ver todas las novedades. The second
                    // argument joins the prefix novedades- with the version name, so a version
                    // named X gives novedades-X.
                    UiComponents.optionList(ActivationRouteKt.listOf(new ActionLine[]{new ActionLine("Empezar", ButtonStyle.PRINCIPAL, this.firstAction), new ActionLine("Ver todas las novedades", ButtonStyle.CRISTAL, this.secondAction)}), Checks.concat("novedades-", this.resources.name), null, composerImpl, 0, 10);
                } else {
                    composerImpl.skipGroup();
                }
                return unit;
            default:
                changed.getClass();
                int updated = RecomposeScopeImplKt.updateChangedFlags(1);
                ScheduleUtils.INSTANCE.showWhatsNew(this.resources, this.firstAction, this.secondAction, composer, updated);
                return unit;
        }
    }

    public NewsButtonsComposable(AppVersion appVersion, Function0 function0, Function0 function02, int i) {
        this.kind = 1;
        this.resources = appVersion;
        this.firstAction = function0;
        this.secondAction = function02;
    }
}
