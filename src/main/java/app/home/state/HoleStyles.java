/*
 * Holds zero constants for offset, padding and indexes, and two preset HoleSize values: 1220 by
 * 686 with the logo flag, and 410 by 230 without it.
 */
package app.home.state;

public abstract class HoleStyles {
    public static final int NO_OFFSET = 0;
    public static final int ZERO_PADDING = 0;
    public static final int NONE_INDEX;
    public static final int DEFAULT_INDEX = 0;
    public static final HoleSize LARGE_HOLE;
    public static final HoleSize SMALL_HOLE;

    static {
        NONE_INDEX = 0;
        LARGE_HOLE = new HoleSize(1220, 686, true);
        SMALL_HOLE = new HoleSize(410, 230, false);
    }
}
