package app.ui4;

/**
 * Replays ComposeScreens.TitleText. The constructor takes the variant last and the flag word just
 * before it.
 */
public final class SwitchLambda implements kotlin.jvm.functions.Function2 {

    public final /* synthetic */ int $variant;

    public final /* synthetic */ androidx.compose.ui.Modifier $style;

    public final /* synthetic */ androidx.compose.ui.text.TextStyle $shape;

    public final /* synthetic */ androidx.compose.ui.text.font.FontWeight $color;

    public final /* synthetic */ int $changed;

    public SwitchLambda(androidx.compose.ui.Modifier modifier, androidx.compose.ui.text.TextStyle shape, androidx.compose.ui.text.font.FontWeight fontweight, int i, int i1) {
        this.$variant = i1;
        this.$style = modifier;
        this.$shape = shape;
        this.$color = fontweight;
        this.$changed = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.$variant;
        final androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // Both branches make the same call with bit 0 of $changed set, so any $variant value draws
        // the same title.
        switch (variant) {
            case 0: {
                final int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);
                ComposeScreens.TitleText(this.$style, this.$shape, this.$color, composer, changedFlags);
                break;
            }
            default: {
                final int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);
                ComposeScreens.TitleText(this.$style, this.$shape, this.$color, composer, changedFlags);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;

    }

}
