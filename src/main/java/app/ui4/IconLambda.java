package app.ui4;

/**
 * Replays UiComponents.showText with size, text, spacing and color. The flag value is always 1,
 * independent of the constructor arguments.
 */
public final class IconLambda implements kotlin.jvm.functions.Function2 {

    public final /* synthetic */ float $iconSize;

    public final /* synthetic */ String $text;

    public final /* synthetic */ float $spacing;

    public final /* synthetic */ long $color;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        final int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1);

        UiComponents.showText(this.$iconSize, this.$text, this.$spacing, this.$color,
                              composer,
                              changedFlags);
        return kotlin.Unit.INSTANCE;

    }

    public IconLambda(float f, String s, float f1, long l, int i) {
        this.$iconSize = f;
        this.$text = s;
        this.$spacing = f1;
        this.$color = l;
    }

}
