package app.home.state;

public abstract class HoleStyles {
    public static final int NO_OFFSET = 0;
    public static final int ZERO_PADDING = 0;
    public static final int NONE_INDEX;
    public static final int DEFAULT_INDEX = 0;
    /**
     * The three transitions differ only in the index given to HoleContent: 0 for idle, 1 for
     * active and 2 for focus.
     */
    public static final s0.c_2 IDLE_TRANSITION;
    public static final s0.c_2 ACTIVE_TRANSITION;
    public static final s0.c_2 FOCUS_TRANSITION;
    public static final HoleSize LARGE_HOLE;
    public static final HoleSize SMALL_HOLE;

    static {
        NONE_INDEX = 0;
        HoleContent idleContent = new HoleContent(0);
        IDLE_TRANSITION = new s0.c_2(-1758135662, idleContent, false);
        HoleContent activeContent = new HoleContent(1);
        ACTIVE_TRANSITION = new s0.c_2(-1916356388, activeContent, false);
        HoleContent focusContent = new HoleContent(2);
        FOCUS_TRANSITION = new s0.c_2(839762335, focusContent, false);
        // Both sizes are close to 16:9 (1220/686 ≈ 1.78, 410/230 ≈ 1.78), and only the large one
        // carries the logo.
        LARGE_HOLE = new HoleSize(1220, 686, true);
        SMALL_HOLE = new HoleSize(410, 230, false);
    }
}
