/*
 * Immutable result holding how many tries remain after a wrong entry; two instances are equal, and
 * hash alike, exactly when their remaining counts match.
 */
package app.pinlock;

public final class Incorrect implements PinResult {
    public final int remaining;

    public Incorrect(int remaining) {
        this.remaining = remaining;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Incorrect)) {
            return false;
        }
        Incorrect incorrect = (Incorrect) obj;
        return this.remaining == incorrect.remaining;
    }

    public final int hashCode() {
        return Integer.hashCode(this.remaining);
    }

    public final String toString() {
        // Prints with Spanish labels, for example remaining 3 gives Incorrecto(quedan=3).
        return "Incorrecto(quedan=" + this.remaining + ")";
    }
}
