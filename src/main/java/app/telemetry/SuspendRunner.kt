package app.telemetry

import kotlinx.coroutines.sync.Mutex

internal class SuspendRunner {

    private val mutex = Mutex()

    // Runs the block only when no other run is in progress; otherwise returns null.
    suspend fun <T> runExclusive(block: suspend () -> T): T? {
        if (!mutex.tryLock(null)) return null
        try {
            return block()
        } finally {
            // Runs in finally so a block that throws or is cancelled still reaches this, and later
            // calls do not keep returning null.
            mutex.unlock(null)
        }
    }
}
