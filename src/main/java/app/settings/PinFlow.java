/*
 * A settings page that carries one PinMode. Two pages are equal when they hold the same PinMode
 * instance, compared with ==, and the hash is the mode's own hash, so flow must be non-null.
 */
package app.settings;

public final class PinFlow implements SettingsPage {
    public final PinMode flow;

    public PinFlow(PinMode flujo) {
        this.flow = flujo;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PinFlow)) {
            return false;
        }
        PinFlow other = (PinFlow) o;
        return this.flow == other.flow;
    }

    @Override
    public final int hashCode() {
        return this.flow.hashCode();
    }

    @Override
    public final String toString() {
        return "Pin(flujo=" + this.flow + ")";
    }
}
