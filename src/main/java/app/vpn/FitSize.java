/*
 * An immutable width and height pair with getters, value equality over both fields and a
 * Spanish-labelled text form.
 */
package app.vpn;

public final class FitSize {
  public final int width;
  public final int height;

  public FitSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public final int getHeight() {
    return this.height;
  }

  public final int getWidth() {
    return this.width;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FitSize)) {
      return false;
    }
    FitSize fitSize = (FitSize) obj;
    if (this.width != fitSize.width) {
      return false;
    }
    return this.height == fitSize.height;
  }

  @Override
  public final int hashCode() {
    // Computes 31 × width + height. For example, (2, 3) hashes to 2 × 31 + 3 = 65, while (3, 2)
    // gives 95, so swapped sizes hash differently.
    return Integer.hashCode(this.height) + (Integer.hashCode(this.width) * 31);
  }

  @Override
  public final String toString() {
    return "Encaje(ancho=" + this.width + ", alto=" + this.height + ")";
  }
}
