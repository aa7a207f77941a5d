/*
 * Subclass of q8.a_2 that adds no members.
 */
package app.http;

public final class EmptyResponseBody extends q8.a_2 {
}
