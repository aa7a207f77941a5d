/*
 * Value object wrapping one ControlFocus; equality compares the wrapped button by reference and
 * hashCode delegates to it, so button must be non-null before hashing.
 */
package app.player;

public final class FocusAction {
    public final ControlFocus button;

    public FocusAction(ControlFocus button) {
        this.button = button;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FocusAction)) return false;
        FocusAction that = (FocusAction) other;
        return button == that.button;
    }

    @Override
    public int hashCode() {
        return button.hashCode();
    }

    @Override
    public String toString() {
        return "Enfocar(boton=" + button + ")";
    }
}
