/*
 * A singleton UpdateController value that prints as Aviso. equals treats any AvisoValue as equal,
 * and hashCode returns one fixed constant, so the two stay consistent.
 */
package app.ui2;

public final class AvisoValue extends UpdateController {

    public static final AvisoValue INSTANCE = new AvisoValue();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AvisoValue)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return -203565296;
    }

    @Override
    public final String toString() {
        return "Aviso";
    }
}
