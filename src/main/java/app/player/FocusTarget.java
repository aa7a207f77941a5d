/*
 * Value pairing a TrackZone with a row index; two targets are equal when zone is the same
 * reference and row matches.
 */
package app.player;

public final class FocusTarget {
    public final TrackZone zone;
    public final int row;

    public FocusTarget(TrackZone zone, int row) {
        this.zone = zone;
        this.row = row;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FocusTarget)) return false;
        FocusTarget that = (FocusTarget) other;
        if (zone != that.zone) return false;
        return row == that.row;
    }

    @Override
    public int hashCode() {
        int result = zone.hashCode();
        // The zone's hash times 31 plus the row, e.g. a zone hashing to 10 with row 3 gives 313.
        return result * 31 + Integer.hashCode(row);
    }

    @Override
    public String toString() {
        return "Foco(zona=" + zone + ", fila=" + row + ")";
    }
}
