package com.dorvivik.core.network.update

import android.util.Log
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import app.devicekey.SecureStore
import app.telemetry.Telemetry
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "ETV_INSTALL_GATE"

/**
 * Estado de la puerta de instalación: falta activar la instalación de apps
 * desconocidas. [missing] dice si falta ahora mismo; `refresh()` lo re-evalúa.
 */
@Singleton
class InstallPermissionGate @Inject constructor(
    private val installer: UpdateInstaller,
    private val secureStore: SecureStore,
) {

    /**
     * It starts false, so a first tick that finds the permission missing counts as a change and is
     * logged.
     */
    private val _missing = MutableStateFlow(false)

    val missing: StateFlow<Boolean> = _missing.asStateFlow()

    /**
     * Primer instante (reloj del sistema) en que se vio el permiso faltando; `null`
     * si no falta. Se fija en el primer tick en falta y solo se limpia al darse el
     * permiso.
     */
    @Volatile
    private var faltaDesdeMs: Long? = null

    /** `true` una vez visto un tick con token en esta sesión. */
    @Volatile
    private var yaComprobadoActivado = false

    /** Limita la emisión de [InstallPermissionGuide.eventoTelemetria] a una vez por proceso. */
    private val emision = InstallPermissionGuide.EmisionUnicaPorProceso()

    /**
     * Re-evalúa si el usuario tiene activada la instalación de apps desconocidas.
     * Hay token cuando el `service_config` guardado no está vacío.
     */
    suspend fun refresh() {
        // Only the presence of the stored value matters here. Its content is never parsed.
        val credenciales = secureStore.getString("service_config")
        val hayToken = !credenciales.isNullOrBlank()
        val permiso = installer.canRequestPackageInstalls()
        val faltaAhora = InstallPermissionGuide.faltaPermiso(hayToken, permiso)
        // This is the previous state, read before it is overwritten. It drives both the log line
        // and the transition event.
        val estabaCaido = _missing.value
        // Se avisa en el log solo al cambiar el estado.
        if (estabaCaido != faltaAhora) {
            Log.w(
                TAG,
                "permiso de instalación: falta=$faltaAhora (activado=$hayToken)",
            )
        }
        _missing.value = faltaAhora

        // One timestamp feeds both the event and `faltaDesdeMs`. The event call also sees
        // `faltaDesdeMs` and `yaComprobadoActivado` as the earlier tick left them, because both
        // are updated after it.
        val ahoraMs = System.currentTimeMillis()
        // Evento de transición: `InstallPermissionGuide.eventoDelCambio` decide qué
        // evento emitir, si alguno.
        InstallPermissionGuide
            .eventoDelCambio(hayToken, yaComprobadoActivado, estabaCaido, faltaAhora, faltaDesdeMs, ahoraMs)
            ?.let { runCatching { Telemetry.logAction(it) } }
        // Fijar el origen al entrar en falta, mantenerlo mientras falte y limpiarlo al darse.
        faltaDesdeMs = if (faltaAhora) faltaDesdeMs ?: ahoraMs else null
        // This is never reset to false.
        if (hayToken) yaComprobadoActivado = true

        // This is emitted only with a token and at most once per process. Telemetry failures are
        // swallowed.
        if (hayToken && emision.debeEmitir()) {
            runCatching { Telemetry.logAction(InstallPermissionGuide.eventoTelemetria(permiso)) }
        }
    }

}
