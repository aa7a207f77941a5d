/*
 * Runs one of several startup and background tasks for MainActivity as a suspend lambda, picked by
 * the caso value given at construction. Several cases only refresh the activity's gate. Others
 * bring up the tunnel, run update checks, refresh weather, or restart the encrypted connection
 * when the network is blocked. Any value outside 0 to 10 runs the update check under
 * retryWithBackoff.
 */
package com.dorvivik.app

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import app.retry.AccountSource as ConnectionKind
import app.retry.FlowWaiter
import app.telemetry.Telemetry
import com.dorvivik.core.network.update.ModoDeActualizacion
import tunnel.TunnelMonitor
import vpn.VpnRepository

class MainActivityCoroutine(
    private val activity: MainActivity,
    completion: Continuation<Unit>?,
    private val caso: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (caso) {
            0 -> this.activity.gate.refresh()
            1 -> {
                FlowWaiter.awaitReady()
                try {
                    // The tunnel comes up for safe mode's update check. A failure is only logged
                    // under "arranque_templado".
                    activity.vpnRepository.connectTunnel("modo_seguro")
                } catch (e: Exception) {
                    Telemetry.logStartupError("arranque_templado", e)
                }
            }
            2 -> this.activity.gate.refresh()
            3 -> activity.runSafeModeUpdateCheck()
            4 -> try {
                // 900_000 ms is 15 minutes, the staleness limit given to the weather refresh.
                activity.weatherRepository.refreshIfStale(900_000L)
            } catch (_: Exception) {
                // Un fallo al refrescar el tiempo se ignora.
            }
            5 -> {
                val networkBlocked = TunnelMonitor.networkBlocked
                // A restart happens only when the network is blocked and RestartManager finds no
                // restart loop for the encrypted connection. Failing either check returns from
                // invoke.
                if (!networkBlocked) return
                val isRestartLoop = RestartManager.isRestartLoop(activity, ConnectionKind.CONEXION_CIFRADA)
                if (isRestartLoop) return
                RestartManager.restart(activity, ConnectionKind.CONEXION_CIFRADA, "aviso_de_red") {
                    activity.checkForUpdates()
                }
            }
            6 -> {
                // Unlike case 5, these checks run again each time the activity reaches RESUMED,
                // and the block is cancelled when it drops below that state. The returns end only
                // the current pass.
                activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    val networkBlocked = TunnelMonitor.networkBlocked
                    if (!networkBlocked) return@repeatOnLifecycle
                    val isRestartLoop = RestartManager.isRestartLoop(activity, ConnectionKind.CONEXION_CIFRADA)
                    if (isRestartLoop) return@repeatOnLifecycle
                    RestartManager.restart(activity, ConnectionKind.CONEXION_CIFRADA, "aviso_de_red") {
                        activity.checkForUpdates()
                    }
                }
            }
            7 -> this.activity.gate.refresh()
            8 -> this.activity.gate.refresh()
            9 -> this.activity.gate.refresh()
            // Loops until the coroutine is cancelled, waking every 15 minutes. With ultima_ms at
            // 10:00, a wake at 10:45 (2_700_000 ms) skips the check and one at 11:00 runs it. A
            // read failure counts as never checked.
            10 -> while (true) {
                val ahora = System.currentTimeMillis()
                val ultima = try {
                    activity.getSharedPreferences("etv_comprobacion_actualizacion", Context.MODE_PRIVATE).getLong("ultima_ms", 0L)
                } catch (_: Throwable) { 0L }
                // Se comprueba si nunca se hizo, si el reloj fue hacia atrás o si pasó más de una hora.
                val vencida = ultima <= 0L || ahora < ultima || ahora - ultima >= 3_600_000L
                if (vencida) activity.checkForUpdates()
                delay(15 * 60_000L)
            }
            else -> {
                // The block returns true only when the current update state yields a non-null APK
                // mode.
                activity.themeLazy.value.retryWithBackoff {
                    activity.checkForUpdates()
                    ModoDeActualizacion.apk(activity.stateHolder.updateState.value) != null
                }
            }
        }
    }
}
