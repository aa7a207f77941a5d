/*
 * An immutable pair of an elapsed time in milliseconds and an attempt count, with value equality
 * over both fields and a Spanish-labelled text form.
 */
package app.vpn;


public final class Recovered {
  public final long elapsedMs;
  public final int attempts;

  public Recovered(long elapsedMs, int attempts) {
    this.elapsedMs = elapsedMs;
    this.attempts = attempts;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Recovered)) {
      return false;
    }
    Recovered recovered = (Recovered) obj;
    if (this.elapsedMs != recovered.elapsedMs) {
      return false;
    }
    return this.attempts == recovered.attempts;
  }

  @Override
  public final int hashCode() {
    // Computes 31 × hash(elapsedMs) + hash(attempts), consistent with equals. For example, (10, 1)
    // hashes to 311.
    return Integer.hashCode(this.attempts) + (Long.hashCode(this.elapsedMs) * 31);
  }

  @Override
  public final String toString() {
    return "Recuperada(ms=" + this.elapsedMs + ", intentos=" + this.attempts + ")";
  }
}
