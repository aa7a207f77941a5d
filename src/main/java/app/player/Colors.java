/*
 * Holds the player's fixed colours as packed long values, built once during class initialisation
 * from ARGB constants or from theme colours with a reduced alpha.
 */
package app.player;

import graphics.ColorFactory;
import graphics.ColorTools;
import app.ui4.ThemeColors;

public final class Colors {
    public static final long accentColor = ColorFactory.fromArgb(4278717449L);
    public static final long warningColor = ColorFactory.fromArgb(4294112755L);
    public static final long errorColor = ColorFactory.fromArgb(4291416781L);
    public static final long successColor = ColorFactory.fromArgb(4288655527L);
    public static final long infoColor = ColorFactory.fromArgb(4286483845L);
    public static final long surfaceColor = ColorFactory.fromArgb(4287338899L);

    static {
        ColorFactory.fromArgb(4290430399L);
    }

    public static final long borderColor = ColorFactory.fromArgb(4292271833L);
    public static final long highlightColor = ColorFactory.fromArgb(4294950656L);
    /**
     * Static fields are initialised in declaration order; these four reuse ThemeColors.accent and
     * ColorTools.neutral with alpha fractions, so loading this class also initialises those
     * classes.
     */
    public static final long accentDim = ColorTools.withAlpha(ThemeColors.accent, 0.45f);
    public static final long accentLight = ColorTools.withAlpha(ThemeColors.accent, 0.9f);
    public static final long neutralDim = ColorTools.withAlpha(ColorTools.neutral, 0.08f);
    public static final long neutralLight = ColorTools.withAlpha(ColorTools.neutral, 0.14f);
    public static final long shadowColor = ColorFactory.fromArgb(4278653452L);
}
