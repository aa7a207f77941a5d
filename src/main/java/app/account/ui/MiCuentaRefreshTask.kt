/*
 * Runs one refresh chosen by kind: 0 reloads the client id, 1 calls pedirRenovacion, and any other
 * value connects with "mi_cuenta". Errors from these calls are caught and dropped.
 */
package app.account.ui

import com.dorvivik.feature.profile.MiCuentaViewModel
import kotlinx.coroutines.flow.update

/**
 * Runs one of the [MiCuentaViewModel] refresh jobs, chosen by [kind]; failures are ignored.
 */
private class MiCuentaRefreshTask(
    private val kind: Int,
    private val viewModel: MiCuentaViewModel,
) {
    suspend fun run() {
        when (kind) {
            0 -> {
                val raw = runCatching { viewModel.identidad.loadClientId() }.getOrNull()
                viewModel._ui.update {
                    // Keeps the first 8 trimmed characters, uppercased, only if all are letters or
                    // digits: " ab12cd34x" gives "AB12CD34", while "ab1" or a failed load stores
                    // null.
                    it.copy(idDeCliente = raw?.trim()?.take(8)?.takeIf { s -> s.length == 8 && s.all { c -> c.isLetterOrDigit() } }?.uppercase())
                }
            }

            1 -> runCatching { viewModel.renovacion.pedirRenovacion() }

            else -> runCatching { viewModel.vpnRepository.connect("mi_cuenta") }
        }
    }
}
