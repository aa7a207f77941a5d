/*
 * Runs one of three suspend bodies on a SearchViewModel, chosen by caseId. Case 0 collects the
 * debounced query flow, case 1 collects pedidoDeCabecera, and any other value clears the search
 * history.
 */
package app.search

import app.searchhistory.SearchHistoryRepository
import com.dorvivik.core.network.diagnostico.MethodRefDispatcher
import com.dorvivik.feature.search.SearchViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

class SearchViewModelCoroutine(
    private val viewModel: SearchViewModel,
    private val caseId: Int
) : suspend (CoroutineScope) -> Unit {
    @OptIn(FlowPreview::class)
    override suspend fun invoke(scope: CoroutineScope) {
        when (caseId) {
            0 -> {
                val queryFlow = viewModel._queryFlow
                val timeoutSelector = MethodRefDispatcher(25)
                // debounce drops each query that a newer one follows within the timeout.
                // collectLatest then cancels a handler that is still running when the next settled
                // query arrives.
                queryFlow.debounce(timeoutSelector).collectLatest(a9.k1_2(viewModel, null, 15))
                return
            }

            1 -> {
                // Like case 0, a new header request cancels the handling of the previous one.
                viewModel.pedidoDeCabecera.collectLatest(SearchViewModelAction(viewModel, null, 1))
                return
            }

            else -> {
                (viewModel.historyRepository as SearchHistoryRepository).clearHistory()
                return
            }
        }
    }
}
