package app.livetv;

/**
 * Passes the captured image arguments to PagingComposablesKt.CoverImage on each invoke.
 */
public final /* synthetic */ class ProgramInfoAction implements o8.e_2 {
    public final /* synthetic */ String url;
    public final /* synthetic */ String fallbackUrl;
    public final /* synthetic */ float width;
    public final /* synthetic */ float height;
    public final /* synthetic */ long cacheKey;
    public final /* synthetic */ w0.m_2 modifier;

    public /* synthetic */ ProgramInfoAction(String url, String fallbackUrl, float width, float height, long cacheKey, w0.m_2 modifier, int unused) {
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.width = width;
        this.height = height;
        this.cacheKey = cacheKey;
        this.modifier = modifier;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        k0.m_2 composer = (k0.m_2)arg0;

        // Uses the constant 28033 where the sibling actions use 1. Editing it changes what
        // CoverImage receives.
        int i = k0.b_2.r(28033);

        PagingComposablesKt.CoverImage(this.url, this.fallbackUrl, this.width, this.height, this.cacheKey, this.modifier, composer, i);
        return c8.z_2.a;
    }
}
