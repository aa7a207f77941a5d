/*
 * Runs account sign-out as a fixed sequence of named steps: notifying the panel, wiping account
 * data, preferences, stored keys, cached info and broadcasts, clearing the in-memory session and
 * device key, and dropping the tunnel and its config. resetAccount binds each name from
 * ResetSteps.NOMBRES to a lambda and hands the list to a TaskRunner that shares this class's
 * scope, lock and in-flight job. Callers that overlap share one run and its report.
 */
package com.dorvivik.app

import android.content.Context
import android.util.Log
import com.dorvivik.core.network.cache.AccountDataCleaner
import com.dorvivik.core.network.panel.accountinfo.AccountInfoRepository
import com.dorvivik.core.network.panel.broadcasts.BroadcastRepository
import com.dorvivik.core.network.panel.devices.DevicesRepository
import com.dorvivik.feature.update.ApkUpdateManager
import app.devicekey.DeviceIdentity
import app.devicekey.SecureStore
import app.devicekey.SessionTokenProvider
import app.flow.UserPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import exit.ExitFailure
import exit.ExitOk
import exit.ExitResult
import reset.AccountResetter
import reset.ResetStep
import reset.ResetSteps
import reset.TaskRunner
import app.telemetry.Telemetry
import vpn.VpnRepository

class AccountCleanupWorker(
    val accountDataCleaner: AccountDataCleaner,
    val userPrefs: UserPreferences,
    val secureStore: SecureStore,
    val sessionTokenProvider: SessionTokenProvider,
    val deviceIdentityProvider: DeviceIdentity,
    val accountInfoRepository: AccountInfoRepository,
    val broadcastRepository: BroadcastRepository,
    val vpnRepository: VpnRepository,
    val devicesRepository: DevicesRepository,
    val gestorDeActualizaciones: ApkUpdateManager,
    val context: Context,
) : AccountResetter {

    // Scope propio para el trabajo del cierre de sesión.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The SupervisorJob scope means a failing child, such as the detached panel send, does not
     * cancel the scope or later runs; the callback only logs the step name and exception message.
     */
    private val taskRunner = TaskRunner(scope) { paso, e -> Log.w("ETV_ACCOUNT_RESET", "paso $paso: ${e.message}") }

    // Avisa al panel de la salida: el envío se lanza aparte y no detiene el resto del cierre.
    // Se apunta qué pasó con el aviso (adb logcat -s ETV_ACCOUNT_RESET).
    private suspend fun notifyPanel() {
        val prep = devicesRepository.prepararSalida()
        val exitResult: ExitResult = when (prep) {
            is DevicesRepository.Preparacion.Imposible -> ExitFailure(prep.motivo)
            is DevicesRepository.Preparacion.Lista -> {
                // The send is not awaited, so the step returns ENVIADO once it is launched, and a
                // failed send does not fail this step.
                scope.launch { devicesRepository.enviarSalida(prep.peticion) }
                ExitOk.ENVIADO
            }
        }
        val razon = when (exitResult) {
            ExitOk.AVISADO -> "cierre_sesion:avisado"
            ExitOk.ENVIADO -> "cierre_sesion:enviado"
            is ExitFailure -> "cierre_sesion:sin_aviso:${exitResult.motivo.razonTecnica}"
        }
        Log.w(
            "ETV_ACCOUNT_RESET",
            "aviso al panel: $razon (fuga=${exitResult is ExitFailure})",
        )
        // runCatching keeps a telemetry error from failing the panel step.
        runCatching { Telemetry.logAction(razon) }
    }

    // Borra las claves guardadas una a una; un fallo suelto no corta el resto.
    internal suspend fun clearStoredKeys() {
        val claves = listOf(
            "active_code",
            "active_panel_url",
            "active_code_validated_at_ms",
            "active_intento",
            "service_config",
            "device_public_key",
            "device_role_hint",
            "codigo_de_vinculacion_recordado",
        )
        // Failures are counted so that every key is still attempted; for example, two failed
        // removals out of eight still clear the other six, and then the step throws with count 2.
        var noBorradas = 0
        claves.forEach { clave ->
            runCatching { secureStore.removeString(clave) }
                .onFailure { noBorradas++ }
        }
        if (noBorradas > 0) {
            throw IllegalStateException(
                "$noBorradas clave(s) no se pudieron borrar",
            )
        }
    }

    // Los pasos del cierre de sesión por nombre; se ejecutan en el orden de [ResetSteps.NOMBRES].
    override suspend fun resetAccount() {
        // The keys must match the names in ResetSteps.NOMBRES, since that list, not this map, sets
        // the order.
        val contents = mapOf(
            Pair<String, suspend () -> Unit>("avisar_panel") { notifyPanel() },
            Pair<String, suspend () -> Unit>("datos_de_cuenta") { accountDataCleaner.clearAllAccountData() },
            Pair<String, suspend () -> Unit>("preferencias") { userPrefs.clear() },
            Pair<String, suspend () -> Unit>("claves") { clearStoredKeys() },
            Pair<String, suspend () -> Unit>("info_de_cuenta") { accountInfoRepository.clear() },
            Pair<String, suspend () -> Unit>("avisos") { broadcastRepository.clearAll() },
            Pair<String, suspend () -> Unit>("programa_de_pruebas") { LogoutCoroutine(this, 0)() },
            Pair<String, suspend () -> Unit>("sesion_en_memoria") {
                // If clearSession throws, clearDeviceKey is skipped for this run.
                sessionTokenProvider.clearSession()
                deviceIdentityProvider.clearDeviceKey()
            },
            Pair<String, suspend () -> Unit>("tunel_abajo") { vpnRepository.disconnect() },
            Pair<String, suspend () -> Unit>("tunel_config") { vpnRepository.clearConfig() },
        )
        // getValue throws before any step runs if NOMBRES holds a name missing from the map, and
        // entries that are absent from NOMBRES never run.
        val steps = ResetSteps.NOMBRES.map { ResetStep(it, contents.getValue(it)) }
        // Reutiliza un cierre en curso; si no lo hay, arranca uno nuevo.
        val report = synchronized(taskRunner.lock) {
            // An active deferred is reused, so a second caller awaits the first run's report and
            // its own list is dropped; a finished one is ignored, and a new run is started and
            // stored.
            taskRunner.inFlight?.takeIf { it.isActive }
                ?: taskRunner.scope.async { taskRunner.runSteps(steps) }.also { taskRunner.inFlight = it }
        }.await()
        if (report.fallidos.isEmpty()) {
            Log.w("ETV_ACCOUNT_RESET", "cierre de sesión completo (" + report.ejecutados.size + " pasos)")
        } else {
            Log.w("ETV_ACCOUNT_RESET", "cierre de sesión terminado con fallos en: " + report.fallidos.joinToString())
        }
    }

}
