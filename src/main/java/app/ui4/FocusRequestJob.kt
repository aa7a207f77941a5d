/*
 * Requests focus through the held FocusRequester and discards any exception the request throws.
 */
package app.ui4

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

class FocusRequestJob(
    private val focusRequester: FocusRequester,
    private val mode: Int
) {

    suspend fun run(scope: CoroutineScope) {
        runCatching { focusRequester.requestFocus() }
    }
}
