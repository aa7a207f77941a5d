/*
 * Immutable pair of a failure count and a lockedUntil long. equals compares both fields, so two
 * instances with the same failures but different lockedUntil values are unequal. The no-argument
 * constructor gives the zero state.
 */
package app.pinlock;

public final class PinAttempts {
    public final int failures;
    public final long lockedUntil;

    public PinAttempts(int failures, long lockedUntil) {
        this.failures = failures;
        this.lockedUntil = lockedUntil;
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
        return this.lockedUntil == pinAttempts.lockedUntil;
    }

    public final int hashCode() {
        // The hash is 31 * failures + lockedUntil hash. For example, failures 2 and lockedUntil 0 give 62.
        return Long.hashCode(this.lockedUntil) + (Integer.hashCode(this.failures) * 31);
    }

    public final String toString() {
        return "IntentosDelPin(fallos=" + this.failures + ", esperaHastaMs=" + this.lockedUntil + ")";
    }

    /**
     * Starts from zero failures and lockedUntil 0, so it is equal to new PinAttempts(0, 0).
     */
    public PinAttempts() {
        this(0, 0);
    }
}
