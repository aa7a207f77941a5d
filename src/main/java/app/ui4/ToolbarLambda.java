package app.ui4;

/**
 * Replays UiComponents.optionButton. Unlike most of these lambdas it never casts obj2, so any
 * second argument, even null, is accepted.
 */
public final class ToolbarLambda implements kotlin.jvm.functions.Function2 {

    public final /* synthetic */ String $text;

    public final /* synthetic */ ButtonStyle $style;

    public final /* synthetic */ kotlin.jvm.functions.Function0 $onClick;

    public final /* synthetic */ androidx.compose.ui.Modifier $modifier;

    public final /* synthetic */ PendingResultGate $enabled;

    public final /* synthetic */ float $isSelected;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    public ToolbarLambda(String s, ButtonStyle onclick, kotlin.jvm.functions.Function0 function0, androidx.compose.ui.Modifier modifier, PendingResultGate pendingresultgate, float f, int i, int j) {
        this.$text = s;
        // Holds a ButtonStyle, and $isSelected holds a float. Both reach optionButton in the order
        // the constructor received them.
        this.$style = onclick;
        this.$onClick = function0;
        this.$modifier = modifier;
        this.$enabled = pendingresultgate;
        this.$isSelected = f;
        this.$changed = i;
        this.$$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        final int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);

        UiComponents.optionButton(this.$text, this.$style, this.$onClick, this.$modifier, this.$enabled, this.$isSelected,
                composer,
                changedFlags, this.$$default);
        return kotlin.Unit.INSTANCE;

    }

}
