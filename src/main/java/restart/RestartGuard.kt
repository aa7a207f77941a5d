package restart

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/** Runs a restart to its end even when the screen that asked for it goes away. */
object RestartGuard {
    suspend fun ejecutar(block: suspend () -> Unit) = withContext(NonCancellable) { block() }
}
