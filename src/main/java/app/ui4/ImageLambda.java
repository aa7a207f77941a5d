package app.ui4;

/**
 * Replays UiComponents.captionText(text, color, modifier) with $changed plus bit 0 and the stored
 * $$default.
 */
public final class ImageLambda implements kotlin.jvm.functions.Function2 {

    public final /* synthetic */ String $text;

    public final /* synthetic */ long $color;

    public final /* synthetic */ androidx.compose.ui.Modifier $modifier;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    public ImageLambda(String s, long l, androidx.compose.ui.Modifier modifier, int i, int j) {
        this.$text = s;
        this.$color = l;
        this.$modifier = modifier;
        this.$changed = i;
        this.$$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        final int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);

        UiComponents.captionText(this.$text, this.$color, this.$modifier,
                composer,
                changedFlags,
                this.$$default);
        return kotlin.Unit.INSTANCE;

    }

}
