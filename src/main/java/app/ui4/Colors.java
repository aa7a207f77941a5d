/*
 * Holds the app's fixed color values as long constants, each set once in the static initializer.
 * Most come from passing a packed integer to o_2.c, while accent is copied from ThemeColors.
 */
package app.ui4;

import d1.o_2;

public abstract class Colors {
    public static final long accent;
    /**
     * defaultIndex is a compile-time constant and takes no part in the static initializer below.
     */
    public static final int defaultIndex = 0;
    public static final long lightBackground;
    public static final long lightSurface;
    public static final long lightOutline;
    public static final long lightSurfaceVariant;
    public static final long mutedGray;
    public static final long softGray;
    public static final long mediumGray;
    public static final long darkGray;
    public static final long slateGray;
    public static final long darkSurface;
    public static final long darkSurfaceVariant;
    public static final long darkBackground;
    public static final long mint;
    public static final long nearBlack;
    public static final long red;
    public static final long lightRed;

    static {
        // Reading ThemeColors.accent here makes ThemeColors initialize before this class finishes,
        // so both classes hold the same value.
        accent = ThemeColors.accent;
        lightBackground = o_2.c(4294112755L);
        lightSurface = o_2.c(4293324008L);
        lightOutline = o_2.c(4291416781L);
        lightSurfaceVariant = o_2.c(4292271833L);
        mutedGray = o_2.c(4289640626L);
        softGray = o_2.c(4290430399L);
        mediumGray = o_2.c(4287338899L);
        darkGray = o_2.c(4286483845L);
        slateGray = o_2.c(4288655527L);
        darkSurface = o_2.c(4279903008L);
        darkSurfaceVariant = o_2.c(4279968801L);
        darkBackground = o_2.c(4279375893L);
        mint = o_2.c(4293197808L);
        nearBlack = o_2.c(4278653452L);
        red = o_2.c(4294924895L);
        lightRed = o_2.c(4294947765L);
    }
}
