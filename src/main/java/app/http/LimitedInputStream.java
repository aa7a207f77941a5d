/*
 * Passes reads, skip and close straight to the wrapped stream. Only what available() reports
 * differs: 1073741824 (2^30) from the start, and 0 once any read method returns -1.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;

public final class LimitedInputStream extends InputStream {
   public int available;
   public final InputStream wrapped;

   public LimitedInputStream(InputStream wrapped) {
      this.wrapped = wrapped;
      // Not a byte count: it does not shrink as bytes are read, and only a read that reaches end
      // of stream changes it.
      this.available = 1073741824;
   }

   @Override
   public final int available() {
      return this.available;
   }

   @Override
   public final void close() throws IOException {
      this.wrapped.close();
   }

   @Override
   public final int read() throws IOException {
      int result = this.wrapped.read();
      if (result == -1) {
         this.available = 0;
      }

      return result;
   }

   @Override
   public final long skip(long count) throws IOException {
      return this.wrapped.skip(count);
   }

   @Override
   public final int read(byte[] buffer) throws IOException {
      int result = this.wrapped.read(buffer);
      if (result == -1) {
         this.available = 0;
      }

      return result;
   }

   @Override
   public final int read(byte[] buffer, int offset, int length) throws IOException {
      // From here on, offset holds the byte count or -1, not the start position.
      offset = this.wrapped.read(buffer, offset, length);
      if (offset == -1) {
         this.available = 0;
      }

      return offset;
   }
}
