/*
 * Asks the view model to focus a result in the selected row, and does nothing if either one is
 * null.
 */
package app.search

import com.dorvivik.core.network.cache.ResultadoBusqueda
import com.dorvivik.feature.search.SearchViewModel

internal suspend fun enfocarResultadoJob(result: ResultadoBusqueda?, selectedToken: String?, viewModel: SearchViewModel) {
    val token = selectedToken ?: return
    val resultado = result ?: return
    viewModel.enfocar(token, resultado.id)
}
