/*
 * Suspending extension that calls the receiver with no arguments and returns the result's estado.
 */
package app.update

suspend fun StartWithTrue.CheckStateCoroutine() = invoke().estado
