/*
 * Redeems a code through the view model's repository and turns the Result into UI state. Success
 * persists the code with its response, then sets SingleKey.singleKey. Failure maps the throwable
 * to a CentralError, with UnknownError as the fallback, then logs and reports it, sets Error, and
 * may retry.
 */
package activation

import android.util.Log
import app.telemetry.InstallStatus
import app.telemetry.InstallerSource
import app.telemetry.Telemetry
import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.central.CentralErrorException
import com.dorvivik.feature.activation.ActivationViewModel

class ValidateCodeAction(
    private val viewModel: ActivationViewModel,
    private val code: String,
) {
    suspend fun execute() {
        val result = viewModel.repository.validateCode(code)
        // Only TransientError, NetworkError or UnknownError lead to reintentarSolo, and only after
        // the Error state is set; any other error ends at the Error state.
        result.fold(
            onSuccess = { resp ->
                viewModel.persistActivation(code, resp)
                viewModel._uiState.value = SingleKey.singleKey
            },
            onFailure = { err ->
                val centralError = (err as? CentralErrorException)?.error ?: CentralError.UnknownError
                Log.w("ETV_ACTIVATION", "Validation failed: ${centralError.userMessage}")
                runCatching {
                    // The tag is the prefix plus the sanitized simple class name, cut to 64
                    // characters; telemetry and report failures are swallowed so they cannot stop
                    // the Error state from being set.
                    Telemetry.logAction(
                        ("codigo:canjear:rechazado:" +
                            text.TextUtils.sanitizeErrorTag(centralError::class.simpleName)).take(64),
                    )
                }
                runCatching { viewModel.reporte.avisar(InstallerSource.ACTIVACION, InstallStatus.NO_COMPLETADA) }
                viewModel._uiState.value = Error(centralError)
                val esServidorCaido = centralError == CentralError.TransientError ||
                    centralError == CentralError.NetworkError ||
                    centralError == CentralError.UnknownError
                if (esServidorCaido) viewModel.reintentarSolo(code)
            },
        )
    }

}
