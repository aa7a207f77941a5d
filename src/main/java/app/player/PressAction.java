/*
 * Value object wrapping one ControlFocus for a press; equality compares the wrapped button by
 * reference and hashCode delegates to it, so button must be non-null before hashing.
 */
package app.player;

public final class PressAction {
    public final ControlFocus button;

    public PressAction(ControlFocus button) {
        this.button = button;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PressAction)) return false;
        PressAction that = (PressAction) other;
        return button == that.button;
    }

    @Override
    public int hashCode() {
        return button.hashCode();
    }

    @Override
    public String toString() {
        return "Pulsar(boton=" + button + ")";
    }
}
