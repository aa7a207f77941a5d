package com.dorvivik.feature.activation

import activation.ActivationState
import activation.SpecialKeyA
import activation.ValidateCodeAction
import activation.ValidateCodeLambda
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvivik.core.network.cache.AccountDataCleaner
import com.dorvivik.core.network.central.CentralRepository
import com.dorvivik.core.network.panel.PanelConfigRepository
import com.dorvivik.core.network.telemetry.EtvReporteDeInstalacion
import dagger.hilt.android.lifecycle.HiltViewModel
import app.devicekey.DeviceIdentity
import app.devicekey.SecureStore
import app.devicekey.SessionTokenProvider
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.retry.ScreenRecovery

/**
 * ViewModel for the Device Activation/Login Screen.
 *
 * Manages the keypad input of the activation code (up to 8 alphanumeric
 * characters, shown as `XXXX-XXXX`) and launches its validation.
 */
@HiltViewModel
class ActivationViewModel @Inject constructor(
    val repository: CentralRepository,
    private val secureStore: SecureStore,
    private val sessionTokenProvider: SessionTokenProvider,
    private val deviceIdentityProvider: DeviceIdentity,
    private val panelConfigRepository: PanelConfigRepository,
    /** Purga los datos de la cuenta anterior al activar. */
    private val accountDataCleaner: AccountDataCleaner,
    val reporte: EtvReporteDeInstalacion,
) : ViewModel() {

    val _uiState = MutableStateFlow<ActivationState>(SpecialKeyA.IDLE)
    val uiState: StateFlow<ActivationState> = _uiState.asStateFlow()

    private val _codeInput = MutableStateFlow("")
    val codeInput: StateFlow<String> = _codeInput.asStateFlow()

    /**
     * Reintento en curso lanzado por `reintentarSolo`. Se cancela en
     * `onSubmit`, `onDismissError` y al lanzar un reintento nuevo.
     */
    private var reintentoDelCentral: Job? = null

    /** Vigilante de reintentos del central. */
    val vigilanteDelCentral: ScreenRecovery = ScreenRecovery("activacion.central")
    val proximaComprobacionMs: StateFlow<Long?> = vigilanteDelCentral.busyFlow

    /**
     * Formatea el input crudo al formato display con guión (`ABCD-EFGH`).
     */
    private fun String.formatWithHyphen(): String {
        // Up to 4 raw characters get no hyphen; from the fifth on it goes after the fourth, so
        // "ABCDE" shows as "ABCD-E".
        if (length <= 4) return this
        return "${take(4)}-${drop(4)}"
    }

    /**
     * Persiste la activación: purga los datos de la cuenta anterior, guarda
     * código, panel, intento y momento de validación, limpia la configuración
     * de servicio, la sesión y la identidad del dispositivo, y marca la
     * activación como en curso.
     */
    suspend fun persistActivation(code: String, panelUrl: String) {
        // Borra los datos cacheados del panel anterior.
        accountDataCleaner.clearAllAccountData()

        secureStore.putString("active_code", code)
        secureStore.putString("active_panel_url", panelUrl)
        // Intento distinto por cada activación.
        val intento = UUID.randomUUID().toString().replace("-", "")
        secureStore.putString("active_intento", intento)

        val ahora = System.currentTimeMillis()
        // Stored as a decimal string of epoch milliseconds, because the store only takes strings
        // here.
        secureStore.putString("active_code_validated_at_ms", ahora.toString())

        // Limpiar la configuración de servicio del panel anterior.
        secureStore.removeString("service_config")

        // También limpiar la sesión, la clave pública y la identidad del dispositivo.
        sessionTokenProvider.clearSession()
        secureStore.removeString("device_public_key")
        deviceIdentityProvider.clearDeviceKey()

        // Set only after the previous account data, session and device key are cleared above.
        panelConfigRepository.setActivationInFlight(true)

        code.trim()
    }

    /**
     * Re-intenta la validación del código dado, reemplazando un reintento
     * anterior que siga en curso.
     */
    fun reintentarSolo(code: String) {
        // Cancela el reintento pendiente: este lo reemplaza.
        reintentoDelCentral?.cancel()
        // Kept in reintentoDelCentral so the next retry, onSubmit or onDismissError can cancel it.
        // The watcher waits its backoff before each attempt and publishes when the next one runs.
        reintentoDelCentral = viewModelScope.launch {
            vigilanteDelCentral.retryWithBackoff(ValidateCodeLambda(this@ActivationViewModel, code))
        }
    }

    /**
     * Handles backspace key from keypad.
     */
    fun onBackspace() {
        // The shown value carries the hyphen, so it is stripped first; "ABCD-E" becomes "ABCDE",
        // then "ABCD".
        val raw = _codeInput.value.replace("-", "")
        if (raw.isEmpty()) return
        _codeInput.value = raw.dropLast(1).formatWithHyphen()
    }

    /**
     * Handles character append from keypad (digit or letter).
     */
    fun onCharAppended(char: Char) {
        val raw = _codeInput.value.replace("-", "")
        // The limit counts 8 raw characters, hyphen excluded; further keys are ignored.
        if (raw.length >= 8) return
        // Other characters are dropped silently; letters are uppercased, so "a" shows as "A".
        if (char.isLetterOrDigit()) {
            val newRaw = raw + char.uppercaseChar()
            _codeInput.value = newRaw.formatWithHyphen()
        }
    }

    /**
     * Clears the full input.
     */
    fun onClearInput() {
        _codeInput.value = ""
    }

    /**
     * Dismisses error state and resets to idle.
     */
    fun onDismissError() {
        // Cancela el reintento pendiente.
        reintentoDelCentral?.cancel()
        _uiState.value = SpecialKeyA.IDLE
    }

    /**
     * Submits the entered activation code for validation.
     */
    fun onSubmit() {
        // Cancela el reintento pendiente y valida ya.
        reintentoDelCentral?.cancel()
        // The value is sent as shown, hyphen included.
        val code = _codeInput.value
        code.trim()
        _uiState.value = SpecialKeyA.SUBMITTING
        // Not stored in reintentoDelCentral, so later cancels there never stop this validation.
        viewModelScope.launch {
            ValidateCodeAction(this@ActivationViewModel, code).execute()
        }
    }
}
