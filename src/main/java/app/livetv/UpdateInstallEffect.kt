/*
 * Runs one of two jobs chosen by mode, casting its loosely typed arguments to what that job needs,
 * so a mismatched argument throws. Mode 0 reads the live-TV UI state and requests focus only when
 * no PIN prompt, no pending notice and no installed flag are set, swallowing any failure. Any
 * other mode watches a download phase: FALLO clears both flags, and LISTA starts installation,
 * setting runningFlow to true when instalar returns false.
 */
package app.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import descargas.FaseDeDescarga as UiDownloadState
import com.dorvivik.feature.update.UpdateViewModel
import kotlinx.coroutines.CoroutineScope

class UpdateInstallEffect(
        private val mode: Int,
        private val phaseFlow: MutableState<*>,
        private val installedFlow: MutableState<Boolean>,
        private val owner: Any?,
        private val runningFlow: Any,
) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(p1: CoroutineScope) {
                when (mode) {
                        0 -> {
                                val focusRequester = runningFlow as FocusRequester
                                // Recupera el foco si no se pide PIN ni hay aviso pendiente
                                val ui = phaseFlow.value as LiveTvUiState
                                if (!ui.pidiendoPin && ui.avisar == null && !installedFlow.value) {
                                        runCatching { focusRequester.requestFocus() }
                                }
                        }
                        else -> {
                                val vm = owner as UpdateViewModel
                                val events = runningFlow as MutableState<Boolean>
                                val phase = phaseFlow.value as UiDownloadState
                                if (phase == UiDownloadState.FALLO) {
                                        installedFlow.value = false
                                        events.value = false
                                }
                                // The flag is set before instalar is called, so rerunning this
                                // while still LISTA skips it; only FALLO resets it and allows
                                // another attempt.
                                if (phase == UiDownloadState.LISTA && !installedFlow.value) {
                                        installedFlow.value = true
                                        if (!vm.instalar()) events.value = true
                                }
                        }
                }
        }
}
