/*
 * Moves the search to a chosen term. It puts the term in the query, scrolls the list back to the
 * top, fills the in-flight, pending and target slots, and then logs the action.
 */
package app.search

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal fun abrirVerTodos(
    query: MutableState<String?>,
    listState: MutableIntState,
    state: State<SearchUiState>,
    consultaEnCurso: MutableState<String?>,
    consultaPendiente: MutableState<String?>,
    consultaObjetivo: MutableState<String?>,
    termino: String,
) {
    query.value = termino
    listState.intValue = 0
    // In-flight and target both take the query already searched, so only the pending slot holds
    // the new term.
    consultaEnCurso.value = state.value.consultaBuscada
    consultaPendiente.value = termino
    consultaObjetivo.value = state.value.consultaBuscada
    // A telemetry failure is swallowed so it can't interrupt the switch, and the tag is cut to 64
    // characters.
    runCatching {
        Telemetry.logAction("buscador:vertodos:$termino".take(64))
    }
}
