/*
 * q8.a_2 subclass carrying an integer status code.
 */
package app.http;

public final class HttpStatusBody extends q8.a_2 {
   public final int statusCode;

   public HttpStatusBody(int statusCode) {
      this.statusCode = statusCode;
   }
}
