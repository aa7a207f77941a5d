/*
 * Publishes palette values as static longs, most produced by d1.o_2.c from fixed literals and two
 * copied from ThemeColors, so loading this class first initializes ThemeColors.
 */
package app.ui4;

/**
 * Palette color constants.
 */
public abstract class ColorPalette {

    public static final long primary = d1.o_2.c(4278717449L);

    public static final long primaryVariant = d1.o_2.c(4279046672L);

    public static final long secondary = d1.o_2.c(4278519558L);

    /**
     * NONE is a compile-time constant and is inlined at use sites; the long fields, set from
     * method calls, are not.
     */
    public static final int NONE = 0;

    public static final long defaultPrimary = ThemeColors.defaultPrimary;

    public static final long surface = d1.o_2.c(4284790262L);

    public static final long themePrimary = ThemeColors.themePrimary;

    public static final long warning = d1.o_2.c(4294959526L);

    public static final long error = d1.o_2.c(4294924895L);

    public static final long pending = d1.o_2.c(4294947763L);

    static {
        // The result is discarded; the call only runs during class initialization.
        d1.o_2.c(4294937226L);
    }

    public static final long muted = d1.o_2.c(4291416781L);

    public static final long subtle = d1.o_2.c(4290430399L);

    public static final long disabled = d1.o_2.c(4288655527L);

    public static final long inactive = d1.o_2.c(4287338899L);

    public static final long placeholder = d1.o_2.c(4286483845L);

    public static final long highlight = d1.o_2.c(4294112755L);

    public static final long success = d1.o_2.c(4278653452L);

}
