package activation

import com.dorvivik.core.network.central.CentralError

/**
 * Wraps a CentralError as an ActivationState; equality follows the wrapped error.
 */
data class Error(val error: CentralError) : ActivationState()
