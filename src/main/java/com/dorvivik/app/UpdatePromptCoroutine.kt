/*
 * Shows the voluntary-update card after a 20-second pause by moving the manager's download phase
 * out of NINGUNA. It first checks the passed-in flags and state, then rechecks the manager's live
 * mode, APK and phase after the pause. The phase it sets depends on whether the download
 * controller is idle, and the outcome is logged and sent to telemetry.
 */
package com.dorvivik.app

import android.util.Log
import androidx.compose.runtime.State
import com.dorvivik.core.network.update.ModoDeActualizacion
import com.dorvivik.core.network.update.UpdateState
import com.dorvivik.feature.update.DownloadState
import app.update.FaseDescarga
import kotlinx.coroutines.delay
import app.telemetry.Telemetry

internal suspend fun UpdatePromptCoroutine(autoUpdate: Boolean, busy: Boolean, activity: MainActivity, updateState: State<UpdateState>, hasDialog: State<Boolean>, hasBanner: State<Boolean>, hasPrompt: State<Boolean>) {
    val voluntary = ModoDeActualizacion.de(updateState.value) ==
        ModoDeActualizacion.Modo.VOLUNTARIA
    // All of these must hold: auto-update on, mode voluntary, not busy, and no dialog, banner or
    // prompt showing.
    if (autoUpdate && voluntary &&
        !busy && !hasDialog.value &&
        !hasBanner.value &&
        !hasPrompt.value) {
        // Espera 20 s y vuelve a leer el estado del gestor antes de sacar la tarjeta.
        delay(20_000)
        val gestor = activity.manager
        // The mode can change during the wait, so it is read again from the manager.
        if (gestor.modeFlow.value ==
            ModoDeActualizacion.Modo.VOLUNTARIA) {
            val apk = ModoDeActualizacion.apk(gestor.updateState.value)
            if (apk != null && gestor.faseDescarga.value ==
                FaseDescarga.NINGUNA &&
                AppVersions.getVersionCode(activity) != apk.versionCode) {
                val apresurado = gestor.downloadController
                    .state.value is DownloadState.Idle
                // Idle controller gives VOLUNTARIA; any other download state gives DESCARGA.
                gestor.faseDescarga.value =
                    if (apresurado) FaseDescarga.VOLUNTARIA else FaseDescarga.DESCARGA
                Log.i("ETV_UPDATE", "voluntaria vc=${apk.versionCode}: sin túnel, su tarjeta delante del aviso de conexión")
                // take(64) trims the label to 64 characters, and runCatching keeps a telemetry
                // failure from ending the coroutine.
                runCatching { Telemetry.logAction("actualizacion:sin_tunel:tarjeta:${apk.versionCode}".take(64)) }
            }
        }
    }
}
