/*
 * Immutable snapshot of a seek view: mode, starting position, target, direction, speed and level.
 * copy builds a new instance that keeps mode, fromMs and forward, and takes target, speed and
 * level from either the source or the arguments according to mask bits. equals and hashCode cover
 * all six fields.
 */
package app.player;

public final class ViewState {
    public final SeekMode mode;
    public final long fromMs;
    public final long targetMs;
    public final boolean forward;
    public final int speed;
    public final int level;

    public ViewState(SeekMode mode, long fromMs, long targetMs, boolean forward, int speed, int level) {
        this.mode = mode;
        this.fromMs = fromMs;
        this.targetMs = targetMs;
        this.forward = forward;
        this.speed = speed;
        this.level = level;
    }

    // Set bits 4, 16 and 32 of mask keep the current target, speed and level.
    public static ViewState copy(ViewState viewState, long targetMs, int speed, int level, int mask) {
        // Example: copy(v, 0, 5, 3, 4) keeps v.targetMs and takes speed 5 and level 3; mask 52
        // returns a copy equal to v field for field.
        return new ViewState(
            viewState.mode,
            viewState.fromMs,
            (mask & 4) != 0 ? viewState.targetMs : targetMs,
            viewState.forward,
            (mask & 16) != 0 ? viewState.speed : speed,
            (mask & 32) != 0 ? viewState.level : level
        );
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ViewState)) return false;
        ViewState that = (ViewState) other;
        // mode is compared by reference.
        if (mode != that.mode) return false;
        if (fromMs != that.fromMs) return false;
        if (targetMs != that.targetMs) return false;
        if (forward != that.forward) return false;
        if (speed != that.speed) return false;
        return level == that.level;
    }

    @Override
    public int hashCode() {
        // mode must be non-null here, or hashCode throws.
        int result = mode.hashCode();
        result = result * 31 + Long.hashCode(fromMs);
        result = result * 31 + Long.hashCode(targetMs);
        result = result * 31 + Boolean.hashCode(forward);
        result = result * 31 + Integer.hashCode(speed);
        return result * 31 + Integer.hashCode(level);
    }

    @Override
    public String toString() {
        return "Vista(modo=" + mode + ", desdeMs=" + fromMs + ", destinoMs=" + targetMs + ", "
            + "adelante=" + forward + ", velocidad=" + speed + ", nivel=" + level + ")";
    }
}
