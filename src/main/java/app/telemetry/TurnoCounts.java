/*
 * Immutable value holding five counts: tunnel on and off, network on and off, and others. Equality
 * compares all five fields, hashCode folds them together with the multiply-by-31 scheme, and
 * toString prints them under Spanish labels, so two instances with equal counts behave as the same
 * key in hashed collections.
 */
package app.telemetry;

/** Recuentos por dimensión: túnel y red encendidos/apagados, y otros. */
public final class TurnoCounts {
    public final int tunnelOn;
    public final int tunnelOff;
    public final int networkOn;
    public final int networkOff;
    public final int others;

    public TurnoCounts(int tunnelOn, int tunnelOff, int networkOn, int networkOff, int others) {
        this.tunnelOn = tunnelOn;
        this.tunnelOff = tunnelOff;
        this.networkOn = networkOn;
        this.networkOff = networkOff;
        this.others = others;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check also rejects null, returning false.
        if (!(o instanceof TurnoCounts)) return false;
        TurnoCounts other = (TurnoCounts) o;
        if (tunnelOn != other.tunnelOn) return false;
        if (tunnelOff != other.tunnelOff) return false;
        if (networkOn != other.networkOn) return false;
        if (networkOff != other.networkOff) return false;
        if (others != other.others) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step adds the next field and multiplies by 31, giving
        // ((((tunnelOn*31+tunnelOff)*31+networkOn)*31+networkOff)*31)+others; for counts 1,0,0,0,0
        // that is 31^4 = 923521. Large counts wrap around silently in int arithmetic.
        int result = Integer.hashCode(tunnelOn) * 31;
        result = (result + Integer.hashCode(tunnelOff)) * 31;
        result = (result + Integer.hashCode(networkOn)) * 31;
        result = (result + Integer.hashCode(networkOff)) * 31;
        return Integer.hashCode(others) + result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Turnos(");
        sb.append("tunelEncendida=").append(tunnelOn).append(", ");
        sb.append("tunelApagada=").append(tunnelOff).append(", ");
        sb.append("redEncendida=").append(networkOn).append(", ");
        sb.append("redApagada=").append(networkOff).append(", ");
        sb.append("otros=").append(others);
        sb.append(")");
        return sb.toString();
    }
}
