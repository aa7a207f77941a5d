package app.ui4;

import app.layout.PasoInicial;
import app.layout.ScreenState;

/**
 * Replays ComposeScreens.StatusSelector with ten captured arguments. Constructor, fields and call
 * share one order. Reordering one without the others passes wrong values, and it would still
 * compile for the three booleans and the four callbacks.
 */
public final class DialogLambda implements kotlin.jvm.functions.Function2 {

    public final /* synthetic */ PasoInicial $step;

    public final /* synthetic */ boolean $enabled;

    public final /* synthetic */ androidx.compose.ui.Modifier $modifier;

    public final /* synthetic */ boolean $selected;

    public final /* synthetic */ kotlin.jvm.functions.Function0 $is_night_mode;

    public final /* synthetic */ kotlin.jvm.functions.Function0 $doExit;

    public final /* synthetic */ kotlin.jvm.functions.Function0 $doPlay;

    public final /* synthetic */ kotlin.jvm.functions.Function0 $doRefresh;

    public final /* synthetic */ boolean $showDialog;

    public final /* synthetic */ ScreenState $screenState;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    public DialogLambda(PasoInicial pasoinicial, boolean flag, androidx.compose.ui.Modifier modifier, boolean flag1, kotlin.jvm.functions.Function0 function0, kotlin.jvm.functions.Function0 function01, kotlin.jvm.functions.Function0 function02, kotlin.jvm.functions.Function0 function03, boolean flag2, ScreenState screenstate, int i, int j) {
        $step = pasoinicial;
        $enabled = flag;
        $modifier = modifier;
        $selected = flag1;
        $is_night_mode = function0;
        $doExit = function01;
        $doPlay = function02;
        $doRefresh = function03;
        $showDialog = flag2;
        $screenState = screenstate;
        $changed = i;
        $$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // Bit 0 is forced on. For example, $changed 6 becomes 7.
        int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags($changed | 0x1);

        ComposeScreens.StatusSelector($step, $enabled, $modifier, $selected,
                $is_night_mode, $doExit, $doPlay,
                $doRefresh, $showDialog, $screenState,
                composer, changedFlags,
                $$default);
        return kotlin.Unit.INSTANCE;
    }

}
