package app.ui4;

public final class DividerLambda implements kotlin.jvm.functions.Function2 {

    @Override
    public final Object invoke(Object obj, Object obj2) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) obj;
        ((Number) obj2).intValue();
        int changedFlags = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(0x1);

        // Argument order differs from the other lambdas: the flag word comes second and the
        // composer third.
        UiComponents.showSpinnerIf(60, changedFlags, composer,
                w0.j_2.a, $visible);
        return kotlin.Unit.INSTANCE;
    }

    public final /* synthetic */ boolean $visible;

    public DividerLambda(boolean flag, int i) {
        $visible = flag;
    }

}
