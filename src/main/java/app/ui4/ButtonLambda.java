package app.ui4;

/**
 * Holds the arguments of one UiComponents.AlertCard call so it can be replayed later. invoke
 * passes them back in the order the constructor received them.
 */
public final class ButtonLambda implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ AppColorsRed $modifier;

    public final /* synthetic */ String $text;

    public final /* synthetic */ String $contentDescription;

    public final /* synthetic */ String $tag;

    public final /* synthetic */ androidx.compose.ui.Modifier $textStyle;

    public final /* synthetic */ float $alpha;

    public final /* synthetic */ long $color;

    public final /* synthetic */ float $elevation;

    public final /* synthetic */ float $borderWidth;

    public final /* synthetic */ kotlin.jvm.functions.Function3 $onClick;

    public final /* synthetic */ kotlin.jvm.functions.Function2 $content;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    public ButtonLambda(AppColorsRed appcolorsred, String s, String s1, String s2, androidx.compose.ui.Modifier modifier, float f, long l, float f1, float f2, kotlin.jvm.functions.Function3 threeargfunction, kotlin.jvm.functions.Function2 function2, int i, int j) {
        $modifier = appcolorsred;
        $text = s;
        $contentDescription = s1;
        $tag = s2;
        $textStyle = modifier;
        $alpha = f;
        $color = l;
        $elevation = f1;
        $borderWidth = f2;
        $onClick = threeargfunction;
        $content = function2;
        $changed = i;
        $$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // Bit 0 is forced on before the call. For example, $changed 4 becomes 5, and 5 stays 5.
        int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags($changed | 0x1);

        UiComponents.AlertCard($modifier, $text, $contentDescription, $tag, $textStyle, $alpha, $color, $elevation, $borderWidth, $onClick, $content, composer,
                changedFlags, $$default);
        return kotlin.Unit.INSTANCE;
    }
}
