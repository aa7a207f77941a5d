/*
 * Wraps entrarEnResultados in a lambda with no arguments that returns whether it acted, so a key
 * or focus callback can start entry into the results later.
 */
package app.search

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dorvivik.core.designsystem.FocoSeguro

/**
 * hayResultados and indiceCargado are captured as plain values when the lambda is built, while the
 * State holders are read on each call.
 */
internal fun entrarEnResultadosAction(
    hayResultados: Boolean,
    indiceCargado: Boolean,
    focoResultados: FocoSeguro,
    filasPresentes: List<String>,
    focosPorFila: Map<String, FocoSeguro>,
    filaEnfocada: MutableState<String?>,
    hasLoadedInitialToken: MutableState<Boolean>,
    state: State<SearchUiState>,
    selectedToken: MutableState<String?>,
): () -> Boolean = {
    entrarEnResultados(
        hayResultados,
        indiceCargado,
        focoResultados,
        filasPresentes,
        focosPorFila,
        filaEnfocada,
        hasLoadedInitialToken,
        state,
        selectedToken,
    )
}
