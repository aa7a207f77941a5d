/*
 * Buffers filtered telemetry events in memory and writes them in batches to a newline-delimited
 * file through one single-threaded scheduled executor. record passes each event through
 * EventSanitizer, appends it to two bounded queues, then flushes at once for update-related
 * actions or arms a single delayed flush. purgeStore runs its work on that same executor, and
 * readStored first waits briefly for a flush there before reading.
 */
package app.telemetry

import android.content.Context
import android.util.Log
import com.dorvivik.core.common.telemetry.EtvLogEvent
import com.google.gson.Gson
import app.boot.ShutdownThreadFactory
import java.io.File
import java.util.ArrayDeque
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class EventQueue(private val context: Context, private val gson: Gson) {

    val store = lazy {
        // The trim callback logs how many entries the store dropped, clamped to zero or more, and
        // ignores any failure while logging.
        LogFileStore(File(context.filesDir, "etv_eventos.ndjson"), gson, { Log.w(TAG, it) }) { descartadas ->
            runCatching { Telemetry.logAction("telemetria:cola_recortada:" + descartadas.coerceAtLeast(0)) }
        }
    }

    internal val executor = lazy { Executors.newSingleThreadScheduledExecutor(ShutdownThreadFactory(4)) }

    private val pending = ArrayDeque<EtvLogEvent>()
    @Volatile
    private var flushScheduled = false

    val recent = ArrayDeque<EtvLogEvent>()

    fun record(event: EtvLogEvent) {
        val clean = EventSanitizer.sanitize(event)
        if (clean == null) {
            Log.w(TAG, "evento '${event.kind}' DESCARTADO por el filtro (no sale del aparato)")
            return
        }
        synchronized(pending) {
            pending.addLast(clean)
            // Oldest entries are dropped past the cap, so at most 500 events wait to be written.
            while (pending.size > QUEUE_CAP) pending.removeFirst()
        }
        synchronized(recent) {
            recent.addLast(clean)
            while (recent.size > RECENT_CAP) recent.removeFirst()
        }
        if (clean.kind == KIND_ACTION) {
            val name = clean.fields["name"] as? String

            if (name != null && (Telemetry.isUpdateAction(name, clean.kind) ||
                    name.startsWith("recuperacion:actualizacion"))
            ) {

                // Update-related actions skip the delay; if the executor rejects the task, the
                // normal delayed path is used instead.
                if (runCatching { executor.value.execute { flushPending() } }.isFailure) {
                    scheduleFlush()
                }
                return
            }
        }
        scheduleFlush()
    }

    private fun scheduleFlush() {
        // The flag keeps one delayed flush armed at a time, and it is cleared if scheduling throws
        // so a later record can try again.
        if (flushScheduled) return
        flushScheduled = true
        val accepted = runCatching {
            executor.value.schedule({ flushPending() }, FLUSH_DELAY_SECONDS, TimeUnit.SECONDS)
        }.isSuccess
        if (!accepted) flushScheduled = false
    }

    fun flushPending() {
        // Cleared before draining, so events recorded during the write arm a new flush.
        flushScheduled = false
        val batch = synchronized(pending) {
            if (pending.isEmpty()) return
            // Copying and clearing under the lock lets the file write run without holding it.
            ArrayList(pending).also { pending.clear() }
        }
        runCatching { store.value.writeEntries(batch) }
            .onFailure { Log.w(TAG, "no se pudo escribir la cola: ${it.message}") }
    }

    fun purgeStore(days: Int) {
        if (days <= 0) return
        runCatching {
            executor.value.submit { runCatching { store.value.purge(days) } }
                .get(PURGE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }.onFailure { Log.w(TAG, "no se pudo limpiar la cola: ${it.message}") }
    }

    fun readStored(maxBatchItems: Int): List<EtvLogEvent> {
        runCatching {
            // Any timeout or failure is ignored, so the read goes ahead even if the flush has not
            // finished within two seconds.
            executor.value.submit { flushPending() }.get(READ_FLUSH_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        }
        return runCatching { store.value.readEvents(maxBatchItems) }.getOrDefault(emptyList())
    }

    private companion object {
        const val TAG = "ETV_LOGS"
        const val QUEUE_CAP = 500
        const val RECENT_CAP = 200
        const val FLUSH_DELAY_SECONDS = 10L
        const val PURGE_TIMEOUT_SECONDS = 5L
        const val READ_FLUSH_TIMEOUT_SECONDS = 2L
        const val KIND_ACTION = "action"
    }
}
