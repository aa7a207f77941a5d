package app.account.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

/**
 * The three cards of Mi cuenta's APLICACIÓN block: the installed version, parental control and
 * text size. Each card records its index in [tarjetaEnfocada] when it takes focus. (R8 had merged
 * two more lambdas into this class: the restart lambda of app.schedule's listRow and a two-button
 * option list; those stand where they are called.)
 */
class AccountSettingsLambda(
    val version: UpdateInfo,
    val enabled: Boolean,
    val callback: () -> Unit,
    val onStep: (String) -> Unit,
    val tarjetaEnfocada: MutableState<Int>,
    val uiState: State<MiCuentaUiState>,
) {
    @Composable
    operator fun invoke() {
        ActionCard(
            Icons.downloadIcon, "VERSIÓN INSTALADA", version.versionName, "Historial de versiones · Buscar actualizaciones",
            null, true, null, false, enabled, remember { { _: String -> tarjetaEnfocada.value = 2 } }, callback,
        )
        // parentalActivo is read from uiState each time, so the label follows the current state.
        val parentalLabel = if (uiState.value.parentalActivo) "Activado" else "Desactivado"
        ActionCard(
            Icons.shieldIcon, "CONTROL PARENTAL", parentalLabel, null, null, true, null, false, enabled,
            remember { { _: String -> tarjetaEnfocada.value = 3 } }, remember(onStep) { { onStep("PARENTAL") } },
        )
        // Only the exact, case-sensitive "grande" shows "Grande", and any other value shows
        // "Normal".
        val textSizeLabel = if (uiState.value.tamanoTexto == "grande") "Grande" else "Normal"
        ActionCard(
            Icons.lettersIcon, "TAMAÑO DEL TEXTO", textSizeLabel, null, null, true, null, false, enabled,
            remember { { _: String -> tarjetaEnfocada.value = 4 } }, remember(onStep) { { onStep("PANTALLA") } },
        )
    }
}
