/*
 * Static palette of packed color longs. Some are copied from AppColors, some are built by
 * ColorFactory.fromArgb from fixed values, and two overlays apply alpha to Color.BASE.
 */
package app.schedule;

import graphics.Color;
import graphics.ColorFactory;
import widgets.AppColors;

public abstract class ThemeColors {

    public static final int $stable = 0;

    public static final long surfaceColor = AppColors.surface;
    public static final long onSurfaceColor = AppColors.onSurface;
    public static final long highlightColor = ColorFactory.fromArgb(4294112755L);
    public static final long secondaryColor = ColorFactory.fromArgb(4292271833L);
    public static final long errorColor = ColorFactory.fromArgb(4286483845L);
    public static final long warningColor = ColorFactory.fromArgb(4294924895L);
    public static final long successColor = ColorFactory.fromArgb(4294929259L);

    static {
        ColorFactory.fromArgb(4284790262L);
    }

    /**
     * Static initializers run in textual order, so the static block's call happens before this
     * field is assigned.
     */
    public static final long disabledColor = ColorFactory.fromArgb(4284790262L);
    public static final long dividerColor = ColorFactory.fromArgb(4288655527L);
    /**
     * An alpha of 0.05 here and 0.12 for the hovered overlay give two strengths over the same base
     * color.
     */
    public static final long pressedOverlay = Color.withAlpha(Color.BASE, 0.05f);
    public static final long hoveredOverlay = Color.withAlpha(Color.BASE, 0.12f);
    public static final long transparentColor = AppColors.neutral;

    public static long getDividerColor() {
        return ThemeColors.dividerColor;
    }

    public static long getOnSurfaceColor() {
        return ThemeColors.onSurfaceColor;
    }
}
