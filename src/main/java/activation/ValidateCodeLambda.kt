package activation

import com.dorvivik.core.network.central.CentralError
import com.dorvivik.core.network.central.CentralErrorException
import com.dorvivik.feature.activation.ActivationViewModel

internal class ValidateCodeLambda(
    private val viewModel: ActivationViewModel,
    private val code: String,
) : suspend () -> Boolean {
    override suspend fun invoke(): Boolean {
        val result = viewModel.repository.validateCode(code)
        val session = result.getOrNull()
        if (session == null) {
            // Any failure that is not a CentralErrorException, including one with no exception at
            // all, is reported as UnknownError.
            val centralError = (result.exceptionOrNull() as? CentralErrorException)?.error ?: CentralError.UnknownError
            viewModel._uiState.value = Error(centralError)
            // Transient, network and unknown errors report false; every other error reports true.
            return !(centralError == CentralError.TransientError || centralError == CentralError.NetworkError || centralError == CentralError.UnknownError)
        }

        // The activation is persisted before SingleKey is published, so anything reacting to
        // that state finds it already stored.
        viewModel.persistActivation(code, session)
        viewModel._uiState.value = SingleKey.singleKey
        return true
    }
}
