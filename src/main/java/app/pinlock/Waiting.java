/*
 * Immutable result carrying a seconds count; equality and hashing depend only on seconds, so new
 * Waiting(30) equals any other Waiting(30).
 */
package app.pinlock;

public final class Waiting implements PinResult {
    public final int seconds;

    public Waiting(int seconds) {
        this.seconds = seconds;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Waiting)) {
            return false;
        }
        Waiting waiting = (Waiting) obj;
        return this.seconds == waiting.seconds;
    }

    public final int hashCode() {
        return Integer.hashCode(this.seconds);
    }

    public final String toString() {
        // Spanish label, for example seconds 30 prints Espera(segundos=30).
        return "Espera(segundos=" + this.seconds + ")";
    }
}
