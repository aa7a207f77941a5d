package app.ui4;

/**
 * Replays TextComposables.SimpleText with the captured text, modifier, color, size and weight.
 */
public final class CardLambda implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ String $text;

    public final /* synthetic */ androidx.compose.ui.Modifier $modifier;

    public final /* synthetic */ long $color;

    public final /* synthetic */ long $fontSize;

    public final /* synthetic */ androidx.compose.ui.text.font.FontWeight $fontWeight;

    public final /* synthetic */ int $$default;

    public CardLambda(String s, androidx.compose.ui.Modifier modifier, long j, long l, androidx.compose.ui.text.font.FontWeight fontweight, int i, int j1) {
        $text = s;
        $modifier = modifier;
        $color = j;
        $fontSize = l;
        $fontWeight = fontweight;
        $$default = j1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // This is a fixed odd value, so the flags are the same on every call, whatever the
        // constructor received.
        int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(3073);

        TextComposables.SimpleText($text, $modifier, $color, $fontSize, $fontWeight, composer,
                changedFlags, $$default);
        return kotlin.Unit.INSTANCE;
    }
}
