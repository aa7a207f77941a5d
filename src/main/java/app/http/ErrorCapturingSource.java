/*
 * Wraps a source and stores the exception a read throws in lastError before rethrowing it
 * unchanged. A later successful read leaves the stored error in place.
 */
package app.http;

import ga.i_2;
import ga.j0_2;
import ga.r_2;

public final class ErrorCapturingSource extends r_2 {
   public Exception lastError;

   public ErrorCapturingSource(j0_2 delegate) {
      super(delegate);
   }

   @Override
   public final long read(i_2 sink, long byteCount) {
      try {
         byteCount = super.read(sink, byteCount);
      } catch (Exception e) {
         this.lastError = e;
         throw e;
      }

      return byteCount;
   }
}
