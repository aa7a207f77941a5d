/*
 * Positive pixel size whose equality, hash and text form depend only on the pixel count.
 */
package app.dimension;

import size.Dimension;

/**
 * A px-based dimension; the value must be > 0.
 */
public final class PixelDimension extends Dimension {
    public final int pixels;

    public PixelDimension(int pixels) {
        super();

        this.pixels = pixels;

        // The check comes after assignment, so zero or negative input such as 0 throws and no
        // instance is produced.
        if (this.pixels <= 0) {
            throw new IllegalArgumentException("px must be > 0.");
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PixelDimension)) return false;
        PixelDimension dimension = (PixelDimension) other;
        return this.pixels == dimension.pixels;
    }

    @Override
    public int hashCode() {
        // The hash is the count itself, so 16 hashes to 16, which stays consistent with equals.
        return this.pixels;
    }

    @Override
    public String toString() {
        return String.valueOf(this.pixels);
    }
}
