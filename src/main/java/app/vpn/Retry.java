/*
 * An immutable triple of a ForecastScreens reason, a quiet period in milliseconds and an attempt
 * number. It has value equality over all three fields and a Spanish-labelled text form.
 */
package app.vpn;



public final class Retry {
  public final ForecastScreens reason;
  public final long quietMs;
  public final int attempt;

  public Retry(ForecastScreens reason, long quietMs, int attempt) {
    this.reason = reason;
    this.quietMs = quietMs;
    this.attempt = attempt;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Retry)) {
      return false;
    }
    Retry retry = (Retry) obj;
    // reason is compared with != by reference, not by equals.
    if (this.reason != retry.reason) {
      return false;
    }
    if (this.quietMs != retry.quietMs) {
      return false;
    }
    return this.attempt == retry.attempt;
  }

  @Override
  public final int hashCode() {
    // Computes 31 × (31 × hash(reason) + hash(quietMs)) + attempt. reason is dereferenced, so a
    // null reason makes hashCode throw NullPointerException.
    return Integer.hashCode(this.attempt)
        + (this.reason.hashCode() * 31 + Long.hashCode(this.quietMs)) * 31;
  }

  @Override
  public final String toString() {
    return "Rehacer(motivo="
        + this.reason
        + ", quietoMs="
        + this.quietMs
        + ", intento="
        + this.attempt
        + ")";
  }
}
