/*
 * Runs a block on the IO dispatcher within the given scope and reports whether it finished in
 * time.
 */
package app.vpn2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

object TimeoutRunner {
    // Devuelve false si se agota el plazo.
    suspend fun runWithTimeout(scope: CoroutineScope, timeoutMillis: Long, block: () -> Any?): Boolean {
        val deferred = scope.async(Dispatchers.IO) { block() }
        return withTimeoutOrNull(timeoutMillis) {
            // Any exception from the block is rethrown here rather than turned into false.
            deferred.await()
            true
        } ?: false
    }
}
