package app.ui4;

/**
 * Replays UiComponents.spinningWheel(size, strokeWidth). The flags are $changed with bit 0 forced
 * on, and the defaults are passed as stored.
 */
public final class SpacerLambda implements kotlin.jvm.functions.Function2 {

    public final /* synthetic */ float $size;

    public final /* synthetic */ float $strokeWidth;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    public SpacerLambda(float f, float f1, int i, int j) {
        this.$size = f;
        this.$strokeWidth = f1;
        this.$changed = i;
        this.$$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        final int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.$changed | 1);

        UiComponents.spinningWheel(this.$size, this.$strokeWidth,
                composer,
                changedFlags, this.$$default);
        return kotlin.Unit.INSTANCE;

    }

}
