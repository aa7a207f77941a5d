package loading

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Runs one load at a time: a second request waits for the one running, then runs after it. */
class LoadGuard {
    private val mutex = Mutex()

    /** True while a load runs under the guard. */
    val isBusy: Boolean
        get() = mutex.isLocked

    suspend fun runExclusive(load: suspend () -> Unit) {
        mutex.withLock { load() }
    }
}
