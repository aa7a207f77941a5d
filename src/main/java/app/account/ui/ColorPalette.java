/*
 * Shared color constants: each colorN is d1.o_2.c applied to a fixed long and is computed once,
 * when the class is initialised.
 */
package app.account.ui;

import app.ui4.ThemeColors;

public abstract class ColorPalette {

	public static final int none = 0;

	public static final long color1 = d1.o_2.c(4278717449L);
	public static final long color2 = d1.o_2.c(4279046672L);
	public static final long color3 = d1.o_2.c(4288655527L);
	public static final long color4 = d1.o_2.c(4291416781L);
	public static final long color5 = d1.o_2.c(4287338899L);
	public static final long color6 = d1.o_2.c(4286483845L);
	public static final long color7 = d1.o_2.c(4285430644L);
	public static final long color8 = d1.o_2.c(4294924895L);
	public static final long color9 = d1.o_2.c(4294947763L);
	public static final long color10 = d1.o_2.c(4294937226L);
	public static final long color11 = d1.o_2.c(4294112755L);
	public static final long color12 = d1.o_2.c(4278653452L);

	/**
	 * These read ThemeColors.primary and secondary once, at class initialisation, and keep those
	 * long values afterwards.
	 */
	public static final long themePrimary = ThemeColors.primary;
	public static final long themeSecondary = ThemeColors.secondary;
}
