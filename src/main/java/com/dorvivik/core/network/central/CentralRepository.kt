/*
 * Validates an activation code against the central service and, on success, returns the panel URL
 * the code maps to. validateCode checks the code format locally and calls the API. handleResponse
 * turns the HTTP reply into a Result, and on success TunnelMonitor's host override is pointed at
 * the panel host. Along the way the reply's signature is checked. Its verdict only decides whether
 * the panel public key is kept in SecureStore and what telemetry records, never whether the code
 * succeeds. Every failure is wrapped as a CentralErrorException carrying a CentralError.
 */
package com.dorvivik.core.network.central

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import dagger.Lazy

import app.devicekey.Refusal
import app.devicekey.SecureStore
import app.devicekey.SignatureData
import app.devicekey.VerificationSuccess

import java.io.IOException
import java.net.HttpURLConnection

import javax.inject.Inject
import javax.inject.Singleton

import app.ui3.UiUtils

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import retrofit2.HttpException
import retrofit2.Response

import app.telemetry.Telemetry

import tunnel.TunnelMonitor

@Singleton
class CentralRepository @Inject constructor(
    private val apiService: CentralApiService,
    private val gson: Gson,
    private val secureStore: Lazy<SecureStore>
) {

    companion object {
        private const val TAG = "ETV_ACTIVATION"
    }

    /**
     * Never throws: format, network, HTTP and any other errors all come back as a failed Result.
     * The host override is set only when the returned URL parses to a host.
     */
    suspend fun validateCode(code: String): Result<String> {
        if (!isFormatValid(code)) {
            return Result.failure(CentralErrorException(CentralError.InvalidFormat))
        }
        // Runs before the request is sent, so it takes effect even when the call later fails.
        TunnelMonitor.extendHostOverride(3, null)

        return try {
            val response = apiService.validateCode(ValidateCodeRequest(code = code))
            handleResponse(response, code).onSuccess { url ->
                hostDe(url)?.let { TunnelMonitor.hostOverride = it }
            }
        } catch (e: IOException) {
            Log.w(TAG, "Network error validating code: ${e.message}")
            Result.failure(CentralErrorException(CentralError.NetworkError))
        } catch (e: HttpException) {
            Log.e(TAG, "HTTP error validating code: ${e.message}")
            Result.failure(CentralErrorException(CentralError.UnknownError))
        } catch (e: Throwable) {
            Log.e(TAG, "Unexpected error validating code", e)
            Result.failure(CentralErrorException(CentralError.UnknownError))
        }
    }

    private fun handleResponse(response: Response<ValidateCodeResponse>, code: String): Result<String> {
        if (response.isSuccessful) {
            val body = response.body()
            if (body?.valid == true && !body.panelUrl.isNullOrBlank()) {
                // Solo se acepta un panel https con host no vacío
                val sinEsquema = body.panelUrl?.trim() ?: ""
                val conHost = if (!sinEsquema.startsWith("https://", ignoreCase = true)) {
                    false
                } else {
                    val tras = sinEsquema.substring("https://".length)
                    val host = tras.substringBefore('/').substringBefore('?').substringBefore('#')
                        .substringAfter('@').substringBefore(':')
                    host.isNotBlank()
                }
                if (!conHost) {
                    Log.w(TAG, "Code validated but the panel is not https: rejected")
                    runCatching { Telemetry.logAction("activacion:panel_sin_https") }
                    return Result.failure(CentralErrorException(CentralError.UnknownError))
                }
            }
            // Signature checking runs before the success is returned, and its outcome cannot turn
            // this branch into a failure.
            if (body != null && body.valid && !body.panelUrl.isNullOrBlank()) {
                anotarFirmaYClaveDelPanel(code, body)
                return Result.success(body.panelUrl)
            } else {
                Log.w(TAG, "Response 200 but body invalid: $body")
                return Result.failure(CentralErrorException(CentralError.UnknownError))
            }
        } else {
            val httpError = response.code()
            // A missing error body leaves this null, so mapping still works from the status code
            // alone.
            val errorBody = response.errorBody()?.string()
            val error = mapHttpStatusToError(httpError, errorBody)
            return Result.failure(CentralErrorException(error))
        }
    }

    /**
     * Returns null for a URL OkHttp cannot parse, in which case validateCode leaves the host
     * override unchanged.
     */
    private fun hostDe(url: String): String? =
        url.toHttpUrlOrNull()?.host

    private fun isFormatValid(code: String): Boolean {
        // Two groups of four uppercase letters or digits joined by a hyphen: AB12-CD34 passes,
        // while ab12-cd34 or AB12CD34 fails.
        val regex = "^[A-Z0-9]{4}-[A-Z0-9]{4}$".toRegex()
        return regex.matches(code)
    }

    /**
     * Verifies the central's Ed25519 signature over a canonical string built from the code, panel
     * URL, signature timestamp and panel public key. It then logs the verdict and stores or clears
     * the panel key.
     */
    private fun anotarFirmaYClaveDelPanel(code: String, body: ValidateCodeResponse) {
        val panelUrl = body.panelUrl ?: return
        val fd = body.firma
        val firma = fd?.let { SignatureData(it.alg, it.v, it.at, it.sig) }
        // Texto canónico que firma el central
        val canonico = "etv-vc|1|$code|$panelUrl|${firma?.timestamp ?: 0L}|${body.panelPublicKey ?: "-"}"
        val ahoraMs = System.currentTimeMillis()
        // Checks run in order, and the first failing one names the refusal. The timestamp must be
        // within ten minutes either side of the device clock, so a signature dated 11 minutes ago
        // gives caducada.
        val veredicto = when {
            firma == null ->
                Refusal("sin-firma")
            firma.alg != "ed25519" ->
                Refusal("alg")
            firma.version != 1 ->
                Refusal("version")
            firma.timestamp == null ->
                Refusal("sin-at")
            Math.abs(ahoraMs - firma.timestamp) > 10 * 60 * 1000 ->
                Refusal("caducada")
            firma.sig == null ->
                Refusal("sin-sig")
            else -> runCatching {
                com.google.crypto.tink.subtle.Ed25519Verify(UiUtils.loadPublicKeyBytes())
                    .verify(android.util.Base64.decode(firma.sig, 0),
                        canonico.toByteArray(Charsets.UTF_8))
                VerificationSuccess
            }.getOrElse { e ->
                if (e is java.security.GeneralSecurityException) Refusal("firma")
                else { android.util.Log.w("ETV_FIRMA", "verificar() falló: ${e.message}"); Refusal("error") }
            }
        }
        val estado = when (veredicto) {
            VerificationSuccess -> "ok"
            is Refusal -> veredicto.reason
        }
        if (veredicto !is VerificationSuccess) Log.w(TAG, "firma del central: NO ($estado) — observación, se sigue")
        runCatching { Telemetry.logAction("central_firma:$estado") }
        // The key is written only after a successful verification with a non-blank key. Every
        // other outcome asks the store to remove any earlier key, and store failures are only
        // logged.
        runCatching {
            kotlinx.coroutines.runBlocking {
                if (veredicto is VerificationSuccess && !body.panelPublicKey.isNullOrBlank()) {
                    secureStore.get().putString("panel_public_key", body.panelPublicKey)
                } else {
                    secureStore.get().removeString("panel_public_key")
                }
            }
        }.onFailure { Log.w(TAG, "no se pudo guardar la clave del panel: ${it.message}") }
    }

    /**
     * The parsed ProblemDetails does not affect the result, since only the status code decides the
     * error, and malformed JSON just yields null. 429 and the 500, 502, 503 and 504 statuses count
     * as transient.
     */
    private fun mapHttpStatusToError(status: Int, errorBody: String?): CentralError {
        // Intenta leer el detalle del ProblemDetails para información extra, pero
        // no necesitamos el mensaje de error exacto ya que mostramos mensajes fijos.
        val body = errorBody?.let {
            try { gson.fromJson(it, ProblemDetails::class.java) } catch (e: JsonSyntaxException) { null }
        }
        return when (status) {
            HttpURLConnection.HTTP_BAD_REQUEST ->             CentralError.InvalidFormat
            HttpURLConnection.HTTP_NOT_FOUND ->               CentralError.NotFound
            HttpURLConnection.HTTP_GONE ->                   CentralError.CodeExpired
            HttpURLConnection.HTTP_CONFLICT ->                CentralError.CodeAlreadyUsed
            HttpURLConnection.HTTP_FORBIDDEN ->               CentralError.CodeRevoked
            HttpURLConnection.HTTP_INTERNAL_ERROR,
            HttpURLConnection.HTTP_UNAVAILABLE,
            HttpURLConnection.HTTP_BAD_GATEWAY,
            HttpURLConnection.HTTP_GATEWAY_TIMEOUT,
            429 ->                                          CentralError.TransientError
            else ->                                          CentralError.UnknownError
        }
    }
}
