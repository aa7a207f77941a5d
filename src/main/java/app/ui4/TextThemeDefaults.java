/*
 * Builds the app's typography once, when the class loads: a d0_2 theme filled with twelve i0_2
 * styles, plus a standalone defaultTextStyle. Each style sets a size, a k_2 weight, an r_2 value,
 * letter spacing and line height. Whole-number measurements go through c_2.L and fractional ones
 * through c_2.K. Nothing here changes after initialization.
 */
package app.ui4;

import f2.i0_2;
import h0.d0_2;
import i2.k_2;
import i2.r_2;

public abstract class TextThemeDefaults {
    public static final d0_2 textTheme;
    public static final i0_2 defaultTextStyle;

    static {
        // The names SemiBold, Bold, Medium and Normal are aliases for four k_2 constants, and
        // every style below uses only these aliases.
        k_2 SemiBold = k_2.h;
        k_2 Bold = k_2.g;
        k_2 Medium = k_2.f;
        k_2 Normal = k_2.i;
        // Each style's line height is 4 to 8 above its size, for example 40 over 48 and 12 over
        // 16. The trailing int is 16645977 exactly for the styles that give a letter spacing, and
        // 16646105 for those that pass 0L.
        textTheme = new d0_2(
                new i0_2(0L, android.support.v4.media.session.c_2.L(40), Normal, r_2.b,
                        android.support.v4.media.session.c_2.K(-0.5), 0, android.support.v4.media.session.c_2.L(48), 16645977),
                new i0_2(0L, android.support.v4.media.session.c_2.L(32), SemiBold, r_2.b,
                        0L, 0, android.support.v4.media.session.c_2.L(40), 16646105),
                new i0_2(0L, android.support.v4.media.session.c_2.L(26), SemiBold, r_2.b,
                        0L, 0, android.support.v4.media.session.c_2.L(34), 16646105),
                new i0_2(0L, android.support.v4.media.session.c_2.L(28), SemiBold, r_2.b,
                        0L, 0, android.support.v4.media.session.c_2.L(36), 16646105),
                new i0_2(0L, android.support.v4.media.session.c_2.L(22), Bold, r_2.b,
                        0L, 0, android.support.v4.media.session.c_2.L(30), 16646105),
                new i0_2(0L, android.support.v4.media.session.c_2.L(18), Bold, r_2.b,
                        0L, 0, android.support.v4.media.session.c_2.L(26), 16646105),
                new i0_2(0L, android.support.v4.media.session.c_2.L(18), Medium, r_2.b,
                        0L, 0, android.support.v4.media.session.c_2.L(26), 16646105),
                new i0_2(0L, android.support.v4.media.session.c_2.L(16), Medium, r_2.b,
                        0L, 0, android.support.v4.media.session.c_2.L(24), 16646105),
                new i0_2(0L, android.support.v4.media.session.c_2.L(14), Medium, r_2.b,
                        0L, 0, android.support.v4.media.session.c_2.L(20), 16646105),
                new i0_2(0L, android.support.v4.media.session.c_2.L(16), SemiBold, r_2.b,
                        android.support.v4.media.session.c_2.K(0.5), 0, android.support.v4.media.session.c_2.L(22), 16645977),
                new i0_2(0L, android.support.v4.media.session.c_2.L(14), Bold, r_2.b,
                        android.support.v4.media.session.c_2.K(0.5), 0, android.support.v4.media.session.c_2.L(20), 16645977),
                new i0_2(0L, android.support.v4.media.session.c_2.L(12), Medium, r_2.c,
                        android.support.v4.media.session.c_2.L(1), 0, android.support.v4.media.session.c_2.L(16), 16645977),
                7);

        long fontSize = android.support.v4.media.session.c_2.L(14);
        long lineHeight = android.support.v4.media.session.c_2.L(20);
        long letterSpacing = android.support.v4.media.session.c_2.K(0.5);
        i0_2 spanStyle = new i0_2(0L, fontSize, Medium, r_2.c,
                letterSpacing, 0, lineHeight, 16645977);

        // defaultTextStyle repeats the arguments of the theme's twelfth style (12 over 16, Medium,
        // r_2.c, spacing L(1)) as a separate instance.
        defaultTextStyle = new i0_2(0L, android.support.v4.media.session.c_2.L(12),
                Medium, r_2.c, android.support.v4.media.session.c_2.L(1), 0,
                android.support.v4.media.session.c_2.L(16), 16645977);
    }
}
