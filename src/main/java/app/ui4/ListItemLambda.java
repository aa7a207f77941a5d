/*
 * Stores twenty constructor arguments and, when invoked, forwards the first sixteen to
 * TextComposables.Text. With them it passes the first invoke argument as a k0.m_2, two derived
 * flag words and $$default, then returns c8.z_2.a. The selector in $variant picks between case 0
 * and the default branch, but both run identical code, so every selector value gives the same
 * call.
 */
package app.ui4;

public final class ListItemLambda implements o8.e_2 {

    public final /* synthetic */ int $variant;

    public final /* synthetic */ String $text;

    public final /* synthetic */ w0.m_2 $modifier;

    public final /* synthetic */ long $color;

    public final /* synthetic */ long $fontSize;

    public final /* synthetic */ i2.k_2 $fontWeight;

    public final /* synthetic */ i2.r_2 $fontStyle;

    public final /* synthetic */ long $letterSpacing;

    public final /* synthetic */ p2.k_2 $textIndent;

    public final /* synthetic */ long $lineHeight;

    public final /* synthetic */ int $overflow;

    public final /* synthetic */ boolean $textAlign;

    public final /* synthetic */ int $maxLines;

    public final /* synthetic */ int $minLines;

    public final /* synthetic */ o8.c_2 $onTextLayout;

    public final /* synthetic */ f2.i0_2 $style;

    public final /* synthetic */ TextRole $forcedRole;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $changed1;

    public final /* synthetic */ int $$default;

    /**
     * The selector is the last parameter, and the three ints before it fill $changed, $changed1
     * and $$default in that order. $textAlign holds the boolean and $style the f2.i0_2 passed as
     * shape.
     */
    public ListItemLambda(String s, w0.m_2 modifier, long l, long l1, i2.k_2 fontweight, i2.r_2 fontstyle, long l2, p2.k_2 textindent, long l3, int i,
                   boolean flag, int j, int k, o8.c_2 function1, f2.i0_2 shape, TextRole textrole, int i1, int j1, int k1, int variant) {
        this.$variant = variant;
        this.$text = s;
        this.$modifier = modifier;
        this.$color = l;
        this.$fontSize = l1;
        this.$fontWeight = fontweight;
        this.$fontStyle = fontstyle;
        this.$letterSpacing = l2;
        this.$textIndent = textindent;
        this.$lineHeight = l3;
        this.$overflow = i;
        this.$textAlign = flag;
        this.$maxLines = j;
        this.$minLines = k;
        this.$onTextLayout = function1;
        this.$style = shape;
        this.$forcedRole = textrole;
        this.$changed = i1;
        this.$changed1 = j1;
        this.$$default = k1;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int variant = this.$variant;
        final k0.m_2 composer = (k0.m_2) obj;
        // Each branch casts the second invoke argument to Number, so a non-Number argument throws
        // ClassCastException whichever branch runs.
        switch (variant) {
            case 0: {
                ((Number) obj2).intValue();
                // Only the first flag word has its low bit set: a stored 4 becomes 5 before
                // k0.b_2.r.
                final int changedFlags = k0.b_2.r(this.$changed | 1);
                // The second flag word goes to k0.b_2.r as stored, with no bit added.
                int changedFlags1 = k0.b_2.r(this.$changed1);

                // Both branches pass arguments in constructor order, so a parameter change must be
                // mirrored in each call.
                TextComposables.Text(this.$text, this.$modifier, this.$color, this.$fontSize, this.$fontWeight,
                                     this.$fontStyle, this.$letterSpacing, this.$textIndent, this.$lineHeight, this.$overflow,
                                     this.$textAlign, this.$maxLines, this.$minLines, this.$onTextLayout, this.$style,
                                     this.$forcedRole, composer, changedFlags, changedFlags1, this.$$default);
                break;
            }
            default: {
                ((Number) obj2).intValue();
                final int changedFlags = k0.b_2.r(this.$changed | 1);
                int changedFlags1 = k0.b_2.r(this.$changed1);

                TextComposables.Text(this.$text, this.$modifier, this.$color, this.$fontSize, this.$fontWeight,
                                     this.$fontStyle, this.$letterSpacing, this.$textIndent, this.$lineHeight, this.$overflow,
                                     this.$textAlign, this.$maxLines, this.$minLines, this.$onTextLayout, this.$style,
                                     this.$forcedRole, composer, changedFlags, changedFlags1, this.$$default);
                break;
            }
        }
        // Returned after either branch; nothing from the Text call is passed back.
        return c8.z_2.a;

    }

}
