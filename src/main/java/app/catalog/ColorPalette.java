/*
 * Builds a fixed set of color longs once, at class initialization, by passing packed literals
 * through d1.o_2.c. DEFAULT_ALPHA is 0.
 */
package app.catalog;

public abstract class ColorPalette {
    public static final long colorAccentSoft;
    public static final long colorNeutral;
    public static final int DEFAULT_ALPHA;
    public static final long colorCool;
    public static final long colorWarm;
    public static final long colorLight;
    public static final long colorDark;

    static {
        DEFAULT_ALPHA = 0;
        colorDark = d1.o_2.c(4278717449L);
        colorLight = d1.o_2.c(4288655527L);
        colorWarm = d1.o_2.c(4289640626L);
        colorCool = d1.o_2.c(4286483845L);
        // Uses the same literal as ThemeColors.colorSecondary, but each is computed on its own, so
        // editing one leaves the other unchanged.
        colorNeutral = d1.o_2.c(4292271833L);
        colorAccentSoft = d1.o_2.c(4284790262L);
        d1.o_2.c(4293324008L);
    }
}
