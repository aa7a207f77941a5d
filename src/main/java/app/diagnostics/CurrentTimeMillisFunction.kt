/*
 * Exposes the system wall-clock time in milliseconds as a callable function object.
 */
package app.diagnostics

object CurrentTimeMillisFunction : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
