/*
 * Applies one of two state updates chosen by kind. Kind 0 copies a non-null NotificationItem
 * selection into targetState, once home loading has finished and targetState is still empty. Any
 * other kind clears sourceState when the search state's consultaBuscada differs from targetState's
 * value.
 */
package app.home.state

import app.search.SearchScreenKt
import app.search.SearchUiState
import app.schedule.NotificationItem
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class StateResetLambda(
    val sourceState: MutableState<Any?>,
    val sessionState: MutableState<*>,
    val targetState: MutableState<Any?>,
    val kind: Int
) : suspend CoroutineScope.() -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if sourceState holds anything other than a
                // NotificationItem or null.
                val selection = sourceState.value as NotificationItem?
                if (selection != null && !(sessionState.value as HomeUiState).loading && targetState.value == null) {
                    targetState.value = selection
                }
            }
            else -> {
                val stateSaver = SearchScreenKt.stateSaver
                // For example, when targetState is null and consultaBuscada is not, the values
                // differ and sourceState is set to null.
                if (sourceState.value != null && !(sessionState.value as SearchUiState).consultaBuscada.equals(targetState.value)) {
                    sourceState.value = null
                }
            }
        }
    }
}
