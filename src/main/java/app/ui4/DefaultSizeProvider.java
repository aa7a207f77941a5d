/*
 * Shared stateless singleton whose invoke builds a fresh d1.s_2 around either ThemeColors.primary
 * or the a_3 of a parsed string.
 */
package app.ui4;

/**
 * Supplies the default color, falling back to {@link ThemeColors#primary}.
 */
public final class DefaultSizeProvider implements o8.a_2 {

    public static final DefaultSizeProvider INSTANCE = new DefaultSizeProvider();

    @Override
    public final Object invoke() {
        // A true x8.n_2.U result makes str null and skips parsing.
        CharSequence str = x8.n_2.U("") ? null : "";
        long color = ThemeColors.primary;
        if (str != null) {
            d1.s_2 parsed = ColorUtils.parseHexColor((String) str);
            if (parsed != null) {
                color = parsed.a_3;
            }
        }
        return new d1.s_2(color);
    }
}
