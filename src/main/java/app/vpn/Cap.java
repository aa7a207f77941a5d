/*
 * An immutable pair of a quiet period in milliseconds and an attempt count, with value equality
 * over both fields and a Spanish-labelled text form.
 */
package app.vpn;


public final class Cap {
  public final long quietMs;
  public final int attempts;

  public Cap(long quietMs, int attempts) {
    this.quietMs = quietMs;
    this.attempts = attempts;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Cap)) {
      return false;
    }
    Cap cap = (Cap) obj;
    if (this.quietMs != cap.quietMs) {
      return false;
    }
    return this.attempts == cap.attempts;
  }

  @Override
  public final int hashCode() {
    // Computes 31 × hash(quietMs) + hash(attempts). For example, (1000, 2) gives 31000 + 2 =
    // 31002.
    return Integer.hashCode(this.attempts) + (Long.hashCode(this.quietMs) * 31);
  }

  @Override
  public final String toString() {
    return "Tope(quietoMs=" + this.quietMs + ", intentos=" + this.attempts + ")";
  }
}
