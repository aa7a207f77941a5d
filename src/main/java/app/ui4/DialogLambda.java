/*
 * Stores twelve constructor arguments and, on each invoke, passes them in constructor order to
 * ComposeScreens.StatusSelector, with the first argument as a k0.m_2, then returns c8.z_2.a. A
 * second argument that is not a Number makes the cast throw ClassCastException, even though its
 * int value is never used.
 */
package app.ui4;

import app.layout.PasoInicial;
import app.layout.ScreenState;

public final class DialogLambda implements o8.e_2 {

    public final /* synthetic */ PasoInicial $step;

    public final /* synthetic */ boolean $enabled;

    public final /* synthetic */ w0.m_2 $modifier;

    public final /* synthetic */ boolean $selected;

    public final /* synthetic */ o8.a_2 $is_night_mode;

    public final /* synthetic */ o8.a_2 $doExit;

    public final /* synthetic */ o8.a_2 $doPlay;

    public final /* synthetic */ o8.a_2 $doRefresh;

    public final /* synthetic */ boolean $showDialog;

    public final /* synthetic */ ScreenState $screenState;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    /**
     * The four o8.a_2 arguments land in $is_night_mode, $doExit, $doPlay and $doRefresh in that
     * order and reach StatusSelector in the same order.
     */
    public DialogLambda(PasoInicial pasoinicial, boolean flag, w0.m_2 modifier, boolean flag1, o8.a_2 function0, o8.a_2 function01, o8.a_2 function02, o8.a_2 function03, boolean flag2, ScreenState screenstate, int i, int j) {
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
        k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        // Sets the low bit, so a stored 8 reaches k0.b_2.r as 9.
        int changedFlags = k0.b_2.r($changed | 0x1);

        ComposeScreens.StatusSelector($step, $enabled, $modifier, $selected,
                $is_night_mode, $doExit, $doPlay,
                $doRefresh, $showDialog, $screenState,
                composer, changedFlags,
                $$default);
        return c8.z_2.a;
    }

}
