/*
 * Stateless action value used through INSTANCE; any ToggleFormat equals any other, and the
 * constant hashCode keeps that consistent.
 */
package app.player;

public final class ToggleFormat {
    public static final ToggleFormat INSTANCE = new ToggleFormat();

    @Override
    public String toString() {
        return "AlternarFormato";
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ToggleFormat;
    }

    @Override
    public int hashCode() {
        return 816151171;
    }
}
