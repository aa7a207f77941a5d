/*
 * Forwards progress, stroke width, modifier and size to PagingComposablesKt.ProgressBar when
 * invoked as a Function2. The stored flags go through updateChangedFlags with the lowest bit set,
 * and defaults goes through unchanged.
 */
package app.livetv;

public final /* synthetic */ class ScrollOffsetAction implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ float progress;
    public final /* synthetic */ float strokeWidth;
    public final /* synthetic */ androidx.compose.ui.Modifier modifier;
    public final /* synthetic */ float size;
    public final /* synthetic */ int flags;
    public final /* synthetic */ int defaults;

    public ScrollOffsetAction(float progress, float strokeWidth, androidx.compose.ui.Modifier modifier, float size, int flags, int defaults) {
        this.progress = progress;
        this.strokeWidth = strokeWidth;
        this.modifier = modifier;
        this.size = size;
        this.flags = flags;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
        int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        // The argument order is the four values, then the composer, the changed flags and finally
        // defaults; swapping the two int arguments would compile but pass the wrong values.
        PagingComposablesKt.ProgressBar(this.progress, this.strokeWidth, this.modifier, this.size, composer, i, this.defaults);
        return kotlin.Unit.INSTANCE;
    }
}
