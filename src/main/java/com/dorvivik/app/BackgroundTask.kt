/*
 * Runs one of several suspendable jobs chosen by the integer kind, casting the untyped first and
 * second slots to whatever that job needs. Most kinds hand off to a view model or database, while
 * the cleanup and panel-check helpers catch every Throwable so a failing step gives Unit or false
 * instead of throwing.
 */
package com.dorvivik.app

import com.dorvivik.feature.epg.LiveTvViewModel
import com.dorvivik.feature.player.PlayerViewModel
import com.dorvivik.feature.splash.InitialLoadViewModel
import androidx.room.RoomDatabase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import app.livetv.LiveCategory
import media.PlaybackRequest
import app.player.PlayerUiState
import app.layout.LoadRequest
import tunnel.TunnelMonitor

class BackgroundTask(
    private val kind: Int,
    private var first: Any? = null,
    private var second: Any? = null,
) {
    /**
     * Any kind other than 0 through 6 falls to the panel check, and a slot holding the wrong type
     * fails with a ClassCastException at its cast.
     */
    suspend fun run(): Any? =
        when (kind) {
            // Kind 0 reads only second, so first is ignored.
            0 -> runAccountCleanup(second as AccountCleanupWorker)
            1 -> runFlowEmit(
                first as FlowCollector<Any?>,
                second as Ref.ObjectRef<Any?>,
            )
            2 -> withContext(
                Dispatchers.IO,
                androidx.lifecycle.k0_2(
                    first as LiveTvViewModel,
                    second as LiveCategory,
                    null,
                    12,
                ) as suspend CoroutineScope.() -> Any?,
            )
            // Kind 3 asks the database in first for a connection that is not read-only and passes
            // it a block built from the same database and the suspend function in second.
            3 -> (first as RoomDatabase).useConnection(
                false,
                i4.c_2(
                    first as RoomDatabase,
                    null,
                    second as suspend () -> Any?,
                    0,
                ) as suspend (Any?) -> Any?,
            )
            // Kinds 4 to 6 call straight into the view model in first with the typed request held
            // in second.
            4 -> (first as PlayerViewModel).elTituloContesta(second as PlayerUiState)
            5 -> (first as PlayerViewModel).sePuedeVerOtraVez(second as PlaybackRequest)
            6 -> (first as InitialLoadViewModel).seHaArreglado(second as LoadRequest)
            else -> runPanelCheck(second as TunnelMonitor)
        }

    // Each step runs on its own; a failure in the first does not skip the second.
    private suspend fun runAccountCleanup(worker: AccountCleanupWorker): Any {
        try {
            worker.sessionTokenProvider.clearSession()
        } catch (e: Throwable) {
        }
        try {
            worker.deviceIdentityProvider.clearDeviceKey()
        } catch (e: Throwable) {
        }
        return Unit
    }

    private suspend fun runFlowEmit(
        collector: FlowCollector<Any?>,
        ref: Ref.ObjectRef<Any?>,
    ): Any {
        val value = ref.element
        // The placeholder object stands for a null value.
        collector.emit(if (value === e9.c_2.b) null else value)
        // Clearing the reference after the emit releases the held value once it has been
        // delivered.
        ref.element = null
        return Unit
    }

    private suspend fun runPanelCheck(monitor: TunnelMonitor): Any =
        try {
            monitor.tunnelCheck.panelResponde()
        } catch (e: Throwable) {
            // Any exception from the panel call reports false, the same answer as a panel that
            // does not respond.
            false
        }
}
