/*
 * Immutable value holding a width, a height and a logo flag, compared and hashed field by field.
 */
package app.home.state;

public final class HoleSize {
    public final int width;
    public final int height;
    public final boolean withLogo;

    public HoleSize(int width, int height, boolean withLogo) {
        this.width = width;
        this.height = height;
        this.withLogo = withLogo;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof HoleSize) {
                HoleSize size = (HoleSize) other;
                if (width == size.width && height == size.height && withLogo == size.withLogo) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as (width·31 + height)·31 + Boolean.hashCode(withLogo); for 1220,
        // 686 and true that is (37820 + 686)·31 + 1231 = 1194917.
        int result = Integer.hashCode(width) * 31;
        int combined = (result + Integer.hashCode(this.height)) * 31;
        return Boolean.hashCode(withLogo) + combined;
    }

    @Override
    public final String toString() {
        // The label uses Spanish field names, for example Hueco(ancho=410, alto=230,
        // conLogo=false).
        return new StringBuilder("Hueco(ancho=").append(width).append(", alto=").append(height).append(", conLogo=").append(withLogo).append(")").toString();
    }
}
