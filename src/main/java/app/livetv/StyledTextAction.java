/*
 * Calls HomeFlowCollector.drawStyledText with captured title, subtitle, weight, spacing, enabled,
 * selected and alpha values. Both kind branches make the same call, so kind does not change the
 * output. maxLines is not passed to drawStyledText; with its lowest bit set, it only feeds
 * updateChangedFlags.
 */
package app.livetv;

public final /* synthetic */ class StyledTextAction implements kotlin.jvm.functions.Function2 {
    public final /* synthetic */ float weight;
    public final /* synthetic */ float spacing;
    public final /* synthetic */ boolean enabled;
    public final /* synthetic */ String subtitle;
    public final /* synthetic */ String title;
    public final /* synthetic */ boolean selected;
    public final /* synthetic */ float alpha;
    public final /* synthetic */ int maxLines;
    public final /* synthetic */ int kind;

    /**
     * The parameter order differs from the field declaration order; the assignments are by name,
     * so callers must follow this order.
     */
    public StyledTextAction(String title, String subtitle, float weight, float spacing, boolean enabled, boolean selected, float alpha, int maxLines, int kind) {
        this.title = title;
        this.subtitle = subtitle;
        this.weight = weight;
        this.spacing = spacing;
        this.enabled = enabled;
        this.selected = selected;
        this.alpha = alpha;
        this.maxLines = maxLines;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        switch (this.kind) {
            case 0: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
                // Example: maxLines 2 becomes 3 before updateChangedFlags.
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.maxLines | 1);
                HomeFlowCollector.drawStyledText(this.title, this.subtitle, this.weight, this.spacing, this.enabled, this.selected, this.alpha, composer, i);
                break;
            }
            default: {
                androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) arg0;
                int i = androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(this.maxLines | 1);
                HomeFlowCollector.drawStyledText(this.title, this.subtitle, this.weight, this.spacing, this.enabled, this.selected, this.alpha, composer, i);
            }
        }

        return kotlin.Unit.INSTANCE;
    }
}
