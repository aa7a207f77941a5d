/*
 * Detects when the main thread stops handling messages. A daemon thread posts a counter increment
 * to the main looper every five seconds and checks whether the counter moved. The first stalled
 * check sends one report with the main thread's stack. When the counter moves again, a second
 * report gives the total blocked time. Both go through Telemetry.logAnr with the last pending item
 * and the foreground state.
 */
package app.telemetry

import android.os.Handler
import android.os.Looper
import app.retry.FlowWaiter
import java.util.concurrent.atomic.AtomicInteger

internal object HangWatchdog {

    private const val SLOT_CAP = 25

    private const val WATCHDOG_TICK_MS = 5_000L

    @Volatile
    private var started = false

    @JvmField
    val counter = AtomicInteger(0)

    fun startWatchdog() {
        // Once started is set, later calls return at once.
        if (started) return
        started = true
        val main = Handler(Looper.getMainLooper())
        val mainThread: Thread = Looper.getMainLooper().thread
        // Posts a tick to the main looper and reports when the ticks stop being processed.
        val watcher = Thread({
            var blockedMs = 0L
            while (true) {
                val seen = counter.get()
                main.post { counter.incrementAndGet() }
                try {
                    Thread.sleep(WATCHDOG_TICK_MS)
                } catch (e: InterruptedException) {
                    break
                }
                if (counter.get() == seen) {
                    blockedMs += WATCHDOG_TICK_MS
                    // Only the first stalled tick reports, so a block spanning four ticks gives
                    // one "sin responder" report at 5000 ms and one "recuperado" report at 20000
                    // ms.
                    if (blockedMs == WATCHDOG_TICK_MS) reportHang(mainThread, blockedMs, recovered = false)
                } else if (blockedMs > 0L) {
                    reportHang(mainThread, blockedMs, recovered = true)
                    blockedMs = 0L
                }
            }
        }, "etv-vigilante")
        watcher.isDaemon = true
        watcher.start()
    }

    private fun reportHang(mainThread: Thread, blockMs: Long, recovered: Boolean) {
        runCatching {
            Telemetry.logAnr(
                threadStack = if (recovered) null else captureStack(mainThread),
                status = if (recovered) "recuperado" else "sin responder",
                lastMessage = synchronized(PendingItems.INSTANCE) {
                    PendingItems.items.lastOrNull() ?: "reposo"
                },
                blockMs = blockMs,
                foreground = if (FlowWaiter.stateFlow.value) "delante" else "fondo",
            )
        }
    }

    private fun captureStack(thread: Thread): String =
        runCatching {
            thread.stackTrace
                .map { "\tat $it" }
                .truncateTrace()
                .joinToString("\n")
        }.getOrDefault("")

    /**
     * Keeps up to 25 leading and 25 trailing frames plus a marker counting the omitted ones. It
     * then shrinks whichever side has more spare lines, never below 10 head or 1 tail, until the
     * text fits 3900 characters. For example, 80 frames give 25 + marker + 25 with 30 omitted.
     */
    private fun List<String>.truncateTrace(): List<String> {
        if (isEmpty()) return this
        var head = take(SLOT_CAP)
        var tail = drop(SLOT_CAP).takeLast(SLOT_CAP)
        // For short traces the last frame is moved into the tail, so the shrink loop keeps the
        // final frame while trimming the head.
        if (tail.isEmpty() && head.size > 10) {
            tail = listOf(head.last())
            head = head.dropLast(1)
        }
        fun build(): List<String> {
            val omitted = this.size - head.size - tail.size
            val headPart = if (omitted > 0) head + "\t… $omitted líneas …" else head
            return headPart + tail
        }
        var result = build()
        while (result.sumOf { it.length + 1 } > 3900 && (head.size > 10 || tail.size > 1)) {
            if (head.size - 10 >= tail.size - 1) head = head.dropLast(1) else tail = tail.drop(1)
            result = build()
        }
        return result
    }
}
