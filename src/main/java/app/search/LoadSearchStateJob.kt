/*
 * Restores focus once when the search screen loads. After the startup guards it waits one frame,
 * then focuses the saved row if it is still valid, and otherwise returns focus to the keyboard.
 * hasLoadedInitialToken marks the restore as done.
 */
package app.search

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import com.dorvivik.core.designsystem.FocoSeguro

internal suspend fun cargarEstadoBusqueda(
    tokenInicial: String?,
    consultaInicial: String,
    filasPresentes: List<String>,
    indiceCargado: Boolean,
    focosPorFila: Map<String, FocoSeguro>,
    hasLoadedInitialToken: MutableState<Boolean>,
    selectedToken: MutableState<String?>,
    state: State<SearchUiState>,
    teclas: List<FocusRequester>,
    foco: MutableIntState,
) {
    // Guardas de arranque
    if (hasLoadedInitialToken.value) return
    // If a row is already selected there is nothing to restore, so the restore is marked done and
    // skipped.
    if (selectedToken.value != null) {
        hasLoadedInitialToken.value = true
        return
    }

    // Ceder el primer frame
    withFrameNanos { }

    val consultaDeseada = state.value.consultaBuscada
    // The saved token counts only if the initial query equals the searched query and its row is
    // still listed.
    val tokenSolicitado = tokenInicial?.takeIf { consultaInicial == consultaDeseada && it in filasPresentes }

    // Fila guardada aún presente e índice cargado: devolver el foco a esa fila
    if (tokenSolicitado != null && indiceCargado) {
        hasLoadedInitialToken.value = true
        // If the row's focus request fails, focus falls back to the keyboard.
        if (!focosPorFila.getValue(tokenSolicitado).pedirFoco()) {
            volverAlTeclado(teclas, foco)
        }
        return
    }

    volverAlTeclado(teclas, foco)
    // When a token exists and the initial query still equals consulta, the flag stays false, so a
    // later call can retry the restore.
    if (tokenInicial == null || consultaInicial != state.value.consulta) {
        hasLoadedInitialToken.value = true
    }
}
