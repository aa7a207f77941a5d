/*
 * Response body whose source() builds its stream once from fileSystem.n(metadata) through a.a_2.l
 * and then returns that same object. close() marks the body closed and passes the stream and the
 * extra resource to w5.e_2.a. Both methods are synchronized on the body, so a source() call racing
 * close() either gets the stream before close() runs or throws IllegalStateException.
 */
package app.http;

import ga.a0_2;
import ga.d0_2;

import java.io.Closeable;

public final class FileResponseBody extends ResponseBodyBase {
   public d0_2 bufferedSource;
   public boolean closed;
   public final a0_2 metadata;
   public final ga.p_2 fileSystem;
   public final String path;
   public final Closeable resource;

   public FileResponseBody(a0_2 metadata, ga.p_2 fileSystem, String path, Closeable resource) {
      this.metadata = metadata;
      this.fileSystem = fileSystem;
      this.path = path;
      this.resource = resource;
   }

   @Override
   public final q8.a_2 contentType() {
      // No content type is reported.
      return null;
   }

   @Override
   public final synchronized void close() {
      // Set first, so source() throws from here on, even if the cleanup below fails.
      this.closed = true;
      d0_2 openSource = this.bufferedSource;
      if (openSource != null) {
         w5.e_2.a(openSource);
      }

      Closeable openResource = this.resource;
      if (openResource != null) {
         w5.e_2.a(openResource);
      }

   }

   @Override
   public final synchronized ga.k_2 source() {
      if (this.closed) {
         throw new IllegalStateException("closed");
      } else {
         // A stream built by an earlier call is reused rather than built again.
         d0_2 openSource = this.bufferedSource;
         if (openSource != null) {
            return openSource;
         } else {
            openSource = a.a_2.l(this.fileSystem.n(this.metadata));
            this.bufferedSource = openSource;
            return openSource;
         }
      }
   }
}
