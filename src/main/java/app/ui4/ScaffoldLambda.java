/*
 * Stores nineteen constructor arguments and, when invoked, forwards the first fifteen to
 * TextComposables.AnnotatedText. With them it passes the first invoke argument as a k0.m_2, two
 * derived flag words and $$default, then returns c8.z_2.a. $variant chooses case 0 or the default
 * branch, yet both branches hold the same code, so the selector never alters the call.
 */
package app.ui4;

import java.util.Map;

public final class ScaffoldLambda implements o8.e_2 {

    public final /* synthetic */ int $variant;

    public final /* synthetic */ f2.f_2 $text;

    public final /* synthetic */ w0.m_2 $modifier;

    public final /* synthetic */ long $color;

    public final /* synthetic */ long $fontSize;

    public final /* synthetic */ i2.k_2 $fontWeight;

    public final /* synthetic */ long $letterSpacing;

    public final /* synthetic */ long $lineHeight;

    public final /* synthetic */ int $overflow;

    public final /* synthetic */ boolean $textAlign;

    public final /* synthetic */ int $maxLines;

    public final /* synthetic */ int $minLines;

    /**
     * Holds the Map reference passed in, so later changes the caller makes to that map are seen
     * when invoke runs.
     */
    public final /* synthetic */ Map $inlineContent;

    public final /* synthetic */ o8.c_2 $onTextLayout;

    public final /* synthetic */ f2.i0_2 $style;

    public final /* synthetic */ TextRole $forcedRole;

    public final /* synthetic */ int $changed;

    public final /* synthetic */ int $changed1;

    public final /* synthetic */ int $$default;

    /**
     * The selector comes last, and the three ints before it fill $changed, $changed1 and
     * $$default. $text holds the f2.f_2, $inlineContent the Map and $style the f2.i0_2 passed as
     * shape.
     */
    public ScaffoldLambda(f2.f_2 annotatedstring, w0.m_2 modifier, long l, long l1, i2.k_2 fontweight, long l2, long l3, int i,
                   boolean flag, int j, int k, Map map, o8.c_2 function1, f2.i0_2 shape, TextRole textrole, int i1, int j1, int k1, int variant) {
        this.$variant = variant;
        this.$text = annotatedstring;
        this.$modifier = modifier;
        this.$color = l;
        this.$fontSize = l1;
        this.$fontWeight = fontweight;
        this.$letterSpacing = l2;
        this.$lineHeight = l3;
        this.$overflow = i;
        this.$textAlign = flag;
        this.$maxLines = j;
        this.$minLines = k;
        this.$inlineContent = map;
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
        // Each branch casts the second invoke argument to Number, so a non-Number throws
        // ClassCastException in either one.
        switch (variant) {
            case 0: {
                ((Number) obj2).intValue();
                // Only the first flag word gets its low bit: a stored 0 becomes 1 before k0.b_2.r.
                int changedFlags = k0.b_2.r(this.$changed | 1);
                // The second flag word reaches k0.b_2.r exactly as stored.
                int changedFlags1 = k0.b_2.r(this.$changed1);

                // Arguments follow constructor order, so a parameter change must be mirrored in
                // both branch calls.
                TextComposables.AnnotatedText(this.$text, this.$modifier, this.$color, this.$fontSize, this.$fontWeight,
                                              this.$letterSpacing, this.$lineHeight, this.$overflow, this.$textAlign,
                                              this.$maxLines, this.$minLines, this.$inlineContent, this.$onTextLayout, this.$style,
                                              this.$forcedRole, composer, changedFlags, changedFlags1, this.$$default);
                break;
            }
            default: {
                ((Number) obj2).intValue();
                int changedFlags = k0.b_2.r(this.$changed | 1);
                int changedFlags1 = k0.b_2.r(this.$changed1);

                TextComposables.AnnotatedText(this.$text, this.$modifier, this.$color, this.$fontSize, this.$fontWeight,
                                              this.$letterSpacing, this.$lineHeight, this.$overflow, this.$textAlign,
                                              this.$maxLines, this.$minLines, this.$inlineContent, this.$onTextLayout, this.$style,
                                              this.$forcedRole, composer, changedFlags, changedFlags1, this.$$default);
                break;
            }
        }
        return c8.z_2.a;

    }

}
