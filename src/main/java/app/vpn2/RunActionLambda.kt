/*
 * Adapts a plain callback to a suspending scope block; the scope is ignored.
 */
package app.vpn2

import kotlinx.coroutines.CoroutineScope

internal class RunActionLambda(private val action: () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope): Unit = action()
}
