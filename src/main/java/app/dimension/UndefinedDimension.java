/*
 * Dimension with no value, shared through the UNDEFINED instance and printed as a fixed label.
 */
package app.dimension;

import size.Dimension;

/**
 * An undefined dimension.
 */
public final class UndefinedDimension extends Dimension {
    public static final UndefinedDimension UNDEFINED = new UndefinedDimension();

    @Override
    public String toString() {
        return "Dimension.Undefined";
    }
}
