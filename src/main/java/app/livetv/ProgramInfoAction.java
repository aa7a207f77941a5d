/*
 * Forwards a primary URL, a fallback URL, width, height, a long cache key and a modifier to
 * PagingComposablesKt.CoverImage when invoked as a Function2. It reads the Composer from the first
 * argument and returns Unit.
 */
package app.livetv;

public final /* synthetic */ class ProgramInfoAction implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ String url;
    public final /* synthetic */ String fallbackUrl;
    public final /* synthetic */ float width;
    public final /* synthetic */ float height;
    public final /* synthetic */ long cacheKey;
    public final /* synthetic */ androidx.compose.ui.Modifier modifier;

    public /* synthetic */ ProgramInfoAction(String url, String fallbackUrl, float width, float height, long cacheKey, androidx.compose.ui.Modifier modifier, int unused) {
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.width = width;
        this.height = height;
        this.cacheKey = cacheKey;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer)arg0;

        // The changed flags come from a fixed constant, because no flags are captured, so every
        // invocation passes the same value.
        int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(28033);

        PagingComposablesKt.CoverImage(this.url, this.fallbackUrl, this.width, this.height, this.cacheKey, this.modifier, composer, i);
        return kotlin.Unit.INSTANCE;
    }
}
