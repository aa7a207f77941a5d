/*
 * Shared single instance implementing BackdropDoWorkContinuation, with no members of its own.
 */
package u4;

public final class ComprobadorApk implements BackdropDoWorkContinuation {

    public static final ComprobadorApk INSTANCE = new ComprobadorApk();
}
