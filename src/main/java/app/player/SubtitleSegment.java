/*
 * Immutable value of five floats with data-class style equals, hashCode and toString. equals
 * compares each field with Float.compare, so NaN equals NaN while 0.0f and -0.0f differ, and
 * Float.hashCode in hashCode agrees with that.
 */
package app.player;

public final class SubtitleSegment {
   public final float dot;
   public final float end;
   public final float mark;
   public final float padding;
   public final float start;

   /**
    * Parameters come in the order padding, start, end, mark, dot, not the order the fields are
    * declared in; positional callers must follow this order.
    */
   public SubtitleSegment(float padding, float start, float end, float mark, float dot) {
      this.padding = padding;
      this.start = start;
      this.end = end;
      this.mark = mark;
      this.dot = dot;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SubtitleSegment)) {
         return false;
      } else {
         SubtitleSegment segment = (SubtitleSegment) other;
         if (Float.compare(this.padding, segment.padding) != 0) {
            return false;
         } else if (Float.compare(this.start, segment.start) != 0) {
            return false;
         } else if (Float.compare(this.end, segment.end) != 0) {
            return false;
         } else if (Float.compare(this.mark, segment.mark) != 0) {
            return false;
         } else {
            return Float.compare(this.dot, segment.dot) == 0;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Computes padding*31^4 + start*31^3 + end*31^2 + mark*31 + dot over the Float.hashCode
      // values, wrapping on int overflow; all fields at 0.0f give 0.
      int hash = Float.hashCode(this.padding) * 31;
      int combined = (hash + Float.hashCode(this.start)) * 31;
      hash = (combined + Float.hashCode(this.end)) * 31;
      combined = (hash + Float.hashCode(this.mark)) * 31;
      return Float.hashCode(this.dot) + combined;
   }

   @Override
   public final String toString() {
      float padding = this.padding;
      float start = this.start;
      float end = this.end;
      float mark = this.mark;
      float dot = this.dot;
      // Prints Tramo(relleno=..., inicio=..., fin=..., raya=..., punto=...) in constructor order.
      StringBuilder builder = new StringBuilder("Tramo(relleno=");
      builder.append(padding);
      builder.append(", inicio=");
      builder.append(start);
      builder.append(", fin=");
      builder.append(end);
      builder.append(", raya=");
      builder.append(mark);
      builder.append(", punto=");
      builder.append(dot);
      builder.append(")");
      return builder.toString();
   }
}
