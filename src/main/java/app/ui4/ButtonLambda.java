/*
 * Holds thirteen constructor arguments and, on each two-argument invoke, forwards them to
 * UiComponents.AlertCard in constructor order, changing only the flag word. The first argument
 * must be a k0.m_2 and the second a Number, or the casts throw ClassCastException. The second
 * argument's int value is read but not used.
 */
package app.ui4;

public final class ButtonLambda implements o8.e_2 {
    public final /* synthetic */ AppColorsRed $modifier;

    public final /* synthetic */ String $text;

    public final /* synthetic */ String $contentDescription;

    public final /* synthetic */ String $tag;

    public final /* synthetic */ w0.m_2 $textStyle;

    public final /* synthetic */ float $alpha;

    public final /* synthetic */ long $color;

    public final /* synthetic */ float $elevation;

    public final /* synthetic */ float $borderWidth;

    public final /* synthetic */ o8.f_2 $onClick;

    public final /* synthetic */ o8.e_2 $content;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $$default;

    /**
     * $modifier receives the AppColorsRed and $textStyle the w0.m_2; AlertCard gets them first and
     * fifth.
     */
    public ButtonLambda(AppColorsRed appcolorsred, String s, String s1, String s2, w0.m_2 modifier, float f, long l, float f1, float f2, o8.f_2 threeargfunction, o8.e_2 function2, int i, int j) {
        $modifier = appcolorsred;
        $text = s;
        $contentDescription = s1;
        $tag = s2;
        $textStyle = modifier;
        $alpha = f;
        $color = l;
        $elevation = f1;
        $borderWidth = f2;
        $onClick = threeargfunction;
        $content = function2;
        $changed = i;
        $$default = j;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        k0.m_2 composer = (k0.m_2) obj;
        ((Number) obj2).intValue();
        // The low bit is set before k0.b_2.r, so a stored 6 becomes 7; $$default goes through
        // untouched.
        int changedFlags = k0.b_2.r($changed | 0x1);

        UiComponents.AlertCard($modifier, $text, $contentDescription, $tag, $textStyle, $alpha, $color, $elevation, $borderWidth, $onClick, $content, composer,
                changedFlags, $$default);
        return c8.z_2.a;
    }
}
