/*
 * Sends an activation request to a panel at a caller-given base URL and returns a Result holding
 * either the checked ActivateResponse or a PanelErrorException. activate makes the call and turns
 * I/O failures and unexpected throwables into errors. handleResponse checks successful bodies with
 * validateContract. For error replies, it parses the error body as ProblemDetails and passes it to
 * mapErrorWithTypeFirst. That mapper tries the problem type slug first and falls back to the HTTP
 * status only when the type is blank, missing or unknown.
 */
package com.dorvivik.core.network.panel

import android.util.Log
import com.dorvivik.core.network.central.ProblemDetails
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Response

private const val TAG = "ETV_PANEL"

@Singleton
class PanelRepository @Inject constructor(
    private val apiService: PanelApiService,
    private val gson: Gson
) {
    /**
     * Activate a panel with the given base URL and activation code.
     *
     * @param panelUrl Base URL del panel (ej: https://panel.example)
     * @param code Código de activación
     */
    suspend fun activate(panelUrl: String, code: String, intento: String? = null): Result<ActivateResponse> {
        return try {
            val request = ActivateRequest(code = code, intento = intento)
            val response = apiService.activate(panelUrl, request)
            handleResponse(response)
        } catch (e: IOException) {
            Log.w(TAG, "Network error: ${e.message}")
            Result.failure(PanelErrorException(PanelError.NetworkError))
        } catch (e: Throwable) {
            // Rethrowing keeps coroutine cancellation working instead of turning it into a failed
            // Result.
            if (e is CancellationException) throw e
            Log.e(TAG, "Unexpected error", e)
            Result.failure(PanelErrorException(PanelError.UnknownError))
        }
    }

    /**
     * Handle the Retrofit response, mapping success/error to Result.
     * On success, validates the contract.
     */
    private fun handleResponse(response: Response<ActivateResponse>): Result<ActivateResponse> {
        if (response.isSuccessful) {
            // A successful status with no body is treated as UnknownError, not as a contract
            // violation.
            val body = response.body()
                ?: return Result.failure(PanelErrorException(PanelError.UnknownError))

            val contractError = validateContract(body)
            if (contractError != null) {
                Log.w(TAG, "Contract violation: ${contractError.technicalCode}")
                return Result.failure(PanelErrorException(contractError))
            }

            return Result.success(body)
        }

        // The error body is read as a string here and may be null, in which case mapping uses the
        // status alone.
        val errorBody = response.errorBody()?.string()
        val problemDetails = errorBody?.let {
            try {
                gson.fromJson(it, ProblemDetails::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }

        // For example, a 404 whose type ends in code-revoked maps to CodeRevoked, not
        // CodeNotFound.
        val panelError = mapErrorWithTypeFirst(response.code(), problemDetails)

        Log.w(
            TAG, "Error mapped: status=${response.code()} " +
                    "type=${problemDetails?.type} -> ${panelError.technicalCode}"
        )

        return Result.failure(PanelErrorException(panelError))
    }

    /**
     * Map error using type URI first, fallback to HTTP status code.
     * The type dominates the status when present.
     */
    private fun mapErrorWithTypeFirst(status: Int, problem: ProblemDetails?): PanelError {
        // A blank type is handled the same as an absent one.
        val typeUri = problem?.type?.takeIf(String::isNotBlank)

        if (typeUri != null) {
            mapTypeUri(typeUri)?.let { return it }
        }

        return mapStatusFallback(status)
    }

    /**
     * HTTP status fallback.
     */
    private fun mapStatusFallback(status: Int): PanelError {
        // Any status not listed, such as 401, maps to UnknownError. A 429 is grouped with the
        // unavailable cases.
        return when (status) {
            400 -> PanelError.InvalidConfig
            403 -> PanelError.PanelDisabled
            404 -> PanelError.CodeNotFound
            409 -> PanelError.AlreadyActivated
            410 -> PanelError.CodeExpired
            503, 504 -> PanelError.ServiceUnavailable
            500, 502 -> PanelError.InternalError
            429 -> PanelError.ServiceUnavailable
            else -> PanelError.UnknownError
        }
    }

    /**
     * Map a type URI (or its slug) to a PanelError.
     * Handles both full URIs and raw slugs.
     */
    private fun mapTypeUri(type: String): PanelError? {
        // Only the text after the last slash is compared, ignoring case. A raw slug with no slash
        // is used whole. A type ending in a slash leaves an empty slug, which maps to null and so
        // falls back to the status.
        val slug = type.substringAfterLast("/").lowercase()
        return when (slug) {
            "code-not-found" -> PanelError.CodeNotFound
            "code-expired" -> PanelError.CodeExpired
            "code-revoked" -> PanelError.CodeRevoked
            "panel-disabled" -> PanelError.PanelDisabled
            "max-devices-reached" -> PanelError.MaxDevices
            "code-already-activated" -> PanelError.AlreadyActivated
            "invalid-config" -> PanelError.InvalidConfig
            "internal-error" -> PanelError.InternalError
            "service-unavailable", "rate-limited" -> PanelError.ServiceUnavailable
            else -> null
        }
    }

    /**
     * Validate the activate response against the contract.
     * Returns a PanelError if the contract is violated, null otherwise.
     */
    private fun validateContract(body: ActivateResponse): PanelError? {
        // Checks run in order and the first failure returns. Every failure gives the same
        // InvalidContract, so the caller cannot tell which field was wrong.
        if (body.clientId.isNullOrBlank()) return PanelError.InvalidContract
        if (body.wireguard?.conf.isNullOrBlank()) return PanelError.InvalidContract

        val upstream = body.upstream ?: return PanelError.InvalidContract
        // The scheme comparison is case-sensitive, so an uppercase scheme is rejected.
        if (upstream.scheme.isNullOrBlank() ||
            upstream.scheme !in listOf("http", "https")
        ) return PanelError.InvalidContract
        if (upstream.host.isNullOrBlank()) return PanelError.InvalidContract
        // Port 0 and anything above 65535 fail. maxConnections is not checked at all.
        if (upstream.port == null || upstream.port !in 1..65535) return PanelError.InvalidContract
        if (upstream.username.isNullOrBlank()) return PanelError.InvalidContract
        if (upstream.password.isNullOrBlank()) return PanelError.InvalidContract

        return null
    }
}
