package com.dorvivik.feature.activation

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.UpstreamRepository
import com.dorvivik.core.network.activation.ActivationFlowError
import com.dorvivik.core.network.panel.ActivateResponse
import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.panel.PanelError
import com.dorvivik.core.network.panel.PanelErrorException
import com.dorvivik.core.network.panel.PanelRepository
import com.dorvivik.core.network.panel.seguridad.PresentacionAlPanel
import com.dorvivik.core.network.update.InstallPermissionGate
import com.dorvivik.core.network.update.UpdateInstaller
import com.dorvivik.core.security.ServiceConfig
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import app.devicekey.DeviceIdentity
import app.devicekey.SecureStore
import app.devicekey.SessionTokenProvider
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import activation.ActivationErrorState as ActivationError
import activation.ActivationStep as OnboardingState
import activation.NavKey as InFlight
import activation.NavKey.Ready
import activation.ReadyState.readyState as VpnPermissionNeeded
import app.retry.ScreenRecovery
import app.telemetry.Telemetry
import text.TextUtils
import tunnel.TunnelMonitor
import vpn.VpnRepository

@HiltViewModel
class ActivationSuccessViewModel @Inject constructor(
    val secureStore: SecureStore,
    private val gson: Gson,
    private val panelRepository: PanelRepository,
    private val vpnRepository: VpnRepository,
    private val upstreamRepository: UpstreamRepository,
    private val sessionTokenProvider: SessionTokenProvider,
    val deviceIdentityProvider: DeviceIdentity,
    private val panelConfigRepository: PanelConfigRepository,
    private val updateInstaller: UpdateInstaller,
    val installPermissionGate: InstallPermissionGate,
    private val presentacion: PresentacionAlPanel,
) : ViewModel() {

    private val _state = MutableStateFlow<OnboardingState>(InFlight.Preparando)
    val state: StateFlow<OnboardingState> = _state.asStateFlow()

    init {
        provisionIfNeeded()
    }

    /** Vigilante de recuperación del panel de activación. */
    val vigilante: ScreenRecovery = ScreenRecovery("activacion.panel")

    /** Próxima comprobación automática del [vigilante]. */
    val proximaComprobacionMs: StateFlow<Long?> = vigilante.busyFlow

    /** Normaliza la URL base del panel y le anexa el path de `/activate`. */
    private fun buildActivateUrl(panelUrl: String): String = when {
        // Avoids a doubled slash, so "base/" and "base" both become "base/activate".
        panelUrl.endsWith("/") -> "${panelUrl}activate"
        else -> "$panelUrl/activate"
    }

    /**
     * Llama a [PanelRepository.activate] hasta dos veces: sólo reintenta si el error es
     * reintentable, esperando antes su backoff. Si no lo consigue, expone el error en el paso y
     * devuelve null.
     */
    private suspend fun callPanelWithRetry(
        activateUrl: String,
        code: String,
        intento: String? = null,
    ): ActivateResponse? {
        // This is only the starting value; every failure path below overwrites it before it is
        // used.
        var lastError: ActivationFlowError = PanelError.UnknownError
        repeat(2) { attempt: Int ->
            val result = panelRepository.activate(activateUrl, code, intento)
            result.onSuccess { return it }
            result.onFailure { e ->
                val error = (e as? PanelErrorException)?.error ?: PanelError.UnknownError
                lastError = error
                // attempt is 0 or 1, so a second failure always stops here, even when the error is
                // retryable.
                if (!error.isRetryable || attempt == 1) {
                    _state.value = ActivationError("contactingPanel", error, false)
                    return null
                }
                // The backoff only runs between the first and second attempts, and a zero or
                // negative value skips the wait.
                if (error.backoffMs > 0) delay(error.backoffMs)
            }
        }
        _state.value = ActivationError("contactingPanel", lastError, false)
        return null
    }

    private suspend fun doProvision(code: String, panelUrl: String) {
        val activateUrl = buildActivateUrl(panelUrl)

        _state.value = InFlight.Contactando
        // If the URL cannot be parsed, or has no host, a null host is passed to the override.
        val panelHost = runCatching { android.net.Uri.parse(panelUrl).host }.getOrNull()
        TunnelMonitor.extendHostOverride(2, panelHost)
        val res = try {
            // Intento guardado para el canje.
            val intento = secureStore.getString("active_intento")
            callPanelWithRetry(activateUrl, code, intento)
        } finally {
            // This runs in finally, so the host override is cleared even when the call throws or
            // the coroutine is cancelled.
            TunnelMonitor.hostOverrideUntil = 0L
            TunnelMonitor.hostOverride = null
            // The in-flight flag is cleared whether the panel accepted the code or not.
            panelConfigRepository.setActivationInFlight(false)
        }

        // Emite el resultado del canje sin código ni token: sólo si fue aceptado y, si no, la
        // clase de error.
        runCatching {
            // This reads the state that callPanelWithRetry set; it is null when the call
            // succeeded.
            val errorClase = (_state.value as? ActivationError)?.error?.let {
                "panel_${it::class.simpleName}"
            }
            Telemetry.logAction(
                if (res != null) "codigo:canjear:ok"
                else "codigo:canjear:rechazado:${TextUtils.sanitizeErrorTag(errorClase)}".take(64),
            )
        }

        if (res == null) return

        // Auto-advance to writing configs
        _state.value = InFlight.Escribiendo

        // A successful response must carry all of these fields; a missing one throws
        // NullPointerException out of doProvision and no error state is set.
        val clientId = res.clientId!!

        val upstreamConfig = res.upstream!!

        val wgConfig = res.wireguard!!
        val wgConfigText = wgConfig.conf!!

        // A missing token is only logged, and the config is saved with a null sessionToken.
        if (res.sessionToken.isNullOrBlank()) {
            Log.w("ETV_PROVISIONING", "Legacy activation: sessionToken missing in payload")
        }

        val serviceConfig = ServiceConfig(
            clientId = clientId,
            upstreamScheme = upstreamConfig.scheme!!,
            upstreamHost = upstreamConfig.host!!,
            upstreamPort = upstreamConfig.port!!,
            upstreamUsername = upstreamConfig.username!!,
            upstreamPassword = upstreamConfig.password!!,
            expiresAt = res.expiresAt,
            sessionToken = res.sessionToken
        )

        try {
            val json = gson.toJson(serviceConfig)
            secureStore.putString("service_config", json)
            // The session is cleared only after service_config is written, so a failed write keeps
            // the previous session.
            sessionTokenProvider.clearSession()
        } catch (e: Throwable) {
            Log.e("ETV_PROVISIONING", "Failed to persist service_config", e)
            _state.value = ActivationError("persisting", PanelError.UnknownError, false)
            return
        }

        // Guarda la clave publica del aparato que devuelve el panel; si no vino, se derivara
        // del .conf.
        val devicePublicKey = wgConfig.clientPublicKey?.trim().orEmpty()
        // Surrounding whitespace is trimmed, and a blank key is treated as absent.
        if (devicePublicKey.isNotEmpty()) {
            runCatching { secureStore.putString("device_public_key", devicePublicKey) }
                .onFailure { Log.e("ETV_PROVISIONING", "No se pudo guardar la clave del aparato: ${it.message}") }
        } else {
            Log.w("ETV_PROVISIONING", "/activate sin clientPublicKey: se derivara del .conf")
        }

        // Purga la device_key tras persistir service_config; un fallo al borrar no rompe la
        // activacion.
        runCatching { deviceIdentityProvider.clearDeviceKey() }

        _state.value = InFlight.Montando

        // Write .conf to repository
        val confWritten = withContext(Dispatchers.IO) {
            vpnRepository.validateAndSaveConf(wgConfigText)
        }
        if (!confWritten) {
            Log.e(
                "ETV_PROVISIONING",
                "Invalid .conf from panel \u2014 REPEATED_INVALID_CONFIG check: lastCode=${lastInvalidConfigCode?.takeLast(4)} current=${code.takeLast(4)}"
            )
            // The comparison works only within this ViewModel instance, because the field is not
            // persisted.
            if (lastInvalidConfigCode == code) {
                Log.w("ETV_PROVISIONING", "REPEATED_INVALID_CONFIG event: code (last 4)=${code.takeLast(4)}")
            }
            lastInvalidConfigCode = code
            logSanitizedConf(wgConfigText)
            // This is the only error state here that passes true as its third argument.
            _state.value = ActivationError("writingVpnConf", PanelError.InvalidConfig, true)
            return
        }

        _state.value = InFlight.Conectando
        try {
            val session = com.dorvivik.core.model.UpstreamCredentials(
                username = serviceConfig.upstreamUsername,
                password = serviceConfig.upstreamPassword,
                serverUrl = serviceConfig.upstreamServerUrl(),
            )
            upstreamRepository.ensureSession(session)
        } catch (e: Throwable) {
            Log.e("ETV_PROVISIONING", "Failed to configure Upstream", e)
            _state.value = ActivationError("configuringUpstream", PanelError.UnknownError, false)
            return
        }

        // Arranca el tunel y fija el destino desde su estado real (mountVpnAndCheck).
        _state.value = InFlight.Verificando
        // mountVpnAndCheck has already set the waiting or error state whenever it returns false.
        if (!mountVpnAndCheck()) return   // mountVpnAndCheck ya fijó la espera o el error
        // Presenta el aparato al panel; un fallo no detiene la activación.
        runCatching { presentacion.enviar("activacion") }
        // Activado y conectado: la pantalla de listo.
        _state.value = Ready
    }
    /** Último código cuya .conf fue inválida, para detectar reintentos repetidos. */
    private var lastInvalidConfigCode: String? = null

    /**
     * Dumps a sanitized copy of the conf that failed to parse: PrivateKey values are truncated to
     * the first 8 chars so keys never leak raw into logs.
     */
    private fun logSanitizedConf(confText: String) {
        val sanitized = confText.lines().joinToString("\n") { line ->
            val trimmed = line.trim()
            // The match ignores case and leading whitespace, but only lines that begin with
            // PrivateKey are masked.
            if (trimmed.startsWith("PrivateKey", ignoreCase = true)) {
                val parts = line.split("=", limit = 2)
                // "PrivateKey = abcdefghijkl" is logged as "PrivateKey = abcdefgh...". A
                // PrivateKey line with no "=" is left unchanged.
                if (parts.size == 2) "${parts[0]}= ${parts[1].trim().take(8)}..." else line
            } else line
        }
        Log.e("ETV_PROVISIONING", "Sanitized .conf that failed parsing:\n$sanitized")
    }

    /**
     * Arranca el tunel y decide el destino desde su estado real. Devuelve `true` si quedó
     * conectado; `false` si deja el `_state` a la espera del permiso del VPN o en el error que
     * corresponda.
     */
    private suspend fun mountVpnAndCheck(): Boolean {
        try {
            vpnRepository.connectTunnel("activacion")
        } catch (throwable: Throwable) {
            Log.e("ETV_PROVISIONING", "Failed to mount VPN", throwable)
            Telemetry.logStartupError("activacion", throwable)
            _state.value = ActivationError("mountingVpn", PanelError.UnknownError, false)
            return false
        }
        // Only the first status the flow yields is read, so a phase reached after that is not seen
        // here.
        val status = vpnRepository.status.first()
        val phase = status.state
        // Las fases del tunel se distinguen por su posición en la enumeración.
        when (phase.ordinal) {
            1 -> _state.value = VpnPermissionNeeded
            2, 3, 4 -> {
                _state.value = InFlight.Conectado
                // Leve pausa para que el usuario vea el "conectado" antes de pasar.
                delay(700L)
                return true
            }
            7 -> {
                Log.e("ETV_PROVISIONING", "VPN error: ${status.error}")
                _state.value = ActivationError("mountingVpn", PanelError.UnknownError, false)
            }
            else -> {
                Log.w("ETV_PROVISIONING", "VPN unexpected state: $phase")
                _state.value = ActivationError("mountingVpn", PanelError.UnknownError, false)
            }
        }
        return false
    }


    private fun provisionIfNeeded() {
        // init starts provisioning on IO as soon as the ViewModel is constructed.
        viewModelScope.launch(Dispatchers.IO) {
            provisionar()
        }
    }

    suspend fun provisionar() {
        val serviceConfig = readServiceConfig()
        // readServiceConfig returns null on a read or parse failure, so a stored config that
        // cannot be read leads to provisioning again.
        if (serviceConfig != null) {
            // Ya activado: se cierra la activación en curso y después se fija el estado de salida.
            panelConfigRepository.setActivationInFlight(false)
            _state.value = Ready
            return
        }

        val code = secureStore.getString("active_code")
        val panelUrl = secureStore.getString("active_panel_url")
        // A blank value counts the same as a missing one.
        if (code.isNullOrBlank() || panelUrl.isNullOrBlank()) {
            Log.e("ETV_PROVISIONING", "Missing code or panelUrl, cannot provision")
            panelConfigRepository.setActivationInFlight(false)
            _state.value = ActivationError("init", PanelError.UnknownError, false)
            return
        }

        doProvision(code, panelUrl)
    }

    /** Lee la configuración de servicio guardada; null si no hay o no se puede leer. */
    suspend fun readServiceConfig(): ServiceConfig? {
        return try {
            val json = secureStore.getString("service_config")
            // A blank stored string is treated as no config, and Gson is not called.
            if (!json.isNullOrBlank()) gson.fromJson(json, ServiceConfig::class.java) else null
        } catch (e: Throwable) {
            null
        }
    }

    fun canInstallPackages(): Boolean = updateInstaller.canRequestPackageInstalls()

    /** El usuario concedió el permiso del VPN: reanuda el montaje del tunel. */
    fun onVpnPermissionGranted() {
        viewModelScope.launch(Dispatchers.IO) {
            // Ready is set only when the tunnel reaches one of the connected phases; otherwise the
            // state set by mountVpnAndCheck stays.
            if (mountVpnAndCheck()) {
                // Presenta el aparato al panel; un fallo no detiene la activación.
                runCatching { presentacion.enviar("activacion") }
                _state.value = Ready
            }
        }
    }

    /** Abre la pantalla de permisos instalar-desconocidas a nivel aplicación. */
    fun openInstallPermissionSettings() {
        val opened = updateInstaller.launchUnknownSourcesSettings()
        if (!opened) {
            Log.w("ETV_PROVISIONING", "No se pudo abrir Ajustes de orígenes desconocidos")
        }
    }

    /** Resincroniza el estado del gate de instalación. */
    fun refreshInstallPermissionGate() {
        viewModelScope.launch { installPermissionGate.refresh() }
    }

    fun resetActivation(onDone: () -> Unit) {
        viewModelScope.launch {
            // The pending single retry is cancelled before onDone runs, so it cannot set state
            // afterwards.
            reintentoSolo?.cancel()
            // The stored activation goes (moved from AppCoroutineBlock, kind 8): the first failing
            // removal is logged and the rest are skipped; the callback runs in every case.
            try {
                for (clave in listOf("active_code", "active_panel_url", "active_code_validated_at_ms", "active_intento", "service_config", "device_public_key")) {
                    secureStore.removeString(clave)
                }
                runCatching { deviceIdentityProvider.clearDeviceKey() }
            } catch (e: Throwable) {
                Log.e("ETV_PROVISIONING", "Reset failed", e)
            }
            onDone()
        }
    }

    fun retry() {
        // Only the timer-driven retry is cancelled; a run already started by provisionIfNeeded
        // keeps going alongside the new one.
        reintentoSolo?.cancel()
        provisionIfNeeded()
    }

    /** Job del reintento de un solo intento (ver [seguirComprobandoSiToca]); cancelable. */
    private var reintentoSolo: Job? = null

    /**
     * Prueba a provisionar una vez más si la activación quedó en error, salvo que el panel haya
     * rechazado el código (no encontrado, ya activado, revocado o vencido). Sólo lanza un
     * reintento si no hay otro en marcha.
     */
    fun seguirComprobandoSiToca() {
        // The method does nothing unless the screen is currently in an error state.
        val errorState = (_state.value as? ActivationError) ?: return
        val error = errorState.error
        if (error is PanelError && (
                error == PanelError.CodeNotFound ||
                    error == PanelError.AlreadyActivated ||
                    error == PanelError.CodeRevoked ||
                    error == PanelError.CodeExpired)
        ) return // rechazo del código: sólo actúa el usuario, no el temporizador
        // At most one timer-driven retry runs at a time.
        if (reintentoSolo?.isActive == true) return
        reintentoSolo = viewModelScope.launch(Dispatchers.IO) {
            provisionar()
        }
    }
}
