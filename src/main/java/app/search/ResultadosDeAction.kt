/*
 * Wraps resultadosDe in a lambda that looks up the results for a row token.
 */
package app.search

import androidx.compose.runtime.State
import com.dorvivik.core.network.cache.ResultadoBusqueda

internal fun resultadosDeAction(state: State<SearchUiState>): (String) -> List<ResultadoBusqueda> =
    { token -> resultadosDe(state, token) }
