/*
 * Defines theme colors once, at class initialization. Some copy AppColors values, and two derive
 * from AppColors.primary through d1.s_2.b with factors 0.45F and 0.9F. The rest come from packed
 * literals through d1.o_2.c.
 */
package app.catalog;

import app.ui4.AppColors;

public abstract class ThemeColors {
    public static final long colorBackground;
    public static final int DEFAULT_ALPHA;
    public static final long colorSurface;
    public static final long colorAccent;
    public static final long colorPrimary;
    public static final long colorSecondary;
    public static final long colorText;
    public static final long colorMuted;
    public static final long colorBorder;
    public static final long colorError;
    public static final long colorSuccess;
    public static final long colorHighlight;
    public static final long colorDisabled;
    public static final long colorOverlay;

    static {
        DEFAULT_ALPHA = 0;
        // Reading AppColors here triggers its initialization first. If AppColors read ThemeColors
        // during its own setup, it would see these fields still at zero.
        colorSurface = AppColors.surface;
        colorPrimary = d1.o_2.c(4294112755L);
        colorSecondary = d1.o_2.c(4292271833L);
        d1.o_2.c(4290430399L);
        long primary = AppColors.primary;
        // colorDisabled and colorText share the same base and differ only in the factor passed,
        // 0.45F against 0.9F.
        colorDisabled = d1.s_2.b(primary, 0.45F);
        colorText = d1.s_2.b(primary, 0.9F);
        colorMuted = d1.o_2.c(4286483845L);
        colorBorder = d1.o_2.c(4288655527L);
        colorError = d1.o_2.c(4278653452L);
        colorSuccess = d1.o_2.c(4289640626L);
        colorHighlight = d1.o_2.c(4284790262L);
        colorOverlay = d1.o_2.c(4293324008L);
        colorAccent = d1.o_2.c(4285430644L);
        colorBackground = AppColors.background;
    }
}
