/*
 * Closeable base whose subclasses supply contentType() and source().
 */
package app.http;

import java.io.Closeable;

public abstract class ResponseBodyBase implements Closeable {
   public abstract q8.a_2 contentType();

   public abstract ga.k_2 source();
}
