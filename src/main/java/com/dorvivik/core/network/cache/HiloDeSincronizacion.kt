package com.dorvivik.core.network.cache

import android.os.Process
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * Un único hilo de fondo, de prioridad mínima, en el que se ejecuta la
 * sincronización.
 */
object HiloDeSincronizacion {
    const val NOMBRE = "etv-sincronizacion"

    /**
     * A single thread, so sync work sent to this dispatcher runs one task at a time, in submission
     * order.
     */
    val dispatcher: CoroutineDispatcher = Executors.newSingleThreadExecutor { runnable ->
        newThread(runnable)
    }.asCoroutineDispatcher()

    /**
     * Baja la prioridad del hilo a la de fondo antes de ejecutar el trabajo.
     */
    private fun runWithPriority(runnable: Runnable) {
        // Si el sistema no deja cambiar la prioridad, el trabajo se ejecuta igual.
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        } catch (t: Throwable) {
        }
        runnable.run()
    }

    fun newThread(runnable: Runnable): Thread {
        // setThreadPriority applies to the calling thread, so the Android background priority has
        // to be set from inside the new thread.
        return Thread({ runWithPriority(runnable) }, NOMBRE).apply {
            priority = Thread.MIN_PRIORITY
            // As a daemon, this thread never keeps the process alive by itself.
            isDaemon = true
        }
    }
}
