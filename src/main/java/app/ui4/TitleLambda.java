package app.ui4;

import java.util.List;

/**
 * Replays PickerDialogKt.PickerRowLine. obj2 is never read.
 */
public final class TitleLambda implements kotlin.jvm.functions.Function2 {

    public final /* synthetic */ int $variant;

    public final /* synthetic */ boolean $selected;

    public final /* synthetic */ List $subtitle;

    public final /* synthetic */ kotlin.jvm.functions.Function1 $onItemSelected;

    /**
     * Holds the kotlin.jvm.functions.Function0 callback, while $style holds the androidx.compose.ui.Modifier. They reach PickerRowLine fourth
     * and fifth, in that order.
     */
    public final /* synthetic */ kotlin.jvm.functions.Function0 $modifier;

    public final /* synthetic */ androidx.compose.ui.Modifier $style;

    public final /* synthetic */ String $icon;

    public final /* synthetic */ String $title;

    public final /* synthetic */ int $$changed;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Both branches are identical, so $variant, the constructor's last argument, does not
        // change the output.
        switch (this.$variant) {
            case 0: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);

                PickerDialogKt.PickerRowLine(this.$selected, this.$subtitle, this.$onItemSelected, this.$modifier, this.$style, this.$icon, this.$title,
                        composer, changedFlags);
                break;
            }
            default: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
                int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$$changed | 1);

                PickerDialogKt.PickerRowLine(this.$selected, this.$subtitle, this.$onItemSelected, this.$modifier, this.$style, this.$icon, this.$title,
                        composer, changedFlags);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;

    }

    public TitleLambda(boolean flag, List list, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function0 function0, androidx.compose.ui.Modifier modifier, String s, String s1, int i, int j) {
        $variant = j;
        $selected = flag;
        $subtitle = list;
        $onItemSelected = function1;
        $modifier = function0;
        $style = modifier;
        $icon = s;
        $title = s1;
        $$changed = i;
    }

}
