/*
 * Zero constants for padding and elevation, plus one shared s0.c_2 built around a
 * ScreenContent(5).
 */
package app.search;

import app.catalog.ScreenContent;

public abstract class SearchDefaults {
    public static final int NO_PADDING = 0;
    public static final int NO_ELEVATION = 0;
    public static final s0.c_2 defaultCache = new s0.c_2(1872558518, new ScreenContent(5), false);
}
