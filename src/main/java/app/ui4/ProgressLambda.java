package app.ui4;

public final class ProgressLambda implements kotlin.jvm.functions.Function2 {

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        // UiComponents.colorBox always receives 0x37 (55) here, whatever the constructor's first
        // argument.
        int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(0x37);

        UiComponents.colorBox($color, $strokeWidth, composer,
                changedFlags);
        return kotlin.Unit.INSTANCE;

    }

    public final /* synthetic */ long $color;

    public final /* synthetic */ float $strokeWidth;

    public ProgressLambda(int i, long l, float f) {
        $color = l;
        $strokeWidth = f;
    }

}
