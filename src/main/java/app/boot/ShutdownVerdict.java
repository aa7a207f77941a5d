/*
 * Immutable pair of a ShutdownOutcome and a seen flag. ShutdownChecks.NONE is the instance with
 * outcome NINGUNO and seen set to false.
 */
package app.boot;

public final class ShutdownVerdict {
    public final boolean seen;
    public final ShutdownOutcome verdict;

    public ShutdownVerdict(ShutdownOutcome shutdownOutcome, boolean seen) {
        this.verdict = shutdownOutcome;
        this.seen = seen;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShutdownVerdict)) {
            return false;
        }
        ShutdownVerdict shutdownVerdict = (ShutdownVerdict) obj;
        if (this.verdict != shutdownVerdict.verdict) {
            return false;
        }
        return this.seen == shutdownVerdict.seen;
    }

    public final int hashCode() {
        // Hash is 31 * verdict.hashCode() + hash(seen), matching the two fields that equals
        // compares.
        return Boolean.hashCode(this.seen) + (this.verdict.hashCode() * 31);
    }

    public final String toString() {
        return "Cierre(veredicto=" + this.verdict + ", aLaVista=" + this.seen + ")";
    }
}
