package app.ui4;

/**
 * Replays TextComposables.SimpleText with the captured text, modifier, color, size and weight.
 */
public final class CardLambda implements o8.e_2 {
    public final /* synthetic */ String $text;

    public final /* synthetic */ w0.m_2 $modifier;

    public final /* synthetic */ long $color;

    public final /* synthetic */ long $fontSize;

    public final /* synthetic */ i2.k_2 $fontWeight;

    public final /* synthetic */ int $$changed;

    public final /* synthetic */ int $$default;

    public CardLambda(String s, w0.m_2 modifier, long j, long l, i2.k_2 fontweight, int i, int j1) {
        $text = s;
        $modifier = modifier;
        $color = j;
        $fontSize = l;
        $fontWeight = fontweight;
        $$changed = i;
        $$default = j1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        // The flags the constructor received, with the low bit set so the value is odd.
        int changedFlags = k0.b_2.r($$changed | 1);

        TextComposables.SimpleText($text, $modifier, $color, $fontSize, $fontWeight, composer,
                changedFlags, $$default);
        return c8.z_2.a;
    }
}
