/*
 * Pairs a yes/no flag with a reason string and compares them by value.
 */
package app.classification;

public final class Decision {
    public final String reason;
    public final boolean shouldCompare;

    public Decision(boolean shouldCompare, String reason) {
        this.shouldCompare = shouldCompare;
        this.reason = reason;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Decision)) {
            return false;
        }
        Decision decision = (Decision) obj;
        // reason must be non-null, because both equals and hashCode call methods on it.
        return this.shouldCompare == decision.shouldCompare && this.reason.equals(decision.reason);
    }

    public final int hashCode() {
        // Boolean.hashCode is 1231 for true and 1237 for false. Flipping shouldCompare therefore
        // shifts the hash by 6 * 31 = 186.
        return this.reason.hashCode() + (Boolean.hashCode(this.shouldCompare) * 31);
    }

    public final String toString() {
        return "Decision(comparar=" + this.shouldCompare + ", motivo=" + this.reason + ")";
    }
}
