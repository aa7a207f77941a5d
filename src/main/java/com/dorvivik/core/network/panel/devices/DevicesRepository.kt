/*
 * Wraps the panel's device endpoints. Each public call first reads the stored panel base URL,
 * builds an absolute URL from it and calls DevicesApiService. HTTP, network and parse failures
 * come back as Result, PairingResult or Salida values instead of being thrown; only coroutine
 * cancellation is rethrown in some paths. Shared state lives in SecureStore under two keys: the
 * remembered pairing code, which issuePairingCode writes and the validity checks clear, and the
 * role hint, which every successful device fetch refreshes. Leaving has two steps, prepararSalida
 * and then enviarSalida, and leaveThisDevice chains them.
 */
package com.dorvivik.core.network.panel.devices

import android.os.SystemClock
import android.util.Log
import com.dorvivik.core.network.central.ProblemDetails
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import app.devicekey.DeviceIdentity
import app.devicekey.SecureStore
import app.devicekey.SessionTokenProvider
import exit.ExitFailure
import exit.ExitOk
import exit.ExitReason
import exit.ExitResult
import java.io.IOException
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import app.telemetry.Telemetry

private const val TAG = "ETV_DEVICES"

/**
 * Aparatos del panel: lista, códigos de vinculación, revocación y salida de
 * este aparato. Los errores de red o del panel se convierten en resultados
 * sencillos en lugar de lanzarse.
 */
@Singleton
class DevicesRepository @Inject constructor(
    private val apiService: DevicesApiService,
    private val secureStore: SecureStore,
    private val gson: Gson,
    private val deviceIdentityProvider: DeviceIdentity,
    private val sessionTokenProvider: SessionTokenProvider
) {
    companion object {
        /**
         * Holds a CodigoRecordado serialized with Gson. recordarCodigo writes it,
         * leerCodigoRecordado reads it and olvidarCodigo removes it.
         */
        const val KEY_CODIGO_RECORDADO = "codigo_de_vinculacion_recordado"
        /**
         * Holds the string "primary" or "secondary" from DeviceManagementPolicy.roleHint.
         */
        const val KEY_DEVICE_ROLE_HINT = "device_role_hint"
    }

    // Emite cada vez que se cierra la gestión de multidispositivos.
    private val _multiDispositivosCerrado = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * There is no replay, so an emission made before anyone collects is lost. The one-slot buffer
     * lets tryEmit succeed while a collector is still handling the previous signal.
     */
    val multiDispositivosCerrado: SharedFlow<Unit> = _multiDispositivosCerrado

    /** Anota en telemetría el motivo de un pedido de código fallido. */
    private fun anotarPedido(error: PairingError) {
        // Telemetry errors are swallowed so they can never change the pairing result that the
        // caller gets back.
        runCatching {
            // A blocked error gets a fixed label. Any other error uses its class name, cut to 64
            // characters, so a network failure logs as "vincular:pedir:Network".
            Telemetry.logAction(
                if (error is PairingError.Bloqueado) "vincular:doble_codigo:bloqueado"
                else "vincular:pedir:${error::class.simpleName}".take(64)
            )
        }
    }

    fun alCerrarMultiDispositivos() {
        // tryEmit does not suspend, so this can be called from code that is not a coroutine. Its
        // Boolean result is ignored.
        _multiDispositivosCerrado.tryEmit(Unit)
    }

    /** Hora del panel en milisegundos según la cabecera Date (RFC 1123), o null si no se puede leer. */
    private fun horaDelPanel(date: String?): Long? = date?.let {
        // A missing or malformed Date header gives null instead of an exception, and callers pass
        // that null straight to the error mapper.
        runCatching { ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() }.getOrNull()
    }

    /** Devuelve el código recordado, pero solo si trae código y panel. */
    private suspend fun leerCodigoRecordado(): CodigoRecordado? =
        runCatching { secureStore.getString(KEY_CODIGO_RECORDADO)?.let { gson.fromJson(it, CodigoRecordado::class.java) } }
            .getOrNull()
            ?.takeIf { !it.code.isNullOrBlank() && !it.panel.isNullOrBlank() }

    /**
     * issuing and horaDelPanelMs are only passed through to PairingErrorMapper. revokeDevice uses
     * the defaults, so its errors are mapped without issuing context or panel time.
     */
    private fun mapFailure(status: Int, errorBody: String?, issuing: Boolean = false, horaDelPanelMs: Long? = null): PairingError {
        // El cuerpo podría no ser problem+json.
        val body = errorBody?.let {
            try {
                gson.fromJson(it, ProblemDetails::class.java)
            } catch (e: JsonSyntaxException) {
                // A body that is not JSON, such as an HTML error page, still maps by status code
                // alone.
                null
            }
        }

        val error = PairingErrorMapper.map(
            status,
            problemType = body?.type,
            detail = body?.detail,
            issuing = issuing,
            retryAfterSeconds = body?.retryAfterSeconds,
            step = body?.step,
            activeCode = body?.activeCode,
            horaDelPanelMs = horaDelPanelMs,
        )
        // Only the status, the problem type and the resulting error class are logged. The detail
        // text is not.
        android.util.Log.w("ETV_DEVICES", "Pairing failed: status=$status type=${body?.type} -> ${error::class.simpleName}")
        return error
    }

    // La base del panel guardada, sin barras finales. En blanco cuenta como ausente.
    private suspend fun panelBase(): String? {
        val url = secureStore.getString("active_panel_url")
        if (!url.isNullOrBlank()) {
            // Trailing slashes are removed so the "$base/clients/..." templates never produce a
            // double slash. A base ending in "//" loses both slashes.
            return url.trimEnd('/')
        }
        Log.w("ETV_DEVICES", "No panel URL persisted; cliente legacy o no activado")
        return null
    }

    /**
     * Devuelve el código recordado si sigue vigente, junto con los códigos sin
     * usar. Si ya no vale, lo olvida y devuelve null.
     */
    suspend fun codigoRecordadoVigente(): Pair<CodigoVivo, Int?>? {
        // The first check runs without a network call and with dispositivosAhora null. A code that
        // has already expired is forgotten without fetching devices.
        val guardado = leerCodigoRecordado() ?: return null
        val base = panelBase()
        // Both clocks are read once, so the two vigente checks judge the code at the same instant.
        val ahoraElapsed = SystemClock.elapsedRealtime()
        val ahoraReloj = System.currentTimeMillis()
        if (MemoriaDeCodigo.vigente(guardado, base, ahoraElapsed, ahoraReloj, dispositivosAhora = null) == null) {
            olvidarCodigo(); return null
        }
        val pagina = fetchDevicesPage().getOrNull()
        // The panel's own current count is preferred, with the list size as a fallback. If the
        // fetch fails, recuento is null and the second check behaves like the first.
        val recuento = pagina?.limits?.current ?: pagina?.items?.size
        val vivo = MemoriaDeCodigo.vigente(guardado, base, ahoraElapsed, ahoraReloj, recuento)
        if (vivo == null) { olvidarCodigo(); return null }
        // Both the code and the stored count of unused codes are returned to the caller.
        return vivo to guardado.codigosSinUsar
    }

    private suspend fun recordarCodigo(base: String, respuesta: PairingCodeResponse) {
        // Both the monotonic clock and the wall clock are stored, so later validity checks can
        // measure time elapsed since the code was issued.
        val memoria = MemoriaDeCodigo.deRespuesta(base, respuesta, SystemClock.elapsedRealtime(), System.currentTimeMillis())
            ?: return // sin código no hay nada que recordar
        try {
            // A storage failure is only logged, so issuing still reports success even though the
            // code is not remembered.
            secureStore.putString(KEY_CODIGO_RECORDADO, gson.toJson(memoria))
        } catch (t: Throwable) {
            android.util.Log.w("ETV_DEVICES", "No se pudo recordar el código: ${t.message}")
        }
    }

    suspend fun olvidarCodigo() {
        // Removal errors are ignored, so forgetting never fails the caller.
        runCatching { secureStore.removeString(KEY_CODIGO_RECORDADO) }
    }

    private suspend fun rememberRoleHint(items: List<Device>) {
        // When this device is not in the list, or its isPrimary is null, the previously stored
        // hint is kept unchanged.
        val pista = DeviceManagementPolicy.roleHint(items) ?: return
        try {
            secureStore.putString(KEY_DEVICE_ROLE_HINT, pista)
        } catch (t: Throwable) {
            android.util.Log.w("ETV_DEVICES", "No se pudo guardar la pista de rol: ${t.message}")
        }
    }

    /**
     * The hint can be stale, because it only changes after a successful fetchDevicesPage. Read
     * errors give null.
     */
    suspend fun roleHint(): String? =
        runCatching { secureStore.getString(KEY_DEVICE_ROLE_HINT) }.getOrNull()

    suspend fun fetchDevices(): Result<List<Device>> {
        // The limits are dropped. Callers that need the device count use fetchDevicesPage.
        return fetchDevicesPage().map { it.items }
    }

    /** Igual que [fetchDevices], pero devuelve la respuesta entera con sus límites. */
    suspend fun fetchDevicesPage(): Result<DevicesResponse> {
        // Without a stored base no request is made. The failure is an IllegalStateException.
        val base = panelBase() ?: return Result.failure(IllegalStateException("No panel URL"))
        return try {
            val response = apiService.fetchDevices("$base/clients/me/devices")

            if (!response.isSuccessful) {
                android.util.Log.w("ETV_DEVICES", "Fetch failed: HTTP ${response.code()}")
                // The error body is read inside runCatching, so a failed read still reaches the
                // report below with a null body.
                val body = runCatching { response.errorBody()?.string() }.getOrNull()
                // The status and body are reported before returning the failure, whatever the
                // status code is.
                DispositivoDesvinculado.anotar(response.code(), body)
                return Result.failure(Exception("HTTP ${response.code()}"))
            }

            val body = response.body()
            if (body == null) {
                android.util.Log.w("ETV_DEVICES", "Empty body")
                return Result.failure(Exception("Empty body"))
            }

            // The role hint is taken from the list after the null entries have been removed.
            val page = body.sinHuecos()
            rememberRoleHint(page.items)
            Result.success(page)
        } catch (e: IOException) {
            android.util.Log.w("ETV_DEVICES", "Network error: ${e.message}")
            Result.failure(e)
        } catch (e: CancellationException) {
            // Cancellation must propagate rather than become a failed Result. This catch sits
            // before the Throwable catch so it wins.
            throw e
        } catch (t: Throwable) {
            android.util.Log.e("ETV_DEVICES", "Unexpected error", t)
            Result.failure(t)
        }
    }

    /**
     * El código de vinculación activo según el panel. Si el panel responde que no
     * hay ninguno disponible, devuelve Ok(null). Si el código ya no vale, se olvida
     * el recordado.
     */
    suspend fun fetchActivePairingCode(): PairingResult<ActivePairingCodeResponse?> {
        val base = panelBase()
            ?: return PairingResult.Failed(PairingError.SessionProblem)
        return try {
            val response = apiService.fetchActivePairingCode(
                "$base/clients/me/pairing-codes/active"
            )
            if (!response.isSuccessful) {
                val body = response.errorBody()?.string()
                DispositivoDesvinculado.anotar(response.code(), body)
                // The request is mapped as issuing and uses the panel's Date header. An error
                // mapped to NotAvailable means no code exists, which is a normal outcome.
                val error = mapFailure(response.code(), body, issuing = true, horaDelPanelMs = horaDelPanel(response.headers()["Date"]))
                return if (error is PairingError.NotAvailable) {
                    // Simplemente no hay código activo.
                    PairingResult.Ok(null)
                } else {
                    PairingResult.Failed(error)
                }
            }
            val active = response.body()
                ?.copy(horaDelPanelMs = horaDelPanel(response.headers()["Date"]))
            // A code the panel returns that siVale rejects causes the remembered copy to be
            // dropped, so codigoRecordadoVigente will not offer it again.
            if (active != null && active.activo.siVale() == null) {
                olvidarCodigo()
            }
            PairingResult.Ok(active)
        } catch (e: IOException) {
            android.util.Log.w("ETV_DEVICES", "Network error: ${e.message}")
            PairingResult.Failed(PairingError.Network)
        } catch (t: Throwable) {
            android.util.Log.e("ETV_DEVICES", "Unexpected error", t)
            PairingResult.Failed(PairingError.Unknown(null))
        }
    }

    /** Pide al panel un código de vinculación nuevo y lo recuerda. */
    suspend fun issuePairingCode(): PairingResult<PairingCodeResponse> {
        val base = panelBase()
            ?: return PairingResult.Failed(PairingError.SessionProblem)
        return try {
            val response = apiService.issuePairingCode("$base/clients/me/pairing-codes")

            if (!response.isSuccessful) {
                val body = runCatching { response.errorBody()?.string() }.getOrNull()
                DispositivoDesvinculado.anotar(response.code(), body)
                // Failures when issuing a code are also counted in telemetry through anotarPedido.
                val error = mapFailure(response.code(), body, issuing = true, horaDelPanelMs = horaDelPanel(response.headers()["Date"]))
                anotarPedido(error)
                return PairingResult.Failed(error)
            }

            val body = response.body()
            val code = body?.code
            // A successful status with no code, or a blank one, is still a failure. It carries the
            // success status, for example Unknown(200).
            if (body == null || code.isNullOrBlank()) {
                android.util.Log.w("ETV_DEVICES", "Pairing code: cuerpo sin código")
                return PairingResult.Failed(PairingError.Unknown(response.code()))
            }
            runCatching {
                Telemetry.logAction("vincular:pedir:ok")
                // A non-null replacedCode means the panel replaced an earlier code, and this is
                // logged as a separate action.
                if (body.replacedCode != null) Telemetry.logAction("vincular:doble_codigo:sustituido")
            }
            // The code is only remembered after every check above has passed.
            recordarCodigo(base, body)
            PairingResult.Ok(body)
        } catch (e: IOException) {
            android.util.Log.w("ETV_DEVICES", "Network error: ${e.message}")
            // Network failures and unexpected errors are counted too, as Network and as Unknown
            // respectively.
            anotarPedido(PairingError.Network)
            PairingResult.Failed(PairingError.Network)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            android.util.Log.e("ETV_DEVICES", "Unexpected error", t)
            anotarPedido(PairingError.Unknown(null))
            PairingResult.Failed(PairingError.Unknown(null))
        }
    }

    suspend fun revokeDevice(peerId: Int): PairingResult<Unit> {
        val base = panelBase()
            ?: return PairingResult.Failed(PairingError.SessionProblem)
        // The target peerId goes into the path. No revoke-permission check is made here.
        val url = "$base/clients/me/devices/$peerId"
        return try {
            val response = apiService.revokeDevice(url)
            if (!response.isSuccessful) {
                // Errors are mapped with the default issuing flag and without panel time.
                return PairingResult.Failed(mapFailure(response.code(), response.errorBody()?.string()))
            }
            PairingResult.Ok(Unit)
        } catch (e: IOException) {
            android.util.Log.w("ETV_DEVICES", "Network error: ${e.message}")
            PairingResult.Failed(PairingError.Network)
        } catch (t: Throwable) {
            android.util.Log.e("ETV_DEVICES", "Unexpected error", t)
            PairingResult.Failed(PairingError.Unknown(null))
        }
    }

    // Reúne base del panel, clave del aparato y sesión; si falta algo, no se avisa al panel.
    suspend fun prepararSalida(): Preparacion {
        // A missing panel base is reported with the same SIN_IDENTIDAD reason as a missing key or
        // a missing session.
        val base = panelBase() ?: return Preparacion.Imposible(ExitReason.SIN_IDENTIDAD)
        // A throwing key provider counts as having no key.
        val clave = runCatching { deviceIdentityProvider.getDeviceKey() }.getOrNull()
        if (clave.isNullOrBlank()) {
            android.util.Log.w("ETV_DEVICES", "Salida: sin clave del aparato, no se avisa al panel")
            return Preparacion.Imposible(ExitReason.SIN_IDENTIDAD)
        }
        val token = runCatching { sessionTokenProvider.getSessionToken() }.getOrNull()
        if (!token.isNullOrBlank()) {
            // The request is only built once the base, the key and the token are all present.
            return Preparacion.Lista(PeticionDeSalida("$base/clients/me/device", "Bearer $token", clave))
        }
        android.util.Log.w("ETV_DEVICES", "Salida: sin sesión, no se avisa al panel")
        return Preparacion.Imposible(ExitReason.SIN_IDENTIDAD)
    }

    // Avisa al panel de que este aparato sale; solo un 204 cuenta como éxito.
    suspend fun enviarSalida(peticion: PeticionDeSalida): Salida {
        return try {
            val response = apiService.leaveDevice(peticion.url, peticion.authorization, peticion.claveDelAparato)
            // Only 204 counts as success. A 200 is reported as an HTTP failure, with its code kept
            // in Salida.
            val resultado: ExitResult = if (response.code() == 204) ExitOk.AVISADO else ExitFailure(ExitReason.HTTP)
            if (resultado is ExitFailure) {
                android.util.Log.w("ETV_DEVICES", "Salida: el panel respondió HTTP ${response.code()}")
            }
            Salida(resultado, response.code())
        } catch (e: IOException) {
            android.util.Log.w("ETV_DEVICES", "Salida: sin red al esperar la respuesta (${e.javaClass.simpleName})")
            // No response arrived, so httpCode is null.
            Salida(ExitFailure(ExitReason.SIN_RED), null)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            android.util.Log.e("ETV_DEVICES", "Salida: error inesperado", t)
            Salida(ExitFailure(ExitReason.ERROR), null)
        }
    }

    // Resultado de preparar la salida: la petición lista o el motivo por el que no se puede.
    sealed class Preparacion {
        /**
         * Lista carries a ready request, and enviarSalida sends it unchanged.
         */
        data class Lista(val peticion: PeticionDeSalida) : Preparacion()
        data class Imposible(val motivo: ExitReason) : Preparacion()
    }

    /**
     * Combines the two steps. A failed preparation never reaches the network and returns a null
     * httpCode.
     */
    suspend fun leaveThisDevice(): Salida = when (val p = prepararSalida()) {
        is Preparacion.Imposible -> Salida(ExitFailure(p.motivo), null)
        is Preparacion.Lista -> enviarSalida(p.peticion)
    }

    data class PeticionDeSalida(
        val url: String,
        val authorization: String,
        val claveDelAparato: String
    )

    /**
     * httpCode is null when the request was never sent or got no response.
     */
    data class Salida(val resultado: ExitResult, val httpCode: Int?)
}
