/*
 * Value object for a target time in ms. Two requests are equal only when targetMs matches, and
 * hashCode uses that field too, so equal requests hash alike.
 */
package app.player;

public final class StopRequest {
   public final long targetMs;

   public StopRequest(long targetMs) {
      this.targetMs = targetMs;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof StopRequest)) {
         return false;
      } else {
         StopRequest request = (StopRequest) other;
         return this.targetMs == request.targetMs;
      }
   }

   @Override
   public final int hashCode() {
      return Long.hashCode(this.targetMs);
   }

   @Override
   public final String toString() {
      long target = this.targetMs;
      // For targetMs 1500 this prints Parar(destinoMs=1500).
      StringBuilder builder = new StringBuilder("Parar(destinoMs=");
      builder.append(target);
      builder.append(")");
      return builder.toString();
   }
}
