/*
 * Replays UiComponents.optionButton with six stored values, the first invoke argument as a k0.m_2,
 * and two flag words. The second invoke argument is ignored without a cast.
 */
package app.ui4;

public final class ToolbarLambda implements o8.e_2 {

    public final /* synthetic */ String $text;

    public final /* synthetic */ ButtonStyle $style;

    public final /* synthetic */ o8.a_2 $onClick;

    public final /* synthetic */ w0.m_2 $modifier;

    public final /* synthetic */ PendingResultGate $enabled;

    public final /* synthetic */ float $isSelected;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    /**
     * $style receives the ButtonStyle, $enabled the PendingResultGate and $isSelected the float,
     * and all are passed on in constructor order.
     */
    public ToolbarLambda(String s, ButtonStyle onclick, o8.a_2 function0, w0.m_2 modifier, PendingResultGate pendingresultgate, float f, int i, int j) {
        this.$text = s;
        this.$style = onclick;
        this.$onClick = function0;
        this.$modifier = modifier;
        this.$enabled = pendingresultgate;
        this.$isSelected = f;
        this.$changed = i;
        this.$$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        final k0.m_2 composer = (k0.m_2) obj;
        // Only $changed gets its low bit; $$default passes as stored.
        final int changedFlags = k0.b_2.r(this.$changed | 1);

        UiComponents.optionButton(this.$text, this.$style, this.$onClick, this.$modifier, this.$enabled, this.$isSelected,
                composer,
                changedFlags, this.$$default);
        return c8.z_2.a;

    }

}
