package activation

import com.dorvivik.core.network.central.CentralError

/**
 * Wraps a CentralError as a ScreenStatus; equality follows the wrapped error.
 */
data class Error(val error: CentralError) : ScreenStatus()
