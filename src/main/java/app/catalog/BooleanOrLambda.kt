/*
 * Suspendable two-argument callback that returns the logical OR of its boolean inputs.
 */
package app.catalog

internal class BooleanOrLambda : suspend (Boolean, Boolean) -> Boolean {
    override suspend fun invoke(left: Boolean, right: Boolean): Boolean = left || right
}
