/*
 * An immutable pair of an elapsed time in milliseconds and an attempt count, with value equality
 * over both fields and a Spanish-labelled text form.
 */
package app.vpn;


public final class Abandoned {
  public final long elapsedMs;
  public final int attempts;

  public Abandoned(long elapsedMs, int attempts) {
    this.elapsedMs = elapsedMs;
    this.attempts = attempts;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Abandoned)) {
      return false;
    }
    Abandoned abandoned = (Abandoned) obj;
    if (this.elapsedMs != abandoned.elapsedMs) {
      return false;
    }
    return this.attempts == abandoned.attempts;
  }

  @Override
  public final int hashCode() {
    // Computes 31 × hash(elapsedMs) + hash(attempts), consistent with equals. For example, (0, 3)
    // hashes to 0 × 31 + 3 = 3.
    return Integer.hashCode(this.attempts) + (Long.hashCode(this.elapsedMs) * 31);
  }

  @Override
  public final String toString() {
    return "Abandonada(ms=" + this.elapsedMs + ", intentos=" + this.attempts + ")";
  }
}
