package app.pinlock;

/**
 * Holds a failure count and a wait value, and equals and hashCode cover both fields.
 */
public final class PinAttempts {
    public final int failures;
    public final long waitMs;

    public PinAttempts(int failures, long waitMs) {
        this.failures = failures;
        this.waitMs = waitMs;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PinAttempts)) {
            return false;
        }
        PinAttempts pinAttempts = (PinAttempts) obj;
        if (this.failures != pinAttempts.failures) {
            return false;
        }
        return this.waitMs == pinAttempts.waitMs;
    }

    public final int hashCode() {
        // The hash is 31 * failures + waitMs hash. For example, failures 2 and waitMs 0 give 62.
        return Long.hashCode(this.waitMs) + (Integer.hashCode(this.failures) * 31);
    }

    public final String toString() {
        return android.support.v4.media.session.a_2.k(this.waitMs, this.failures, "IntentosDelPin(fallos=", ", esperaHastaMs=").append(")").toString();
    }

    /**
     * Starts with no failures and zero wait.
     */
    public PinAttempts() {
        this(0, 0);
    }
}
