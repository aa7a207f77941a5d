/*
 * Suspending extension that calls the receiver with false and returns the result's estado.
 */
package app.update

suspend fun TestChannelLambda.ForcedCheckStateCoroutine() = invoke(false).estado
