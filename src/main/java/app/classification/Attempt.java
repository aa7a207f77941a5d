/*
 * Records an attempt time in milliseconds and a count of consecutive failures, compared by value.
 */
package app.classification;

public final class Attempt {
    public final int consecutiveFailures;
    public final long lastAttemptMs;

    /**
     * Takes the time first and the count second, which is the reverse of the field declarations.
     */
    public Attempt(long lastAttemptMs, int consecutiveFailures) {
        this.lastAttemptMs = lastAttemptMs;
        this.consecutiveFailures = consecutiveFailures;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Attempt)) {
            return false;
        }
        Attempt attempt = (Attempt) obj;
        if (this.lastAttemptMs != attempt.lastAttemptMs) {
            return false;
        }
        return this.consecutiveFailures == attempt.consecutiveFailures;
    }

    public final int hashCode() {
        // lastAttemptMs 1000 with 2 failures gives 1000 * 31 + 2 = 31002, because Long.hashCode of
        // a small non-negative value is the value itself.
        return Integer.hashCode(this.consecutiveFailures) + (Long.hashCode(this.lastAttemptMs) * 31);
    }

    public final String toString() {
        return "Intento(ultimoIntentoMs=" + this.lastAttemptMs + ", fallosSeguidos=" + this.consecutiveFailures + ")";
    }
}
