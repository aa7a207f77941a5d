package app.livetv;

/**
 * Passes the captured progress-bar arguments to PagingComposablesKt.ProgressBar.
 */
public final /* synthetic */ class ScrollOffsetAction implements o8.e_2 {
    public final /* synthetic */ float progress;
    public final /* synthetic */ float strokeWidth;
    public final /* synthetic */ w0.m_2 modifier;
    public final /* synthetic */ float size;
    public final /* synthetic */ int flags;
    public final /* synthetic */ int defaults;

    public ScrollOffsetAction(float progress, float strokeWidth, w0.m_2 modifier, float size, int flags, int defaults) {
        this.progress = progress;
        this.strokeWidth = strokeWidth;
        this.modifier = modifier;
        this.size = size;
        this.flags = flags;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        k0.m_2 composer = (k0.m_2) arg0;
        // flags is OR-ed with 1 first, for example 2 becomes 3. defaults is not altered.
        int i = k0.b_2.r(this.flags | 1);
        PagingComposablesKt.ProgressBar(this.progress, this.strokeWidth, this.modifier, this.size, composer, i, this.defaults);
        return c8.z_2.a;
    }
}
