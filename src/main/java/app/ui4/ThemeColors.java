/*
 * Initializes theme values once in one static block, most from d1.o_2.c on long literals and some
 * from d1.o_2.b on int literals. Several calls store nothing and only run during initialization.
 * defaultPrimary is copied from primary rather than computed again.
 */
package app.ui4;

/**
 * Theme color constants.
 */
public abstract class ThemeColors {

    public static final int $stable;

    public static final long primary;

    public static final long defaultPrimary;

    public static final long themePrimary;

    public static final long softRed;

    public static final long background;

    public static final long surface;

    public static final long neutral;

    public static final long error;

    public static final long muted;

    public static final long placeholder;

    public static final long dark;

    public static final long info;

    public static final long infoLight;

    public static final long disabled;

    public static final long highlight;

    public static final long whiteAlpha60;

    public static final long whiteAlpha50;

    public static final long whiteAlpha40;

    static {
        $stable = 0;
        primary = d1.o_2.c(4286447539L);
        // Reads primary, so it must stay after primary's assignment; Java rejects reading a blank
        // final before it is set.
        defaultPrimary = primary;
        d1.o_2.c(4278241363L);
        themePrimary = d1.o_2.c(4294950656L);
        softRed = d1.o_2.c(4294929259L);
        background = d1.o_2.c(4278717449L);
        surface = d1.o_2.c(4279046423L);
        d1.o_2.c(4279573283L);
        // Taken from the static c field of d1.s_2 rather than built from a literal.
        neutral = d1.s_2.c;
        d1.o_2.c(4289769648L);
        d1.o_2.c(4294919236L);
        error = d1.o_2.c(4294924895L);
        muted = d1.o_2.c(4291416781L);
        placeholder = d1.o_2.c(4286483845L);
        dark = d1.o_2.c(4278980878L);
        info = d1.o_2.c(4284790262L);
        infoLight = d1.o_2.c(4292274939L);
        disabled = d1.o_2.c(4288655527L);
        highlight = d1.o_2.c(4294240712L);
        d1.o_2.c(4278387972L);
        d1.o_2.c(4278587920L);
        d1.o_2.c(4278719760L);
        d1.o_2.c(4278387972L);
        d1.o_2.c(4286307509L);
        d1.o_2.c(4286316469L);
        d1.o_2.c(4278519815L);
        d1.o_2.b(100663295);
        d1.o_2.b(268435455);
        d1.o_2.b(150994943);
        d1.o_2.b(352321535);
        d1.o_2.b(352321535);
        whiteAlpha60 = d1.o_2.c(2583691263L);
        whiteAlpha50 = d1.o_2.c(2164260863L);
        whiteAlpha40 = d1.o_2.b(1728053247);
    }

    /**
     * Returns themePrimary, which comes from a different literal than primary.
     */
    public static long getPrimaryColor() {
        return themePrimary;
    }

    /**
     * Recomputed on every call by passing a fixed d1.o_2.c value and 0.62F to
     * ColorUtils.lerpColor; nothing is cached.
     */
    public static long getDisabledColor() {
        k0.m1_2 state = ColorUtils.colorState;
        return ColorUtils.lerpColor(d1.o_2.c(4291817437L), 0.62F);
    }
}
